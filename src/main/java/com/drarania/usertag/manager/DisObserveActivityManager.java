/*
 * Keeps one process-wide set of activity classes that the foreground check skips. Callers register
 * classes in batches and query with a runtime class.
 */
package com.drarania.usertag.manager;

import android.app.Activity;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Activities that don't count as the app coming to the foreground (LifeCycleManager).
 */
public class DisObserveActivityManager {
    /**
     * A copy-on-write set, so lookups from lifecycle callbacks need no lock while registration
     * adds classes.
     */
    private final Set<Class<?>> mActivities = new CopyOnWriteArraySet<>();

    private DisObserveActivityManager() {
    }

    public static DisObserveActivityManager get() {
        return Holder.singleton;
    }

    public void addDisObserveActivity(Class<? extends Activity>[] activities) {
        mActivities.addAll(Arrays.asList(activities));
    }

    /**
     * Matches the exact class only, so a subclass of a registered activity is not excluded.
     */
    public boolean isDisObserveActivity(Class<?> activity) {
        return mActivities.contains(activity);
    }

    private static class Holder {
        private static final DisObserveActivityManager singleton = new DisObserveActivityManager();
    }
}
