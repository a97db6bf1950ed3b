/*
 * Static helpers that collect device and environment details for the ad SDK: a low-RAM check,
 * WebView and Play services version names, stored and analytics IDs, brand, model, resolution and
 * network type. It also offers trimmed, case-insensitive string comparison and MD5 hex hashing.
 * Calls into outside libraries are wrapped so that any Throwable returns a fallback ("" or
 * "unset") instead of propagating.
 */
package com.minovex.adsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.drarania.analytics.common.NetworkUtils;
import com.drarania.analyze.AnalyzeManager;
import com.drarania.learningsanalyze.util.DeviceUtil;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.core.config.AdLifecycleManager;
import com.minovex.adsdk.debug.AdDebugManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Utils {

    public static final String VOID_STR = "void";

    /**
     * Cached result of isLowRAMDevice; null until the first call computes it.
     */
    private static Boolean mIsLowRAMDevice;

    public static boolean isLowRAMDevice() {
        if (mIsLowRAMDevice == null) {
            Context ctx = AdLifecycleManager.get().getApplication();
            double totalRam = PackageUtils.getDeviceRAM(ctx);
            // Computed only once: the RAM figure is compared with 3072 in whatever unit
            // PackageUtils.getDeviceRAM reports, and later calls return the cached value.
            mIsLowRAMDevice = totalRam < 3 * 1024d;
        }
        return mIsLowRAMDevice;
    }

    public static String getWebViewVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo("com.google.android.webview", 0);
            if (pi != null) {
                return pi.versionName;
            }
        } catch (Throwable ignored) {
        }
        // Reached when the package is not installed or the lookup throws.
        return "unset";
    }

    public static String getPlayServiceVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo("com.google.android.gms", 0);
            if (pi != null) {
                return pi.versionName;
            }
        } catch (Throwable ignored) {
        }
        return "unset";
    }

    /**
     * Both null gives true and exactly one null gives false; otherwise whitespace is trimmed and
     * case is ignored, so " Abc" equals "abc ".
     */
    public static boolean equals(String str1, String str2) {
        return (str1 == null && str2 == null) || (str1 != null && str2 != null && str1.trim()
                .equalsIgnoreCase(str2.trim()));

    }

    public static String getCacheLuid(Context context) {
        SharedProxy csh = SharedProxy.getSharedProxy(context, "sp_lxuid");
        return csh.getString("l_lxuid", "");
    }

    public static String getLearningsId(Context context) {
        // A non-empty debug override wins over the analytics lookup; any failure in that lookup
        // falls back to an empty string.
        String id = AdDebugManager.get().getLearningsId();
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        try {
            id = AnalyzeManager.getLearningsId(context);
        } catch (Throwable e) {
            id = "";
        }
        return id;
    }

    public static String getDeviceBrandName() {
        try {
            return DeviceUtil.getBrand();
        } catch (Throwable ignored) {
            return "";
        }
    }
    public static String getOsHardwareModel() {
        try {
            return DeviceUtil.getOsHardwareModel();
        } catch (Throwable ignored) {
            return "";
        }
    }
    public static String getDeviceResolution(Context context) {
        try {
            return DeviceUtil.getResolution(context);
        } catch (Throwable ignored) {
            return "";
        }
    }
    public static String getNetworkStatus(Context context) {
        try {
            return NetworkUtils.getNetworkType(context);
        } catch (Throwable ignored) {
            return "";
        }
    }
    public static String md5(String s) {
        if(TextUtils.isEmpty(s)) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff stops negative bytes from sign-extending, and single digits
                // are zero-padded, so -1 becomes "ff" and 10 becomes "0a", giving 32 lowercase hex
                // characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                sb.append(temp);
            }
            return sb.toString();
        } catch (Throwable th) {
            return "";
        }
    }
}
