/*
 * Collects device, app and locale facts for user tagging from Android system services, build
 * constants and bundled device lists. Most methods wrap their lookup in a catch-all and return a
 * fixed fallback (null, empty string, 0, -1 or false) instead of throwing, so callers must handle
 * those values. The fold, flip and low-performance checks match the current brand, model or device
 * code against lists from UserTagDevice. The device code can be overridden through
 * UserTagDebugManager for testing.
 */
package com.drarania.usertag.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.drarania.learningsanalyze.util.LogUtil;
import com.drarania.usertag.asm.UserTagDevice;
import com.drarania.usertag.debug.UserTagDebugManager;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PackageUtils {

    public static String getCountry(Context context) {
        String country = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                country = telephonyManager.getSimCountryIso();
            }
        } catch (Throwable e) {
        }
        // The SIM country is preferred; when the service fails or the ISO code is empty, the
        // default locale's country is used instead.
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps upper-casing independent of the device language, so "us" becomes "US".
        return country.toUpperCase(Locale.US);
    }

    public static boolean isApkInRelease(Context context) {
        try {
            // Release means the debuggable flag is clear; if the app info cannot be read, the
            // method reports false, that is, not release.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = packageInfo.versionName;
        } catch (Throwable t) {
            // Any lookup failure yields an empty string.
            version = "";
        }
        return version;
    }

    public static double getDeviceRAM(Context context) {
        long ram = -1;
        try {
            ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            ram = memInfo.totalMem;
        } catch (Throwable e) {
            return -1;
        }
        // totalMem is in bytes, so dividing by 1048576 gives MiB: 4294967296 bytes becomes 4096.0.
        // A result of -1 signals failure.
        return ram / 1048576.0d;
    }

    public static int getResolution(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            // Returns the shorter side of the full display whatever the orientation: 1080x2400 and
            // 2400x1080 both give 1080.
            return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } catch (Throwable ignored) {
        }
        return -1;
    }

    public static String getResolutionString(Context context) {
        String resolution = "";
        try {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            // The short side is always written first, so a landscape 2400x1080 display yields
            // "1080*2400"; a failure yields an empty string.
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                resolution = displayMetrics.heightPixels + "*" + displayMetrics.widthPixels;
            } else {
                resolution = displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
            }
        } catch (Throwable ignored) {
        }
        return resolution;
    }

    public static int getScreenWidth(Context context) {
        int screenWidth = 0;
        try {
            // First tries the Jetpack window metrics, which give the current window's width. If
            // that throws, the method falls back to the full display width, and 0 means both
            // attempts failed.
            WindowMetrics metrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(context);
            Rect bounds = metrics.getBounds();
            screenWidth = bounds.width();
        } catch (Throwable ignored) {
            try {
                WindowManager windowManager = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;
            } catch (Throwable throwable) {
            }
        }
        return screenWidth;
    }

    public static boolean isTabletDevice(Context ctx) {
        try {
            WindowManager windowManager = (WindowManager) ctx
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            // Pixels divided by dpi give inches per side, and the diagonal is their hypotenuse.
            // For 1080x2400 at 420 dpi that is about 2.57 and 5.71 inches, a 6.27-inch diagonal,
            // which is below the 7-inch tablet threshold.
            double widthInchesSq = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
            double heightInchesSq = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
            double screenInches = Math.sqrt(widthInchesSq + heightInchesSq);
            return screenInches >= 7.0d;
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static boolean isFoldOrFlipDeviceHardware(Context context) {
        boolean hasSystemFeature = false;
        try {
            // A hinge angle sensor feature marks hardware that folds; any error gives false.
            hasSystemFeature = context.getPackageManager().hasSystemFeature("android.hardware.sensor.hinge_angle");
        } catch (Throwable ignored) {
        }
        return hasSystemFeature;
    }

    public static boolean isFoldDevice(Context context) {
        // A device on the flip list is excluded first, so a hinge sensor alone cannot mark it as
        // fold; otherwise either the fold list or the hinge feature is enough.
        if (isFlipDeviceEnum()) {
            return false;
        }
        return (isFoldDeviceEnum() || isFoldOrFlipDeviceHardware(context));
    }

    private static boolean isFoldDeviceEnum() {
        return isDeviceInMap(UserTagDevice.getFoldDeviceData());
    }

    public static boolean isFlipDeviceEnum() {
        return isDeviceInMap(UserTagDevice.getFlipDeviceData());
    }


    private static boolean isDeviceInMap(Map<String, List<String>> deviceMap) {
        // Uses the trimmed, upper-cased brand and model from getBrand and getOsHardwareModel as
        // the lookup keys.
        return isDeviceInMap(deviceMap, getBrand(), getOsHardwareModel());
    }

    private static boolean isDeviceInMap(Map<String, List<String>> deviceMap, String brand, String model) {
        try {
            if (deviceMap != null && !deviceMap.isEmpty()) {
                Set<Map.Entry<String, List<String>>> entries = deviceMap.entrySet();
                for (Map.Entry<String, List<String>> entry : entries) {
                    // Only the first entry whose key matches the brand is examined: its model list
                    // decides the result, and no later entries are checked.
                    if (DataProcessUtils.equals(entry.getKey(), brand)) {
                        List<String> value = entry.getValue();
                        return DataProcessUtils.contains(value, model);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static String getOsHardwareModel() {
        String model = "";
        try {
            if (Build.MODEL != null) {
                // The model is trimmed and upper-cased so it can match list entries written in
                // upper case; an unset model gives an empty string.
                model = String.format(Locale.US, "%s", Build.MODEL.trim().toUpperCase());
            }
        } catch (Throwable ignored) {
        }
        return model;
    }

    public static boolean isNewUser(Context context) {
        File fileDir = context.getFilesDir();
        try {
            String abtestV4DiskCache = "abtestV4DiskCache";
            String abtestV4DiskCacheConfig = "abtestV4DiskCacheConfig";
            String abtestV6DiskCacheConfig = "abtestV6DiskCacheConfig";
            String[] fileNames = {abtestV4DiskCache, abtestV4DiskCacheConfig, abtestV6DiskCacheConfig};
            // The user counts as new unless one of these cache files exists in the app's files
            // directory; an error while checking also reports new.
            for (String name : fileNames) {
                File cacheFile = new File(fileDir, name);
                if (cacheFile.exists()) {
                    return false;
                }
            }
        } catch (Throwable ignored) {
        }
        return true;
    }

    public static String getLocalLanguage() {
        // Builds a lower-case language-region pair such as "en-us"; with no region set it ends in
        // a bare hyphen, like "en-".
        return Locale.getDefault().getLanguage().toLowerCase(Locale.US)
                + "-" + Locale.getDefault().getCountry().toLowerCase(Locale.US);
    }

    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo appInfo = null;
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Any failure returns null, including a missing package or an app with no meta-data
            // bundle; a bundle that lacks the key also gives null.
            return appInfo.metaData.getString(key);
        } catch (Throwable ignored) {
        }
        return null;
    }

    public static String getAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable ignored) {
        }
        return androidId;
    }

    public static String getGaid(Context context) {
        String googleAdId = null;
        try {
            // AdvertisingIdClient blocks and throws on the main thread or without Play services,
            // and every such failure becomes null, so call this from a background thread.
            googleAdId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Throwable ignored) {
        }
        return googleAdId;
    }

    public static String getBrand() {
        String brand = "";
        try {
            if (Build.BRAND != null) {
                // Normalized like the model so that both lookup keys compare in the same form; on
                // an exception the error is logged and an empty string is returned.
                brand = String.format(Locale.US, "%s", Build.BRAND.trim().toUpperCase());
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
        return brand;
    }

    public static String getDeviceInternalCode() {
        // A test code from the debug manager takes precedence over Build.DEVICE, so
        // low-performance matching can be exercised on any device.
        String debugDeviceInternalCode = UserTagDebugManager.get().getTestDeviceInternalCode();
        if (!TextUtils.isEmpty(debugDeviceInternalCode)) {
            return debugDeviceInternalCode;
        }
        return Build.DEVICE;
    }

    public static boolean isLowPerfDevice() {
        // A device is low-performance when its device code, or the debug override, appears in the
        // low device list.
        return DataProcessUtils.contains(UserTagDevice.getLowDeviceData(), getDeviceInternalCode());
    }
}
