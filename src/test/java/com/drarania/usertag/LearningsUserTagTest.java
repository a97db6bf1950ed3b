/*
 * Exercises the user-tag SDK end to end: init from stored data, requests to the tag server, local
 * and remote tags, AF data, the ad-value levels and the debug page. Each test starts a
 * MockWebServer and points the sdk.server property at it, then calls UserTagTestEnv.restart so
 * init runs as on a new app start. Server answers are queued from the stubs answer file or written
 * inline. Requests are taken with a timeout, and background results are awaited with waitFor or by
 * idling the main looper, with retry timers moved forward through idleFor.
 */
package com.drarania.usertag;

import static com.drarania.usertag.UserTagTestEnv.foreground;
import static com.drarania.usertag.UserTagTestEnv.idle;
import static com.drarania.usertag.UserTagTestEnv.parameter;
import static com.drarania.usertag.UserTagTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.analyze.platform.DeepLinkData;
import com.drarania.usertag.af.AfData;
import com.drarania.usertag.data.tag.AdValueTag;
import com.drarania.usertag.data.tag.CountryTag;
import com.drarania.usertag.data.tag.DeviceCategoryTag;
import com.drarania.usertag.data.tag.DeviceResolutionTag;
import com.drarania.usertag.data.tag.FoldStatusTag;
import com.drarania.usertag.data.tag.MediaSourceTag;
import com.drarania.usertag.data.tag.OptCateTag;
import com.drarania.usertag.data.tag.OptTag;
import com.drarania.usertag.debug.UserTagDebugActivity;
import com.drarania.usertag.debug.UserTagDebugManager;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.manager.SpManager;
import com.drarania.usertag.processor.inner.AfTagProcessor;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.config.AdLifecycleManager;
import com.minovex.adsdk.core.config.processor.AssetConfigProcessor;
import com.minovex.adsdk.impression.AdRevenueManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LearningsUserTagTest {
    /**
     * The stub answer file whose path matches the tag endpoint; it supplies the remote tags, the
     * luid and the device facts the tests expect.
     */
    private static final String ANSWER_FILE = "stubs/server/data/usertag/v4.1/production/unity_game";

    private MockWebServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        String url = server.url("/").toString();
        // The trailing slash is dropped so that the SDK's paths, such as
        // "/usertag/v4.1/production/unity_game", join without a double slash.
        System.setProperty("sdk.server", url.substring(0, url.length() - 1));
        app = RuntimeEnvironment.getApplication();
        UserTagTestEnv.restart();
    }

    @After
    public void tearDown() throws Exception {
        // The property is cleared so later tests do not send requests to this server after it has
        // shut down.
        System.clearProperty("sdk.server");
        server.shutdown();
    }

    private static MockResponse answer() throws Exception {
        return new MockResponse().setBody(new String(Files.readAllBytes(Paths.get(ANSWER_FILE)), "UTF-8"));
    }

    /**
     * Waits up to five seconds and fails with a clear message when no request came, rather than
     * returning null.
     */
    private RecordedRequest takeRequest() throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request reached the tag server", request);
        return request;
    }

    private UserTagData.InnerTagData inner() {
        return LearningsUserTag.getUserTagData().getInnerTagData();
    }

    @Test
    public void initLoadsStoredTagsAtOnceAndAsksTheServerOnFirstForeground() throws Exception {
        // The inner provider must be declared in the merged manifest under this authority, or init
        // would not find it.
        assertNotNull("the manifest declares the provider",
                app.getPackageManager().resolveContentProvider("com.drarania.app.unity.usertaginnerprovider", 0));
        assertSame(app, LifeCycleManager.get().getApplication());
        // A stored local tag written before init: it must be readable right after init, without
        // waiting for the server.
        SpManager.get().getLocalSharedProxy(app).setString("level", "7");
        server.enqueue(answer());

        LearningsUserTag.init(parameter());

        // The local tag, country, install time, device facts and channel are all set synchronously
        // by init.
        assertEquals("7", LearningsUserTag.getUserTagData().getLocalTagData().getValue("level"));
        assertEquals("US", inner().getCountry());
        assertEquals(1_700_000_000_000L, inner().getFirstInstallTime());
        assertNotEquals(DeviceResolutionTag.UNSET, inner().getDeviceResolutionData().getTag());
        assertEquals(FoldStatusTag.NOT_FOLDABLE, inner().getFoldStatusData().getTag());
        assertEquals("googleplay", inner().getLastLearningsChannel());
        // Nothing is sent until the app comes to the foreground, and 300 ms is long enough to see
        // that no request was made.
        assertNull("no request before the app comes to the foreground", server.takeRequest(300, TimeUnit.MILLISECONDS));

        foreground();
        RecordedRequest request = takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/usertag/v4.1/production/unity_game", request.getRequestUrl().encodedPath());
    }

    @Test
    public void matchesTagsAndTellsListeners() {
        LearningsUserTag.init(parameter());
        List<UserTagData> all = new ArrayList<>();
        List<String> keyed = new ArrayList<>();
        LearningsUserTag.addUserTagUpdateListener(all::add);
        // Both listeners use the key "kit", so the second replaces the first and only "second" is
        // called.
        LearningsUserTag.addUserTagUpdateListener("kit", data -> keyed.add("first"));
        LearningsUserTag.addUserTagUpdateListener("kit", data -> keyed.add("second"));
        LearningsUserTag.addLocalTag("skin", "red");
        idle();

        // A single local tag change gives one update to the unkeyed listener, and it carries the
        // same UserTagData object that getUserTagData returns.
        assertEquals(1, all.size());
        assertSame(LearningsUserTag.getUserTagData(), all.get(0));
        assertEquals(Collections.singletonList("second"), keyed);
        assertTrue(LearningsUserTag.isMatch());
        assertTrue(LearningsUserTag.isMatch(CountryTag.US));
        // Tags of one kind match if any one matches: GB or US passes for a US user.
        assertTrue("tags of one kind: any", LearningsUserTag.isMatch(CountryTag.GB, CountryTag.US));
        assertFalse(LearningsUserTag.isMatch(CountryTag.GB));
        assertTrue(LearningsUserTag.isMatch(CountryTag.US, FoldStatusTag.NOT_FOLDABLE));
        // Tags of different kinds must all match: US holds but FOLD does not, so the check fails.
        assertFalse("kinds: all", LearningsUserTag.isMatch(CountryTag.US, FoldStatusTag.FOLD));
        assertFalse("no AF data yet", LearningsUserTag.isMatch(MediaSourceTag.GOOGLE_ADS));
    }

    @Test
    public void localTagsAreKeptAcrossRestarts() throws Exception {
        LearningsUserTag.init(parameter());
        LearningsUserTag.addLocalTag("skin", "red");
        LearningsUserTag.addLocalTag("items", Arrays.asList("a", "b"));
        // The key "skin" is set first as a plain value and then as a list; the list replaces the
        // plain value.
        LearningsUserTag.addLocalTag("skin", Collections.singletonList("blue"));
        // An empty value is ignored, and "items" is removed, so after the restart only the "skin"
        // list remains.
        LearningsUserTag.addLocalTag("mode", "");
        LearningsUserTag.removeLocalTag("items");
        idle();

        // After the simulated restart the local tags are read back from storage, so what is
        // checked below is what was persisted.
        UserTagTestEnv.restart();
        LearningsUserTag.init(parameter());

        UserTagData.LocalTagData local = LearningsUserTag.getUserTagData().getLocalTagData();
        assertNull("a key is plain or list, never both", local.getValue("skin"));
        assertEquals(Collections.singletonList("blue"), local.getListValue("skin"));
        assertNull(local.getListValue("items"));
        assertFalse("an empty value is ignored", local.getAllTagData().containsKey("mode"));
    }

    @Test
    public void remoteConfigGivesRemoteTagsAndLuid() throws Exception {
        server.enqueue(answer());
        List<String> luids = new ArrayList<>();
        // The luid listener is added before init so it also hears the first luid from the server.
        LearningsUserTag.addLuidListener(app, luids::add);
        LearningsUserTag.init(parameter());
        foreground();

        RecordedRequest request = takeRequest();
        HttpUrl url = request.getRequestUrl();
        assertEquals("lid-1", url.queryParameter("learnings_id"));
        assertEquals("uuid-1", url.queryParameter("uuid"));
        assertEquals("US", url.queryParameter("country_code"));
        assertEquals("1700000000000", url.queryParameter("install_time"));
        // Before the server has given a luid, it is sent as an empty parameter.
        assertEquals("", url.queryParameter("luid"));
        assertEquals("android", request.getHeader("platform"));
        assertEquals(app.getPackageName(), request.getHeader("app"));
        assertFalse("without a luid the ids go encrypted in the body", request.getBody().readUtf8().isEmpty());
        // The luid arrives on another thread, so this waits for the listener instead of idling
        // once.
        waitFor(() -> !luids.isEmpty());

        UserTagData data = LearningsUserTag.getUserTagData();
        assertEquals("whale", data.getRemoteTagData().getValue("payer_level"));
        assertEquals(Arrays.asList("puzzle", "casual"), data.getRemoteTagData().getListValue("interests"));
        assertEquals(Collections.singletonList("luid-7f3a"), luids);
        assertEquals("luid-7f3a", LearningsUserTag.getLuid(app));
        // The optimize model "troas" from the answer file makes the ROAS tag of both the OPT and
        // OPT_CATE kinds match.
        assertEquals("troas", inner().getOptimizeModel());
        assertTrue(LearningsUserTag.isMatch(OptTag.ROAS, OptCateTag.ROAS));
        assertEquals("cpi", inner().getAfPushApiOptimizeGoal());
        assertEquals("video_a", inner().getUaAdTagData().get("ua_ad_content_tag"));
        assertEquals("googleadwords_int", inner().getAfPushApiData().get("af_push_api_media_source"));

        // phase 2: AF data asks again, now with the AF entries and the luid, and no body
        server.enqueue(answer());
        Map<String, String> af = new HashMap<>();
        af.put("media_source", "googleadwords_int");
        // New AF data triggers a second request on its own, without another foreground event.
        LearningsUserTag.setAfData(af);
        idle();
        RecordedRequest second = takeRequest();
        assertEquals("googleadwords_int", second.getRequestUrl().queryParameter("media_source"));
        assertEquals("luid-7f3a", second.getRequestUrl().queryParameter("luid"));
        // u-1001 is the user id from the test parameter, sent now along with the luid and the AF
        // media source.
        assertEquals("u-1001", second.getRequestUrl().queryParameter("user_id"));
        assertEquals(0, second.getBodySize());

        // the remote tags survive a restart
        UserTagTestEnv.restart();
        LearningsUserTag.init(parameter());
        // The remote tags come back from storage after the restart, before any new server answer.
        assertEquals("whale", LearningsUserTag.getUserTagData().getRemoteTagData().getValue("payer_level"));
        assertEquals(Arrays.asList("puzzle", "casual"),
                LearningsUserTag.getUserTagData().getRemoteTagData().getListValue("interests"));
    }

    @Test
    public void serverFillsOnlyUnknownDeviceFactsAndItsLowPerfFlagStays() throws Exception {
        // An existing A/B cache file marks the user as not new, so the first app version starts as
        // "0", unknown, until the server fills it in.
        assertTrue("an A/B cache file: not a new user", new File(app.getFilesDir(), "abtestV4DiskCache").createNewFile());
        server.enqueue(answer());
        LearningsUserTag.init(parameter());
        assertEquals("first version unknown", "0", inner().getFirstAppVersion());
        assertEquals("no", inner().getLowPerfDevice());
        foreground();
        takeRequest();
        // The server's "yes" for the low-performance flag replaces the local "no"; the test waits
        // for it because the answer is handled off the main thread.
        waitFor(() -> "yes".equals(inner().getLowPerfDevice()));

        assertEquals("0.9.0", inner().getFirstAppVersion());
        // The server fills only facts that were unknown, so the install time taken from the app
        // stays as it was.
        assertEquals("the app's install time is kept", 1_700_000_000_000L, inner().getFirstInstallTime());
        UserTagTestEnv.restart();
        LearningsUserTag.init(parameter());
        // Both server-filled facts are persisted and survive a restart.
        assertEquals("yes", inner().getLowPerfDevice());
        assertEquals("0.9.0", inner().getFirstAppVersion());
    }

    @Test
    public void failedInitRequestLeavesTagsAndRetriesForThePushApiTagsOnly() throws Exception {
        // Status code 1 marks a failed answer, so no remote tags are stored from it.
        server.enqueue(new MockResponse().setBody("{\"status\":{\"code\":1},\"data\":{}}"));
        LearningsUserTag.init(parameter());
        foreground();
        takeRequest();
        // The sleep gives the failed answer time to be handled before the looper runs and the
        // clock is advanced.
        Thread.sleep(300);
        idle();
        assertTrue(LearningsUserTag.getUserTagData().getRemoteTagData().getAllTagData().isEmpty());

        server.enqueue(answer());
        // Moving the clock forward 20 seconds fires the retry, which takes the queued full answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        takeRequest();
        waitFor(() -> !inner().getAfPushApiData().isEmpty());

        assertEquals("googleadwords_int", inner().getAfPushApiData().get("af_push_api_media_source"));
        assertTrue("an AF_PUSH_API answer reaches only the push-api tags",
                LearningsUserTag.getUserTagData().getRemoteTagData().getAllTagData().isEmpty());
        // Once push-api data is held, 30 more seconds pass with no further request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull("push-api data held: no more tries", server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void pushApiTriesStopAfterFour() throws Exception {
        String noPushApiData = "{\"status\":{\"code\":0},\"data\":{}}";
        // Six answers are queued, one more than the five requests expected, so a sixth request
        // would not go unanswered.
        for (int i = 0; i < 6; i++) {
            server.enqueue(new MockResponse().setBody(noPushApiData));
        }
        LearningsUserTag.init(parameter());
        foreground();
        takeRequest();
        // The first request plus four retries, each fired by a 20-second clock advance after the
        // previous answer has been handled.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            takeRequest();
        }
        Thread.sleep(300);
        // After the fourth retry even 60 more seconds bring no request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void foldableDeviceGetsItsFoldStatusFromTheWindow() throws Exception {
        // Declaring the hinge-angle sensor makes the device count as foldable; restart is called
        // again so init sees the feature.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.sensor.hinge_angle", true);
        UserTagTestEnv.restart();
        LearningsUserTag.init(parameter());
        List<UserTagData> updates = new ArrayList<>();
        LearningsUserTag.addUserTagUpdateListener(updates::add);
        idle();
        assertEquals(DeviceCategoryTag.FOLDABLE, inner().getDeviceCategoryData().getTag());

        foreground();
        idle();
        assertEquals("no folding feature reported, narrow screen", FoldStatusTag.FOLD, inner().getFoldStatusData().getTag());
        // The fold status found at foreground time produces exactly one update for the listener.
        assertEquals(1, updates.size());
    }

    @Test
    public void afDataAndDeepLinksAreRelayed() {
        LearningsUserTag.init(parameter());
        List<AfData> afs = new ArrayList<>();
        LearningsUserTag.addAfDataUpdateListener(afs::add);
        Map<String, String> af = new HashMap<>();
        af.put("media_source", "googleadwords_int");
        af.put("campaign", "spring");
        af.put("af_status", "Non-organic");
        LearningsUserTag.setAfData(af);
        // An empty AF map is ignored: it neither replaces the data set above nor notifies the
        // listener a second time.
        LearningsUserTag.setAfData(new HashMap<>());
        idle();

        assertEquals(1, afs.size());
        assertEquals("spring", LearningsUserTag.getAfData().getCampaignName());
        assertEquals("Non-organic", LearningsUserTag.getAfData().getAfStatus());
        assertTrue(LearningsUserTag.isMatch(MediaSourceTag.GOOGLE_ADS));
        // The AF data is also stored locally, where AfTagProcessor reads it back by key.
        assertEquals("googleadwords_int", AfTagProcessor.getLocalAfData(app).get("media_source"));

        DeepLinkData link = new DeepLinkData(new HashMap<>(), true);
        List<DeepLinkData> links = new ArrayList<>();
        // The deep link is set before any listener exists; the listener added next still receives
        // it, once.
        LearningsUserTag.setDeepLinkData(link);
        LearningsUserTag.setDeepLinkListener(links::add);
        idle();
        assertEquals(Collections.singletonList(link), links);
    }

    @Test
    public void interstitialEcpmSetsTheAdValueLevels() throws Exception {
        server.enqueue(answer());
        LearningsUserTag.init(parameter());
        foreground();
        takeRequest();
        waitFor(() -> !LearningsUserTag.getUserTagData().getRemoteTagData().getAllTagData().isEmpty());

        // The boolean marks a facebook impression: an ECPM of 8.0 gives MEDIUM and 20.0 from
        // facebook gives HIGH, then 2.0 follows.
        UserTagDebugManager.get().onAdImpression(8.0, false);
        assertEquals(AdValueTag.MEDIUM, inner().getAdValueData().getTag());
        UserTagDebugManager.get().onAdImpression(20.0, true);
        assertEquals(AdValueTag.HIGH, inner().getAdValueData().getTag());
        UserTagDebugManager.get().onAdImpression(2.0, false);

        UserTagTestEnv.restart();
        LearningsUserTag.init(parameter());
        assertEquals("stored level kept before the server answers", AdValueTag.LOW, inner().getAdValueData().getTag());
        // The mean leaves out the facebook impression: (8.0 + 2.0) / 2 = 5.0, and the level stored
        // after the last impression is LOW.
        assertEquals("facebook impressions left out of the mean", 5.0, inner().getDynamicAdValue(), 1e-9);
    }

    @Test
    public void adSdkInterstitialImpressionsSetTheAdValueTags() throws Throwable {
        server.enqueue(answer());
        LearningsUserTag.init(parameter());
        foreground();
        takeRequest();
        waitFor(() -> !LearningsUserTag.getUserTagData().getRemoteTagData().getAllTagData().isEmpty());
        // the ad SDK's units, from the shipped config, as its init reads them
        AppStatus.getInstance().observe(app);
        AdLifecycleManager.get().init(app);
        AdInitParameter adParameter = new AdInitParameter.Builder(app).setProductionId("unity_game")
                .setDefaultConfigFileName("config/ad_config.json").build();
        DataRepository.get().init(new AssetConfigProcessor(adParameter, new AbCenterHelper(app, AbCenterHelper.From.AD_SDK))
                .getAdConfigResult(AbUserTagManager.get().generaAbUserTagData()));

        // Revenue is per impression and counts as ECPM times 1000: 0.008 gives 8.0, which is
        // MEDIUM, while the rewarded unit's 0.05 is not counted.
        AdRevenueManager.get().onAdImpression("max_inter_1", revenue(0.008));
        AdRevenueManager.get().onAdImpression("max_reward_1", revenue(0.05));
        idle();

        assertEquals(AdValueTag.MEDIUM, inner().getAdValueData().getTag());
        assertEquals(8.0, inner().getAdValueData().getValue(), 1e-9);
        UserTagTestEnv.restart();
        LearningsUserTag.init(parameter());
        assertEquals("rewarded impressions don't count", 8.0, inner().getDynamicAdValue(), 1e-9);
    }

    /**
     * The revenue bundle carries the value under ad_value and the country code US.
     */
    private static Bundle revenue(double value) {
        Bundle bundle = new Bundle();
        bundle.putDouble("ad_value", value);
        bundle.putString("country_code", "US");
        return bundle;
    }

    @Test
    public void userIdGoesToTheServerAndTheDebugPageSetsIt() throws Exception {
        // The user id set before init is kept and sent as user_id on the first request.
        LearningsUserTag.setUserId("player-42");
        idle();
        server.enqueue(answer());
        LearningsUserTag.init(parameter());
        foreground();
        assertEquals("player-42", takeRequest().getRequestUrl().queryParameter("user_id"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The debug view opens as UserTagDebugActivity, started from the host activity; the page
        // is then built from that same intent.
        LearningsUserTag.openDebugView(host);
        idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(UserTagDebugActivity.class.getName(), started.getComponent().getClassName());

        UserTagDebugActivity page = Robolectric.buildActivity(UserTagDebugActivity.class, started).setup().get();
        TextView userId = page.findViewById(R.id.tv_userId);
        assertEquals("userId: player-42", userId.getText().toString());
        ((EditText) page.findViewById(R.id.edit_userId)).setText("tester");
        page.findViewById(R.id.btn_change_userId).performClick();
        assertEquals("userId: tester", userId.getText().toString());
        page.findViewById(R.id.btn_recover_userId).performClick();
        assertEquals("", UserTagDebugManager.get().getUserId());
        page.findViewById(R.id.btn_recover_installtime).performClick();
        // After the recover-install-time button, the install-time line shows the page's text for
        // an unset install time.
        assertEquals("当前未设置installTime", ((TextView) page.findViewById(R.id.tv_installTime)).getText().toString());
        // ECPM input that is no number only asks for a number again.
        ((EditText) page.findViewById(R.id.edit_fill_advalue)).setText(".");
        page.findViewById(R.id.btn_fill_ecpm).performClick();
        ((EditText) page.findViewById(R.id.edit_impression_advalue)).setText("-");
        page.findViewById(R.id.btn_impression_ecpm).performClick();
        page.findViewById(R.id.btn_facebook_impression_ecpm).performClick();
        // The facebook button is pressed with the input left as "-", and the latest toast is the
        // page's request for a number.
        assertEquals("请输入ECPM", ShadowToast.getTextOfLatestToast());
    }
}
