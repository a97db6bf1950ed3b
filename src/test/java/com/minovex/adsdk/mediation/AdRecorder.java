/*
 * Records every load and show callback an adapter sends to the core as an ordered list of event
 * names, keeping the latest bundle for each event and the last error. Tests compare the whole list
 * to an expected sequence. idle() runs the Robolectric main looper so that callbacks posted there
 * are recorded before a test checks them.
 */
package com.minovex.adsdk.mediation;

import android.os.Bundle;
import android.os.Looper;

import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The core's side of an adapter: records each callback in order, with its bundle or error. */
public class AdRecorder implements CosmosAdapter.IAdLoadListener, CosmosAdapter.IAdShowListener {
    /**
     * Event names in the order they arrived, so a repeated or missing callback makes a comparison
     * with a full expected list fail.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * Keyed by event name, so a repeated event keeps only its latest bundle; request, loadError
     * and expired map to null.
     */
    public final Map<String, Bundle> bundles = new HashMap<>();
    /**
     * Only load and show errors set this, and nothing clears it, so it holds the most recent
     * failure.
     */
    public AdError error;

    /**
     * Runs the tasks queued on the main looper so callbacks posted there reach the recorder before
     * assertions.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every callback goes through here so the order list and the bundle map stay in step.
     */
    private void add(String event, Bundle bundle) {
        events.add(event);
        bundles.put(event, bundle);
    }

    @Override
    public void onNetworkRequest(String id, TrackingContext ctx) {
        add("request", null);
    }

    @Override
    public void onLoadSuccess(String id, TrackingContext ctx, Bundle bundle, boolean destroyOldCache) {
        add("loaded", bundle);
    }

    @Override
    public void onLoadError(String id, TrackingContext ctx, AdError adError) {
        // The load error has no bundle of its own, so its details are kept in error instead.
        add("loadError", null);
        error = adError;
    }

    @Override
    public void onExpired(String id, TrackingContext ctx, long expiredTime) {
        add("expired", null);
    }

    @Override
    public void onADShow(String id, TrackingContext ctx, boolean destroyOtherCache, Bundle bundle) {
        add("show", bundle);
    }

    @Override
    public void onADClick(String id, TrackingContext ctx, Bundle bundle) {
        add("click", bundle);
    }

    @Override
    public void onADClose(String id, TrackingContext ctx, Bundle bundle) {
        add("close", bundle);
    }

    @Override
    public void onAdRevenue(String id, TrackingContext ctx, Bundle bundle) {
        add("revenue", bundle);
    }

    @Override
    public void onRewardedVideoCompleted(String id, TrackingContext ctx, Bundle bundle) {
        add("reward", bundle);
    }

    @Override
    public void onShowError(String id, TrackingContext ctx, AdError adError, Bundle bundle) {
        add("showError", bundle);
        error = adError;
    }
}
