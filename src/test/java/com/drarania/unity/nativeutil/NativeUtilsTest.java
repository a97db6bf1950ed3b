/*
 * Checks NativeUtils' game-facing calls by capturing the messages UnityMessages collects from
 * System.out and parsing their JSON payloads. The looper runs in paused mode, so each callback
 * appears only after the main looper is idled. tearDown restores System.out and clears
 * "sdk.server" so neither leaks into later tests.
 */
package com.drarania.unity.nativeutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebSettings;

import com.beatles.unity.delegate.unity.DelegateActivity;
import com.drarania.unity.UnityMessages;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NativeUtilsTest {
    private DelegateActivity activity;
    private UnityMessages messages;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        // UnityMessages replaces System.out from this point on; output printed earlier, during
        // activity setup, is not captured.
        messages = new UnityMessages();
    }

    @After
    public void tearDown() {
        messages.close();
        System.clearProperty("sdk.server");
    }

    /**
     * Idles the looper, then returns the first Callback message whose text mentions method, parsed
     * from between "Callback(" and the final ")". It fails with the full message list if none
     * matches.
     */
    private JSONObject callback(String method) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (String m : messages.all()) {
            if (m.startsWith("NativeUtilsMonoBehaviour.Callback(") && m.contains(method)) {
                return new JSONObject(m.substring("NativeUtilsMonoBehaviour.Callback(".length(), m.length() - 1));
            }
        }
        throw new AssertionError("no " + method + " in " + messages.all());
    }

    @Test
    public void webViewUserAgentReachesTheGameWithItsCallbackId() throws Exception {
        NativeUtils.getWebViewUA(7);
        JSONObject reply = callback("OnGetWebViewUserAgent");
        assertEquals(7, reply.getInt("NativeUtils_id"));
        assertEquals(WebSettings.getDefaultUserAgent(activity), reply.getString("NativeUtils_content"));
    }

    @Test
    public void urlIsRequestedWithTheWebViewUserAgent() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("ok"));
            server.start();
            // Removes the trailing slash from the server's base address.
            System.setProperty("sdk.server", server.url("/").toString().replaceAll("/$", ""));
            NativeUtils.requestURLWithUA("https://game.example/unity/ua-check?from=game");
            shadowOf(Looper.getMainLooper()).idle();
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            // The request reaches the mock server with the URL's path and query kept, and with the
            // WebView's default user agent as header.
            assertEquals("/unity/ua-check?from=game", request.getPath());
            assertEquals(WebSettings.getDefaultUserAgent(activity), request.getHeader("User-Agent"));
        }
    }

    @Test
    public void rateDialogCompletesThroughTheReviewFlow() throws Exception {
        NativeUtils.showRateActivity(3);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject reply = callback("OnReviewComplete");
        assertEquals(3, reply.getInt("NativeUtils_id"));
        // The callback id 3 comes back unchanged, and the review result content is "0".
        assertEquals("0", reply.getString("NativeUtils_content"));
    }

    @Test
    public void networkStatusAndDeviceGetters() throws Exception {
        String before = NativeUtils.getNetworkStatus();
        assertFalse(before.isEmpty());
        NativeUtils.registerNetworkListener();
        // Waits 300 ms for the registered listener to run; the status afterwards must equal the
        // one read before.
        Thread.sleep(300);
        assertEquals(before, NativeUtils.getNetworkStatus());
        assertFalse(NativeUtils.getDeviceId().isEmpty());
        assertEquals(NativeUtils.getDeviceId(), NativeUtils.getDeviceId());
        // "EN" matches Robolectric's default English locale.
        assertEquals("EN", NativeUtils.getDeviceLanguage());
        assertTrue(NativeUtils.getPrivateDataPath().endsWith("files"));
    }
}
