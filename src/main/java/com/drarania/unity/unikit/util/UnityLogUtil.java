/*
 * Gates Android info logging behind a process-wide flag that starts off, so i() prints only after
 * setShowLog(true).
 */
package com.drarania.unity.unikit.util;

import android.util.Log;

public class UnityLogUtil {

    /**
     * Volatile, so a flag set on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean isShowLog = false;

    public static void i(String tag, String msg) {
        if (isShowLog) {
            Log.i(tag, msg);
        }
    }

    public static boolean isShowLog() {
        return isShowLog;
    }

    public static void setShowLog(boolean showLog) {
        isShowLog = showLog;
    }
}
