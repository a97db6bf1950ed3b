package com.drarania.learningsanalyze.util;

import android.content.Context;

import com.drarania.usertag.util.PackageUtils;

/**
 * Device values for the event properties and the ad SDK: the same as usertag's PackageUtils
 * (upper-cased brand and model, resolution as "short*long"; "" when unavailable).
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static String getBrand() {
        return PackageUtils.getBrand();
    }

    public static String getOsHardwareModel() {
        return PackageUtils.getOsHardwareModel();
    }

    public static String getResolution(Context context) {
        return PackageUtils.getResolutionString(context);
    }
}
