/*
 * Tests the SDK-init gate of CosmosMediationAdapter through a subclass whose initSdk only stores
 * its listener, so each test decides when and how init ends. loadInterstitialAd goes through
 * cacheLoad, which holds a load while init is pending and later calls it with ok or an error;
 * isRunning reports a held unit. After a successful init the held load and any later one report a
 * fill carrying the request's plan_id extra. After a failed init both report the init error code.
 */
package com.minovex.adsdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.minovex.adsdk.common.util.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CosmosMediationAdapterTest {

    /** An adapter whose SDK init ends when the test says; loads wait for it through cacheLoad. */
    static class Adapter extends CosmosMediationAdapter {
        /**
         * Set by initSdk when init runs; tests call onSuccess or onError on it to end init.
         */
        IInitListener sdkListener;
        final List<String> events = new ArrayList<>();

        @Override
        public void initSdk(Application application, String appId, Map<String, Object> config, IInitListener listener) {
            sdkListener = listener;
        }

        @Override
        public void loadInterstitialAd(RequestAd request, IAdLoadListener listener) {
            // The tracking context is built from the request, so the plan_id extra put on the
            // request comes back in the Listener's fill event.
            TrackingContext context = setupLoadParameters(request, listener);
            String unitId = request.getUnitId();
            // The callback runs when init ends, or at once if init has already ended; either
            // outcome reports to the same listener with the same context.
            cacheLoad(unitId, (ok, error) -> {
                if (ok) {
                    notifyLoadSuccess(unitId, context, new Bundle(), false);
                } else {
                    notifyLoadError(unitId, context, error);
                }
            });
        }

        @Override public String getPlatform() { return "max"; }
        /**
         * Init and load both run on the main thread. The tests assert right after each call
         * without running the looper, which relies on these callbacks running in the calling
         * thread.
         */
        @Override public boolean runInitOnMainThread() { return true; }
        @Override public boolean runLoadOnMainThread() { return true; }
        @Override public boolean canLoad(String unitId) { return true; }
        /**
         * The remaining overrides do nothing or return fixed values; only the interstitial load
         * path is used.
         */
        @Override public boolean isValid(String unitId) { return false; }
        @Override public Bundle getAdInfo(String unitId) { return new Bundle(); }
        @Override public void loadAppOpenAd(RequestAd request, IAdLoadListener listener) { }
        @Override public void loadRewardedAd(RequestAd request, IAdLoadListener listener) { }
        @Override public void loadBannerAd(RequestAd request, BannerSize size, IAdLoadListener listener) { }
        @Override public void loadNativeAd(RequestAd request, IAdLoadListener listener) { }
        @Override public void showInterstitialAd(String unitId, IAdShowListener listener) { }
        @Override public void showAppOpenAd(String unitId, IAdShowListener listener) { }
        @Override public void showRewardedAd(String unitId, IAdShowListener listener) { }
        @Override public void showBannerAd(String unitId, ViewGroup viewGroup, IAdShowListener listener) { }
        @Override public void showNativeAd(String unitId, ViewGroup viewGroup, int layout, IAdShowListener listener) { }
    }

    /**
     * Records fills as "fill id plan" and errors as "error id code"; expiry and network-request
     * callbacks are ignored.
     */
    static class Listener implements CosmosAdapter.IAdLoadListener {
        final List<String> events = new ArrayList<>();
        @Override public void onNetworkRequest(String id, TrackingContext context) { }
        @Override public void onLoadSuccess(String id, TrackingContext context, Bundle adCache, boolean destroy) {
            events.add("fill " + id + " " + context.getStringValue("plan_id"));
        }
        @Override public void onLoadError(String id, TrackingContext context, AdError error) {
            events.add("error " + id + " " + error.getCode());
        }
        @Override public void onExpired(String id, TrackingContext context, long time) { }
    }

    private static RequestAd request(String unitId) {
        // The request id is "req_" plus the unit id, and every request carries plan_id "p1".
        RequestAd request = new RequestAd(unitId, "req_" + unitId, AdType.INTERSTITIAL);
        request.putExtra("plan_id", "p1");
        return request;
    }

    @Test
    public void loadsWaitForTheSdkInitAndRunWhenItSucceeds() {
        Adapter adapter = new Adapter();
        Listener listener = new Listener();
        // A null init listener: the test follows only the adapter's loads.
        adapter.init(RuntimeEnvironment.getApplication(), "key", new HashMap<>(), null);
        adapter.loadInterstitialAd(request("u1"), listener);
        // The load is held, with u1 running and no callback yet, because init has not ended.
        assertTrue(adapter.isRunning("u1"));
        assertTrue(listener.events.isEmpty());

        // Ending init on the test thread releases the held load at once: one fill for u1, which
        // then stops running.
        adapter.sdkListener.onSuccess();
        assertEquals("[fill u1 p1]", listener.events.toString());
        assertFalse(adapter.isRunning("u1"));
        // After init a load runs at once.
        adapter.loadInterstitialAd(request("u2"), listener);
        assertEquals("[fill u1 p1, fill u2 p1]", listener.events.toString());
    }

    @Test
    public void aFailedSdkInitFailsTheWaitingAndLaterLoads() {
        Adapter adapter = new Adapter();
        Listener listener = new Listener();
        adapter.init(RuntimeEnvironment.getApplication(), "key", new HashMap<>(), null);
        adapter.loadInterstitialAd(request("u1"), listener);
        // Init fails while u1 is held. u2 is asked for after the failure and must fail with the
        // same code without waiting.
        adapter.sdkListener.onError(AdError.AdapterInitFail.createExtraMsgError("no key"));
        adapter.loadInterstitialAd(request("u2"), listener);
        int code = AdError.AdapterInitFail.getCode();
        // The held u1 error comes before the u2 error, and both carry the AdapterInitFail code.
        assertEquals("[error u1 " + code + ", error u2 " + code + "]", listener.events.toString());
    }
}
