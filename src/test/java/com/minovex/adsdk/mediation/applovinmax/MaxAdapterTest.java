/*
 * Exercises the AppLovin MAX adapter under Robolectric for each ad format. It also covers an APS
 * bid made before the load, a load that fails on an empty unit, UID2 token propagation and the
 * debug screens, with an AdRecorder collecting the callbacks. setUp initialises the adapter with
 * an APS app key in its config and requires init to report success. Each test then calls the
 * adapter and idles the main looper before checking the recorded events and bundles. One test
 * reads private SDK fields through reflection.
 */
package com.minovex.adsdk.mediation.applovinmax;

import static com.minovex.adsdk.mediation.AdRecorder.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxDebuggerActivity;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdActivity;
import com.minovex.adsdk.bridge.Uid2PluginManager;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.LifecycleManager;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.mediation.AdRecorder;
import com.minovex.adsdk.mediation.admobmediation.AdmobAdapter;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.models.POBExternalUserId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MaxAdapterTest {
    private final AdRecorder core = new AdRecorder();
    private ActivityController<Activity> home;
    private MaxAdapter adapter;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        LifecycleManager.getInstance().observeApplication(app);
        home = Robolectric.buildActivity(Activity.class).setup();
        // The APS app id goes into the init config under MaxInitHelper's key.
        Map<String, Object> config = new HashMap<>();
        config.put(MaxInitHelper.APS_APP_ID_KEY, "aps-app-key");
        adapter = new MaxAdapter();
        boolean[] initDone = new boolean[1];
        adapter.init(app, "max-sdk-key", config, new com.minovex.adsdk.common.IInitListener() {
            @Override
            public void onSuccess() {
                initDone[0] = true;
            }

            @Override
            public void onError(AdError error) {
            }
        });
        idle();
        assertTrue(initDone[0]);
    }

    @After
    public void tearDown() {
        home.destroy();
    }

    private FrameLayout container() {
        FrameLayout container = new FrameLayout(home.get());
        home.get().setContentView(container);
        return container;
    }

    @Test
    public void interstitialLoadsAndShowsWithTheListenersCallbacks() {
        adapter.loadInterstitialAd(new RequestAd("max-inter", "req-1", AdType.INTERSTITIAL), core);
        idle();
        assertEquals(Arrays.asList("request", "loaded"), core.events);
        Bundle loaded = core.bundles.get("loaded");
        assertEquals("AppLovin", loaded.getString("network"));
        assertEquals("max-inter", loaded.getString("ad_unit_id"));
        // The loaded bundle carries the network, the MAX unit id and the format name INTER.
        assertEquals("INTER", loaded.getString("ad_format"));
        assertTrue(adapter.isValid("max-inter"));
        // While a loaded ad is waiting, the unit is valid but refuses another load.
        assertFalse(adapter.canLoad("max-inter"));

        adapter.showInterstitialAd("max-inter", core);
        idle();
        assertEquals(Arrays.asList("request", "loaded", "show", "revenue", "close"), core.events);
        // Showing uses up the cached ad, so both answers flip: the unit is no longer valid and can
        // load again.
        assertFalse(adapter.isValid("max-inter"));
        assertTrue(adapter.canLoad("max-inter"));
    }

    @Test
    public void rewardedReportsTheRewardAndTheImpressionRevenue() {
        adapter.loadRewardedAd(new RequestAd("max-reward", "req-2", AdType.REWARDED), core);
        idle();
        adapter.showRewardedAd("max-reward", core);
        idle();
        assertEquals(Arrays.asList("request", "loaded", "show", "revenue", "reward", "close"), core.events);
        Bundle revenue = core.bundles.get("revenue");
        // The revenue passes through as the value Fill.REVENUE, with precision 3 reported
        // alongside the string exact.
        assertEquals(com.applovin.mediation.Fill.REVENUE, revenue.getDouble("ad_value"), 1e-9);
        assertEquals("USD", revenue.getString("currency"));
        assertEquals(3, revenue.getInt("precision"));
        assertEquals("exact", revenue.getString("precision_string"));
        assertEquals("REWARDED", revenue.getString("ad_format"));
    }

    @Test
    public void bannerIsShownInTheContainerAndItsRevenueWaitsForTheShow() {
        adapter.loadBannerAd(new RequestAd("max-banner", "req-3", AdType.BANNER), BannerSize.HEIGHT_SMALL, core);
        idle();
        // MAX pays the banner's revenue as it loads; the adapter holds it until the banner is shown
        assertEquals(Arrays.asList("request", "loaded"), core.events);
        FrameLayout container = container();
        adapter.showBannerAd("max-banner", container, core);
        idle();
        // The MaxAdView itself becomes the container's first child.
        assertTrue(container.getChildAt(0) instanceof MaxAdView);
        assertEquals(Arrays.asList("request", "loaded", "show", "revenue"), core.events);
    }

    @Test
    public void nativeBannerUsesTheBannerLayoutWithItsSixViews() {
        adapter.loadNativeAd(new RequestAd("max-native", "req-4", AdType.NATIVE), core);
        idle();
        FrameLayout container = container();
        adapter.showNativeAd("max-native", container, -100, core);
        idle();
        MaxNativeAdView view = (MaxNativeAdView) container.getChildAt(0);
        assertEquals("Ad max-native", ((TextView) view.findViewById(R.id.adTitleTv)).getText().toString());
        assertEquals("Open", ((TextView) view.findViewById(R.id.adBtn)).getText().toString());
        // The media view holds exactly one child, the ad's media content.
        assertEquals(1, ((FrameLayout) view.findViewById(R.id.adMediaView)).getChildCount());
        assertEquals(Arrays.asList("request", "loaded", "show", "revenue"), core.events);
    }

    @Test
    public void apsBidBeforeTheLoadNamesTheApsUnit() {
        RequestAd request = new RequestAd("max-inter-aps", "req-5", AdType.INTERSTITIAL);
        // The APS slot is supplied as a request extra before the load, so the bid is made first.
        request.putExtra("apsInterId", "aps-inter-slot");
        adapter.loadInterstitialAd(request, core);
        idle();
        Bundle loaded = core.bundles.get("loaded");
        assertEquals("Amazon Publisher Services", loaded.getString("network"));
        // With the APS bid, the loaded bundle names APS as the network and the APS slot as the ad
        // unit id, not the MAX unit.
        assertEquals("aps-inter-slot", loaded.getString("ad_unit_id"));
    }

    @Test
    public void emptyUnitFailsWithTheMaxErrorInTheBundle() {
        // An empty unit id still reports request, then loadError.
        adapter.loadInterstitialAd(new RequestAd("", "req-6", AdType.INTERSTITIAL), core);
        idle();
        assertEquals(Arrays.asList("request", "loadError"), core.events);
        assertEquals(AdError.AdLoadFail.getCode(), core.error.getCode());
        // The adapter's own code is the generic AdLoadFail, and MAX's code is kept as a string
        // under network_error_code.
        assertEquals("-5603", core.error.getExtraBundleValue("network_error_code"));
    }

    @Test
    public void aUid2TokenRegisteredAfterInitReachesAppLovinAndPubMatic() throws Exception {
        // The preference listener must outlive a collection between init and the registration.
        for (java.lang.ref.WeakReference<Object> probe = new java.lang.ref.WeakReference<>(new Object());
             probe.get() != null; ) {
            // A WeakReference to an object that nothing else holds is cleared only by a
            // collection, so looping until it reads null proves that at least one GC has run.
            System.gc();
        }
        Application app = RuntimeEnvironment.getApplication();
        // As the ad SDK's init does; an email of its own, as UID2 is one identity per process.
        Uid2PluginManager.init(app);
        Uid2PluginManager.registerUid2(app, "max-player@example.com");
        String token = "";
        // Polls for up to five seconds: each pass runs the main looper, sleeps 10 ms and reads the
        // stored token, and it stops as soon as the token is non-empty.
        for (long end = System.currentTimeMillis() + 5000; token.isEmpty() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(10);
            token = Utils.getUI2Token(app);
        }
        // A final idle runs anything the token write posted to the main looper before AppLovin and
        // PubMatic are checked.
        idle();
        assertFalse(token.isEmpty());
        // AppLovin's settings must show the token in their string form as uid2_token=<token>.
        assertTrue(AppLovinSdk.getInstance(app).getSettings().toString().contains("uid2_token=" + token));
        // OpenWrapSDK keeps external user ids in a private static list. The last entry is the most
        // recent one added, so its private id field must equal the token.
        Field ids = OpenWrapSDK.class.getDeclaredField("EXTERNAL_USER_IDS");
        ids.setAccessible(true);
        Field id = POBExternalUserId.class.getDeclaredField("id");
        id.setAccessible(true);
        List<?> added = (List<?>) ids.get(null);
        assertEquals(token, id.get(added.get(added.size() - 1)));
    }

    @Test
    public void debugViewsOpen() {
        MaxAdapter.openDebugView(home.get());
        // MAX's debugger is found among the activities started from the application, and AdMob's
        // among those started from the activity, so each is read from the shadow of the context
        // that started it.
        assertEquals(MaxDebuggerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        AdmobAdapter.openDebugView(home.get());
        assertEquals(AdActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
