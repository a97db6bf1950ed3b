/*
 * Reads and writes string values in one private preferences file, always opened through the
 * application context whatever context is passed in.
 */
package com.drarania.abcenter.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The engine's key-value store: one preferences file for every key it keeps.
 */
public class AbCenterSharedUtil {
    private static final String SP_NAME = "abcenter_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key) {
        return getSp(context).getString(key, null);
    }

    public static void setStringValue(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, reporting
        // no result.
        getSp(context).edit().putString(key, value).apply();
    }
}
