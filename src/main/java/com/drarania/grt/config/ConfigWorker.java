package com.drarania.grt.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One serial background thread: the cached config is delivered before the remote one.
 */
public class ConfigWorker {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "grt_config_worker");
        thread.setDaemon(true);
        return thread;
    });

    public static void run(Runnable runnable) {
        EXECUTOR.execute(() -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }
}
