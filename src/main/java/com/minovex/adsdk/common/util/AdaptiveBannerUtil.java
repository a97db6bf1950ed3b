package com.minovex.adsdk.common.util;

/**
 * The app's switch to turn adaptive banners off, read by the adapters.
 */
public class AdaptiveBannerUtil {

    private static volatile boolean sDisabled;

    public static void disableAdaptiveBanner() {
        sDisabled = true;
    }

    public static boolean isDisableAdaptiveBanner() {
        return sDisabled;
    }
}
