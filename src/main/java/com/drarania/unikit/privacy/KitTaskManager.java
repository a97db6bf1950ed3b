/*
 * Defers Runnables under a string key until that key is marked ready, then runs them. After that,
 * new tasks for the key run at once on the caller's thread. All state is guarded by the
 * singleton's monitor, so queued tasks run while that lock is held.
 */
package com.drarania.unikit.privacy;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KitTaskManager {

    public static final String TASK_KEY_CHECK_CMP = "task_key_check_cmp";

    /**
     * Tasks waiting for each key. An entry is removed once its tasks have run.
     */
    private final Map<String, List<Runnable>> mTaskMap = new ArrayMap<>();
    /**
     * Keys already marked ready. A key is never removed here, so marking is one-way.
     */
    private final Set<String> mTaskStatusSet = new ArraySet<>();

    private KitTaskManager() {
    }

    public void dealTask(String taskKey, Runnable task) {
        synchronized (this) {
            if (mTaskStatusSet.contains(taskKey)) {
                // Runs synchronously under the lock. Unlike queued tasks, an exception thrown here
                // reaches the caller.
                task.run();
            } else {
                List<Runnable> taskList = mTaskMap.computeIfAbsent(taskKey, key -> new ArrayList<>());
                taskList.add(task);
            }
        }
    }

    public void markTaskCanDeal(String taskKey) {
        synchronized (this) {
            if (mTaskStatusSet.contains(taskKey)) {
                return;
            }
            mTaskStatusSet.add(taskKey);
            realDealTask(taskKey);
        }
    }

    private void realDealTask(String taskKey) {
        synchronized (this) {
            final List<Runnable> taskList = mTaskMap.get(taskKey);
            if (taskList == null) {
                return;
            }
            for (Runnable task : taskList) {
                try {
                    task.run();
                } catch (Throwable e) {
                }
            }
            mTaskMap.remove(taskKey);
        }
    }

    public static KitTaskManager get() {
        return KitTaskManager.Holder.instance;
    }

    private static class Holder {
        private static final KitTaskManager instance = new KitTaskManager();
    }
}
