package com.minovex.push.userbehavior;

import com.minovex.push.thread.ExceptionHandlingRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Worker thread for the blocking user behavior requests, apart from PushWork.
 */
class UserBehaviorRequestWork {
    private static final ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor(r -> new Thread(r, "push-user-behavior"));

    static void run(Runnable runnable) {
        EXECUTOR.execute(new ExceptionHandlingRunnable(runnable));
    }
}
