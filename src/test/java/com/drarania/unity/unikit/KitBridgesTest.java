/*
 * Drives the kit's module bridges the way the game does once the kit has been started, and checks
 * what each bridge gives back or sends to the game. Each test builds a resumed DelegateActivity,
 * opens a fresh UnityMessages recorder and makes sure the process-wide kit session is running.
 * Bridge calls post work to the main looper, which in PAUSED mode runs only when a test idles it.
 * So the tests idle, or poll with short sleeps, until the expected "Object.Method" message or SDK
 * state appears. Several SDKs are process singletons, so some tests reset their init flags by
 * reflection or through PushTestEnv before starting them again.
 */
package com.drarania.unity.unikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.beatles.unity.delegate.unity.DelegateActivity;
import com.drarania.unikit.LearningsKit;
import com.drarania.unikit.compliance.SanctionsBlockActivity;
import com.drarania.unity.UnityMessages;
import com.drarania.unity.unikit.module.AbTestModuleBridge;
import com.drarania.unity.unikit.module.AdModuleBridge;
import com.drarania.unity.unikit.module.GrtModuleBridge;
import com.drarania.unity.unikit.module.PushModuleBridge;
import com.drarania.unity.unikit.module.UserTagModuleBridge;
import com.drarania.usertag.manager.DisObserveActivityManager;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.abtest.AbTestManager;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.push.PushTestEnv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;



