/*
 * Holds the most recent deep link data in a lazily created singleton and forwards it to a single
 * listener, replaying stored data to a listener registered after the data arrived.
 */
package com.drarania.usertag.deeplink;

import com.drarania.analyze.platform.DeepLinkData;

/**
 * Deep link data
 */
public class DeepLinkDataManager {

    private DeepLinkData mDeepLinkData;
    private OnDeepLinkListener mDeepLinkListener;

    public static DeepLinkDataManager get() {
        return Holder.singleton;
    }

    /**
     * A new listener replaces the previous one.
     */
    public void setDeepLinkListener(OnDeepLinkListener deepLinkListener) {
        mDeepLinkListener = deepLinkListener;
        if (mDeepLinkData != null) {
            deepLinkListener.onDeepLinkFound(mDeepLinkData);
        }
    }

    public void setDeepLinkData(DeepLinkData deepLinkData) {
        // Stored even when no listener exists, so a later listener still receives it.
        mDeepLinkData = deepLinkData;
        // 通知给外部
        if (mDeepLinkListener != null) {
            mDeepLinkListener.onDeepLinkFound(deepLinkData);
        }
    }

    private DeepLinkDataManager() {
    }

    private static class Holder {

        private static final DeepLinkDataManager singleton = new DeepLinkDataManager();
    }
}
