package com.drarania.learningsanalyze.tasks;

import com.drarania.learningsanalyze.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The database thread: event writes, property snapshots and deletes run here one at a time, apart
 * from the upload thread.
 */
public class WorkHandler {
    private static final WorkHandler INSTANCE = new WorkHandler();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "learnings_analyze_work"));

    public static WorkHandler getInstance() {
        return INSTANCE;
    }

    public void runTask(Runnable task) {
        worker.execute(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                LogUtil.printStackTrace(e);
            }
        });
    }
}
