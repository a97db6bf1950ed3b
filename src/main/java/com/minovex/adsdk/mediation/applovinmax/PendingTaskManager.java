/*
 * Lets a task run only after its unit id has been notified, whichever of the two arrives first.
 * Both collections are static, so every caller shares one notification set and one task map.
 */
package com.minovex.adsdk.mediation.applovinmax;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PendingTaskManager {

    private static final Set<String> mNotifiedUnitIds = new HashSet<>();
    private static final Map<String, PendingTask> mPendingTaskMaps = new HashMap<>();


    // Runs the task waiting for this key, or remembers the notification for a later registration
    public static void notify(String unitId) {
        PendingTask pendingTask = mPendingTaskMaps.remove(unitId);
        if (pendingTask != null) {
            pendingTask.run();
        } else {
            mNotifiedUnitIds.add(unitId);
        }
    }

    /**
     * A notification that arrived earlier is consumed and the task runs at once; otherwise the
     * task waits, replacing any task already waiting for that unit.
     */
    public static void registerPendingTask(String unitId, PendingTask pendingTask) {
        boolean wasNotified = mNotifiedUnitIds.remove(unitId);
        if (wasNotified) {
            pendingTask.run();
        } else {
            mPendingTaskMaps.put(unitId, pendingTask);
        }
    }

    public interface PendingTask {
        void run();
    }
}
