/*
 * Gives each install one fixed sampling number: the first call loads it from config storage or
 * draws it, and every later call in the process returns the cached value.
 */
package com.minovex.adsdk.utils;

import android.content.Context;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.ConfigUtils;

import java.util.Random;

/**
 * A number in [0, 10000) drawn once per install; a plan's sampleSize (of 10000) picks the sampled
 * installs.
 */
public class SampleUtils {

    private static final String KEY = "adsdk_sample_number";
    /**
     * -1 means not loaded yet; once set it stays in 0..9999.
     */
    private static int sNumber = -1;

    /**
     * Synchronized so that concurrent first calls draw and store only one number.
     */
    public static synchronized int getRandomNumberForSample() {
        if (sNumber >= 0) {
            return sNumber;
        }
        Context context = AppStatus.getInstance().getApplication();
        // No context or nothing stored gives "", which fails to parse and leads to a fresh draw;
        // without a context that draw lasts only for this process.
        String stored = context == null ? "" : ConfigUtils.getString(context, KEY, "");
        try {
            sNumber = Integer.parseInt(stored);
        } catch (NumberFormatException e) {
            sNumber = new Random().nextInt(10000);
            if (context != null) {
                ConfigUtils.setString(context, KEY, String.valueOf(sNumber));
            }
        }
        return sNumber;
    }
}
