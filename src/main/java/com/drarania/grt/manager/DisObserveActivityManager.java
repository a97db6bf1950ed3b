/*
 * Keeps one process-wide set of activity classes, reached through get(), which creates it on first
 * use; callers add classes in batches and later test a class against the set.
 */
package com.drarania.grt.manager;

import android.app.Activity;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Activities that the lifecycle observer leaves out when it judges cold start and background.
 */
public class DisObserveActivityManager {
    private final Set<Class<?>> mClasses = new CopyOnWriteArraySet<>();

    private DisObserveActivityManager() {
    }

    private static class Holder {
        private static final DisObserveActivityManager singleton = new DisObserveActivityManager();
    }

    public static DisObserveActivityManager get() {
        return Holder.singleton;
    }

    /**
     * A null array is ignored, and so are null entries; a class that is already present is kept
     * once, since the set holds no duplicates.
     */
    public void addDisObserveActivity(Class<? extends Activity>[] classes) {
        if (classes == null) {
            return;
        }
        for (Class<? extends Activity> cls : classes) {
            if (cls != null) {
                mClasses.add(cls);
            }
        }
    }

    /**
     * Matches the exact class only, so a subclass of a listed activity is not counted.
     */
    public boolean isDisObserveActivity(Class<?> cls) {
        return mClasses.contains(cls);
    }
}
