/*
 * Drives the AdMob adapter under Robolectric through load and show for interstitial, rewarded,
 * banner and native units. An AdRecorder stands in for the core, and the tests check the exact
 * order of its callbacks. setUp registers the application with LifecycleManager, starts a home
 * activity and initialises the adapter, then requires init to have reported success. Each adapter
 * call is followed by idle() so callbacks posted to the main looper are recorded before
 * assertions.
 */
package com.minovex.adsdk.mediation.admobmediation;

import static com.minovex.adsdk.mediation.AdRecorder.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.LifecycleManager;
import com.minovex.adsdk.common.R;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.mediation.AdRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdapterTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty recorder.
     */
    private final AdRecorder core = new AdRecorder();
    /**
     * Host activity for the containers; it is destroyed in tearDown.
     */
    private ActivityController<Activity> home;
    private AdmobAdapter adapter;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The application is observed before the activity is set up, so the lifecycle manager is
        // in place when the home activity starts.
        LifecycleManager.getInstance().observeApplication(app);
        home = Robolectric.buildActivity(Activity.class).setup();
        adapter = new AdmobAdapter();
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards, because captured locals must be effectively final.
        boolean[] initDone = new boolean[1];
        adapter.init(app, "admob-app-id", new HashMap<>(), new IInitListener() {
            @Override
            public void onSuccess() {
                initDone[0] = true;
            }

            @Override
            public void onError(AdError error) {
            }
        });
        // Runs anything init posted to the main looper before the success flag is checked.
        idle();
        assertTrue(initDone[0]);
    }

    @After
    public void tearDown() {
        home.destroy();
    }

    private FrameLayout container() {
        FrameLayout container = new FrameLayout(home.get());
        // Making the container the content view attaches it to the activity's window, so views
        // shown in it are part of a real hierarchy.
        home.get().setContentView(container);
        return container;
    }

    @Test
    public void interstitialLoadsAndShowsThroughTheJoinedAdapter() {
        adapter.loadInterstitialAd(new RequestAd("admob-inter", "req-1", AdType.INTERSTITIAL), core);
        idle();
        // The loaded bundle names the AdMob mediation adapter class as the network.
        assertEquals("com.google.ads.mediation.admob.AdMobAdapter", core.bundles.get("loaded").getString("network"));
        assertTrue(adapter.isValid("admob-inter"));

        adapter.showInterstitialAd("admob-inter", core);
        idle();
        // The show adds show, revenue and close to the same list, after the two events from the
        // load.
        assertEquals(Arrays.asList("request", "loaded", "show", "revenue", "close"), core.events);
        // AdMob's paid event in micros, as the unit's impression revenue
        Bundle revenue = core.bundles.get("revenue");
        // The 1e-9 tolerance allows for rounding after the division, for example 12,500 micros
        // divided by one million gives 0.0125.
        assertEquals(0.0125, revenue.getDouble("ad_value"), 1e-9);
        assertEquals("USD", revenue.getString("currency"));
        assertEquals(3, revenue.getInt("precision"));
        assertEquals("admob-inter", revenue.getString("ad_unit_id"));
    }

    @Test
    public void rewardedReportsTheReward() {
        adapter.loadRewardedAd(new RequestAd("admob-reward", "req-2", AdType.REWARDED), core);
        idle();
        adapter.showRewardedAd("admob-reward", core);
        idle();
        // For rewarded ads the reward comes between revenue and close.
        assertEquals(Arrays.asList("request", "loaded", "show", "revenue", "reward", "close"), core.events);
    }

    @Test
    public void bannerHasAnAdMobSizeAndCountsItsImpressionOnceShown() {
        adapter.loadBannerAd(new RequestAd("admob-banner", "req-3", AdType.BANNER), BannerSize.HEIGHT_SMALL, core);
        idle();
        // The load alone reports no show or revenue; the impression is only counted by
        // showBannerAd.
        assertEquals(Arrays.asList("request", "loaded"), core.events);
        FrameLayout container = container();
        adapter.showBannerAd("admob-banner", container, core);
        idle();
        AdView banner = (AdView) container.getChildAt(0);
        // assertSame requires BannerSize.HEIGHT_SMALL to map to AdMob's own AdSize.BANNER
        // constant, not to an equal copy.
        assertSame(AdSize.BANNER, banner.getAdSize());
        assertEquals(Arrays.asList("request", "loaded", "show", "revenue"), core.events);
    }

    @Test
    public void nativeShownAgainInTheSameContainerReusesItsView() {
        FrameLayout container = container();
        adapter.loadNativeAd(new RequestAd("admob-native", "req-4", AdType.NATIVE), core);
        idle();
        adapter.showNativeAd("admob-native", container, -100, core);
        idle();
        View first = container.getChildAt(0);
        assertEquals("AdMob admob-native", ((android.widget.TextView) first.findViewById(R.id.adTitleTv)).getText().toString());

        // A second load for the same unit, with a new request id.
        adapter.loadNativeAd(new RequestAd("admob-native", "req-5", AdType.NATIVE), core);
        idle();
        adapter.showNativeAd("admob-native", container, -100, core);
        idle();
        // assertSame proves that the very same View object is still the container's child, so the
        // second show reused it instead of inflating a new one.
        assertSame(first, container.getChildAt(0));
    }
}
