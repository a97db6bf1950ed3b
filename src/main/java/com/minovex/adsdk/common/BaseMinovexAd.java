/*
 * Holds the log and test-mode flags set at init in statics, and reads the release and online flags
 * afresh on each call so debug-screen overrides apply at once.
 */
package com.minovex.adsdk.common;

import com.minovex.adsdk.AdSdkConfig;

/**
 * SDK-wide flags of MinovexAd: log, test mode, release/online (with the debug screen's overrides)
 * and the SDK version.
 */
public class BaseMinovexAd {

    private static boolean sShowLog;
    private static boolean sTestMode;

    public static void setIsShowLog(boolean showLog) {
        sShowLog = showLog;
    }

    public static void setIsTestMode(boolean testMode) {
        sTestMode = testMode;
    }

    public static boolean isShowLog() {
        return sShowLog;
    }

    public static boolean isTestMode() {
        return sTestMode;
    }

    public static boolean isRelease() {
        // Before AppStatus observes an application the context is null and AdSdkConfig.isRelease
        // is returned; a stored "0" under test_release_key gives false.
        return AdSdkConfig.flag(AppStatus.getInstance().getApplication(), "test_release_key", AdSdkConfig.isRelease);
    }

    public static boolean isOnline() {
        return AdSdkConfig.flag(AppStatus.getInstance().getApplication(), "test_online_key", AdSdkConfig.isOnline);
    }

    public static String getVersion() {
        return "7.2.3.0";
    }
}
