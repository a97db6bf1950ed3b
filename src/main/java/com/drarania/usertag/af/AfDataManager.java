/*
 * Keeps the latest AfData in one shared instance; setAfData stores it and, only when asked, tells
 * the listeners, while a newly added listener is told right away of any data held.
 */
package com.drarania.usertag.af;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the latest AppsFlyer data and tells the listeners; a listener added later gets the data held.
 * Used on the UI thread.
 */
public class AfDataManager {
    private final List<AfDataUpdateListener> mListeners = new ArrayList<>();
    private AfData mAfData;

    private AfDataManager() {
    }

    public static AfDataManager get() {
        return Holder.singleton;
    }

    public AfData getAfData() {
        return mAfData;
    }

    public void setAfData(AfData afData, boolean notify) {
        mAfData = afData;
        if (notify) {
            // Copied so a listener can remove itself during its call.
            for (AfDataUpdateListener listener : new ArrayList<>(mListeners)) {
                listener.onAfDataUpdate(afData);
            }
        }
    }

    public void addAfDataUpdateListener(AfDataUpdateListener listener) {
        // A repeated add returns here, so the listener is not told again.
        if (mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        if (mAfData != null) {
            listener.onAfDataUpdate(mAfData);
        }
    }

    public void removeAfDataUpdateListener(AfDataUpdateListener listener) {
        mListeners.remove(listener);
    }

    private static class Holder {
        private static final AfDataManager singleton = new AfDataManager();
    }
}
