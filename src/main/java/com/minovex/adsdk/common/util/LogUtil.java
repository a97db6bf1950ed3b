package com.minovex.adsdk.common.util;

import android.util.Log;

import com.minovex.adsdk.common.BaseMinovexAd;

/**
 * The ad SDK's log: android.util.Log when MinovexAd's show-log flag is on; each line is also kept
 * for the log screen (LogTxtUtil) when that is switched on.
 */
public class LogUtil {

    public static boolean isShowLog() {
        return BaseMinovexAd.isShowLog();
    }

    public static void d(String tag, String msg) {
        if (isShowLog()) {
            Log.d(tag, String.valueOf(msg));
        }
        LogTxtUtil.add(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isShowLog()) {
            Log.i(tag, String.valueOf(msg));
        }
        LogTxtUtil.add(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isShowLog()) {
            Log.w(tag, String.valueOf(msg));
        }
        LogTxtUtil.add(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isShowLog()) {
            Log.e(tag, String.valueOf(msg));
        }
        LogTxtUtil.add(tag, msg);
    }
}
