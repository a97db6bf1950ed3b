package com.minovex.adsdk.ad.loader.retry;

import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps at most one pending task per id and runs it on the UI thread after the delay.
 */
public class RetryScheduler<T> {

    private final static String TAG = "ADSDK_RetryScheduler";

    private final Map<T, Runnable> mDelayedTasks = new ConcurrentHashMap<>();
    private final String mSchedulerName;

    public RetryScheduler(String schedulerName) {
        this.mSchedulerName = schedulerName;
    }

    /**
     * Schedules a runnable to be executed after a specified delay.
     * If a task for the same ID is already scheduled, it will be cancelled and replaced by the new one.
     *
     * @param id            The unique identifier for the task (e.g., a mediation ID).
     * @param retryRunnable The task to be executed after the delay.
     * @param delayMillis   The delay in milliseconds before executing the task.
     */
    public void schedule(T id, Runnable retryRunnable, long delayMillis) {
        if (id == null || retryRunnable == null) {
            return;
        }
        // Any earlier task for this id is removed first, so only the newest schedule runs.
        cancel(id);
        Runnable taskWrapper = new Runnable() {
            @Override
            public void run() {
                // The entry is removed before the task runs, so isRunning is false during the retry. A
                // reschedule made from inside the task is also not wiped out.
                mDelayedTasks.remove(id, this);
                retryRunnable.run();
            }
        };

        // The map stores the wrapper instance itself, because cancel must pass that same object to
        // removeUiThreadCallbacks.
        mDelayedTasks.put(id, taskWrapper);
        ThreadUtils.runOnUiThreadDelay(taskWrapper, delayMillis);
    }


    public boolean isRunning(T id) {
         // True only between schedule and the moment the task starts or is cancelled.
         return mDelayedTasks.containsKey(id);
    }

    /**
     * Cancels a scheduled task for a given ID.
     *
     * @param id The unique identifier of the task to cancel.
     */
    public void cancel(T id) {
        if (id == null) {
            return;
        }
        Runnable taskToCancel = mDelayedTasks.remove(id);
        if (taskToCancel != null) {
            ThreadUtils.removeUiThreadCallbacks(taskToCancel);
            LogUtil.d(TAG, mSchedulerName + " Cancelled task for ID: " + id);
        }
    }

    /**
     * Cancels all currently scheduled tasks managed by this scheduler.
     */
    public void cancelAll() {
        if (mDelayedTasks.isEmpty()) return;
        for (Runnable task : mDelayedTasks.values()) {
            ThreadUtils.removeUiThreadCallbacks(task);
        }
        // The map is cleared only after every posted callback has been removed.
        mDelayedTasks.clear();
        LogUtil.i(TAG, mSchedulerName + " All scheduled tasks have been cancelled.");
    }
}
