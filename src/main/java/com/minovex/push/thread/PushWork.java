package com.minovex.push.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push module's single background thread: database, alarms and blocking requests run here in
 * the order they were posted.
 */
public class PushWork {
    private static final ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor(r -> new Thread(r, "push-work"));

    public static void postSafely(Runnable runnable) {
        EXECUTOR.execute(new ExceptionHandlingRunnable(runnable));
    }
}
