package com.drarania.learningsanalyze.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Device values for the event properties and the ad SDK, written as usertag's PackageUtils writes
 * them: upper-cased brand and model, resolution as "short*long"; "" when unavailable.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND.trim().toUpperCase(Locale.US);
    }

    public static String getOsHardwareModel() {
        return Build.MODEL == null ? "" : Build.MODEL.trim().toUpperCase(Locale.US);
    }

    public static String getResolution(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(dm);
            return Math.min(dm.widthPixels, dm.heightPixels) + "*" + Math.max(dm.widthPixels, dm.heightPixels);
        } catch (Throwable ignored) {
            return "";
        }
    }
}
