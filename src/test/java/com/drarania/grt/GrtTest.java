/*
 * Each test gets a fresh MockWebServer, exported through sdk.server, and a freshly installed
 * AnalyticsRecorder. The tests run in name order and share the module's singletons, so init
 * happens once in a_ and the LTV keeps growing from test to test. For that reason later tests read
 * the LTV before feeding impressions. config() builds versioned server answers, flush() waits on
 * the config and event workers, and useConfig() loads a config and then clears what that load
 * sent.
 */
package com.drarania.grt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.drarania.grt.config.ConfigManager;
import com.drarania.grt.config.ConfigWorker;
import com.drarania.grt.debug.GrtDebugActivity;
import com.drarania.grt.debug.GrtDebugManager;
import com.drarania.grt.event.EventManager;
import com.drarania.grt.event.EventWorker;
import com.drarania.grt.event.LTVManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;
import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseDispatcher;
import com.drarania.purchase.PurchaseError;
import com.drarania.purchase.PurchaseInitParameter;
import com.drarania.purchase.PurchaseManager;
import com.drarania.purchase.listener.BuyCallback;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.MinovexAd;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.impression.AdRevenueManager;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * GRT's jobs through LearningsGRT, in one process as the app runs them: init once (after the
 * activity exists, as from Unity: Robolectric's process is in the foreground), then configs from the
 * server, attribution, revenue events (fed by the debug manager, and by the ad SDK and the purchase
 * module through the bridge), the LTV query and the debug screen. Its own sandbox
 * (instrumentedPackages) keeps the module's singletons apart from other test classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.drarania.grt")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GrtTest {
    /**
     * Static and incremented on every config() call, so each answer carries a version (v1, v2, …)
     * that differs from any config already cached earlier in the run.
     */
    private static int sVersion;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        String url = server.url("/").toString();
        // Drops the trailing slash of url("/") before exporting the address as sdk.server.
        System.setProperty("sdk.server", url.substring(0, url.length() - 1));
        // Reinstalled per test, so the platform array and the recorded lists start fresh every
        // time.
        AnalyticsRecorder.install();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("sdk.server");
        server.shutdown();
    }

    /**
     * Production id grt_test is what test a expects in the request's productionId query.
     */
    static GrtInitParameter params() {
        return new GrtInitParameter.Builder(RuntimeEnvironment.getApplication())
                .setProductionId("grt_test")
                .setInstallTime(System.currentTimeMillis())
                .setShowLog(true)
                .build();
    }

    /** A server answer holding a new config version with these sections. */
    static MockResponse config(String sections) {
        // The first call yields {"status":{"code":0},"data":{"version":"v1",<sections>}}. The
        // sections are inserted as raw JSON members after the version.
        return new MockResponse().setBody("{\"status\":{\"code\":0},\"data\":{\"version\":\"v" + (++sVersion) + "\","
                + sections + "}}");
    }

    /** Waits for what the config and event threads have queued. */
    static void flush() throws InterruptedException {
        // Two rounds, so that a task one worker hands to the other during the first round is still
        // waited for in the second.
        for (int i = 0; i < 2; i++) {
            await(ConfigWorker::run);
            await(EventWorker::run);
        }
    }

    private static void await(java.util.function.Consumer<Runnable> worker) throws InterruptedException {
        // The latch counts down only when the marker runnable passed to the worker has run.
        CountDownLatch latch = new CountDownLatch(1);
        worker.accept(latch::countDown);
        // Fails the test after ten seconds instead of hanging if a worker never reaches the
        // marker.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    /** Brings in a config the way the app does: cached one first, then the server's newer one. */
    private void useConfig(String sections) throws InterruptedException {
        server.enqueue(config(sections));
        // The fetched events go to EventManager.updateEvents, as init would deliver them.
        ConfigManager.get().getConfig(params(), EventManager.get()::updateEvents);
        flush();
        // Clears whatever the config load itself sent, so assertions only see events from the
        // test's own steps.
        AnalyticsRecorder.clear();
    }

    @Test
    public void a_initFetchesTheRemoteConfigAndSetsUpItsEvents() throws Exception {
        // Enqueued before init because init fetches the config at once.
        server.enqueue(config("\"iap_sales\":[{\"eventName\":\"grt_iap_sales_revenue\",\"receiver\":[\"firebase\"]}]"));

        LearningsGRT.init(params());

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no config request", request);
        assertEquals("GET", request.getMethod());
        // The first request carries only productionId. Test g shows the version query added once a
        // version is cached.
        assertEquals("/grt/v2/sdk/configs?productionId=grt_test", request.getPath());
        flush();
        // The fetched config is stored in the files directory under learnings_grt_config_v2.json.
        File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "learnings_grt_config_v2.json");
        assertTrue(cached.exists());
        // sVersion still holds the number just served, so the manager must report exactly that
        // version.
        assertEquals("v" + sVersion, ConfigManager.get().getConfigVersion());

        // Only firebase is listed as a receiver, so a single record is expected.
        GrtDebugManager.get().onPurchaseData(2.5);
        flush();
        assertEquals(Collections.singletonList("firebase:grt_iap_sales_revenue"), AnalyticsRecorder.sent());
    }

    @Test
    public void b_attributionSetsTheMediaSourceThatAnAreaAsksFor() throws Exception {
        // limit true with a list makes the event depend on the user's media source being
        // googleadwords_int.
        useConfig("\"iap_sales\":[{\"eventName\":\"grt_iap_sales_revenue\",\"receiver\":[\"firebase\"],"
                + "\"mediaSource\":{\"limit\":true,\"list\":[\"googleadwords_int\"]}}]");
        GrtDebugManager.get().onPurchaseData(1);
        flush();
        // No attribution has been set yet, so the purchase sends nothing.
        assertEquals(Collections.emptyList(), AnalyticsRecorder.sent());

        // Once the AppsFlyer data names the listed source, the same purchase reaches firebase.
        LearningsGRT.setAfData(Collections.singletonMap("media_source", "googleadwords_int"));
        GrtDebugManager.get().onPurchaseData(1);
        flush();
        assertEquals(Collections.singletonList("firebase:grt_iap_sales_revenue"), AnalyticsRecorder.sent());
    }

    @Test
    public void c_purchasesAndImpressionsSendTheirRevenueEvents() throws Exception {
        useConfig("\"iap_sales\":[{\"eventName\":\"grt_iap_sales_revenue\",\"receiver\":[\"appsflyer\",\"firebase\"]}],"
                + "\"vbo\":[{\"eventName\":\"impressionLevelAdRevenue\",\"receiver\":[\"tiktok\"]}],"
                + "\"uac_ltv_repeat\":[{\"eventName\":\"grt_ltv_repeat\",\"threshold\":0.5,\"receiver\":[\"firebase\"]}]");

        // One purchase reaches both receivers, in the order they are listed. Each bundle uses its
        // platform's keys: af_revenue and af_currency for appsflyer, value for firebase.
        GrtDebugManager.get().onPurchaseData(4.99);
        flush();
        assertEquals(Arrays.asList("appsflyer:grt_iap_sales_revenue", "firebase:grt_iap_sales_revenue"), AnalyticsRecorder.sent());
        Bundle af = AnalyticsRecorder.bundle("appsflyer:grt_iap_sales_revenue");
        assertEquals(4.99, af.getDouble("af_revenue"), 1e-9);
        assertEquals("USD", af.getString("af_currency"));
        Bundle firebase = AnalyticsRecorder.bundle("firebase:grt_iap_sales_revenue");
        assertEquals(4.99, firebase.getDouble("value"), 1e-9);
        assertFalse(firebase.containsKey("af_revenue"));

        // The first report of a repeat threshold sends the whole LTV; then only growth of 0.5 or more.
        AnalyticsRecorder.clear();
        // An impression of 600 raises the LTV by 0.6 (tests e and f show value / 1000). The repeat
        // event is recorded before the per-impression tiktok event.
        GrtDebugManager.get().onAdImpression("reward", 600);
        flush();
        assertEquals(Arrays.asList("firebase:grt_ltv_repeat", "tiktok:impressionLevelAdRevenue"), AnalyticsRecorder.sent());
        assertEquals(LTVManager.get().getLTV(), AnalyticsRecorder.bundle("firebase:grt_ltv_repeat").getDouble("value"), 1e-9);
        AnalyticsRecorder.clear();
        // 300 adds only 0.3, below the 0.5 step since the last report, so only tiktok receives an
        // event.
        GrtDebugManager.get().onAdImpression("reward", 300);
        flush();
        assertEquals(Collections.singletonList("tiktok:impressionLevelAdRevenue"), AnalyticsRecorder.sent());
        GrtDebugManager.get().onAdImpression("reward", 300);
        flush();
        assertEquals(Arrays.asList("tiktok:impressionLevelAdRevenue", "firebase:grt_ltv_repeat", "tiktok:impressionLevelAdRevenue"),
                AnalyticsRecorder.sent());
        assertEquals(0.6, AnalyticsRecorder.bundle("firebase:grt_ltv_repeat").getDouble("value"), 1e-9);
    }

    @Test
    public void d_ltvThresholdIsCrossedByTwoImpressionsAndSentOnce() throws Exception {
        // Flushes first so that impressions left over from earlier tests are already in the LTV
        // that the thresholds build on.
        flush();
        double ltv = LTVManager.get().getLTV();
        // The user's country (US here) has its own threshold, before "global"; an entry with neither
        // is skipped.
        useConfig("\"ltv\":[{\"eventName\":\"grt_ltv_top\",\"countryThreshold\":{\"US\":" + (ltv + 0.05)
                + ",\"global\":" + (ltv + 100) + "},\"receiver\":[\"appsflyer\",\"firebase\"]},"
                + "{\"eventName\":\"grt_ltv_jp\",\"countryThreshold\":{\"JP\":0},\"receiver\":[\"firebase\"]}]");

        // 30 adds 0.03, short of the US threshold of ltv + 0.05.
        GrtDebugManager.get().onAdImpression("reward", 30);
        flush();
        assertEquals(Collections.emptyList(), AnalyticsRecorder.sent());
        // Another 30 brings the gain to 0.06, which crosses the threshold. Both receivers get the
        // event, with af_revenue holding the whole LTV (ltv + 0.06).
        GrtDebugManager.get().onAdImpression("banner", 30);
        flush();
        assertEquals(Arrays.asList("appsflyer:grt_ltv_top", "firebase:grt_ltv_top"), AnalyticsRecorder.sent());
        assertEquals(ltv + 0.06, AnalyticsRecorder.bundle("appsflyer:grt_ltv_top").getDouble("af_revenue"), 1e-9);
        // The threshold is already reached, so a further impression adds no record and the count
        // stays at 2.
        GrtDebugManager.get().onAdImpression("reward", 30);
        flush();
        assertEquals(2, AnalyticsRecorder.sent().size());
    }

    @Test
    public void e_getLtvAnswersTheSumOfImpressionValues() throws Exception {
        flush();
        double before = LTVManager.get().getLTV();
        // 40 adds 0.04. No flush is made: the async answer must already include this impression.
        GrtDebugManager.get().onAdImpression("reward", 40);
        double[] answer = new double[1];
        CountDownLatch latch = new CountDownLatch(1);
        LearningsGRT.getLTV(ltv -> {
            answer[0] = ltv;
            latch.countDown();
        });
        // getLTV answers through a callback, so the test waits for it on the latch.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertEquals(before + 0.04, answer[0], 1e-9);
    }

    @Test
    public void f_debugScreenFeedsFakeImpressionsAndSetsTheInstallTime() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // openDebugView only starts an activity from the host. The intent is taken from the host's
        // shadow and used to build the screen.
        LearningsGRT.openDebugView(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(GrtDebugActivity.class.getName(), intent.getComponent().getClassName());
        GrtDebugActivity screen = Robolectric.buildActivity(GrtDebugActivity.class, intent).setup().get();

        flush();
        double before = LTVManager.get().getLTV();
        ((EditText) screen.findViewById(R.id.edit_advalue)).setText("50");
        screen.findViewById(R.id.btn_ecpm_1).performClick();
        flush();
        assertEquals(before + 0.05, LTVManager.get().getLTV(), 1e-9);
        // Input that is no number sends nothing.
        ((EditText) screen.findViewById(R.id.edit_advalue)).setText(".");
        screen.findViewById(R.id.btn_ecpm_1).performClick();
        flush();
        assertEquals(before + 0.05, LTVManager.get().getLTV(), 1e-9);

        // The button opens a DatePickerDialog. updateDate takes a zero-based month, so 0 is the
        // first month of the year.
        screen.findViewById(R.id.btn_change_installtime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date callback runs on the main looper, so the label only updates after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        TextView installTime = screen.findViewById(R.id.tv_installTime);
        assertEquals("installTime：2024年01月15日", installTime.getText().toString());
        // Recovering resets the install time to 0 and shows the "not set" text again.
        screen.findViewById(R.id.btn_recover_installtime).performClick();
        assertEquals(0, GrtDebugManager.get().getInstallTime());
        assertEquals("当前未设置installTime", installTime.getText().toString());
    }

    @Test
    public void g_remoteConfigErrorsAreReportedAndAnUnchangedVersionIsNotDeliveredAgain() throws Exception {
        useConfig("\"iap_sales\":[]");
        AtomicInteger deliveries = new AtomicInteger();
        ConfigManager.GetConfigListener listener = events -> deliveries.incrementAndGet();
        // Removes the request made by useConfig from the server's queue.
        server.takeRequest();

        // A non-zero status delivers only the cached config to the listener. It sends a
        // grt_config_error whose code is "0".
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":1}}"));
        ConfigManager.get().getConfig(params(), listener);
        flush();
        assertEquals("the cached config only", 1, deliveries.get());
        assertEquals(Collections.singletonList("learnings:grt_config_error"), AnalyticsRecorder.sent());
        assertEquals("0", AnalyticsRecorder.bundle("learnings:grt_config_error").getString("code"));

        AnalyticsRecorder.clear();
        // A success answer with an empty version is reported with code "1". The cached config is
        // delivered again, raising the count to 2.
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":0},\"data\":{\"version\":\"\"}}"));
        ConfigManager.get().getConfig(params(), listener);
        flush();
        assertEquals("1", AnalyticsRecorder.bundle("learnings:grt_config_error").getString("code"));

        String version = ConfigManager.get().getConfigVersion();
        // An answer repeating the cached version is not delivered a second time. Each of the three
        // calls delivered only the cached config, so the count is 3.
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":0},\"data\":{\"version\":\"" + version + "\"}}"));
        ConfigManager.get().getConfig(params(), listener);
        flush();
        assertEquals(3, deliveries.get());
        // Once a version is cached, the request carries it as a version query.
        assertEquals("/grt/v2/sdk/configs?productionId=grt_test&version=" + version,
                lastRequest().getPath());
    }

    @Test
    public void h_samsungBuildPoolsBannerRevenueUntilTheNextAdOrBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The channel is set in the app's metadata, and setChannelRule(true) then makes the config
        // load without asking the server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("learnings_channel", "samsung_store");
        ConfigManager.get().getConfig(new GrtInitParameter.Builder(app).setChannelRule(true).build(),
                EventManager.get()::updateEvents);
        flush();
        assertEquals("no server is asked", 0, server.getRequestCount());

        // Banner values are held back: 2 and 3 (0.002 and 0.003) send nothing yet.
        GrtDebugManager.get().onAdImpression("banner", 2);
        GrtDebugManager.get().onAdImpression("banner", 3);
        flush();
        assertEquals(Collections.emptyList(), AnalyticsRecorder.sent());
        // A non-banner impression releases the pool together with its own value: 0.002 + 0.003 +
        // 0.010 = 0.015. This is sent to learnings, then appsflyer.
        GrtDebugManager.get().onAdImpression("reward", 10);
        flush();
        assertEquals(Arrays.asList("learnings:grt_client_revenue_samsung", "appsflyer:grt_client_revenue_samsung"),
                AnalyticsRecorder.sent());
        assertEquals(0.015, AnalyticsRecorder.bundle("learnings:grt_client_revenue_samsung").getDouble("af_revenue"), 1e-9);

        AnalyticsRecorder.clear();
        // Going to the background also releases the pool, here only the 0.004 of this banner.
        GrtDebugManager.get().onAdImpression("banner", 4);
        EventManager.get().onBackground();
        flush();
        assertEquals(0.004, AnalyticsRecorder.bundle("learnings:grt_client_revenue_samsung").getDouble("af_revenue"), 1e-9);
    }

    @Test
    public void i_adSdkImpressionsReachTheEventsThroughTheBridge() throws Exception {
        useConfig("\"vbo\":[{\"eventName\":\"impressionLevelAdRevenue\",\"receiver\":[\"tiktok\"]}]");
        // From here on every request to the server gets a 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        MinovexAd.init(new AdInitParameter.Builder(RuntimeEnvironment.getApplication()).setProductionId("unity_game")
                .setDefaultConfigFileName("config/ad_config.json").build(), null);
        // Idles the main looper and sleeps 20 ms per round, up to 1000 rounds, until the ad SDK
        // knows the unit max_reward_1.
        for (int i = 0; i < 1000 && DataRepository.get().getMediationUnit("max_reward_1") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        flush();
        shadowOf(Looper.getMainLooper()).idle();
        double before = LTVManager.get().getLTV();
        AnalyticsRecorder.clear();

        Bundle adValue = new Bundle();
        adValue.putDouble("ad_value", 0.0125);
        adValue.putString("currency", "USD");
        adValue.putString("country_code", "US");
        // The ad_value of 0.0125 is added to the LTV unchanged, unlike the debug manager's value /
        // 1000.
        AdRevenueManager.get().onAdImpression("max_reward_1", adValue);
        flush();
        assertEquals(before + 0.0125, LTVManager.get().getLTV(), 1e-9);
        // (the ad SDK sends its own events as well)
        assertEquals(1, Collections.frequency(AnalyticsRecorder.sent(), "tiktok:impressionLevelAdRevenue"));
        Bundle vbo = AnalyticsRecorder.bundle("tiktok:impressionLevelAdRevenue");
        // The bridge fills the vbo bundle with the mediation platform, revenue, country and unit
        // id taken from the impression.
        assertEquals("applovin_max_sdk", vbo.getString("device_ad_mediation_platform"));
        assertEquals(0.0125, vbo.getDouble("revenue"), 1e-9);
        assertEquals("US", vbo.getString("country_code"));
        assertEquals("max_reward_1", vbo.getString("ad_unit_id"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void j_paidPurchasesReachTheEventsThroughTheBridge() throws Exception {
        useConfig("\"iap_sales\":[{\"eventName\":\"grt_iap_sales_revenue\",\"receiver\":[\"firebase\"]}]");
        // Registers coins as consumable, then scripts the test store's next flow so that buying
        // coins ends in PURCHASED.
        PurchaseManager.init(new PurchaseInitParameter.Builder(RuntimeEnvironment.getApplication())
                .setConsumableProductList(Collections.singletonList("coins")).build());
        shadowOf(Looper.getMainLooper()).idle();
        TestStore.payNextFlow("coins", BillingClient.ProductType.INAPP, "grt1", Purchase.PurchaseState.PURCHASED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AnalyticsRecorder.clear();

        PurchaseManager.buy(new PurchaseDispatcher.BuyParams(activity, "coins").setBuyCallback(new BuyCallback() {
            @Override
            public void onSuccess(PurchaseData data) {
            }

            @Override
            public void onFail(PurchaseError error) {
            }
        }));
        // The purchase result arrives on the main looper, so it is idled before the GRT workers
        // are flushed.
        shadowOf(Looper.getMainLooper()).idle();
        flush();
        assertEquals(1, Collections.frequency(AnalyticsRecorder.sent(), "firebase:grt_iap_sales_revenue"));
        // The stand-in store gives its products no price.
        assertEquals(0, AnalyticsRecorder.bundle("firebase:grt_iap_sales_revenue").getDouble("value"), 0);
    }

    /**
     * Takes requests until none arrives within 100 ms and returns the last one, or null if there
     * were none.
     */
    private RecordedRequest lastRequest() throws InterruptedException {
        RecordedRequest last = null;
        for (RecordedRequest r; (r = server.takeRequest(100, TimeUnit.MILLISECONDS)) != null; ) {
            last = r;
        }
        return last;
    }
}
