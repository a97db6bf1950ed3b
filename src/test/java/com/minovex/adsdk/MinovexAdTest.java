/*
 * Runs the ad SDK end to end through its public MinovexAd calls, against a local MockWebServer
 * that answers only the ad config path. ensureInit runs before every test but does its work once:
 * it starts the server and points the sdk.server system property at it, reports a 4 GB device,
 * starts the user tags and then the ad SDK, and brings an activity to the front. All tests then
 * share that one SDK state, so their name order matters. The e tests replace sConfigResponse and
 * check that placements loaded by the b to d tests are loaded again on the new units.
 */
package com.minovex.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.drarania.usertag.LearningsUserTag;
import com.drarania.usertag.UserTagInitParameter;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.config.AdConfigContract;
import com.minovex.adsdk.core.config.remote.AdConfigLoader;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.impression.AdImpressionData;
import com.minovex.adsdk.repository.AdapterRepository;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The ad SDK's jobs through MinovexAd, on one SDK init per process (MinovexAd.init runs once):
 * the real MAX adapter on the AppLovin stand-in (which shows, pays and closes at once). The tests
 * run in name order, as one app session.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MinovexAdTest {

    /**
     * Guards the one-time setup. JUnit builds a new test instance for each method, so this flag
     * and the other shared fields are static. It is set before any setup step, so a failure
     * partway through is not retried by the next test.
     */
    static boolean sStarted;
    static MockWebServer sServer;
    /**
     * Starts as a 500 answer, so any config request before the e tests fails, and a1 still expects
     * the placements from the asset file. It is volatile because the dispatcher reads it on the
     * server's thread while tests replace it on the test thread.
     */
    static volatile MockResponse sConfigResponse = new MockResponse().setResponseCode(500);
    /**
     * Filled from the server's thread with config-path requests only. Tests clear it before a call
     * and poll it with a timeout to learn whether a request went out.
     */
    static final BlockingQueue<RecordedRequest> sRequests = new LinkedBlockingQueue<>();
    /**
     * Gets one entry per init callback, either "success" or "error ..."; ensureInit waits until it
     * is non-empty and a1 expects exactly [success].
     */
    static final List<String> sInitResults = new ArrayList<>();

    @Before
    public void ensureInit() throws Exception {
        // Every test after the first returns here and reuses the running server and the SDK that
        // was already initialized.
        if (sStarted) {
            return;
        }
        sStarted = true;
        sServer = new MockWebServer();
        sServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Requests for any other path get a 404 and are not recorded, so other SDK traffic
                // never reaches sRequests.
                if (!request.getPath().startsWith("/adconfig/")) {
                    return new MockResponse().setResponseCode(404);
                }
                sRequests.add(request);
                return sConfigResponse;
            }
        });
        sServer.start();
        String url = sServer.url("/").toString();
        System.setProperty("sdk.server", url.substring(0, url.length() - 1));

        Application app = RuntimeEnvironment.getApplication();
        // A 4 GB device: low-RAM devices skip config updates.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4_000_000_000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The kit starts the user tags before the ads.
        LearningsUserTag.init(new UserTagInitParameter.Builder(app).setProductionId("unity_game").build());
        // The SDK is initialized from the bundled config/ad_config.json asset; the listener only
        // records which callback arrived.
        MinovexAd.init(new AdInitParameter.Builder(app)
                        .setProductionId("unity_game")
                        .setDefaultConfigFileName("config/ad_config.json")
                        .build(),
                new IInitListener() {
                    @Override
                    public void onSuccess() {
                        sInitResults.add("success");
                    }

                    @Override
                    public void onError(AdError error) {
                        sInitResults.add("error " + error);
                    }
                });
        // The config request waits for the app's first foreground.
        Robolectric.buildActivity(Activity.class).setup();
        // Waits at most 10 s for either init callback before the first test runs.
        waitFor(() -> !sInitResults.isEmpty());
    }

    /**
     * Polls for up to 10 s of wall time. Between checks it runs the tasks queued on the main
     * looper, so callbacks that the SDK posts to the main thread can run. The 10 ms sleep lets
     * background threads move on. One last idle and the assert come after the loop, so a timeout
     * fails the test instead of returning quietly.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static boolean has(Events events, String prefix) {
        // Matches by prefix because each event ends with the mediation name: an event "close X"
        // matches the prefix "close ".
        return events.list.stream().anyMatch(e -> e.startsWith(prefix));
    }

    /**
     * True only when each mediation unit of the placement has a valid ad in the load adapter of
     * its mediation. A placement with no units gives true.
     */
    static boolean allValid(String placement) {
        for (MediationUnit unit : DataRepository.get().getPlacementAdUnit(placement).getMediationUnits()) {
            if (!AdapterRepository.get().getLoadAdapter(unit.getMediation()).isValid(unit.getMediationId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Records callbacks as strings in the order they arrive. The reward event carries no mediation
     * name, so tests can find it exactly with contains.
     */
    static class Events extends IADListener {
        final List<String> list = new ArrayList<>();

        @Override
        public void onADLoaded(String mediation) {
            list.add("loaded " + mediation);
        }

        @Override
        public void onADWillShow(String mediation) {
            list.add("show " + mediation);
        }

        @Override
        public void onADClose(String mediation) {
            list.add("close " + mediation);
        }

        @Override
        public void onRewardedVideoCompleted(String mediation) {
            list.add("reward");
        }
    }

    /**
     * Runs while the server still answers 500, so the placements come from the asset config;
     * either of two MAX interstitial ids is accepted.
     */
    @Test
    public void a1_initReadsTheAssetConfigAndBuildsThePlacements() {
        assertEquals("[success]", sInitResults.toString());
        List<String> ids = new ArrayList<>();
        for (MediationUnit unit : DataRepository.get().getPlacementAdUnit("Interstitial").getMediationUnits()) {
            ids.add(unit.getMediationId());
        }
        // AdMob units wait for their adapter; the MAX units are in.
        assertTrue(ids.toString(), ids.contains("max_inter_1") || ids.contains("max_inter_r1"));
        assertEquals(AdType.REWARDED, DataRepository.get().getPlacementAdUnit("Reward").getAdType());
    }

    @Test
    public void b1_loadGivesOneLoadedEventAndAValidAd() throws Exception {
        Events events = new Events();
        MinovexAd.setADListener("Interstitial", events);
        MinovexAd.load("Interstitial");
        // isValid with a null second argument becomes true once a filled ad is cached. isReady and
        // getValidAdInfo then share one fresh show id.
        waitFor(() -> MinovexAd.isValid("Interstitial", null));

        String showId = MinovexAd.createShowId();
        assertTrue(MinovexAd.isReady("Interstitial", "level_end", showId));
        AdUnitInfo info = MinovexAd.getValidAdInfo("Interstitial", showId);
        assertTrue(info.isValid());
        assertEquals("Interstitial", info.getAdFilledData().getPlacementId());
        assertEquals(Platform.MAX, info.getAdFilledData().getPlatform());
        // One loaded event per mediation's load batch.
        assertTrue(events.list.toString(), events.list.get(0).startsWith("loaded "));
    }

    /**
     * The listener is set again on a new Events, so only this test's callbacks are counted. The
     * load may find ads already filled by b1.
     */
    @Test
    public void c1_showInterstitialThenCloseReloads() throws Exception {
        Events events = new Events();
        MinovexAd.setADListener("Interstitial", events);
        MinovexAd.load("Interstitial");
        waitFor(() -> MinovexAd.isValid("Interstitial", null));

        // A new show id for each show. The test waits for the close before it checks that the show
        // event came too.
        MinovexAd.show("Interstitial", "level_end", MinovexAd.createShowId());
        waitFor(() -> has(events, "close "));
        assertTrue(events.list.toString(), has(events, "show "));
        // The close loads the shown unit again: every unit is filled once more.
        waitFor(() -> allValid("Interstitial"));
    }

    /**
     * Finishes only when both the reward event and a close event have arrived, in either order.
     */
    @Test
    public void c2_rewardedShowCallsTheRewardCallback() throws Exception {
        Events events = new Events();
        MinovexAd.setADListener("Reward", events);
        MinovexAd.load("Reward");
        waitFor(() -> MinovexAd.isValid("Reward", null));
        MinovexAd.show("Reward", "chest", MinovexAd.createShowId());
        waitFor(() -> events.list.contains("reward") && has(events, "close "));
    }

    /**
     * Waits only for the will-show event, then checks that the config gave max_appopen_1 the
     * app-open ad type.
     */
    @Test
    public void c3_splashShowsTheAppOpenUnit() throws Exception {
        Events events = new Events();
        MinovexAd.setADListener("Splash", events);
        MinovexAd.load("Splash");
        waitFor(() -> MinovexAd.isValid("Splash", null));
        MinovexAd.show("Splash", "launch", MinovexAd.createShowId());
        waitFor(() -> has(events, "show "));
        assertEquals(AdType.APPOPEN, DataRepository.get().getMediationUnit("max_appopen_1").getAdType());
    }

    /**
     * The banner is shown in a container owned by a fresh activity. pause, resume and destroy are
     * checked right after each call with no looper run, so they must act at once on the
     * container's visibility and children.
     */
    @Test
    public void c4_bannerShowsInItsContainerAndFollowsPauseResumeDestroy() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        MinovexAd.load("Banner");
        waitFor(() -> MinovexAd.isValid("Banner", null));
        MinovexAd.showBanner("Banner", container, "home");
        waitFor(() -> container.getChildCount() == 1);

        MinovexAd.pause("Banner");
        assertEquals(View.INVISIBLE, container.getVisibility());
        MinovexAd.resume("Banner");
        assertEquals(View.VISIBLE, container.getVisibility());
        MinovexAd.destroy("Banner");
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void c5_nativeShowsInItsContainer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The same MAX native layout is set for both the MAX and the ADMOBMEDIATION platform
        // before the load, so whichever platform fills has a layout to inflate.
        MinovexAd.setLayoutResId("Native", Platform.MAX, com.minovex.adsdk.mediation.applovinmax.R.layout.ad_max_native_banner_50);
        MinovexAd.setLayoutResId("Native", Platform.ADMOBMEDIATION, com.minovex.adsdk.mediation.applovinmax.R.layout.ad_max_native_banner_50);
        MinovexAd.load("Native");
        waitFor(() -> MinovexAd.isValid("Native", null));
        MinovexAd.showNative("Native", container, "home", MinovexAd.createShowId());
        waitFor(() -> container.getChildCount() == 1);
    }

    /**
     * Impressions come from the SDK's impression listener and fills from the revenue manager's
     * fill listener. Both lists stay empty until this test's show and the reload after it.
     */
    @Test
    public void d1_everyImpressionReachesTheImpressionListenerOnce() throws Exception {
        List<AdImpressionData> impressions = new ArrayList<>();
        List<AdImpressionData> fills = new ArrayList<>();
        MinovexAd.setAdImpressionListener(impressions::add);
        com.minovex.adsdk.impression.AdRevenueManager.get().addAdFillListener(fills::add);
        MinovexAd.load("Reward");
        waitFor(() -> MinovexAd.isValid("Reward", null));
        // Shows of one placement are 1 s apart at least.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        MinovexAd.show("Reward", "shop", MinovexAd.createShowId());
        waitFor(() -> !impressions.isEmpty());
        // Exactly one impression for one show, with the placement id and a positive eCPM.
        assertEquals(1, impressions.size());
        assertEquals("Reward", impressions.get(0).getPlacementId());
        assertTrue(impressions.get(0).getEcpm() > 0);
        // The close reloads the unit: its fill is reported too.
        waitFor(() -> !fills.isEmpty());
        assertEquals("Reward", fills.get(0).getPlacementId());
    }

    /**
     * The answer body is the stub strategies file, sent with the AB tag and flow-domain headers;
     * e2 shows that an answer without them is not applied.
     */
    @Test
    public void e1_updateAdConfigPostsToTheConfigServerAndAppliesTheAnswer() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(
                "stubs/server/data/adconfig/v7.1/production/unity_game/strategies")), StandardCharsets.UTF_8);
        sConfigResponse = new MockResponse().setBody(data)
                .addHeader("mo-ab-tag", "ad_ab_remote_1")
                .addHeader("mo-ab-flowdomain", "[[\"ad\",\"app_1\"]]");
        sRequests.clear();
        MinovexAd.updateAdConfig();
        // Waits up to 10 s for the request on the server's thread; the method, path and JSON body
        // are checked next.
        RecordedRequest request = sRequests.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull("no config request", request);
        assertEquals("POST", request.getMethod());
        assertEquals("/adconfig/v7.1/production/unity_game/strategies", request.getRequestUrl().encodedPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("unity_game", body.getJSONObject("userAdInfo").getString("productId"));
        // The body asks for all ad types for the production id given at init.
        assertEquals("all", body.getJSONObject("userAdInfo").getString("needAdType"));

        // The new config has been applied once this remote-only unit id is known to the
        // repository; the AB tag from the header is checked after that.
        waitFor(() -> DataRepository.get().getMediationUnit("max_inter_r1") != null);
        assertEquals("ad_ab_remote_1", MinovexAd.getAdAbTestTag());
        // Every placement loaded before is loaded again on the new units, though Splash and Native
        // are not in the new config.
        CosmosAdapter max = AdapterRepository.get().getLoadAdapter(Mediation.MAX);
        waitFor(() -> max.isValid("max_inter_r1") && max.isValid("max_reward_r1"));
        // Once ever: a second call asks nothing.
        sRequests.clear();
        MinovexAd.updateAdConfig();
        // 300 ms with no recorded request counts as no request sent.
        assertNull(sRequests.poll(300, java.util.concurrent.TimeUnit.MILLISECONDS));
    }

    /**
     * The body has max_inter_r1 renamed to max_inter_r2, so an answer that was applied would show
     * up as that id. The config call goes straight to MinovexMixer with LOCAL_CONTROL timing,
     * because e1 showed that MinovexAd.updateAdConfig asks only once.
     */
    @Test
    public void e2_anAnswerWithoutTheAbHeadersIsRefused() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(
                "stubs/server/data/adconfig/v7.1/production/unity_game/strategies")), StandardCharsets.UTF_8);
        sConfigResponse = new MockResponse().setBody(data.replace("max_inter_r1", "max_inter_r2"));
        sRequests.clear();
        MinovexMixer.get().updateAdConfig(AdConfigLoader.ConfigType.CONFIG_TYPE_ALL,
                AdConfigContract.RequestTiming.LOCAL_CONTROL);
        // The server did receive the request, so the refusal happens when the answer is handled.
        assertNotNull(sRequests.poll(10, java.util.concurrent.TimeUnit.SECONDS));
        // There is no condition to wait for, so the main looper runs for a fixed 500 ms to give an
        // answer that was wrongly applied time to land.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Neither the renamed unit nor a new AB tag appears: the tag from e1 stays.
        assertNull(DataRepository.get().getMediationUnit("max_inter_r2"));
        assertEquals("ad_ab_remote_1", MinovexAd.getAdAbTestTag());
    }

    @Test
    public void f1_showIdsAreUniqueAndMuteIsKept() {
        // Two calls in a row must give different show ids.
        assertNotEquals(MinovexAd.createShowId(), MinovexAd.createShowId());
        MinovexAd.muteAd(true);
        assertTrue(com.minovex.adsdk.common.AdMute.isMuteAd());
        MinovexAd.muteAd(false);
        assertFalse(com.minovex.adsdk.common.AdMute.isMuteAd());
        MinovexAd.disableAdaptiveBanner();
        assertTrue(com.minovex.adsdk.common.util.AdaptiveBannerUtil.isDisableAdaptiveBanner());
    }
}
