/*
 * Fills a fresh DeviceStatus from five independent probes: system RAM through ActivityManager,
 * power-save and thermal state through PowerManager, the app's Java heap through Runtime, battery
 * through BatteryManager, and free space on the data partition through StatFs. collect runs them
 * one after another on the same object. Each probe writes only its own fields and catches every
 * Throwable, so a missing service or a failed call leaves those fields at whatever DeviceStatus
 * starts them at. Nothing is kept between calls.
 */
package com.minovex.adsdk.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;

import com.minovex.adsdk.utils.MathUtils;

/**
 * 采集设备状态数据（系统内存、省电/温控、堆内存、电池、存储）。
 * 数值类字段通过 safeRound2 保留两位小数；任何单项采集失败时，对应字段保持默认值，
 * 不影响其他字段采集，也不抛异常。
 */
public class DeviceStatusCollector {

    /**
     * The five probes write disjoint fields, so their order does not change the result. A null
     * context makes the three system-service lookups throw inside their own try blocks, and then
     * only the heap and storage fields get filled.
     */
    public static DeviceStatus collect(Context context) {
        DeviceStatus status = new DeviceStatus();
        collectMemoryInfo(context, status);
        collectPowerInfo(context, status);
        collectHeapInfo(status);
        collectBatteryInfo(context, status);
        collectStorageInfo(status);
        return status;
    }

    private static void collectMemoryInfo(Context context, DeviceStatus status) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memInfo);
                // totalMem and availMem are bytes, so dividing by 1024*1024 gives MB; for example
                // 4294967296 bytes becomes 4096.0.
                status.memoryTotalMb = MathUtils.safeRound2(memInfo.totalMem / (1024d * 1024d), -1);
                status.memoryLeftMb = MathUtils.safeRound2(memInfo.availMem / (1024d * 1024d), -1);
                status.isLowMemory = memInfo.lowMemory;
            }
        } catch (Throwable ignore) {
        }
    }

    private static void collectPowerInfo(Context context, DeviceStatus status) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                status.isLowPowerMode = pm.isPowerSaveMode();
                // getCurrentThermalStatus only exists from API 29. It has its own try so that a
                // failure here still lets the API 30 headroom read below run.
                if (Build.VERSION.SDK_INT >= 29) {
                    try {
                        status.thermalState = pm.getCurrentThermalStatus();
                    } catch (Throwable ignore) {
                    }
                }
                if (Build.VERSION.SDK_INT >= 30) {
                    // getThermalHeadroom exists from API 30; its argument is a forecast horizon in
                    // seconds, so 0 asks about the present moment.
                    status.thermalHeadroom = MathUtils.safeRound2(pm.getThermalHeadroom(0), -1);
                }
            }
        } catch (Throwable ignore) {
        }
    }

    private static void collectHeapInfo(DeviceStatus status) {
        try {
            Runtime runtime = Runtime.getRuntime();
            long totalMemory = runtime.totalMemory();
            long freeMemory = runtime.freeMemory();
            long maxMemory = runtime.maxMemory();
            // The heap "total" is the ceiling the VM may grow to (maxMemory), while "used" is the
            // allocated heap minus its free part; for example totalMemory 64 MB and freeMemory 24
            // MB give 40 MB used.
            status.memoryHeapTotalMb = MathUtils.safeRound2(maxMemory / (1024d * 1024d), -1);
            status.memoryHeapUsedMb = MathUtils.safeRound2((totalMemory - freeMemory) / (1024d * 1024d), -1);
        } catch (Throwable ignore) {
        }
    }

    private static void collectBatteryInfo(Context context, DeviceStatus status) {
        try {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (bm != null) {
                status.batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                status.batteryChargingState = bm.isCharging();
            }
        } catch (Throwable ignore) {
        }
    }

    private static void collectStorageInfo(DeviceStatus status) {
        try {
            // Measures the partition behind the app-data directory, not external storage.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            long blockSize = statFs.getBlockSizeLong();
            long availableBlocks = statFs.getAvailableBlocksLong();
            // The block product is taken in long before the double division; for example 1,000,000
            // available blocks of 4096 bytes is 4,096,000,000 bytes, or 3906.25 MB.
            status.storageLeftMb = MathUtils.safeRound2(availableBlocks * blockSize / (1024d * 1024d), -1);
        } catch (Throwable ignore) {
        }
    }
}
