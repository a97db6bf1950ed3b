package com.minovex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.minovex.push.data.DataManager;
import com.minovex.push.local.LocalPushSdk;
import com.minovex.push.local.alarm.AlarmReceiver;
import com.minovex.push.local.data.db.PushDatabase;
import com.minovex.push.thread.PushWork;
import com.minovex.push.userbehavior.UserBehaviorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test support: Robolectric gives each test a new Application but keeps static state, so the
 * push module's singletons are set back to "never initialised" before each test.
 */
public final class PushTestEnv {
    private PushTestEnv() {
    }

    /**
     * The SDK's analytics events since the last reset, as "name:status".
     */
    public static final List<String> EVENTS = new ArrayList<>();

    public static void reset() throws Exception {
        drain();
        EVENTS.clear();
        set(PushSdk.class, null, "sInit", false);
        set(PushSdk.class, null, "sStartedActivities", 0);
        set(PushSdk.class, null, "sCmdCallback", null);
        Field filters = PushSdk.class.getDeclaredField("sDisObserveActivities");
        filters.setAccessible(true);
        ((Set<?>) filters.get(null)).clear();
        LocalPushSdk.isInit = false;
        set(PushDatabase.class, null, "sInstance", null);
        set(DataManager.class, DataManager.getInstance(), "requestData", null);
        set(UserBehaviorManager.class, null, "sUserBehaviorManager", null);
        // FileProvider keeps each authority's roots (an earlier test's data dir) in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Starts push as the app does, with the product's credentials and the given display.
     */
    public static void init(boolean foregroundShow) {
        Application app = RuntimeEnvironment.getApplication();
        PushSdk.init(PushSdk.InitParameter.create(app)
                .setDebug(true)
                .setProductionId("prod-1")
                .setApiKey("key-1")
                .setSecret("secret-1")
                .setEventSend((name, bundle) -> EVENTS.add(name + ":" + bundle.getInt("status")))
                .setNotification(new com.minovex.push.notification.RemoteNotification(0, "#FF0000") {
                    @Override
                    public boolean isForegroundShow(com.minovex.push.notification.IDisplayPushData data) {
                        return foregroundShow;
                    }
                })
                .setLocalPushInit(LocalPushSdk.InitParameter.create(app)));
        drain();
    }

    /**
     * Runs what is queued on the main looper and on the push thread until both are quiet.
     */
    public static void drain() {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch latch = new CountDownLatch(1);
            PushWork.postSafely(latch::countDown);
            try {
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the system does when the next alarm is due: the alarm's intent goes to the receiver it names.
     */
    public static void fireNextAlarm() {
        drain();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        new AlarmReceiver().onReceive(app, intent);
        drain();
    }

    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
