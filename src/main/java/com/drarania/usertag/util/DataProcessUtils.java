/*
 * Static helpers that fold null into the empty or false case, so callers can test strings, lists
 * and maps without their own null checks.
 */
package com.drarania.usertag.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * Null-safe checks on strings, lists and maps.
 */
public class DataProcessUtils {

    public static boolean isMapNullOrEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isListNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    /**
     * Maps null to "", so the result can be concatenated or compared without a check.
     */
    public static String getNotNullString(String value) {
        return value == null ? "" : value;
    }

    /**
     * TextUtils.equals treats two nulls as equal, and a null against any string as unequal.
     */
    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * True when value holds part; false if either is null.
     */
    public static boolean contains(String value, String part) {
        return value != null && part != null && value.contains(part);
    }

    /**
     * A null list yields false rather than throwing.
     */
    public static boolean contains(List<String> list, String value) {
        return list != null && list.contains(value);
    }
}