/** The module bridges after the kit's init, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KitBridgesTest {
    /**
     * A new recorder for each test: it gathers the game-bound messages read back through payload
     * and all, and tearDown closes it.
     */
    private UnityMessages messages;
    private ActivityController<DelegateActivity> controller;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so the bridges and the ad
        // SDK have a live foreground activity to work with.
        controller = Robolectric.buildActivity(DelegateActivity.class).setup();
        messages = new UnityMessages();
        // Agrees to the privacy policy on every call, but runs the full kit init only for the
        // first test in the process that needs it.
        KitSession.start();
    }

    @After
    public void tearDown() {
        messages.close();
    }

    /**
     * Under PAUSED looper mode, work posted to the main thread stays queued until this runs it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls at most 200 times with 50 ms sleeps, about ten seconds of wall time, and returns the
     * payload, or null if the message never came, so the caller's assertion reports the timeout.
     */
    private String await(String objectAndMethod) throws InterruptedException {
        for (int i = 0; i < 200 && messages.payload(objectAndMethod) == null; i++) {
            idle();
            Thread.sleep(50);
        }
        return messages.payload(objectAndMethod);
    }

    @Test
    public void abTestAnswersFromTheShippedConfigAndMergesANewerGameConfig() throws Exception {
        // The experiment value comes back as a JSON object keyed by the experiment's own name,
        // which is why the name is read back out of it.
        String theme = new JSONObject(AbTestModuleBridge.getExperimentValue("theme")).getString("theme");
        // The tag list must match whichever theme the shipped config assigned: "light" must come
        // with theme_0, anything else with theme_1, and the theme is printed if the check fails.
        assertTrue(theme, AbTestModuleBridge.getAllTag().contains(theme.equals("light") ? "theme_0" : "theme_1"));
        assertEquals("US", AbTestModuleBridge.getCountry());

        // Before any merge, a fresh start of the A/B SDK gives level_difficulty 2 from the shipped
        // config file.
        assertEquals(2, restartAbTest().get("level_difficulty"));
        // Text that is not JSON is passed first; the merges that follow must still take effect.
        AbTestModuleBridge.mergeData("not json");
        AbTestModuleBridge.mergeData("{\"version_code\":5,\"params\":{\"level_difficulty\":3},\"tests\":[]}");
        // The version-5 config from the game is now stored as the local config version.
        assertEquals(5, com.minovex.abtest.util.AbConfigVersionUtil.getLocalConfigVersionCodeV5(controller.get()));
        // A config with a lower version code (4) and empty params comes after version 5; the
        // restart below still gives 3, so the older config does not replace the newer one.
        AbTestModuleBridge.mergeData("{\"version_code\":4,\"params\":{},\"tests\":[]}");
        // The next start computes the params from the game's config.
        assertEquals(3, restartAbTest().get("level_difficulty"));
        // After the restart, the bridge reports the merged value as a string: "3", not the number.
        assertEquals("3", new JSONObject(AbTestModuleBridge.getExperimentValue("level_difficulty")).getString("level_difficulty"));
    }

    /** The A/B SDK's start, as at the app's next start, on this test's files: what its onInit gives. */
    private static Map<String, Object> restartAbTest() throws Exception {
        // The A/B SDK's init flag is private, so it is cleared by reflection; without this, init
        // would return without calling onInit again.
        java.lang.reflect.Field abInit = AbTestManager.class.getDeclaredField("isInit");
        abInit.setAccessible(true);
        abInit.set(AbTestManager.getInstance(), false);
        // The callback may arrive off the test thread, so the result is handed over through an
        // AtomicReference.
        AtomicReference<Map<String, Object>> init = new AtomicReference<>();
        AbTestManager.getInstance().init(new AbInitParams().setContext(RuntimeEnvironment.getApplication())
                .setProductionId("unity_game").setDefaultConfigFileName("config/abtest_config.json")
                .setAbResultCallback(new AbTestManager.AbResultCallback() {
                    @Override
                    public void onInit(Map<String, Object> abResultMap) {
                        init.set(abResultMap);
                    }

                    @Override
                    public void onUpdate(AbTestManager.UpdateType updateType, Map<String, Object> abResultMap) {
                    }

                    @Override
                    public void onRemoteConfigResult() {
                    }
                }));
        // Same budget as await: up to 200 rounds of idle plus 50 ms, and null is returned if
        // onInit never ran.
        for (int i = 0; i < 200 && init.get() == null; i++) {
            idle();
            Thread.sleep(50);
        }
        return init.get();
    }

    @Test
    public void adChecksAnswerWithTheGamesCallbackIds() throws Exception {
        // The last argument is the game's callback id, and it comes back in the message: nothing
        // has been loaded, so the answer is "Ads.IsReady(false 10)".
        AdModuleBridge.isReady("Bonus", "shop", "game", "Ads", 10);
        // Answered as a JSON payload holding CallbackId 9 and an AdUnitInfo whose IsValid is
        // false.
        AdModuleBridge.getValidAdInfo("Bonus", "shop", "Ads", 9);
        idle();
        assertTrue(messages.all().contains("Ads.IsReady(false 10)"));
        JSONObject info = new JSONObject(messages.payload("Ads.GetValidAdInfo"));
        assertEquals(9, info.getInt("CallbackId"));
        assertEquals(false, info.getJSONObject("AdUnitInfo").getBoolean("IsValid"));
    }

    @Test
    public void anInterstitialTheGameShowsIsShownAndReportedBeforeItCloses() throws Exception {
        // The ad networks show on the activities the ad SDK has seen since the app's start.
        assertSame(controller.get(), com.minovex.adsdk.common.LifecycleManager.getInstance().getCurrentValidActivity());
        // Impression reports go to the "Impressions" object, and the interstitial's lifecycle
        // messages go to "Ads".
        AdModuleBridge.setAdImpressionListener("Impressions");
        AdModuleBridge.setADListener("Interstitial", "Ads");
        AdModuleBridge.load("Interstitial");
        // The show below needs a loaded ad, so this waits up to about ten seconds for the
        // placement to become valid.
        for (int i = 0; i < 200 && !com.minovex.adsdk.MinovexAd.isValid("Interstitial", null); i++) {
            idle();
            Thread.sleep(50);
        }
        // A show within a second of the last one of the placement is refused; the test clock restarts each test.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        // "level_end" and the empty JSON object are passed as the show's scene and extra data.
        AdModuleBridge.show("Interstitial", "level_end", "{}");
        // OnADClose is the last message of the show, so once it arrives the earlier ones can be
        // checked without further waiting.
        assertNotNull(await("Ads.OnADClose"));
        // The ad shows on the game's activity: it is seen, pays its impression, then closes.
        assertNotNull(messages.all().toString(), messages.payload("Ads.OnADWillShow"));
        assertNotNull(messages.payload("Impressions.OnAdImpression"));
    }

    @Test
    public void bannerSizeReachesTheAdSdkAndSizesTheContainer() {
        // A height of 90 maps to HEIGHT_MEDIUM in the ad SDK's data repository; the height of 70
        // below maps to HEIGHT_SMALL.
        AdModuleBridge.setBannerSize("Banner", 90);
        assertEquals(BannerSize.HEIGHT_MEDIUM, DataRepository.get().getBannerSize("Banner"));
        float density = controller.get().getResources().getDisplayMetrics().density;
        // The pixel height is the dp value times the display density, truncated: at density 2.0
        // this would be (int) (90 * 2.0) = 180.
        assertEquals((int) (90 * density), AdModuleBridge.getBannerHeightPixel("Banner"), 0.01);
        AdModuleBridge.setBannerSize("Banner", 70);
        assertEquals(BannerSize.HEIGHT_SMALL, DataRepository.get().getBannerSize("Banner"));
    }

    @Test
    public void localPushesFromTheGamesJsonAreSavedShownAndRemoved() throws Exception {
        // Push is a process singleton: start it again on this test's app, as AppDelegate does.
        PushTestEnv.reset();
        // Push is started on the Robolectric application, not on the activity, as the app-level
        // hook does.
        PushModuleBridge.init(RuntimeEnvironment.getApplication());
        // PushTestEnv is drained after each push call so the alarm state is settled before it is
        // checked.
        PushTestEnv.drain();
        // Three entries: "daily" repeats every 86,400,000 ms, "back" fires that many ms after it,
        // and "empty" has an empty contentMap.
        PushModuleBridge.addMultiLocalPush("[{\"id\":\"daily\",\"alarmTime\":1893456000000,\"repeat\":true,"
                + "\"repeatInterval\":86400000,\"contentMap\":{\"c1\":{\"title\":\"Bonus\",\"content\":\"Coins\",\"largeIcon\":\"notification_large\"}}},"
                + "{\"id\":\"back\",\"alarmTime\":1893542400000,\"contentMap\":{\"c2\":{\"title\":\"Back\",\"content\":\"Play\","
                + "\"largeIcon\":\"no_such_icon\"}}},"
                + "{\"id\":\"empty\",\"alarmTime\":1893542400000,\"contentMap\":{}}]");
        PushTestEnv.drain();
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ALARM_SERVICE);
        // The entry without content is skipped.
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
        // "daily" has the earlier trigger time (86,400,000 ms before "back"), so it is the next
        // alarm to fire.
        assertEquals(1893456000000L, shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());
        // Shown with the game's large icon and the manifest's small icon colour.
        Notification daily = fireNextAlarm();
        assertEquals("Bonus", daily.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(daily.getLargeIcon());
        // The colour comes from the manifest, not from the game's JSON.
        assertEquals(0xFFFF8C00, daily.color);
        // Removing "daily" cancels its alarm, while the malformed single push schedules nothing,
        // which leaves only "back".
        PushModuleBridge.removeLocalPush("daily");
        PushModuleBridge.addSingleLocalPush("{broken");
        PushTestEnv.drain();
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        assertEquals(1893542400000L, shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());
        // An unknown icon name leaves the large icon unset.
        Notification back = fireNextAlarm();
        assertEquals("Back", back.extras.getString(Notification.EXTRA_TITLE));
        assertNull(back.getLargeIcon());
    }

    /** The next alarm fired: the notification it posts. */
    private static Notification fireNextAlarm() {
        // cancelAll clears what an earlier alarm posted, so the first notification in the list is
        // the one this alarm posts.
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();
        PushTestEnv.fireNextAlarm();
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void aPushTappedWhileRunningReachesTheGameWithItsOwnPayload() {
        Bundle extension = new Bundle();
        extension.putString("screen", "bonus");
        // Delivering the tap as a new intent to the running activity is the path taken when the
        // app is already open; the extras mark it as a local push with its content and event ids.
        controller.newIntent(new Intent().putExtra("hms_type", "local")
                .putExtra("local_push_content_id", "c1").putExtra("local_push_event_id", "daily")
                .putExtra("local_push_extension_key", extension));
        // The tapped payload goes to the game once push init reports success, and is read right
        // after without idling.
        PushModuleBridge.onPushInitSuccess();
        String payload = messages.payload("PushUnityObject.ReceiveMsg");
        assertNotNull(payload);
        // The event id goes out as hms_push_id, and the extension bundle's entries are included in
        // the same payload.
        assertTrue(payload, payload.contains("\"hms_push_id\":\"daily\"") && payload.contains("\"screen\":\"bonus\""));
    }

    @Test
    public void userTagsAndLtvReachTheGame() throws Exception {
        UserTagModuleBridge.addLocalTag("favorite_mode", "classic");
        boolean sent = false;
        // Polls for up to 100 rounds of about 50 ms and scans every recorded message each time,
        // because the tag update may arrive after other UserTagDataReceiver messages.
        for (int i = 0; i < 100 && !sent; i++) {
            idle();
            Thread.sleep(50);
            for (String m : messages.all()) {
                sent |= m.startsWith("UserTagDataReceiver.UpdateUserTagData(") && m.contains("\"favorite_mode\":\"classic\"");
            }
        }
        assertTrue(messages.all().toString(), sent);
        // The LTV answer goes to the object and method the game names; with no revenue recorded in
        // this session it is "0.0".
        GrtModuleBridge.getLTV("GameManager", "OnLtv");
        assertEquals("0.0", await("GameManager.OnLtv"));
    }

    @Test
    public void accountIdLocalizedUrlAndExcludedActivities() {
        // The hl parameter is replaced by the device language and moved to the end, while other
        // parameters keep their order: "?hl=fr&v=2" becomes "?v=2&hl=en".
        assertEquals("https://game.example/privacy?v=2&hl=en",
                LearningsKitBridge.getLocalizedPrivacyUrl("https://game.example/privacy?hl=fr&v=2"));
        // An empty URL comes back empty rather than failing.
        assertEquals("", LearningsKitBridge.getLocalizedPrivacyUrl(""));
        LearningsKitBridge.setAccountId("player-42");
        try {
            // An empty account id is refused with a NullPointerException, and the test fails if
            // none is thrown.
            LearningsKitBridge.setAccountId("");
            fail("an empty account id is refused");
        } catch (NullPointerException expected) {
        }
        // The block screen is registered as an activity the user-tag lifecycle tracking ignores;
        // the registration takes effect only after the main looper runs.
        LearningsKit.addDisObserveActivity(SanctionsBlockActivity.class);
        idle();
        assertTrue(DisObserveActivityManager.get().isDisObserveActivity(SanctionsBlockActivity.class));
    }
}
