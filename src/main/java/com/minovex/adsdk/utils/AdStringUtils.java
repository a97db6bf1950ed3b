package com.minovex.adsdk.utils;

import android.text.TextUtils;

public class AdStringUtils {
    public static final String VOID_STR = "void";

    /**
     * is null or empty then return void
     *
     * @param value String
     * @return String
     */
    public static String getOrDefault(String value) {
        // The comparison is case-insensitive, so "VOID" is also returned as the lowercase
        // constant.
        if (TextUtils.isEmpty(value) || value.equalsIgnoreCase(VOID_STR)) {
            return VOID_STR;
        }

        return value;
    }
}
