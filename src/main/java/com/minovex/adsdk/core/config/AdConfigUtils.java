/*
 * Read strings with surrounding whitespace trimmed, returning "" for null, empty or absent input.
 */
package com.minovex.adsdk.core.config;

import android.text.TextUtils;

import org.json.JSONObject;

public class AdConfigUtils {

    public static String getSafeTrimString(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        return string.trim();
    }

    public static String optTrimString(JSONObject json, String name) {
        if (json == null) {
            return "";
        }
        // isNull is true for a missing key and for an explicit JSON null, so both give "".
        if (json.isNull(name)) {
            return "";
        }
        return json.optString(name).trim();
    }
}
