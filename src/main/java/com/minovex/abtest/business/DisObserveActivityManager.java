/*
 * Keeps one process-wide set of Activity classes, which addDisObserveActivity fills and
 * isDisObserveActivity reads through the instance from get().
 */
package com.minovex.abtest.business;

import android.app.Activity;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Activities the SDK's lifecycle watcher ignores.
 */
public class DisObserveActivityManager {
    /**
     * A copy-on-write set, so lookups can run while another thread adds classes, and a class added
     * twice is kept once.
     */
    private final Set<Class<? extends Activity>> mActivities = new CopyOnWriteArraySet<>();

    private DisObserveActivityManager() {
    }

    public static DisObserveActivityManager get() {
        return Holder.instance;
    }

    private static final class Holder {
        private static final DisObserveActivityManager instance = new DisObserveActivityManager();
    }

    public void addDisObserveActivity(Class<? extends Activity>[] activities) {
        if (activities != null) {
            mActivities.addAll(Arrays.asList(activities));
        }
    }

    /**
     * Matches the exact class only, so a subclass of a registered Activity does not match.
     */
    public boolean isDisObserveActivity(Class<?> activityClass) {
        return mActivities.contains(activityClass);
    }
}
