/*
 * Log helpers under the tag pushLog: info messages print only after setShowLog(true), while errors
 * always print.
 */
package com.minovex.push.util;

import android.util.Log;

public class PushLogUtil {
    public static String TAG = "pushLog";

    private static boolean showLog = false;

    public static void setShowLog(boolean showLog) {
        PushLogUtil.showLog = showLog;
    }

    public static boolean showLog() {
        return showLog;
    }

    public static void log(String msg) {
        if (!showLog()) {
            return;
        }
        Log.i(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Null is ignored. Otherwise the throwable is always recorded through FirebaseCrashUtils, and
     * its message and stack frames are printed only when logging is on.
     */
    public static void logTraceError(Throwable e) {
        if (e != null) {
            FirebaseCrashUtils.recordError(e);

            if (showLog) {
                Log.e(TAG, "error" + e.getMessage());
                for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                    if (stackTraceElement != null) {
                        Log.e(TAG, stackTraceElement.toString());
                    }
                }
            }

        }
    }
}
