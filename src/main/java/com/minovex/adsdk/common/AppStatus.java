/*
 * Decides foreground versus background by counting started activities that the ignore filter lets
 * through, and forwards lifecycle events to listeners. observe hooks the lifecycle callbacks once
 * per application: start and stop move the count and the background flag, resume and destroy move
 * the current activity, and create and pause are only forwarded. Until observe runs,
 * getApplication and getCurrentValidActivity return null and the app counts as in background.
 */
package com.minovex.adsdk.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Foreground/background state of the app and the current activity, with listeners told of each
 * change and of activity create/resume/pause/destroy. Activities of the ignored filter (ad
 * networks' full-screen activities, activities excluded from config updates) don't count. When
 * observing starts while the app is already in front, it counts as in front.
 */
public class AppStatus {

    public interface AppStatusListener {
        void onBackground();

        void onBackToForeground();

        void onActivityCreated(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    private Application mApplication;
    private Activity mCurrentActivity;
    /**
     * Number of started, counted activities; reaching 0 on a stop moves the app to background.
     */
    private int mActivityCount;
    private boolean isAppInBackground = true;
    /**
     * Hash codes of applications already hooked, so a repeat observe of the same application
     * registers no second set of callbacks.
     */
    private final Set<Integer> mApplicationSet = new HashSet<>();
    /**
     * Only activities counted on start are uncounted on stop, so an activity started before
     * observe, or while it was ignored, does not decrement on its stop.
     */
    private final Set<Activity> mCountedActivities = new HashSet<>();
    private Predicate<Activity> mIgnoredActivityFilter = activity -> false;
    private final List<AppStatusListener> mListeners = new ArrayList<>();

    private static class Holder {
        private static final AppStatus INSTANCE = new AppStatus();
    }

    public static AppStatus getInstance() {
        return Holder.INSTANCE;
    }

    private AppStatus() {
    }

    public Application getApplication() {
        return mApplication;
    }

    public Activity getCurrentValidActivity() {
        return mCurrentActivity;
    }

    public boolean isAppInBackground() {
        return isAppInBackground;
    }

    /**
     * Activities whose start and stop don't change the foreground state.
     */
    public void setIgnoredActivityFilter(Predicate<Activity> filter) {
        // Read on each start, resume and stop, so a new filter applies from the next event; an
        // activity counted earlier is uncounted on stop only if the new filter lets it through.
        mIgnoredActivityFilter = filter;
    }

    public void addAppStatusListener(AppStatusListener listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeAppStatusListener(AppStatusListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    private List<AppStatusListener> listeners() {
        synchronized (mListeners) {
            // Dispatch iterates this copy, so a listener may add or remove listeners inside its
            // callback without disturbing the loop.
            return new ArrayList<>(mListeners);
        }
    }

    private boolean ignored(Activity activity) {
        return mIgnoredActivityFilter.test(activity);
    }

    public void observe(Application application) {
        if (application == null) {
            return;
        }
        mApplication = application;
        if (!mApplicationSet.add(application.hashCode())) {
            return;
        }
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills in this process's importance, telling whether it is already in
        // front before any lifecycle callback arrives.
        ActivityManager.getMyMemoryState(info);
        if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            // An activity started before this isn't counted; its stop ends the foreground only when
            // no counted activity is started.
            isAppInBackground = false;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
                for (AppStatusListener l : listeners()) {
                    l.onActivityCreated(activity);
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                if (ignored(activity)) {
                    return;
                }
                mActivityCount++;
                mCountedActivities.add(activity);
                // Only the first counted start after background fires onBackToForeground; for
                // example, A then B starting gives count 2 and one event.
                if (isAppInBackground) {
                    isAppInBackground = false;
                    for (AppStatusListener l : listeners()) {
                        l.onBackToForeground();
                    }
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Ignored activities never become the current activity, yet listeners still hear
                // their create, resume, pause and destroy.
                if (!ignored(activity)) {
                    mCurrentActivity = activity;
                }
                for (AppStatusListener l : listeners()) {
                    l.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                for (AppStatusListener l : listeners()) {
                    l.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                if (ignored(activity)) {
                    return;
                }
                if (mCountedActivities.remove(activity)) {
                    mActivityCount = Math.max(0, mActivityCount - 1);
                }
                // A stop during a configuration change such as rotation fires no onBackground and
                // leaves the flag false, so the recreated activity's start is seen as already in
                // front.
                if (mActivityCount == 0 && !isAppInBackground && !activity.isChangingConfigurations()) {
                    isAppInBackground = true;
                    for (AppStatusListener l : listeners()) {
                        l.onBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Clears the current activity only when the destroyed one is it, so
                // getCurrentValidActivity can return null after the last activity goes.
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
                for (AppStatusListener l : listeners()) {
                    l.onActivityDestroyed(activity);
                }
            }
        });
    }
}
