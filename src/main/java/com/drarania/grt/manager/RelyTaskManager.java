package com.drarania.grt.manager;

import com.drarania.unikit.privacy.KitTaskManager;

/**
 * The module's name for the kit's task gate: tasks queued under a key run once the key is marked.
 */
public final class RelyTaskManager {

    private RelyTaskManager() {
    }

    public static KitTaskManager get() {
        return KitTaskManager.get();
    }
}
