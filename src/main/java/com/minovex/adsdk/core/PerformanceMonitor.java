/*
 * A lazily created singleton that, for ad units whose placement is sampled, snapshots app PSS
 * memory, app CPU share and DeviceStatus, and passes them to Stats.statsAdPerformance with a
 * trigger string. schedulePerformanceStat and onAdClose each post one immediate and one 5000 ms
 * delayed collectAndReport to the performance thread through ThreadUtils. The CPU figure comes
 * from the difference between consecutive samples stored in mLastCpuTime and mLastWallTime, so
 * each value depends on the sample before it, even one taken for another ad.
 * schedulePerformanceStat reseeds that baseline right before its first sample.
 */
package com.minovex.adsdk.core;

import android.os.Bundle;
import android.os.Debug;
import android.os.Process;
import android.os.SystemClock;

import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.config.AdLifecycleManager;
import com.minovex.adsdk.utils.MathUtils;

/**
 * 性能监控。每个关键时刻采集一次：
 * <ol>
 *   <li>展示前一瞬间（showAd 入口立即触发）</li>
 *   <li>展示 5s 后</li>
 *   <li>关闭时（onAdClosed 回调立即触发）</li>
 *   <li>关闭 5s 后</li>
 * </ol>
 * 设备状态由 {@link DeviceStatusCollector} 采集，本类负责应用内存 & CPU 采集，并通过 {@link Stats} 上报。
 */
public class PerformanceMonitor {

    private static final String TAG = "PerformanceMonitor";

    private static final String TRIGGER_BEFORE_SHOW = "before_show";   // showAd 入口瞬间
    private static final String TRIGGER_SHOW_5S = "show_5s";            // 展示 5s 后
    private static final String TRIGGER_CLOSE = "close";                // onAdClosed 瞬间
    private static final String TRIGGER_CLOSE_5S = "close_5s";          // 关闭 5s 后

    /**
     * volatile lets the unsynchronized first check in get see a fully built instance.
     */
    private static volatile PerformanceMonitor sInstance;

    // CPU 采样状态（基于 Process.getElapsedCpuTime + SystemClock.elapsedRealtime 的滑窗差分）
    private long mLastCpuTime = -1;
    /**
     * -1 marks that no baseline exists yet; collectCpuPercent checks only mLastCpuTime for it.
     */
    private long mLastWallTime = -1;

    private PerformanceMonitor() {
    }

    /**
     * Double-checked locking, so only the first calls take the lock.
     */
    public static PerformanceMonitor get() {
        if (sInstance == null) {
            synchronized (PerformanceMonitor.class) {
                if (sInstance == null) {
                    sInstance = new PerformanceMonitor();
                }
            }
        }
        return sInstance;
    }

