/*
 * Runs upload work on one dedicated, named thread, held by a process-wide singleton that a holder
 * class creates on first use. Tasks wait in an unbounded queue and run one at a time in the order
 * they were submitted. Each task is wrapped so that a thrown error is logged and does not end the
 * thread.
 */
package com.drarania.learningsanalyze.tasks;

import com.drarania.learningsanalyze.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadTaskManager {

    private static final int UPLOAD_WORK_THREAD_POOL_SIZE = 1;

    private ExecutorService uploadDataWork = null;

    /**
     * If the pool cannot be built, the field stays null and runTask then drops every task without
     * running it.
     */
    private UploadTaskManager() {
        try {
            uploadDataWork = new ThreadPoolExecutor(
                    UPLOAD_WORK_THREAD_POOL_SIZE,
                    UPLOAD_WORK_THREAD_POOL_SIZE,
                    0,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(), runnable -> new Thread(runnable, "learnings_analyze_upload_task"));
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
    }

    public void runTask(Runnable task) {
        if (uploadDataWork != null) {
            uploadDataWork.execute(() -> {
                try {
                    task.run();
                } catch (Throwable throwable) {
                    // Failures are logged and caught so the upload thread keeps serving later tasks.
                    LogUtil.printStackTrace(throwable);
                }
            });
        }
    }

    public static UploadTaskManager getInstance() {
        return UploadTaskManager.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final UploadTaskManager instance = new UploadTaskManager();
    }
}
