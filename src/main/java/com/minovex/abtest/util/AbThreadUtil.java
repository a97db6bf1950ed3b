package com.minovex.abtest.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's threads: the main thread (listeners, state), one worker for every calculation, one for
 * the server split requests.
 */
public class AbThreadUtil {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService sSingleThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "abtest-single"));
    private static final ExecutorService sLocSerThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "abtest-locser"));

    /**
     * Always posted, also from the main thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void runOnSingleThread(Runnable runnable) {
        sSingleThread.execute(runnable);
    }

    public static void runOnLocSerThread(Runnable runnable) {
        sLocSerThread.execute(runnable);
    }
}
