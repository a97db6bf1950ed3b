package com.minovex.adsdk.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's threads: the main thread (one Handler), a serial worker for loads and inits, a pool for
 * blocking I/O, and a scheduled worker for performance stats.
 */
public class ThreadUtils {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService sSingle = Executors.newSingleThreadExecutor();
    private static final ExecutorService sIo = Executors.newCachedThreadPool();
    private static final ScheduledExecutorService sPerformance = Executors.newSingleThreadScheduledExecutor();

    /**
     * Runs at once when already on the main thread, else posts it there.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    public static void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeUiThreadCallbacks(Runnable runnable) {
        sMainHandler.removeCallbacks(runnable);
    }

    public static void runOnSingleThread(Runnable runnable) {
        sSingle.execute(runnable);
    }

    public static void runOnIOThread(Runnable runnable) {
        sIo.execute(runnable);
    }

    public static void runOnPerformanceThread(Runnable runnable) {
        sPerformance.execute(runnable);
    }

    public static void runOnPerformanceThreadDelayed(Runnable runnable, long delayMillis) {
        sPerformance.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
