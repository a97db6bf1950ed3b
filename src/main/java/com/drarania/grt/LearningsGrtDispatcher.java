package com.drarania.grt;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;

import com.drarania.grt.config.ConfigManager;
import com.drarania.grt.debug.GrtDebugActivity;
import com.drarania.grt.event.EventManager;
import com.drarania.grt.event.EventWorker;
import com.drarania.grt.event.LTVManager;
import com.drarania.grt.manager.DisObserveActivityManager;
import com.drarania.grt.manager.LifeCycleManager;
import com.drarania.grt.manager.RelyTaskManager;
import com.drarania.grt.util.LogUtil;

import java.util.Map;

/**
 * Does the work behind LearningsGRT.
 */
public class LearningsGrtDispatcher {
    private static final String TAG = "GRT_Dispatcher";
    /** ConfigManager's key for the remote fetch, released on the first foreground. */
    private static final String TASK_KEY_APP_ENTER_FRONT = "task_key_app_enter_front";

    private volatile boolean isInit;

    private LearningsGrtDispatcher() {
    }

    private static class Holder {
        private static final LearningsGrtDispatcher singleton = new LearningsGrtDispatcher();
    }

    public static LearningsGrtDispatcher get() {
        return Holder.singleton;
    }

    /**
     * Runs once: lifecycle first (the managers read the Application from it), then the event
     * processors, then the cached and the remote config. When the app is already in the foreground
     * (init after the launcher activity, as from Unity) the first-foreground callback has passed,
     * so the remote fetch is released here.
     */
    public synchronized void init(GrtInitParameter parameter) {
        if (isInit) {
            return;
        }
        isInit = true;
        LogUtil.setShowLog(parameter.isShowLog());
        LifeCycleManager.get().startObserve((Application) parameter.getContext().getApplicationContext());
        ConfigManager.get().startObserve();
        EventManager.get().startObserve();
        EventManager.get().init(parameter);
        ConfigManager.get().getConfig(parameter, EventManager.get()::updateEvents);

        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            LogUtil.log(TAG, "init in the foreground");
            RelyTaskManager.get().markTaskCanDeal(TASK_KEY_APP_ENTER_FRONT);
        }
    }

    public void setAfData(Map<String, String> afData) {
        EventManager.get().setAfData(afData);
    }

    /**
     * Answers on the event thread, after the impressions already handed in.
     */
    public void getLTV(LTVManager.LTVListener listener) {
        if (listener == null) {
            return;
        }
        EventWorker.run(() -> listener.onLTV(LTVManager.get().getLTV()));
    }

    public void openDebugView(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> activity.startActivity(new Intent(activity, GrtDebugActivity.class)));
    }

    public void addDisObserveActivity(Class<? extends Activity>[] classes) {
        DisObserveActivityManager.get().addDisObserveActivity(classes);
    }
}
