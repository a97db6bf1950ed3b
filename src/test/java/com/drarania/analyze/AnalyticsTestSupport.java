/*
 * Holds the shared setup for the analytics tests. reset() clears each singleton's static or
 * instance field through reflection and closes the old database, so init() starts as if on a fresh
 * app. drain() and onWorker() post marker tasks to the database thread (WorkHandler) and the
 * upload thread (UploadTaskManager) and block until those run. That lets a test read the stored
 * events only after the queued work is done.
 */
package com.drarania.analyze;

import android.content.Context;
import android.database.Cursor;

import com.drarania.analyze.inner.opportunity.AnalyzeLifeCycleManager;
import com.drarania.analyze.platform.AppsflyerCallback;
import com.drarania.analyze.util.DebugUtil;
import com.drarania.analyze.util.SharedUtil;
import com.drarania.learningsanalyze.LearningsAnalytics;
import com.drarania.learningsanalyze.inner.PackageManager;
import com.drarania.learningsanalyze.inner.PropertiesManager;
import com.drarania.learningsanalyze.repository.database.Database;
import com.drarania.learningsanalyze.tasks.UploadTaskManager;
import com.drarania.learningsanalyze.tasks.WorkHandler;
import com.drarania.learningsanalyze.upload.EventSender;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The analytics singletons live for the whole JVM while Robolectric gives each test a new app:
 * reset() waits for the worker threads and points them at the new app.
 */
public final class AnalyticsTestSupport {
    private AnalyticsTestSupport() {
    }

    public static void reset() throws Exception {
        // Queued work is waited for first, so it cannot run against the state cleared below.
        drain();
        System.setProperty("sdk.server", "http://127.0.0.1:1");
        set(AnalyzeManager.class, null, "sInit", false);
        set(AnalyzeManager.class, null, "sAnalyzes", new IAnalyze[0]);
        set(LearningsAnalytics.class, LearningsAnalytics.getInstance(), "init", false);
        // The old database is closed before its singleton field is cleared, so a new one can be
        // opened for the next app.
        Database db = (Database) get(Database.class, "instance");
        if (db != null) {
            db.close();
        }
        set(Database.class, null, "instance", null);
        set(PackageManager.class, PackageManager.getInstance(), "currentCommitId", 0L);
        // The three entity lists are cleared in place, since the PropertiesManager instance itself
        // survives.
        PropertiesManager.getInstance().getPublicPropertiesEntities().clear();
        PropertiesManager.getInstance().getUserPropertiesEntities().clear();
        PropertiesManager.getInstance().getEventPropertiesEntities().clear();
        set(PropertiesManager.class, PropertiesManager.getInstance(), "userProperties", new JSONObject());
        set(PropertiesManager.class, PropertiesManager.getInstance(), "eventProperties", new JSONObject());
        set(SharedUtil.class, null, "preferences", null);
        set(AnalyzeLifeCycleManager.class, null, "sAnalyzeLifeCycleManager", null);
        set(EventSender.class, EventSender.getInstance(), "header", null);
        DebugUtil.sNewTime = 0;
    }

    /**
     * Fixed test keys for every platform. callback may be null when a test has no use for
     * AppsFlyer results.
     */
    public static AnalyzeParams init(Context context, AppsflyerCallback callback) {
        AnalyzeParams params = new AnalyzeParams.Builder(context)
                .setKeyId("key-1").setSecret("secret-1").setProductionId("prod-1").setVersionName("1.2.3")
                .setAfDevKey("af-key").setTTAppId("tt-id").setTTAppSecret("tt-secret")
                .setAppsflyerCallback(callback)
                .build();
        AnalyzeManager.init(params);
        return params;
    }

    /** Waits until the database and upload threads have run what was queued on them. */
    public static void drain() throws InterruptedException {
        // Each await runs only after what is already queued on that thread. A task on one thread
        // can queue more work on the other, so the two threads are drained in turn, twice over,
        // and the database thread once more at the end.
        for (int i = 0; i < 2; i++) {
            await(r -> WorkHandler.getInstance().runTask(r));
            await(r -> UploadTaskManager.getInstance().runTask(r));
        }
        await(r -> WorkHandler.getInstance().runTask(r));
    }

    public static List<String> storedNames() throws Exception {
        List<String> names = new ArrayList<>();
        // An event's name is its row text up to the first '|'.
        for (String row : storedEvents()) {
            names.add(row.substring(0, row.indexOf('|')));
        }
        return names;
    }

    /** "name|json|commitId" of each stored event, in order; read on the database thread. */
    public static List<String> storedEvents() throws Exception {
        return onWorker(() -> {
            List<String> rows = new ArrayList<>();
            // Ordering by id returns the events in the order they were stored. try-with-resources
            // closes the cursor even if reading fails.
            try (Cursor c = Database.getInstance().query("SELECT event_name, json, commit_id FROM event ORDER BY id", null)) {
                while (c.moveToNext()) {
                    rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getLong(2));
                }
            }
            return rows;
        });
    }

    /**
     * The callable runs on the database thread. Its result, or the exception it threw, goes into
     * one AtomicReference that the test thread reads after the latch opens.
     */
    public static <T> T onWorker(Callable<T> call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        await(r -> WorkHandler.getInstance().runTask(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                result.set(e);
            } finally {
                // The latch is released in finally, so a failing call still lets the test thread
                // go on.
                r.run();
            }
        }));
        // An exception caught on the worker is thrown again here on the test thread.
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        @SuppressWarnings("unchecked") T t = (T) result.get();
        return t;
    }

    private interface Poster {
        void post(Runnable done);
    }

    private static void await(Poster poster) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        poster.post(latch::countDown);
        // The wait ends after at most 10 seconds even if the marker never ran, and the test then
        // carries on.
        latch.await(10, TimeUnit.SECONDS);
    }

    private static Object get(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // A null target reads a static field.
        return f.get(null);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // Pass null as target for a static field, or the singleton for an instance field.
        f.set(target, value);
    }
}
