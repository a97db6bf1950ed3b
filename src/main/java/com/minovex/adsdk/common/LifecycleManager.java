/*
 * Tracks the app's live activities in creation order by registering lifecycle callbacks on the
 * Application, and relays each activity destruction to the registered listeners. The list only
 * fills after observeApplication has run. getHomeActivity returns the oldest tracked activity.
 * getCurrentValidActivity returns the most recently created activity that has not been destroyed,
 * which is not necessarily the one in front. Neither list is locked; Android delivers lifecycle
 * callbacks on the main thread.
 */
package com.minovex.adsdk.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LifecycleManager {

    private static volatile LifecycleManager mInstance;

    /**
     * Stores Application hash codes, not references, so a repeated observeApplication call with
     * the same Application does not register a second set of callbacks.
     */
    private final Set<Integer> mApplicationSet = new HashSet<>();
    private final List<Activity> mActivityList = new ArrayList<>();
    private final List<SimpleLifecycleListener> mLifecycleListenerList = new ArrayList<>();
    private Application mApplication;

    public static LifecycleManager getInstance() {
        if (mInstance == null) {
            synchronized (LifecycleManager.class) {
                if (mInstance == null) {
                    mInstance = new LifecycleManager();
                }
            }
        }
        return mInstance;
    }

    public Application getApplication() {
        return mApplication;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    /**
     * set lifecycle callback
     */
    public void addLifecycleListener(SimpleLifecycleListener listener) {
        // Duplicates are ignored (checked with equals), so each listener gets one callback per
        // destroyed activity.
        if (mLifecycleListenerList.contains(listener)) {
            return;
        }
        mLifecycleListenerList.add(listener);
    }

    /**
     * notify of Activity being destroyed
     */
    public void notifyActivityDestroyed(Activity activity) {
        // Called from the registered onActivityDestroyed after the activity has already left
        // mActivityList, so listeners that query this manager see the updated list.
        for (SimpleLifecycleListener listener : mLifecycleListenerList) {
            listener.onActivityDestroyed(activity);
        }
    }

    public void removeLifecycleListener(SimpleLifecycleListener listener) {
        mLifecycleListenerList.remove(listener);
    }

    public Activity getHomeActivity() {
        try {
            if (mActivityList.size() <= 0) {
                return null;
            }
            return mActivityList.get(0);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return null;
    }

    @Nullable
    public Activity getCurrentValidActivity() {
        try {
            int size = mActivityList.size();
            if (size <= 0) {
                return null;
            }
            return mActivityList.get(size - 1);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return null;
    }

    /**
     * registers activity lifecycle callbacks once per Application
     */
    public void observeApplication(Application application) {
        // The Application is stored even when registration is skipped, so a repeat call still
        // updates getApplication, and passing null clears it.
        mApplication = application;
        if (application == null || mApplicationSet.contains(application.hashCode())) {
            return;
        }
        mApplicationSet.add(application.hashCode());

        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                        // Activities are added at creation rather than on resume, which is why
                        // list order is creation order and the last entry is simply the newest
                        // activity still alive.
                        mActivityList.add(activity);
                    }

                    @Override
                    public void onActivityStarted(@NonNull Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(@NonNull Activity activity) {

                    }

                    @Override
                    public void onActivityPaused(@NonNull Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(@NonNull Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(@NonNull Activity activity) {
                        // The activity is removed before listeners are notified, so
                        // getCurrentValidActivity no longer returns it during the callbacks.
                        mActivityList.remove(activity);
                        notifyActivityDestroyed(activity);
                    }
                });
    }
}
