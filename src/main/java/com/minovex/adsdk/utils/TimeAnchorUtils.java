package com.minovex.adsdk.utils;

import android.os.SystemClock;

/**
 * Times of the init steps: from start to the config parse, and from start to init success, in
 * seconds.
 */
public class TimeAnchorUtils {

    private static long sStart;
    private static long sConfigParse;
    private static long sInitSuccess;

    public static void start() {
        sStart = SystemClock.elapsedRealtime();
    }

    public static void markConfigParse() {
        sConfigParse = SystemClock.elapsedRealtime();
    }

    public static void markInitSuccess() {
        sInitSuccess = SystemClock.elapsedRealtime();
    }

    public static double getConfigParseCost() {
        return sConfigParse < sStart ? 0 : (sConfigParse - sStart) / 1000.0;
    }

    public static double getInitCost() {
        return sInitSuccess < sStart ? 0 : (sInitSuccess - sStart) / 1000.0;
    }
}
