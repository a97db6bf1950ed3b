/*
 * A process-wide singleton that fans fill and impression events out to registered listeners. It
 * has no removal method, so a listener stays registered for the life of the process.
 */
package com.minovex.adsdk.impression;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands one AdImpressionData per fill to the fill listeners and one per impression (with its
 * revenue bundle) to the impression listeners.
 */
public class AdRevenueManager {

    public interface AdImpressionListener {
        void onAdImpression(AdImpressionData data);
    }

    public interface AdFillListener {
        void onAdFill(AdImpressionData data);
    }

    private static final AdRevenueManager INSTANCE = new AdRevenueManager();
    /**
     * Copy-on-write lists let listeners be added from another thread, or during a dispatch,
     * without breaking the loop; a listener added during a dispatch is first called on the next
     * event.
     */
    private final List<AdImpressionListener> mImpressionListeners = new CopyOnWriteArrayList<>();
    private final List<AdFillListener> mFillListeners = new CopyOnWriteArrayList<>();

    public static AdRevenueManager get() {
        return INSTANCE;
    }

    private AdRevenueManager() {
    }

    public void addAdImpressionListener(AdImpressionListener listener) {
        // Null and repeat registrations are ignored, so each listener is called at most once per
        // event.
        if (listener != null && !mImpressionListeners.contains(listener)) {
            mImpressionListeners.add(listener);
        }
    }

    public void addAdFillListener(AdFillListener listener) {
        if (listener != null && !mFillListeners.contains(listener)) {
            mFillListeners.add(listener);
        }
    }

    public void onAdFill(String mediationId) {
        // With no listeners, the data object is never built.
        if (mFillListeners.isEmpty()) {
            return;
        }
        AdImpressionData data = AdImpressionData.generate(mediationId);
        // Every listener receives the same data instance.
        for (AdFillListener listener : mFillListeners) {
            listener.onAdFill(data);
        }
    }

    public void onAdImpression(String mediationId, Bundle adValue) {
        if (mImpressionListeners.isEmpty()) {
            return;
        }
        AdImpressionData data = AdImpressionData.generate(mediationId, adValue);
        for (AdImpressionListener listener : mImpressionListeners) {
            listener.onAdImpression(data);
        }
    }
}
