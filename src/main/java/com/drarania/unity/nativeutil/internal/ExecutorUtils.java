package com.drarania.unity.nativeutil.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background pool that NativeUtils runs its network work on.
 */
public class ExecutorUtils {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static void runExecutorService(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
