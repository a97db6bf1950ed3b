package com.minovex.adsdk;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.adsdk.common.ConfigUtils;

/**
 * Build-time switches of the ad SDK. The debug screen can override them with the "test_*_key"
 * values ("1" true, "0" false, "" unchanged) in prefs "minovex_adconfig".
 */
public class AdSdkConfig {

    public static boolean isDebug = false;
    public static boolean isRelease = true;
    public static boolean isOnline = true;
    /**
     * Minutes between config updates.
     */
    public static int timeInterval = 30;

    public static boolean isLogToTxt(Context context) {
        return TextUtils.equals("1", ConfigUtils.getString(context, "test_ad_log_to_txt_key", ""));
    }

    /**
     * The override stored under key, or the code value when none is stored.
     */
    public static boolean flag(Context context, String key, boolean codeValue) {
        String value = context == null ? "" : ConfigUtils.getString(context, key, "");
        return TextUtils.isEmpty(value) ? codeValue : "1".equals(value);
    }
}
