/*
 * Wraps SharedPreferences access for SDK settings and derives facts about how old the install is.
 * The config version key also serves as the new-user marker: isNewUser stays true until
 * setConfigVersion has written it. initInstallTime stores an install timestamp once. For a new
 * user it uses the current time; otherwise it borrows a first-open time from the measurement
 * library's preference file. getLiveDay turns that timestamp into a 1-based day count. Separately,
 * the class reads a media source from JSON kept in the appsflyer-data preference file and reports
 * whether an active network is available.
 */
package com.minovex.adsdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Values live in the private "minovex_adconfig" preference file unless another file name is passed.
 */
public class ConfigUtils {

    private static SharedPreferences getPreferences(Context context) {
        return getPreferences(context, SharedProxy.AD_SDK_SP_NAME);
    }

    private static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        // commit writes synchronously and blocks until the value is persisted, unlike apply, which
        // every other setter here uses.
        getEditor(context).putString(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        return getPreferences(context).getLong(key, 0);
    }

    public static void setLong(Context context, String key, long value) {
        getEditor(context).putLong(key, value).apply();
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static void setConfigVersion(Context context, String version) {
        getPreferences(context).edit().putString("minovex_adconfig_version", version).apply();
    }

    public static String getConfigVersion(Context context) {
        return getPreferences(context).getString("minovex_adconfig_version", "0");
    }

    public static void setConfigName(Context context, String name) {
        getPreferences(context).edit().putString("minovex_adconfig_name", name).apply();
    }

    public static String getConfigName(Context context) {
        return getPreferences(context).getString("minovex_adconfig_name", "");
    }

    public static boolean isNewUser(Context context) {
        return !getPreferences(context).contains("minovex_adconfig_version");
    }

    public static void initInstallTime(Context context) {
        SharedPreferences sp = getPreferences(context);
        // This early return makes the timestamp write-once; no method here changes the key after
        // it exists.
        if (sp.contains("minovex_install_time_ms")) {
            return;
        }
        // On a fresh install this must run before setConfigVersion; otherwise the install counts
        // as an existing user and takes the borrowed first-open time instead of now.
        boolean isNewUser = isNewUser(context);
        if (isNewUser) {
            sp.edit().putLong("minovex_install_time_ms", System.currentTimeMillis()).apply();
        } else {
            long installTime = getFirebaseFirstOpenTime(context);
            // When no positive borrowed time exists, nothing is stored, so a later call tries
            // again and getLiveDay returns -1 until then.
            if (installTime > 0) {
                sp.edit().putLong("minovex_install_time_ms", installTime).apply();
            }
        }
    }

    
    public static int getLiveDay(Context context) {
        SharedPreferences sp = getPreferences(context);
        if (!sp.contains("minovex_install_time_ms")) {
            return -1;
        }
        long firstOpenTime = sp.getLong("minovex_install_time_ms", 0);
        long duration = System.currentTimeMillis() - firstOpenTime;
        // A negative duration means the device clock is earlier than the stored time, which is
        // reported the same way as a missing time.
        if (duration < 0) {
             
            return -1;
        }
        // Integer division plus one makes the first day 1. Example: 0 ms gives day 1; 36 hours
        // (129,600,000 ms) divided by 86,400,000 gives 1, so day 2.
        return (int) (duration / (24 * 60 * 60 * 1000L) + 1);
    }

    private static long getFirebaseFirstOpenTime(Context context) {
        SharedPreferences sp = getPreferences(context, "com.google.android.gms.measurement.prefs");
        if (sp == null) {
            return -1;
        }
        if (!sp.contains("first_open_time")) {
            return -1;
        }
        return sp.getLong("first_open_time", -1);
    }

    public static String getAFMediaSource(Context context) {
        SharedPreferences sp = getPreferences(context, "appsflyer-data");
        if (sp == null) {
            return null;
        }
        if (!sp.contains("attributionId")) {
            return null;
        }
        String afInfo = sp.getString("attributionId", "");
        if (TextUtils.isEmpty(afInfo)) {
            return null;
        }
        try {
            JSONObject afJson = new JSONObject(afInfo);
            // optString returns an empty string for a missing key, and that is mapped to null like
            // every other absent case.
            String media_source = afJson.optString("media_source");
            if (TextUtils.isEmpty(media_source)) {
                return null;
            }
            return media_source;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        Context appContext = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo[] info = new NetworkInfo[1];
        info[0] = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as
        // unavailable.
        return info[0] != null && info[0].isAvailable() ? true : false;
    }
}
