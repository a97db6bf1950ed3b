/*
 * Reads device and app facts from Android system services and package info. When a lookup fails it
 * falls back to a default, such as the locale country, -1, false or "void". A RAM value set
 * through debug settings overrides the real reading.
 */
package com.minovex.adsdk.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.minovex.adsdk.debug.AdDebugManager;

import java.util.Locale;

public class PackageUtils {

  public static String getSimCountry(Context context) {
    String country = null;
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (tm != null) {
        country = tm.getSimCountryIso();
        if (!TextUtils.isEmpty(country)) {
          return country;
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    // Reached when there is no telephony service, no SIM country, or the lookup threw; the locale
    // country may itself be empty.
    Locale locale = Locale.getDefault();
    country = locale.getCountry();
    return country;
  }


  public static boolean isApkInRelease(Application context) {
    try {
      // True only when FLAG_DEBUGGABLE is clear; any failure is treated as not release.
      return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    } catch (Throwable e) {
      return false;
    }
  }

  public static double getDeviceRAM(Context context) {
    // A debug RAM value above zero replaces the real reading.
    if (AdDebugManager.get().getDebugRam() > 0) {
      return AdDebugManager.get().getDebugRam();
    }
    ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManager == null) {
      return -1;
    }
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memoryInfo);
    // totalMem is in bytes and is divided by one million, giving decimal megabytes; for example,
    // 4,000,000,000 bytes gives 4000.0.
    float total = (memoryInfo.totalMem / 1000000F);
    return total;
  }

  public static String getAppVersionName(Context context) {
    if (context == null) {
      return "void";
    }
    String appVersion = "void";
    try {
      //获取包管理器
      final PackageManager pm = context.getPackageManager();
      final String packageName = context.getPackageName();
      //获取包信息
      PackageInfo packageInfo = null;

      // API 33 and later use the PackageInfoFlags overload, and older versions use the int-flags
      // overload.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageInfo = pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0l));
      } else {
        packageInfo = pm.getPackageInfo(packageName, 0);
      }
      appVersion = packageInfo.versionName;
    } catch (Throwable e) {
    }
    return appVersion;
  }


  public static String getLearningsCaller(Context context) {
    // For example, package com.example.app at version 1.2 gives "android-com.example.app-1.2".
    return "android-" + context.getPackageName() + "-" + getAppVersionName(context);
  }
}