    /**
     * True means skip. This happens when the id has no known unit, or when that unit's placement
     * is not sample-chosen. The placement lookup must return an object for any known unit's
     * placement name.
     */
    private boolean forbiddenReportPerformance(String mediationId) {
        MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationId);
        if (mediationUnit == null) {
            return true;
        }
        return !DataRepository.get().getPlacementAdUnit(mediationUnit.getPlacementName()).isSampleChoose();
    }

    /**
     * 在 showAd 入口调用。立即采一次（展示前一瞬间），再延迟 5s 采一次（展示 5s 后）。
     */
    public void schedulePerformanceStat(final String mediationId, final TrackingContext context, final Bundle adInfo) {
        // The sampling gate runs on the caller's thread, before anything is posted.
        if (forbiddenReportPerformance(mediationId)) {
            LogUtil.i(TAG, "stats adsdk_ad_performance error ad unit not sample choose :" + mediationId);
            return;
        }
        // Read on the caller's thread at showAd entry, so the baseline is that instant rather than
        // the moment the posted task starts.
        final long cpuTime = Process.getElapsedCpuTime();
        final long wallTime = SystemClock.elapsedRealtime();
        // 先记录一次基准采样，保证后续差分合理
        ThreadUtils.runOnPerformanceThread(() -> {
            mLastCpuTime = cpuTime;
            mLastWallTime = wallTime;
            collectAndReport(mediationId, context, TRIGGER_BEFORE_SHOW, adInfo);
        });
        // Nothing cancels this delayed task, so it still runs if the ad closes within 5 s. Its CPU
        // delta then covers the time since the close sample.
        ThreadUtils.runOnPerformanceThreadDelayed(() ->
                collectAndReport(mediationId, context, TRIGGER_SHOW_5S, adInfo), 5000);
    }

    /**
     * 在 onAdClosed 回调触发时调用。立即采一次（关闭瞬间），再延迟 5s 采一次（关闭 5s 后）。
     */
    public void onAdClose(final String mediationId, final TrackingContext context, final Bundle adInfo) {
        if (forbiddenReportPerformance(mediationId)) {
            LogUtil.i(TAG, "stats adsdk_ad_performance error ad unit not sample choose :" + mediationId);
            return;
        }
        // No baseline reset happens here, so the close sample's CPU covers the whole span since
        // the last sample, usually the show_5s one.
        ThreadUtils.runOnPerformanceThread(() ->
                collectAndReport(mediationId, context, TRIGGER_CLOSE, adInfo));
        ThreadUtils.runOnPerformanceThreadDelayed(() ->
                collectAndReport(mediationId, context, TRIGGER_CLOSE_5S, adInfo), 5000);
    }

    /**
     * 采集一次内存、CPU 与设备状态并上报。
     */
    private void collectAndReport(String mediationId, TrackingContext context, String trigger, Bundle adInfo) {
        // App memory and CPU are read before the device probes, so the CPU window ends before
        // DeviceStatusCollector adds its own work.
        double memoryUsedMb = collectMemoryUsedMb(); // 应用内存使用，单位 MB
        double cpuPercent = collectCpuPercent();     // 应用瞬时 CPU 使用率，百分比 [0,100]

        DeviceStatus device = DeviceStatusCollector.collect(AdLifecycleManager.get().getApplication());

        // Rounding happens here. A -1 failure value from the collectors passes through, and -1 is
        // also the argument given for a value that cannot be rounded.
        memoryUsedMb = MathUtils.safeRound2(memoryUsedMb, -1d);
        cpuPercent = MathUtils.safeRound2(cpuPercent, -1d);

        Stats.statsAdPerformance(mediationId, context, trigger, memoryUsedMb, cpuPercent, device, adInfo);

    }

    /**
     * 使用 Debug.getMemoryInfo 取本进程的 PSS，返回 MB。
     */
    private double collectMemoryUsedMb() {
        try {
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            // getTotalPss is in KB; for example 153600 KB becomes 150.0 MB.
            return memoryInfo.getTotalPss() / 1024.0; // getTotalPss 返回 KB
        } catch (Throwable t) {
            return -1d;
        }
    }

    /**
     * 基于"进程累计 CPU 时间增量 / 墙钟时间增量"做滑窗差分，返回瞬时 CPU 使用率。
     */
    private double collectCpuPercent() {
        try {
            long cpuTime = Process.getElapsedCpuTime();
            long wallTime = SystemClock.elapsedRealtime();
            // The very first sample, with no baseline, reports 0 rather than -1.
            if (mLastCpuTime < 0) {
                // 首次调用只做基线记录
                mLastCpuTime = cpuTime;
                mLastWallTime = wallTime;
                return 0;
            }

            // Both clocks are in milliseconds, so the ratio of the two deltas is a CPU share of
            // wall time.
            long cpuDelta = cpuTime - mLastCpuTime;
            long relTimeDelta = wallTime - mLastWallTime;

            mLastCpuTime = cpuTime;
            mLastWallTime = wallTime;

            // A zero or negative wall delta, as when two samples land in the same millisecond,
            // reports 0 instead of dividing by it.
            if (relTimeDelta <= 0) {
                return 0;
            }
            // For example 400 ms of CPU over 1000 ms of wall time is 40%, and on 8 cores that
            // becomes 5% of the whole device.
            double cpuPercent = cpuDelta * 100.0 / relTimeDelta;
            // 按核心数换算到百分比
            int numCores = Math.max(1, Runtime.getRuntime().availableProcessors());
            cpuPercent = cpuPercent / numCores;
            // 限制在 [0,100]
            if (cpuPercent > 100) {
                cpuPercent = 100;
            }
            if (cpuPercent < 0) {
                cpuPercent = 0;
            }
            return cpuPercent;
        } catch (Throwable t) {
            // -1 on failure keeps a broken reading apart from a real 0%.
            return -1d;
        }
    }

}
