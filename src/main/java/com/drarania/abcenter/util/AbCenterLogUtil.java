/*
 * Writes info-level messages under one tag, only while a global switch is on, and splits messages
 * over 3000 characters into consecutive pieces.
 */
package com.drarania.abcenter.util;

import android.util.Log;

public class AbCenterLogUtil {


    /**
     * Off by default, so log prints nothing until setShowLog(true) is called.
     */
    private static boolean showLog = false;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void log(String info) {
        if (!showLog) {
            return;
        }
        logLongMessage("AbCenterLog", info);
    }

    public static boolean isShowLog() {
        return showLog;
    }

    private static final int MAX_LOG_LENGTH = 3000;

    private static void logLongMessage(String tag, String msg) {
        if (msg.length() > MAX_LOG_LENGTH) {
            // A 7000-character message prints as three pieces of 3000, 3000 and 1000 characters.
            for (int i = 0; i < msg.length(); i += MAX_LOG_LENGTH) {
                int end = Math.min(i + MAX_LOG_LENGTH, msg.length());
                Log.i(tag, msg.substring(i, end));
            }
        } else {
            Log.i(tag, msg);
        }
    }
}
