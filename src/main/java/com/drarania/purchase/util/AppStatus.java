/*
 * Tracks activity state for the whole app. Once observeActivityLifeCycle registers lifecycle
 * callbacks on an Application, those callbacks keep the most recently created activity, count
 * started minus stopped activities, and derive a background flag from that count. Each activity
 * creation, and each switch into or out of the background, is passed to the registered
 * AppStatusListener objects. The notify helpers do this by looping over a copy of the listener
 * list taken under its lock. The singleton is created on first use by a holder class. Until
 * observeActivityLifeCycle has been called, the counter, flag and current activity hold only their
 * defaults.
 */
package com.drarania.purchase.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.drarania.purchase.PurchaseLogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppStatus {
    private static final String TAG = "AppStatus";

    /**
     * Set by setApplication or observeActivityLifeCycle. setApplication ignores null, but
     * observeActivityLifeCycle assigns its argument before checking it, so passing null there
     * clears this field.
     */
    private Application mApplication;
    /**
     * Activity from the latest onActivityCreated. It is cleared only when that same activity is
     * destroyed, so it can still refer to a stopped activity.
     */
    private Activity mCurrentActivity;
    /**
     * Started-minus-stopped count. onActivityStopped clamps it at zero, so extra stops cannot
     * leave it negative.
     */
    private int mActivityCount;
    private boolean isAppInBackground;
    /**
     * Hash codes of Applications already observed, so calling observeActivityLifeCycle twice with
     * the same Application registers the callbacks only once.
     */
    private final Set<Integer> mApplicationSet = new HashSet<>();

    private final List<AppStatusListener> mAppStatusListenerList = new ArrayList<>();

    /**
     * The holder class is initialized on the first getInstance call, and the JVM runs that
     * initialization once, so one instance is created lazily without explicit locking.
     */
    private static class AppStatusInstance {
        private static final AppStatus INSTANCE = new AppStatus();
    }

    public static AppStatus getInstance() {
        return AppStatusInstance.INSTANCE;
    }

    private AppStatus() {
    }

    public Application getApplication() {
        return mApplication;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setApplication(Application application) {
        if (application == null) {
            return;
        }
        mApplication = application;
    }

    public boolean isAppInBackground() {
        return isAppInBackground;
    }

    /**
     * A listener already in the list is not added again, so each registered listener is notified
     * once per event.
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

    public void observeActivityLifeCycle(Application application) {
        this.mApplication = application;
        if (application == null || mApplicationSet.contains(application.hashCode())) {
            return;
        }

        mApplicationSet.add(application.hashCode());

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
                mCurrentActivity = activity;

                notifyActivityCreated(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // The comparison uses the value before the increment. With a count of 0 the check
                // reads 0, the count becomes 1, and execution continues. Only a negative previous
                // value returns early.
                if (mActivityCount++ < 0) {
                    return;
                }

                // Only the first start after a stop that set the background flag notifies
                // listeners. Starts while already in the foreground just raise the count.
                if (isAppInBackground) {
                    PurchaseLogUtil.log(TAG, "onActivityStarted mActivityCount :" + mActivityCount + " BackToForeground");
                    isAppInBackground = false;

                    notifyBackToForeground();
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Pre-decrement: a count of 1 becomes 0 and marks the app as backgrounded, unless
                // the activity is only being recreated for a configuration change.
                isAppInBackground = --mActivityCount <= 0 && !activity.isChangingConfigurations();

                // If stops outnumber starts, the decrement yields -1. This happens, for example,
                // when observing begins after an activity has already started. Resetting to 0
                // makes the next start count from zero.
                if (mActivityCount < 0) {
                    mActivityCount = 0;
                }

                PurchaseLogUtil.log(TAG, "onActivityStopped mActivityCount :" + mActivityCount + " isAppInBackground :" + isAppInBackground);
                if (isAppInBackground) {
                    notifyBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Compared by identity, so destroying an older activity does not clear a newer
                // current one.
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
            }

        });
    }

    private void notifyBackground() {
        Object[] list = collectAppStatusListeners();
        if (null == list) {
            return;
        }
        for (Object o : list) {
            ((AppStatusListener) o).onBackground();
        }
    }

    private void notifyActivityCreated(@NonNull Activity activity) {
        Object[] list = collectAppStatusListeners();
        if (null == list) {
            return;
        }
        for (Object o : list) {
            ((AppStatusListener) o).onActivityCreated(activity);
        }
    }

    private void notifyBackToForeground() {
        Object[] list = collectAppStatusListeners();
        if (null == list) {
            return;
        }
        for (Object o : list) {
            ((AppStatusListener) o).onBackToForeground();
        }
    }

    /**
     * Copying to an array under the lock lets listeners add or remove themselves from inside a
     * callback without disturbing the loop in the notify methods. A null result means there is no
     * one to notify.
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

        /**
         * Notify when caught {@link Activity#onCreate}.
         *
         * @param activity the activity processed {@link Activity#onCreate}
         */
        void onActivityCreated(@NonNull Activity activity);

        /**
         * Notify when caught {@link Activity#onStart} and the Application is switched to background earlier.
         */
        void onBackToForeground();


        /**
         * Notify when caught {@link Activity#onStop} and the Application is switched to background.
         */
        void onBackground();
    }

    /**
     * No-op implementations, so a subclass overrides only the events it needs.
     */
    public static abstract class DefaultAppStatusListener implements AppStatusListener {

        @Override
        public void onActivityCreated(@NonNull Activity activity) {
        }

        @Override
        public void onBackToForeground() {
        }

        @Override
        public void onBackground() {
        }
    }

}
