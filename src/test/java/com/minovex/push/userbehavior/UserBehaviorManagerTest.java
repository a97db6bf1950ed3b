/*
 * Checks the retry schedule of UserBehaviorManager.request against a MockWebServer that answers
 * 503 every time. setUp points the system property sdk.server at the server, and tearDown clears
 * it and shuts the server down. The test alternates awaitWork, which waits for the worker and runs
 * due main-looper tasks, with advancing the main looper's clock to 100 ms before and then exactly
 * at each retry time.
 */
package com.minovex.push.userbehavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minovex.push.PushTestEnv;
import com.minovex.push.data.RequestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class UserBehaviorManagerTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        PushTestEnv.reset();
        server.start();
        // url("/") ends in a slash; the regex strips it so the property holds only the base
        // address.
        System.setProperty("sdk.server", server.url("/").toString().replaceAll("/$", ""));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("sdk.server");
        server.shutdown();
    }

    @Test
    public void failuresAreRetriedAfter2To32SecondsAtMostFiveTimes() throws Exception {
        // Seven 503s are queued, more than the six requests expected, so every attempt fails.
        for (int i = 0; i < 7; i++) {
            server.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        }
        RequestData data = new RequestData("prod-1", "key-1", "s", "pkg", "1.0", "1.0.0", "Android", "US", "en", "UTC");
        data.setLuid("luid-1");
        UserBehaviorManager.getInstance().request(data);
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        // Delays double 2, 4, 8, 16, 32 s, five retries in all. At 100 ms short of each delay
        // nothing has been sent, and 100 ms later one request arrives.
        for (int seconds = 2; seconds <= 32; seconds *= 2) {
            awaitWork();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L - 100));
            assertNull("retry before " + seconds + " s", server.takeRequest(100, TimeUnit.MILLISECONDS));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertNotNull("retry after " + seconds + " s", server.takeRequest(5, TimeUnit.SECONDS));
        }
        awaitWork();
        // After the fifth retry, another 120 s brings nothing, so the total is 6: the first
        // request plus five retries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        assertEquals(6, server.getRequestCount());
    }

    /**
     * The failed request has been handled and its retry posted to the main looper.
     */
    private void awaitWork() throws InterruptedException {
        // Posts a countdown to UserBehaviorRequestWork and waits up to 5 s for it to run, then
        // idles the main looper so tasks already due there run.
        CountDownLatch latch = new CountDownLatch(1);
        UserBehaviorRequestWork.run(latch::countDown);
        latch.await(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
