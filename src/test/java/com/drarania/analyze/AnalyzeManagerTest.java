/*
 * Runs the analytics module on a plain Robolectric app. It checks platform start-up, routing of
 * events to platforms, session start and the 30-minute background rule, engagement time from the
 * heartbeat and the crash hook, first open, push start source, AppsFlyer callbacks, and encryption
 * round trips. Platform calls are checked by catching what they print to System.out. Stored events
 * are read through AnalyticsTestSupport after its threads drain.
 */
package com.drarania.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.drarania.analyze.event.Event;
import com.drarania.analyze.inner.opportunity.AnalyzeCrashHandler;
import com.drarania.analyze.inner.opportunity.AnalyzeLifeCycleManager;
import com.drarania.analyze.platform.AnalyzePlatform;
import com.drarania.analyze.platform.AppsflyerCallback;
import com.drarania.analyze.platform.DeepLinkData;
import com.drarania.analyze.platform.FacebookAnalyze;
import com.drarania.analyze.util.EncryptUtil;
import com.drarania.learningsanalyze.inner.PropertiesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
// A plain Application: the app's own start (AppDelegate) would start analytics before each test.
@Config(application = android.app.Application.class)
public class AnalyzeManagerTest {
    /**
     * The Robolectric application of the current test, taken again after each reset.
     */
    private Application app;

    /**
     * An activity type used only so it can be registered with addDisObserveActivity.
     */
    public static class ExcludedActivity extends Activity {
    }

