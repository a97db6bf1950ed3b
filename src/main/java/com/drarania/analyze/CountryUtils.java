/*
 * Decides whether a country code belongs to a fixed set of European countries, and finds the
 * device's country by preferring the SIM's ISO code and falling back to the default locale.
 * getSimCountry returns a code that can go straight into isEEACountry, which compares
 * case-insensitively.
 */
package com.drarania.analyze;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CountryUtils{
    /**
     * Holds upper-case codes only, so lookups must upper-case first; besides EU members it also
     * contains GB and CH.
     */
    private static final Set<String> mEEACountrySet = new HashSet<String>();

    static {
        mEEACountrySet.add("AT");
        mEEACountrySet.add("BE");
        mEEACountrySet.add("BG");
        mEEACountrySet.add("HR");
        mEEACountrySet.add("CY");
        mEEACountrySet.add("CZ");
        mEEACountrySet.add("DK");
        mEEACountrySet.add("EE");
        mEEACountrySet.add("FI");
        mEEACountrySet.add("FR");
        mEEACountrySet.add("DE");
        mEEACountrySet.add("GR");
        mEEACountrySet.add("HU");
        mEEACountrySet.add("IE");
        mEEACountrySet.add("IT");
        mEEACountrySet.add("LV");
        mEEACountrySet.add("LT");
        mEEACountrySet.add("LU");
        mEEACountrySet.add("MT");
        mEEACountrySet.add("NL");
        mEEACountrySet.add("PL");
        mEEACountrySet.add("PT");
        mEEACountrySet.add("RO");
        mEEACountrySet.add("SK");
        mEEACountrySet.add("SI");
        mEEACountrySet.add("ES");
        mEEACountrySet.add("SE");
        mEEACountrySet.add("GB");

        mEEACountrySet.add("CH");
    }

    public static boolean isEEACountry(String countryId) {
        try {
            // Null or empty input counts as inside the set, and so does any exception. For
            // example, "fr" becomes "FR" and returns true, while "us" returns false.
            if (TextUtils.isEmpty(countryId)) {
                return true;
            }
            return mEEACountrySet.contains(countryId.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static String getSimCountry(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String simCountryId = tm.getSimCountryIso();
                if (!TextUtils.isEmpty(simCountryId)) {
                    return simCountryId;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // This fallback is reached when there is no TelephonyManager, the SIM code is empty, or a
        // Throwable occurs. The locale country can itself be empty, and isEEACountry treats an
        // empty code as true.
        return Locale.getDefault().getCountry();
    }
}
