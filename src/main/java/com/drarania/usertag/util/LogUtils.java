package com.drarania.usertag.util;

import android.util.Log;

/**
 * Log tool class. Print logs uniformly.
 */
public class LogUtils {

    /**
     * Volatile so that a switch set on one thread is seen by threads that log.
     */
    private static volatile boolean isShowLog;

    /**
     * Whether to show log.
     *
     * @return Log Whether to enable
     */
    public static boolean isShowLog() {
        return isShowLog;
    }

    /**
     * Set log switch.
     *
     * @param open Setting to true will enable Log, false will disable Log.
     */
    public static void setShowLog(boolean open) {
        isShowLog = open;
    }

    /**
     * Prints the message only when the log switch is on.
     */
    public static void log(String tag, String msg) {
        if (isShowLog) {
            logLongMessage(tag, msg);
        }
    }

    /**
     * When the character length is greater than the maximum value, the log is divided into segments, but the tags are all the same.
     */
    private static void logLongMessage(String tag, String msg) {
        // Logcat cuts off long entries, so messages are split into 3000-char pieces under the same
        // tag. For example, 7000 chars is logged as 3000, 3000 and 1000.
        final int maxLength = 3000;
        if (msg.length() > maxLength) {
            int start = 0;
            while (start < msg.length()) {
                int end = Math.min(start + maxLength, msg.length());
                Log.i(tag, msg.substring(start, end));
                start = end;
            }
        } else {
            Log.i(tag, msg);
        }
    }

}
