/*
 * Checks how the analytics SDK uploads stored events, using a mock HTTP server. Each test resets
 * the SDK, sets the "sdk.server" system property to the server's base address and initializes
 * against the Robolectric application. It then starts or stops an activity to trigger an upload
 * and inspects the recorded requests. Request bodies are Base64 text of gzip-compressed JSON,
 * unpacked by decode. The stored event names from AnalyticsTestSupport show whether a batch was
 * deleted or kept. setUp sets the property before init, and tearDown drains pending worker tasks
 * before the server shuts down.
 */
package com.drarania.learningsanalyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.Base64;

import com.drarania.analyze.AnalyticsTestSupport;
import com.drarania.analyze.AnalyzeManager;
import com.drarania.analyze.event.Event;
import com.drarania.analyze.util.EncryptUtil;
import com.drarania.learningsanalyze.inner.PackageManager;
import com.drarania.learningsanalyze.repository.database.Database;
import com.drarania.learningsanalyze.repository.entity.EventEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server with an empty
     * queue of responses.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        AnalyticsTestSupport.reset();
        server.start();
        String url = server.url("/").toString();
        System.setProperty("sdk.server", url.substring(0, url.length() - 1));
        app = RuntimeEnvironment.getApplication();
        AnalyticsTestSupport.init(app, null);
    }

    @After
    public void tearDown() throws Exception {
        // Draining first lets queued SDK work finish while the server still answers, so nothing is
        // left running into the next test.
        AnalyticsTestSupport.drain();
        server.shutdown();
    }

    @Test
    public void appStartUploadsTheBatchSignedAndDeletesItOn200() throws Exception {
        // Only one response is queued, so a second request would get no scripted reply;
        // takeRequest returns the first request the SDK sends.
        server.enqueue(new MockResponse().setResponseCode(200));
        AnalyzeManager.setUserProperty("level", "5");
        AnalyzeManager.setEventProperty("learnings_user_tags", "whale");
        new Event.Builder("play").build().send();
        // Setting up an activity is what starts the upload; takeRequest then waits up to 10
        // seconds and returns null if nothing arrives.
        Robolectric.buildActivity(Activity.class).setup();

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("POST", request.getMethod());
        assertEquals("/v1/event", request.getRequestUrl().encodedPath());
        String body = request.getBody().readUtf8();
        // The signature is the MD5 of the exact raw body text followed by "secret-1", recomputed
        // here before decoding; any change to the body after signing would break the match.
        assertEquals(EncryptUtil.toMd5(body + "secret-1"), request.getRequestUrl().queryParameter("signature"));
        assertEquals("key-1", request.getRequestUrl().queryParameter("key_id"));
        assertEquals("prod-1", request.getHeader("production-id"));
        assertEquals("1.2.3", request.getHeader("app-version"));

        // The decoded batch carries the events array plus snapshots of user_property,
        // event_property and the device-level property object.
        JSONObject batch = decode(body);
        assertTrue(batch.toString(), batch.getJSONArray("events").toString().contains("\"event_name\":\"play\""));
        assertEquals("5", batch.getJSONObject("user_property").getString("level"));
        assertEquals("whale", batch.getJSONObject("event_property").getString("learnings_user_tags"));
        assertEquals(AnalyzeManager.getLearningsId(app), batch.getJSONObject("property").getString("learnings_id"));
        assertEquals("organic", batch.getJSONObject("property").getString("app_install_source"));

        // Draining lets the handler of the 200 reply run; only after that must "play" be gone from
        // storage.
        AnalyticsTestSupport.drain();
        assertFalse(AnalyticsTestSupport.storedNames().contains("play"));
    }

    @Test
    public void aFailedBatchIsKeptAndSentAgainWithItsOwnProperties() throws Exception {
        // The first upload gets 500 and the retry gets 200, so exactly two uploads are scripted.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(200));
        AnalyzeManager.setUserProperty("level", "1");
        new Event.Builder("play").build().send();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
        AnalyticsTestSupport.drain();
        // After the 500 the event must still be stored, ready for the next attempt.
        assertTrue(AnalyticsTestSupport.storedNames().contains("play"));

        // The level changes to 2 after the failed send, yet the resent batch must still say 1: the
        // batch keeps the properties it was built with, not the current ones.
        AnalyzeManager.setUserProperty("level", "2");
        activity.pause().stop();
        JSONObject again = decode(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
        assertTrue(again.getJSONArray("events").toString().contains("\"event_name\":\"play\""));
        assertEquals("1", again.getJSONObject("user_property").getString("level"));
        AnalyticsTestSupport.drain();
        assertFalse(AnalyticsTestSupport.storedNames().contains("play"));
    }

    @Test
    public void eventsFromBeforeTodayAreSentAsTheirOwnHistoryBatch() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(200));
        server.enqueue(new MockResponse().setResponseCode(200));
        AnalyticsTestSupport.onWorker(() -> {
            // One hour before the start of the current UTC day, so the event falls on the previous
            // day.
            long yesterday = LearningsAnalytics.getInstance().getUtcZeroTime() - 3_600_000L;
            // Inserting on the SDK's worker thread writes the raw entity directly, bypassing
            // Event.Builder; its stored JSON is exactly what the history batch must contain.
            Database.getInstance().getDao().insertEvent(new EventEntity(0, 1, "old", yesterday, "{\"event_name\":\"old\"}"));
            PackageManager.getInstance().updateCurrentCommitId();
            return null;
        });
        Robolectric.buildActivity(Activity.class).setup();

        // The two requests arrive in this order: first today's batch holding app_start, then a
        // separate batch holding only the old event, byte for byte.
        String newest = decode(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8()).getJSONArray("events").toString();
        String history = decode(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8()).getJSONArray("events").toString();
        assertTrue(newest, newest.contains("app_start") && !newest.contains("\"old\""));
        assertEquals("[{\"event_name\":\"old\"}]", history);
        AnalyticsTestSupport.drain();
        assertTrue(AnalyticsTestSupport.storedNames().isEmpty());
    }

    @Test
    public void aBatchTooLargeToSendIsDroppedAndLaterBatchesStillGoOut() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(200));
        // Seed 7 makes the noise repeatable; random base-36 digits compress poorly, so the
        // 1.2-million-character blob stays large even after gzip.
        Random random = new Random(7);
        StringBuilder noise = new StringBuilder();
        while (noise.length() < 1_200_000) {
            noise.append(Character.forDigit(random.nextInt(36), 36));
        }
        AnalyticsTestSupport.onWorker(() -> {
            Database.getInstance().getDao().insertEvent(new EventEntity(0, 1, "big", System.currentTimeMillis(),
                    new JSONObject().put("event_name", "big").put("blob", noise).toString()));
            PackageManager.getInstance().updateCurrentCommitId();
            return null;
        });
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // The oversized batch is handled during start; draining before stop lets that finish, so
        // the only recorded request must be the later batch with app_start.
        AnalyticsTestSupport.drain();
        activity.pause().stop();

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertTrue(decode(request.getBody().readUtf8()).getJSONArray("events").toString().contains("app_start"));
        assertFalse(AnalyticsTestSupport.storedNames().contains("big"));
    }

    /**
     * Reverses the body encoding: Base64 without line wraps, then gunzip, then UTF-8 text parsed
     * as a JSON object.
     */
    private static JSONObject decode(String body) throws Exception {
        byte[] gz = Base64.decode(body, Base64.NO_WRAP);
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
