package com.minovex.abtest.business;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.drarania.unikit.privacy.KitTaskManager;

/**
 * Watches the activities; the first one that comes to the foreground (and is not excluded) releases
 * the remote config request. An init from an activity, or while the app is in front (the kit inits
 * once the Unity activity runs), is in the foreground already.
 */
public class AbLifecycleManager {
    public static final String TASK_KEY_SDK_REQUEST_REMOTE_DATA = "task_key_sdk_request_remote_data";

    private boolean isInit;
    private volatile boolean isFirstForeground;

    private AbLifecycleManager() {
    }

    public static AbLifecycleManager get() {
        return Holder.instance;
    }

    private static final class Holder {
        private static final AbLifecycleManager instance = new AbLifecycleManager();
    }

    public synchronized void init(Application application, Context initContext) {
        if (isInit) {
            return;
        }
        isInit = true;
        if (initContext instanceof Activity) {
            onForeground((Activity) initContext);
        }
        // The kit inits with the application context once the Unity activity is in front: no later start comes.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && !isFirstForeground) {
            isFirstForeground = true;
            KitTaskManager.get().markTaskCanDeal(TASK_KEY_SDK_REQUEST_REMOTE_DATA);
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                onForeground(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void onForeground(Activity activity) {
        if (!isFirstForeground && !DisObserveActivityManager.get().isDisObserveActivity(activity.getClass())) {
            isFirstForeground = true;
            KitTaskManager.get().markTaskCanDeal(TASK_KEY_SDK_REQUEST_REMOTE_DATA);
        }
    }
}
