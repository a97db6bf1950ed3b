/*
 * Sets up, once per process through the singleton, the foreground tracking that gates config work.
 * init stores the Application, installs the activity filter and starts observing. It then either
 * releases the front-entry task at once or waits for the first return to the foreground. The
 * filter reads the exclusion set and each mediation's loaded adapter each time it is called, so
 * activities added later only affect later checks.
 */
package com.minovex.adsdk.core.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.minovex.adsdk.common.AdRelyTaskManager;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.LifecycleManager;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.repository.AdapterRepository;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the Application, starts the activity tracking (AppStatus, LifecycleManager) and releases the
 * tasks that wait for the app's first foreground ("task_key_app_enter_front": the config request,
 * the init result). Activities that the app excludes from config updates, and the ad networks'
 * own full-screen activities, don't count as the app going to or leaving the foreground.
 */
public class AdLifecycleManager {

    /**
     * An AppStatusListener with empty methods, to override what is needed.
     */
    public static class SimpleActivityStatusListener implements AppStatus.AppStatusListener {
        @Override
        public void onBackground() {
        }

        @Override
        public void onBackToForeground() {
        }

        @Override
        public void onActivityCreated(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    private static final AdLifecycleManager INSTANCE = new AdLifecycleManager();
    private final Set<String> mDisableUpdateActivitySet = new HashSet<>();
    private Application mApplication;

    public static AdLifecycleManager get() {
        return INSTANCE;
    }

    private AdLifecycleManager() {
    }

    public void init(Context context) {
        mApplication = (Application) context.getApplicationContext();
        // The filter is installed before observe is called, so it is already in place when
        // observation starts.
        AppStatus.getInstance().setIgnoredActivityFilter(this::isIgnoredActivity);
        AppStatus.getInstance().observe(mApplication);
        LifecycleManager.getInstance().observeApplication(mApplication);
        // If the app is already in the foreground at init, the task is released right away and no
        // listener is registered.
        if (!AppStatus.getInstance().isAppInBackground()) {
            AdRelyTaskManager.getInstance().markTaskCanDeal(AdRelyTaskManager.TASK_KEY_APP_ENTER_FRONT);
            return;
        }
        // Otherwise a one-shot listener releases the task on the first return to the foreground
        // and then unregisters itself, so later foreground changes do nothing here.
        AppStatus.getInstance().addAppStatusListener(new SimpleActivityStatusListener() {
            @Override
            public void onBackToForeground() {
                AdRelyTaskManager.getInstance().markTaskCanDeal(AdRelyTaskManager.TASK_KEY_APP_ENTER_FRONT);
                AppStatus.getInstance().removeAppStatusListener(this);
            }
        });
    }

    public Application getApplication() {
        return mApplication;
    }

    @SafeVarargs
    public final void addDisableUpdateAdConfigActivity(Class<? extends Activity>... classes) {
        for (Class<? extends Activity> cls : classes) {
            // Class names are stored, so matching is by exact runtime class; a subclass of a
            // listed activity is not excluded.
            mDisableUpdateActivitySet.add(cls.getName());
        }
    }

    private boolean isIgnoredActivity(Activity activity) {
        String name = activity.getClass().getName();
        if (mDisableUpdateActivitySet.contains(name)) {
            return true;
        }
        // Every mediation is checked, and a mediation with no loaded adapter is skipped. A name
        // found in any adapter's show-activity set makes the activity ignored.
        for (Mediation mediation : Mediation.values()) {
            CosmosAdapter adapter = AdapterRepository.get().getLoadAdapter(mediation);
            if (adapter != null && adapter.getAdShowActivitySet().contains(name)) {
                return true;
            }
        }
        return false;
    }
}
