/*
 * Tests push registration against a MockWebServer. setUp resets the push singletons and points the
 * SDK at the server through the sdk.server system property. The dispatcher answers token_register
 * with tokenStatus and every other path with 200 and an empty JSON body. Tests start push, set
 * luids and toggle enablePush, draining the main looper and the push thread so requests reach the
 * server. They then check paths, bodies, headers, and whether DataManager still sees data that has
 * not been saved.
 */
package com.minovex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minovex.push.data.DataManager;
import com.minovex.push.util.MD5Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PushSdkTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Status for token_register only. A test sets 500 to make registration fail and sets it back
     * to 200 before the data is sent again.
     */
    private int tokenStatus = 200;

    @Before
    public void setUp() throws Exception {
        PushTestEnv.reset();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the register endpoint follows tokenStatus; push-received and other paths
                // always get 200.
                int status = request.getPath().endsWith("token_register") ? tokenStatus : 200;
                return new MockResponse().setResponseCode(status).setBody("{}");
            }
        });
        server.start();
        System.setProperty("sdk.server", server.url("/").toString().replaceAll("/$", ""));
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the property keeps later tests in the same JVM from aiming at a server that has
        // been shut down.
        System.clearProperty("sdk.server");
        server.shutdown();
    }

    @Test
    public void initThenLuidRegistersTheSignedTokenAndReportsLastActivity() throws Exception {
        PushTestEnv.init(false);
        assertTrue(PushSdk.isInit());
        // No luid yet: nothing is sent.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        PushSdk.setLuid("luid-1");
        // The register request and the last-activity report arrive in no fixed order, so they are
        // keyed by path.
        Map<String, RecordedRequest> requests = take(2);
        RecordedRequest register = requests.get("/hermes/v1/token_register");
        String body = register.getBody().readUtf8();
        JSONObject json = new JSONObject(body);
        assertEquals("luid-1", json.getString("luid"));
        assertTrue(json.getString("token").startsWith("stub-fcm-"));
        assertEquals("Android", json.getString("platform"));
        assertEquals("prod-1", register.getHeader("production-id"));
        assertEquals("key-1", register.getHeader("hermes-api-key"));
        // The signature is the MD5 of the body, then the secret, then the value of the
        // hermes-req-ts header, all concatenated.
        assertEquals(MD5Util.encode(body + "secret-1" + register.getHeader("hermes-req-ts")), register.getHeader("hermes-sign"));

        JSONObject activity = new JSONObject(requests.get("/track/v1/push-received").getBody().readUtf8());
        assertEquals("last_activity", activity.getString("type"));
        assertEquals("luid-1", activity.getString("luid"));
        assertEquals("prod-1", activity.getString("production_id"));

        // Draining lets the 2xx response be handled and the data saved before the change check.
        PushTestEnv.drain();
        // Saved on the 2xx: the same data is not sent again.
        assertFalse(DataManager.getInstance().checkDataChange(DataManager.getInstance().getRequestData()));
    }

    @Test
    public void aLuidGivenBeforeInitIsUsedByIt() throws Exception {
        // A luid set before init is held and used by the registration that init sends.
        PushSdk.setLuid("early-luid");
        PushTestEnv.init(false);
        Map<String, RecordedRequest> requests = take(2);
        assertEquals("early-luid", new JSONObject(requests.get("/hermes/v1/token_register").getBody().readUtf8()).getString("luid"));
    }

    @Test
    public void aFailedRegisterIsNotSavedAndIsSentAgain() throws Exception {
        tokenStatus = 500;
        PushTestEnv.init(false);
        PushSdk.setLuid("luid-2");
        take(2);
        PushTestEnv.drain();
        // After the 500 the data was not saved, so DataManager still reports a change.
        assertTrue(DataManager.getInstance().checkDataChange(DataManager.getInstance().getRequestData()));

        tokenStatus = 200;
        // Setting the same luid again resends the unsaved data, and this time it succeeds.
        PushSdk.setLuid("luid-2");
        assertEquals("luid-2", new JSONObject(take(2).get("/hermes/v1/token_register").getBody().readUtf8()).getString("luid"));
    }

    @Test
    public void disabledPushSendsNoTokenUntilEnabledAgain() throws Exception {
        PushTestEnv.init(false);
        PushSdk.enablePush(false);
        PushTestEnv.drain();
        assertFalse(PushSdk.isEnablePush());
        assertTrue(DataManager.getInstance().isDisableSuccess());

        PushSdk.setLuid("luid-3");
        // While push is disabled, setting a luid sends only the activity report; the 300 ms wait
        // confirms that no register follows.
        assertEquals("/track/v1/push-received", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        // Enabling push again sends the register with the luid that was set while it was disabled.
        PushSdk.enablePush(true);
        PushTestEnv.drain();
        RecordedRequest register = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/hermes/v1/token_register", register.getPath());
        assertEquals("luid-3", new JSONObject(register.getBody().readUtf8()).getString("luid"));
    }

    /**
     * Drains before each wait because the requests are sent from the push thread. If a request
     * fails to arrive within five seconds, takeRequest returns null and the test fails. A repeated
     * path overwrites the earlier request.
     */
    private Map<String, RecordedRequest> take(int count) throws InterruptedException {
        Map<String, RecordedRequest> requests = new HashMap<>();
        for (int i = 0; i < count; i++) {
            PushTestEnv.drain();
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            requests.put(request.getPath(), request);
        }
        return requests;
    }
}
