package com.drarania.learningsanalyze.util;

import android.util.Log;

/**
 * Log switch of the learnings event store; the learnings platform turns it on at DEBUG level.
 */
public final class LogUtil {
    private static final String TAG = "LearningsAnalyze";
    private static boolean showLog;

    private LogUtil() {
    }

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static boolean isShowLog() {
        return showLog;
    }

    public static void d(String tag, String msg) {
        if (showLog) {
            Log.d(TAG, tag + ": " + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (showLog) {
            Log.w(TAG, tag + ": " + msg);
        }
    }

    public static void printStackTrace(Throwable e) {
        if (showLog) {
            Log.w(TAG, e);
        }
    }
}