    @Before
    public void setUp() throws Exception {
        // reset runs before the app is taken, so no singleton state from an earlier test leaks in.
        AnalyticsTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void initStartsTheFivePlatformsAndTheColdStartEvents() throws Exception {
        AnalyzeParams params = AnalyticsTestSupport.init(app, null);
        assertEquals(5, params.getAnalyzes().length);
        for (IAnalyze analyze : params.getAnalyzes()) {
            assertTrue(analyze.getPlatformName(), analyze.isInit());
        }
        String learningsId = AnalyzeManager.getLearningsId(app);
        // The learnings id is saved in the "minovex_analyze" preferences under key_learningsId.
        assertEquals(learningsId, app.getSharedPreferences("minovex_analyze", 0).getString("key_learningsId", "unset"));

        // Starting an activity is what makes the first-open, session-start and app-start events.
        Robolectric.buildActivity(Activity.class).setup();
        List<String> names = AnalyticsTestSupport.storedNames();
        assertTrue(names.toString(), names.containsAll(List.of("learnings_first_open", "learnings_ses_start", "app_start")));
        assertEquals(1, AnalyzeManager.getSesNum(app));
        assertFalse(AnalyzeManager.getSesId().isEmpty());
        // The UUID is not the learnings id, but it returns the same value on every call.
        assertNotEquals(learningsId, AnalyzeManager.getUUID(app));
        assertEquals(AnalyzeManager.getUUID(app), AnalyzeManager.getUUID(app));
    }

    @Test
    public void eventReachesOnlyThePlatformsItNames() throws Exception {
        AnalyticsTestSupport.init(app, null);
        // The platforms print their calls to System.out in this setup, so the log shows which
        // platform got each event.
        String log = captureOut(() -> {
            // "buy" names Facebook and AppsFlyer with a sum of 2.5, which Facebook gets as value
            // and AppsFlyer as af_revenue.
            new Event.Builder("buy").setPlatform(AnalyzePlatform.FACEBOOK, AnalyzePlatform.APPSFLYER).setValueToSum(2.5).build().send();
            new Event.Builder("plain").build().send();
            AnalyzeManager.agreeConsentMode(app);
        });
        assertTrue(log, log.contains("Facebook logEvent buy value=2.5"));
        assertTrue(log, log.contains("AppsFlyer logEvent buy {af_revenue=2.5}"));
        assertFalse(log, log.contains("Firebase logEvent buy"));
        // "plain" names no platform: it goes to Firebase but not to Facebook or TikTok.
        assertTrue(log, log.contains("Firebase logEvent plain"));
        assertFalse(log, log.contains("Facebook logEvent plain"));
        assertFalse(log, log.contains("TikTok trackTTEvent plain"));
        assertTrue(log, log.contains("Firebase setConsent {AD_STORAGE=GRANTED, ANALYTICS_STORAGE=GRANTED"));
        List<String> names = AnalyticsTestSupport.storedNames();
        // Only "plain" is stored; "buy", which named its own platforms, is not.
        assertTrue(names.contains("plain"));
        assertFalse(names.contains("buy"));
    }

    /**
     * The timeout ends the test if the replay never returns.
     */
    @Test(timeout = 10000)
    public void eventsSentBeforeInitAreReplayedOnce() {
        FacebookAnalyze facebook = new FacebookAnalyze(app);
        String log = captureOut(() -> {
            // The event is sent before init. init then replays it, and only once.
            facebook.sendEvent(new Event.Builder("early").build());
            facebook.init();
        });
        // Splitting with limit -1 keeps empty trailing pieces, so pieces minus one is the number
        // of times the line appears.
        assertEquals(log, 1, log.split("Facebook logEvent early", -1).length - 1);
    }

    @Test
    public void sessionStartsAgainOnlyAfterMoreThanThirtyMinutesInTheBackground() throws Exception {
        AnalyticsTestSupport.init(app, null);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        String firstSession = AnalyzeManager.getSesId();

        activity.pause().stop();
        // 10 minutes in the background is under the limit, so the session id stays the same.
        backgroundFor(10);
        activity.restart().resume();
        assertEquals(firstSession, AnalyzeManager.getSesId());

        activity.pause().stop();
        // 31 minutes is over 30, so a new session starts, the session count goes to 2, and its
        // start event carries type background.
        backgroundFor(31);
        activity.restart().resume();
        assertNotEquals(firstSession, AnalyzeManager.getSesId());
        assertEquals(2, AnalyzeManager.getSesNum(app));
        List<String> rows = AnalyticsTestSupport.storedEvents();
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("learnings_ses_start|") && r.contains("\"type\":\"background\"")));
    }

    @Test
    public void heartbeatSendsForegroundTimeAndTheCrashHookSendsTheRest() throws Exception {
        AnalyticsTestSupport.init(app, null);
        Robolectric.buildActivity(Activity.class).setup();
        // Five minutes of main-looper time lets the heartbeat store 300 seconds of engagement. The
        // next 20 seconds are then sent by the crash handler, which is called straight on the test
        // thread.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.MINUTES);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        AnalyzeCrashHandler.getInstance().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));

        List<String> engagements = AnalyticsTestSupport.storedEvents().stream()
                .filter(r -> r.startsWith("learnings_app_engagement|")).toList();
        assertEquals(engagements.toString(), 2, engagements.size());
        assertEquals(300, engagementSeconds(engagements.get(0)));
        assertEquals(20, engagementSeconds(engagements.get(1)));
    }

    @Test
    public void firstOpenIsSentOnlyForANewUser() throws Exception {
        AnalyticsTestSupport.init(app, null);
        Robolectric.buildActivity(Activity.class).setup();
        // After the first open, key_first_open is 2.
        assertEquals(2, app.getSharedPreferences("minovex_analyze", 0).getInt("key_first_open", 0));

        // reset leaves the app's preferences alone, so the second init sees a known user.
        // first_open stays at one while ses_start reaches two.
        AnalyticsTestSupport.reset();
        AnalyticsTestSupport.init(app, null);
        Robolectric.buildActivity(Activity.class).setup();
        List<String> names = AnalyticsTestSupport.storedNames();
        assertEquals(names.toString(), 1, names.stream().filter("learnings_first_open"::equals).count());
        assertEquals(2, names.stream().filter("learnings_ses_start"::equals).count());
    }

    @Test
    public void pushClickMarksTheStartSourceAndExcludedActivitiesAreNotObserved() throws Exception {
        AnalyticsTestSupport.init(app, null);
        AnalyzeManager.addDisObserveActivity(ExcludedActivity.class);
        // An excluded activity starts no session.
        Robolectric.buildActivity(ExcludedActivity.class).setup();
        assertFalse(AnalyticsTestSupport.storedNames().contains("learnings_ses_start"));

        Intent intent = new Intent(app, Activity.class);
        // Once the intent is marked as a push start, its session start carries start_source 2, and
        // after the activity starts the intent has no hms_push_click_intent extra.
        AnalyzeManager.setAppStartSourceWithPush(intent);
        Robolectric.buildActivity(Activity.class, intent).setup();
        List<String> rows = AnalyticsTestSupport.storedEvents();
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("learnings_ses_start|") && r.contains("\"start_source\":2")));
        assertFalse(intent.hasExtra("hms_push_click_intent"));
    }

    @Test
    public void appsFlyerAttributionAndDeepLinkReachTheCallback() throws Exception {
        SharedPreferences af = app.getSharedPreferences("appsflyer-data", 0);
        // A deep link saved in the AppsFlyer preferences before init comes back as a deferred deep
        // link with deep_link_value level5.
        af.edit().putString("deepLink", "{\"deep_link_value\":\"level5\"}").commit();
        Map<String, String> conversion = new HashMap<>();
        DeepLinkData[] deepLink = new DeepLinkData[1];
        AnalyticsTestSupport.init(app, new AppsflyerCallback() {
            @Override
            public void onConversionDataSuccess(Map<String, String> result) {
                conversion.putAll(result);
            }

            @Override
            public void onDeepLinkFound(DeepLinkData data) {
                deepLink[0] = data;
            }
        });
        // A launch with no attribution reports Organic and is marked as the first launch.
        assertEquals("Organic", conversion.get("af_status"));
        assertEquals("true", conversion.get("is_first_launch"));
        assertEquals("level5", deepLink[0].getStringValue("deep_link_value"));
        assertTrue(deepLink[0].isDeferred());
        AnalyticsTestSupport.drain();
        // After the threads drain, the install source is saved as lower-case "organic" in the
        // public properties.
        assertEquals("organic", PropertiesManager.getInstance().getPublicProperty().toJson().getString("app_install_source"));
    }

    @Test
    public void encryptedTextComesBackWholeInAnyScript() {
        // The text mixes Latin, CJK and an emoji, so multi-byte UTF-8 must survive both encryption
        // and decryption.
        String text = "Level 5 通关 🎉";
        String sealed = EncryptUtil.aesEncrypt(text, "analytics-key");
        assertEquals(text, EncryptUtil.decrypt(sealed, "analytics-key"));
    }

    /** The app's clock is the real one: the time the app went to the background is moved back instead. */
    private static void backgroundFor(int minutes) throws Exception {
        // The private last-background time is set through reflection to now minus the given
        // minutes.
        java.lang.reflect.Field f = AnalyzeLifeCycleManager.class.getDeclaredField("mLastBackgroundTime");
        f.setAccessible(true);
        f.setLong(AnalyzeLifeCycleManager.getInstance(), System.currentTimeMillis() - minutes * 60_000L);
    }

    private static long engagementSeconds(String row) throws Exception {
        // The event JSON sits between the first and the last '|' of the row.
        String json = row.substring(row.indexOf('|') + 1, row.lastIndexOf('|'));
        // engagement_time is in milliseconds; dividing by 1000 turns 300000 into 300.
        return new org.json.JSONObject(json).getJSONObject("params").getLong("engagement_time") / 1000;
    }

    private static String captureOut(Runnable run) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The PrintStream flushes on each write. The finally block puts the old System.out back
        // even if run throws.
        System.setOut(new PrintStream(out, true));
        try {
            run.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }
}
