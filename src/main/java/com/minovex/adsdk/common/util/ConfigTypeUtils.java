package com.minovex.adsdk.common.util;

/**
 * Device class noted at init (low-RAM device).
 */
public class ConfigTypeUtils {

    private static volatile boolean sLowRAMDevice;

    public static void setLowRAMDevice(boolean lowRAMDevice) {
        sLowRAMDevice = lowRAMDevice;
    }

    public static boolean isLowRAMDevice() {
        return sLowRAMDevice;
    }
}
