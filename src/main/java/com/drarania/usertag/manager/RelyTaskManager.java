/*
 * Queues runnables per string key until markTaskCanDeal releases that key. The queue then runs in
 * insertion order on the releasing thread. Later tasks for a released key run directly on the
 * caller's thread.
 */
package com.drarania.usertag.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds tasks back until their key is released; a task for a released key runs at once.
 */
public class RelyTaskManager {
    private final Map<String, List<Runnable>> mTaskMap = new HashMap<>();
    private final Set<String> mReleasedKeys = new HashSet<>();

    private RelyTaskManager() {
    }

    public static RelyTaskManager get() {
        return Holder.singleton;
    }

    public void dealTask(String taskKey, Runnable task) {
        synchronized (this) {
            if (!mReleasedKeys.contains(taskKey)) {
                // The check and the enqueue share the lock with the release, so a task cannot land
                // in a queue that has already been taken away.
                mTaskMap.computeIfAbsent(taskKey, key -> new ArrayList<>()).add(task);
                return;
            }
        }
        // Runs outside the lock, so the task may itself call dealTask or markTaskCanDeal without
        // deadlocking.
        task.run();
    }

    public void markTaskCanDeal(String taskKey) {
        List<Runnable> tasks;
        synchronized (this) {
            // A second release of the same key returns here, so queued tasks run once and only
            // once.
            if (!mReleasedKeys.add(taskKey)) {
                return;
            }
            tasks = mTaskMap.remove(taskKey);
        }
        if (tasks != null) {
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    private static class Holder {
        private static final RelyTaskManager singleton = new RelyTaskManager();
    }
}
