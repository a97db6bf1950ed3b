/*
 * Keeps one process-wide object that registers Android activity lifecycle callbacks and forwards
 * create, start, stop and destroy events to registered listeners. No events are delivered until
 * startObserve runs; it stores the Application and registers one callback object with it. The
 * first created activity whose class DisObserveActivityManager does not exclude also triggers a
 * one-time cold-start notification. Listeners sit in a list guarded by its own lock, and each
 * notification copies that list to an array, so listeners can register or unregister during
 * dispatch without breaking iteration.
 */
package com.drarania.usertag.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.drarania.usertag.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LifeCycleManager {
    private Application mApplication;

    private final List<AppStatusListener> mAppStatusListenerList = new ArrayList<>();

    /**
     * Set after the cold-start notification fires and never cleared, so that notification happens
     * at most once per process; volatile so other threads read the latest value.
     */
    private volatile boolean isFirstActivityOnCreate;

    private LifeCycleManager() {
    }

    /**
     * The nested Holder class creates the instance lazily on first access, and class loading makes
     * that creation thread-safe without explicit locking.
     */
    public static LifeCycleManager get() {
        return Holder.singleton;
    }

    /**
     * Returns null until startObserve has been called.
     */
    public Application getApplication() {
        return this.mApplication;
    }

    public void startObserve(@NonNull Application application) {
        this.mApplication = application;
        this.mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                notifyActivityCreated(activity);

                // Listeners get onCreate before onColdStartToForeground for the same activity; if
                // an excluded activity opens first, cold start fires on the next non-excluded one
                // instead.
                if (!DisObserveActivityManager.get().isDisObserveActivity(activity.getClass()) && !isFirstActivityOnCreate) {
                    LogUtils.log(TAG, "ColdStartToForeground");
                    notifyColdStartToForeground();
                    isFirstActivityOnCreate = true;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                notifyActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                notifyActivityStopped(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                notifyActivityDestroyed(activity);
            }
        });
    }

    /**
     * Callbacks at the time when the Activity cycle is called
     */
    public interface AppStatusListener {
        default void onColdStartToForeground() {
        }

        default void onCreate(@NonNull Activity activity) {
        }

        default void onStart(@NonNull Activity activity) {
        }

        default void onStop(@NonNull Activity activity) {
        }

        default void onDestroy(@NonNull Activity activity) {
        }
    }

    /**
     * The contains check uses equals, so registering the same listener twice leaves a single entry
     * and it is notified once per event.
     */
    public void addAppStatusListener(@NonNull AppStatusListener listener) {
        synchronized (mAppStatusListenerList) {
            if (mAppStatusListenerList.contains(listener)) {
                return;
            }
            mAppStatusListenerList.add(listener);
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeAppStatusListener(@NonNull AppStatusListener listener) {
        synchronized (mAppStatusListenerList) {
            mAppStatusListenerList.remove(listener);
        }
    }

    /**
     * Callbacks run outside the lock on a snapshot, so a listener removed during this loop still
     * receives the current event.
     */
    private void notifyActivityCreated(Activity activity) {
        final Object[] appStatusListeners = collectAppStatusListeners();
        if (appStatusListeners != null) {
            for (final Object listener : appStatusListeners) {
                ((AppStatusListener) listener).onCreate(activity);
            }
        }
    }

    private void notifyActivityStarted(Activity activity) {
        final Object[] appStatusListeners = collectAppStatusListeners();
        if (appStatusListeners != null) {
            for (final Object listener : appStatusListeners) {
                ((AppStatusListener) listener).onStart(activity);
            }
        }
    }

    private void notifyActivityStopped(Activity activity) {
        final Object[] appStatusListeners = collectAppStatusListeners();
        if (appStatusListeners != null) {
            for (final Object listener : appStatusListeners) {
                ((AppStatusListener) listener).onStop(activity);
            }
        }
    }

    private void notifyActivityDestroyed(Activity activity) {
        final Object[] appStatusListeners = collectAppStatusListeners();
        if (appStatusListeners != null) {
            for (final Object listener : appStatusListeners) {
                ((AppStatusListener) listener).onDestroy(activity);
            }
        }
    }

    private void notifyColdStartToForeground() {
        final Object[] appStatusListeners = collectAppStatusListeners();
        if (appStatusListeners != null) {
            for (final Object listener : appStatusListeners) {
                ((AppStatusListener) listener).onColdStartToForeground();
            }
        }
    }

    /**
     * Returns null rather than an empty array when nobody is registered, which is why every notify
     * method checks for null before looping.
     */
    private Object[] collectAppStatusListeners() {
        synchronized (mAppStatusListenerList) {
            if (mAppStatusListenerList.isEmpty()) {
                return null;
            }
            return mAppStatusListenerList.toArray();
        }
    }

    /**
     * Not loaded until get() first touches it, which delays building the singleton until then.
     */
    private static class Holder {
        private static final LifeCycleManager singleton = new LifeCycleManager();
    }


    private static final String TAG = "UserTag_LifeCycleManager";
}
