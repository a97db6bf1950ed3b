/*
 * Logs JSON text under a header through LogUtil's debug switch.
 */
package com.drarania.learningsanalyze.util;

public final class JsonUtil {
    private JsonUtil() {
    }

    public static void printJson(String tag, String json, String header) {
        LogUtil.d(tag, header + ": " + json);
    }
}
