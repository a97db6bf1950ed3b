package com.minovex.adsdk.common;

/**
 * The app's ad mute switch, read by the adapters.
 */
public class AdMute {

    private static volatile boolean sMute;

    public static void muteAd(boolean mute) {
        sMute = mute;
    }

    public static boolean isMuteAd() {
        return sMute;
    }
}
