/*
 * Singleton that watches activity lifecycles once startObserve is given the Application, and tells
 * listeners about the first observed activity creation and about the app going to the background.
 * Activities whose class DisObserveActivityManager reports are skipped by every callback, so they
 * neither move the count nor trigger notices. Started and stopped callbacks move a shared counter
 * of started activities, and the background flag is derived from it. Listeners sit in a list
 * guarded by its own lock. Notification copies the list under that lock and then calls outside it,
 * so a listener may add or remove listeners from inside a callback.
 */
package com.drarania.grt.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.drarania.grt.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LifeCycleManager {

    private static final String TAG = "GRT_GRTLifeCycleManager";
    private final List<AppStatusListener> mAppStatusListenerList = new ArrayList<>();
    private Application mApplication;
    /**
     * Never reset, so onColdStartToForeground fires at most once for the life of the singleton.
     */
    private volatile boolean isFirstActivityOnCreate;
    /**
     * Only touched from lifecycle callbacks, which Android delivers on the main thread.
     */
    private int mActivityCount;
    private volatile boolean isAppInBackground;

    private LifeCycleManager() {
    }

    /**
     * The holder class is initialised on the first get(), which gives lazy, thread-safe creation
     * through class loading.
     */
    private static class Holder {
        private static final LifeCycleManager singleton = new LifeCycleManager();
    }

    public static LifeCycleManager get() {
        return Holder.singleton;
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * Each call registers another callback object, so more than one call would move the counter
     * more than once per activity event; getApplication returns null until this runs.
     */
    public void startObserve(Application application) {
        this.mApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                if (DisObserveActivityManager.get().isDisObserveActivity(activity.getClass())) {
                    return;
                }
                // The flag is set after notifying, so the first observed activity creation is the
                // one that fires.
                if (!isFirstActivityOnCreate) {
                    LogUtil.log(TAG, "ColdStartToForeground");
                    notifyColdStartToForeground();
                    isFirstActivityOnCreate = true;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (DisObserveActivityManager.get().isDisObserveActivity(activity.getClass())) {
                    return;
                }
                // Post-increment compares the old value but always increments. Example: a count of
                // -1 becomes 0 and the method returns before the foreground check.
                if (mActivityCount++ < 0) {
                    return;
                }
                // Leaving the background only clears the flag and logs; no listener is notified.
                if (isAppInBackground) {// 切到前台
                    LogUtil.log(TAG, "ToForeground");
                    isAppInBackground = false;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (DisObserveActivityManager.get().isDisObserveActivity(activity.getClass())) {
                    return;
                }
                mActivityCount--;
                // The app counts as in the background once no observed activity remains started,
                // unless the last one is only being recreated for a configuration change.
                isAppInBackground = mActivityCount <= 0 && !activity.isChangingConfigurations();
                // Example: a single activity moves the count 0→1 on start and 1→0 on stop, which
                // fires onBackground unless it is rotating.
                if (isAppInBackground) {//切到后台
                    LogUtil.log(TAG, "ToBackground");
                    notifyBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * contains() uses equals, so the same listener registered twice is kept only once.
     */
    public void addAppStatusListener(AppStatusListener appStatusListener) {
        synchronized (mAppStatusListenerList) {
            if (mAppStatusListenerList.contains(appStatusListener)) {
                return;
            }
            mAppStatusListenerList.add(appStatusListener);
        }
    }

    public void removeAppStatusListener(AppStatusListener appStatusListener) {
        synchronized (mAppStatusListenerList) {
            mAppStatusListenerList.remove(appStatusListener);
        }
    }

    private void notifyColdStartToForeground() {
        // A null snapshot means no listeners, so nothing is called.
        Object[] array = collectAppStatusListeners();
        if (null == array) {
            return;
        }
        for (Object listener : array) {
            ((AppStatusListener) listener).onColdStartToForeground();
        }
    }

    private void notifyBackground() {
        Object[] array = collectAppStatusListeners();
        if (null == array) {
            return;
        }
        for (Object listener : array) {
            ((AppStatusListener) listener).onBackground();
        }
    }

    /**
     * Returns null rather than an empty array when the list is empty; callers check for that
     * before looping.
     */
    private Object[] collectAppStatusListeners() {
        synchronized (mAppStatusListenerList) {
            if (!mAppStatusListenerList.isEmpty()) {
                return mAppStatusListenerList.toArray();
            }
        }
        return null;
    }

    public interface AppStatusListener {
        void onColdStartToForeground();

        void onBackground();
    }

    /**
     * No-op base, so a subclass can override only the callback it needs.
     */
    public static class SimpleAppStatusListener implements AppStatusListener {

        @Override
        public void onColdStartToForeground() {
        }

        @Override
        public void onBackground() {
        }
    }
}
