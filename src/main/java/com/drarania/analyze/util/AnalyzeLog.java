package com.drarania.analyze.util;

import android.util.Log;

import com.drarania.analytics.common.LogLevel;
import com.drarania.analyze.event.Event;

/**
 * Log of the analytics fan-out. A message is written when its level is within the level set from
 * AnalyzeParams; SILENCE writes nothing.
 */
public class AnalyzeLog {
    private static final String TAG = "Analyze";
    private static LogLevel logLevel = LogLevel.SILENCE;

    public static void setLogLevel(LogLevel level) {
        logLevel = level == null ? LogLevel.SILENCE : level;
    }

    public static boolean showDebugLog() {
        return logLevel == LogLevel.DEBUG;
    }

    public static void log(LogLevel level, String msg) {
        if (level != LogLevel.SILENCE && level.ordinal() <= logLevel.ordinal()) {
            Log.println(level == LogLevel.ERROR ? Log.ERROR : Log.INFO, TAG, msg);
        }
    }

    public static void log(LogLevel level, String platform, Event event) {
        log(level, platform + " send " + event.getName() + " " + event.getBundle());
    }
}
