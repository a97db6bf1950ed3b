/*
 * Robolectric tests drive LocalPushSdk end to end: saving and removing pushes, then checking the
 * Room rows through PushDaoProxy and the alarms through the shadow AlarmManager, and firing alarms
 * to inspect the notification that gets posted. setUp calls PushTestEnv.reset and then init(false)
 * for every test. Before asserting, each test calls PushTestEnv.drain or fireNextAlarm. Database
 * reads go through onWork, which runs the query on the push thread and blocks the test thread
 * until it returns or ten seconds pass. The push and content helpers build data with a one-day
 * repeat interval and with a title and text derived from the content id.
 */
package com.minovex.push.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.beatles.unity.delegate.unity.DelegateActivity;
import com.minovex.push.PushTestEnv;
import com.minovex.push.R;
import com.minovex.push.debug.DatabaseManager;
import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.local.data.db.NotificationContentEntity;
import com.minovex.push.local.data.db.PushDaoProxy;
import com.minovex.push.local.data.db.PushEntity;
import com.minovex.push.thread.PushWork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. It is the repeat interval of every
     * push built here and the step a repeating push moves on after firing.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * The shadow of the application's AlarmManager lets tests list the scheduled alarms and read
     * their trigger times.
     */
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        PushTestEnv.reset();
        PushTestEnv.init(false);
        Context app = RuntimeEnvironment.getApplication();
        // The alarm and notification services come from the same application the SDK uses, so the
        // shadows see what it scheduled and posted.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void savedPushesGetRowsAndAlarmsAndRemovingThemClearsBoth() throws Exception {
        // Trigger times are built from the real clock, so both alarms lie 60 s and 120 s in the
        // future.
        long now = System.currentTimeMillis();
        LocalPushSdk.savePush(push("a", now + 60_000, false, content("c1")));
        LocalPushSdk.savePush(push("b", now + 120_000, true, content("c2")));
        PushTestEnv.drain();
        // Two saves give two rows and two alarms, one alarm per push whether or not it repeats.
        assertEquals(2, onWork(PushDaoProxy::queryAllPush).size());
        assertEquals(2, alarms.getScheduledAlarms().size());

        LocalPushSdk.removePush("a");
        PushTestEnv.drain();
        List<PushEntity> left = onWork(PushDaoProxy::queryAllPush);
        assertEquals(1, left.size());
        assertEquals("b", left.get(0).getEventId());
        // The alarm left is b's at now + 120,000 ms, so removing "a" cancelled a's alarm and not
        // just any alarm.
        assertEquals(now + 120_000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Removing "a" also deleted its content c1, leaving only c2 in the contents table.
        assertEquals(1, onWork(PushDaoProxy::queryAllContents).size());

        // removeAllPush empties both tables and cancels every alarm.
        LocalPushSdk.removeAllPush();
        PushTestEnv.drain();
        assertTrue(onWork(PushDaoProxy::queryAllPush).isEmpty());
        assertTrue(onWork(PushDaoProxy::queryAllContents).isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aFiredAlarmShowsTheContentAndARepeatingPushMovesOnADay() throws Exception {
        // One second ahead, so there is a future alarm for fireNextAlarm to fire.
        long time = System.currentTimeMillis() + 1000;
        NotificationContentEntity content = content("c1");
        // With vibration on, the channel id ends in v1. Compare the sound test, where vibration is
        // off and the id ends in v0.
        content.setVibrate(true);
        LocalPushSdk.savePush(new LocalPushData.Builder().setPushId("daily").setPushTime(time).setRepeatInterval(DAY)
                .setIsInfiniteRepeat(true).setContentDataMap(Collections.singletonMap("c1", content))
                .setExtension(Collections.singletonMap("level", "3")).build());
        PushTestEnv.fireNextAlarm();

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Title c1", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text c1", shown.extras.getString(Notification.EXTRA_TEXT));
        // Vibration is part of the channel id: a channel's vibration can't change once made.
        assertEquals("minovex_push-v1", shown.getChannelId());
        // The click intent carries the local type marker, the content and push ids, and the
        // extension map repacked as a Bundle.
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("local", click.getStringExtra("hms_type"));
        assertEquals("c1", click.getStringExtra("local_push_content_id"));
        assertEquals("daily", click.getStringExtra("local_push_event_id"));
        assertEquals("3", click.getBundleExtra("local_push_extension_key").getString("level"));
        assertTrue(click.getBooleanExtra("hms_push_click_intent", false));

        // An infinitely repeating push is moved on by one interval once shown: its row and the
        // next alarm both read time + 86,400,000.
        PushEntity row = onWork(() -> PushDaoProxy.query("daily"));
        assertEquals(time + DAY, row.getPushTime());
        assertEquals(time + DAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void anUnknownSoundLeavesTheChannelSilentAndItsIdPlain() throws Exception {
        NotificationContentEntity content = content("c1");
        // This sound name has no matching resource, so the channel is made without a sound and its
        // id keeps the plain v0 suffix.
        content.setSound("no_such_sound.mp3");
        LocalPushSdk.savePush(push("snd", System.currentTimeMillis() + 1000, false, content));
        PushTestEnv.fireNextAlarm();
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("minovex_push-v0", shown.getChannelId());
        assertNull(notifications.getNotificationChannel("minovex_push-v0").getSound());
    }

    @Test
    public void aOneShotPushIsDoneOnceShown() throws Exception {
        // After firing, the one-shot row is still found by id with status 1, but it no longer
        // appears in queryAllPush and no alarm is left.
        LocalPushSdk.savePush(push("once", System.currentTimeMillis() + 1000, false, content("c1")));
        PushTestEnv.fireNextAlarm();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(1, onWork(() -> PushDaoProxy.query("once")).getStatus());
        assertTrue(onWork(PushDaoProxy::queryAllPush).isEmpty());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void aBackgroundColourWithButtonTextIsDrawnInTheButtonStyle() throws Exception {
        NotificationContentEntity content = content("c1");
        // A background colour together with button text selects the bg_color layouts for both the
        // small and the large view.
        content.setBgColor("#FF3366");
        content.setBtnContent("Play");
        content.setBtnBgColor("#00AA00");
        LocalPushSdk.savePush(push("styled", System.currentTimeMillis() + 1000, false, content));
        PushTestEnv.fireNextAlarm();
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(R.layout.notification_small_bg_color_48, shown.contentView.getLayoutId());
        assertEquals(R.layout.notification_large_bg_color, shown.bigContentView.getLayoutId());
    }

    @Test
    public void notShownWhileTheAppIsInTheForeground() throws Exception {
        // Setting up DelegateActivity puts the app in the foreground. The alarm still fires and
        // marks the push done (status 1), but nothing is posted.
        Robolectric.buildActivity(DelegateActivity.class).setup();
        LocalPushSdk.savePush(push("fg", System.currentTimeMillis() + 1000, false, content("c1")));
        PushTestEnv.fireNextAlarm();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(1, onWork(() -> PushDaoProxy.query("fg")).getStatus());
    }

    @Test
    public void theDebugDumpListsRowsAndClearEmptiesBothTables() throws Exception {
        LocalPushSdk.savePush(push("dbg", System.currentTimeMillis() + 60_000, true, content("c7")));
        PushTestEnv.drain();
        // readDatabase delivers its dump through a callback, so the text is caught in an
        // AtomicReference and read after drain.
        AtomicReference<String> dump = new AtomicReference<>();
        DatabaseManager.readDatabase(dump::set);
        PushTestEnv.drain();
        assertTrue(dump.get(), dump.get().contains("eventId=dbg"));
        assertTrue(dump.get(), dump.get().contains("contentId=c7"));

        DatabaseManager.clearDatabase();
        DatabaseManager.readDatabase(dump::set);
        PushTestEnv.drain();
        // After clearDatabase the dump keeps both section headers with nothing after either.
        assertEquals("PushEntity = \nNotificationContentEntities = \n", dump.get());
    }

    /**
     * Builds one push holding a single content keyed by that content's own id. repeat chooses
     * infinite repetition, and the interval is always one day.
     */
    private static LocalPushData push(String id, long time, boolean repeat, NotificationContentEntity content) {
        Map<String, NotificationContentEntity> contents = new HashMap<>();
        contents.put(content.getContentId(), content);
        return new LocalPushData.Builder().setPushId(id).setPushTime(time).setRepeatInterval(DAY)
                .setIsInfiniteRepeat(repeat).setContentDataMap(contents).build();
    }

    /**
     * Gives the content a title and text derived from its id, e.g. "Title c1" and "Text c1", which
     * the notification tests read back.
     */
    private static NotificationContentEntity content(String id) {
        NotificationContentEntity content = new NotificationContentEntity();
        content.setContentId(id);
        content.setTitle("Title " + id);
        content.setContent("Text " + id);
        return content;
    }

    /**
     * Room refuses the main thread, so the database is read on the push thread.
     */
    static <T> T onWork(Callable<T> read) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        // Runnable cannot throw checked exceptions, so a failing read is rethrown wrapped.
        // countDown sits in finally so the waiting test thread is released either way.
        PushWork.postSafely(() -> {
            try {
                result.set(read.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                latch.countDown();
            }
        });
        // The await result is ignored: on a timeout or a failed read, result still holds null and
        // null is returned.
        latch.await(10, TimeUnit.SECONDS);
        return result.get();
    }
}
