package com.minovex.adsdk.common;

import com.drarania.unikit.privacy.KitTaskManager;

/**
 * The ad SDK's gated tasks run on the project's one task manager (run now if the key is released,
 * else queue until markTaskCanDeal).
 */
public final class AdRelyTaskManager {

    public static final String TASK_KEY_APP_ENTER_FRONT = "task_key_app_enter_front";

    private AdRelyTaskManager() {
    }

    public static KitTaskManager getInstance() {
        return KitTaskManager.get();
    }
}
