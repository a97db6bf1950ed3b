/*
 * Gates Android logging behind a switch: each method drops its message unless the app is a debug
 * build or setShowLog(true) was called. The tagged variants prefix the caller's tag with SDK_NAME
 * and an underscore, so e("Net", msg) logs under SDK_NAME + "_Net".
 */
package com.drarania.unikit.util;

import android.util.Log;

import com.minovex.adsdk.common.AppStatus;

public class KitLogUtil {

    private static final String SDK_NAME = "LearningsKit";
    /**
     * Volatile, so a flag set on one thread is seen by loggers running on others.
     */
    private static volatile boolean isShowLog = false;

    public static void setShowLog(boolean flag) {
        isShowLog = flag;
    }

    public static void i(String msg) {
        if (isNotShowLog()) {
            return;
        }
        Log.i(SDK_NAME, msg);
    }

    public static void i(String tag, String msg) {
        if (isNotShowLog()) {
            return;
        }
        Log.i(generateTag(tag), msg);
    }

    public static void w(String tag, String msg) {
        if (isNotShowLog()) {
            return;
        }
        Log.w(generateTag(tag), msg);
    }

    public static void e(String tag, String msg) {
        if (isNotShowLog()) {
            return;
        }
        Log.e(generateTag(tag), msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        if (isNotShowLog()) {
            return;
        }
        Log.e(generateTag(tag), msg, e);
    }

    private static String generateTag(String tag) {
        return SDK_NAME + "_" + tag;
    }

    /**
     * The debug-build check runs on every call and overrides the flag, so a debug build always
     * logs; release builds log only after setShowLog(true).
     */
    private static boolean isNotShowLog() {
        if (KitUtil.isDebugApk(AppStatus.getInstance().getApplication())) {
            return false;
        }
        return !isShowLog;
    }
}
