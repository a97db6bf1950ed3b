package com.drarania.grt.util;

import android.util.Log;

/**
 * The module's log switch: nothing is written unless LearningsGRT.init turned it on.
 */
public class LogUtil {
    private static volatile boolean sShowLog;

    public static boolean isShowLog() {
        return sShowLog;
    }

    public static void setShowLog(boolean showLog) {
        sShowLog = showLog;
    }

    public static void log(String tag, String msg) {
        if (sShowLog) {
            Log.d(tag, msg);
        }
    }
}
