/*
 * Reads and writes one private SharedPreferences file. The file is opened on the first getter or
 * setter call and kept in a static field that all calls share. Each method checks that field
 * first, so the Context passed on later calls is not used once the file is open. Writes use apply,
 * which updates memory at once and writes to disk asynchronously.
 */
package com.drarania.analyze.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 统计模块使用的 SharedPreferences 读写工具
 */
public class SharedUtil {

    /**
     * This field is null until the first call and is never reset afterwards.
     */
    private static SharedPreferences preferences;

    private static void init(Context context) {
        // A null context on the first call throws, because nothing in this class catches the
        // exception.
        preferences = context.getSharedPreferences("minovex_analyze", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        if (preferences == null) {
            init(context);
        }
        // apply returns before the value reaches disk, but a getter called right after already
        // sees it.
        preferences.edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        if (preferences == null) {
            init(context);
        }
        // Returns defValue when the key is absent; a key stored under another type makes the typed
        // getter throw ClassCastException.
        return preferences.getString(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        if (preferences == null) {
            init(context);
        }
        preferences.edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        if (preferences == null) {
            init(context);
        }
        return preferences.getLong(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        if (preferences == null) {
            init(context);
        }
        preferences.edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        if (preferences == null) {
            init(context);
        }
        return preferences.getInt(key, defValue);
    }
}
