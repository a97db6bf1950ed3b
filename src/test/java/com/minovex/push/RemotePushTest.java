/*
 * Feeds FCM-style data messages to MinovexPushService and checks the resulting notifications,
 * channels, downloads and command callbacks. setUp resets push state, starts a MockWebServer for
 * sound and image downloads, initialises push with foreground display off, and records each
 * command callback result. receive builds a MESSAGING_EVENT intent from key/value pairs and hands
 * it to a newly created service, so each message goes through a fresh service instance.
 */
package com.minovex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.beatles.unity.delegate.unity.DelegateActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.minovex.push.data.NotificationBean;
import com.minovex.push.fcm.service.MinovexPushService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RemotePushTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * One entry per command callback, in order; in these tests true goes with a posted
     * notification and false with a message that was not shown.
     */
    private final List<Boolean> commands = new ArrayList<>();
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        PushTestEnv.reset();
        server.start();
        // Foreground display is off, so a message that arrives while an activity is shown is not
        // displayed.
        PushTestEnv.init(false);
        PushSdk.registerCmdCallback((result, intent) -> commands.add(result));
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aDataMessageBecomesANotificationThatOpensTheAppWithThePush() {
        receive("hms_id", "p-1", "content_id", "c-9", "title", "Daily gift", "content", "Come back", "extension", "{\"level\":\"3\"}");
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Daily gift", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
        // The colour comes from the #FF0000 given to RemoteNotification in PushTestEnv.init, with
        // full alpha added, giving 0xFFFF0000.
        assertEquals(0xFFFF0000, shown.color);
        // The click intent carries hms_type online and the NotificationBean with the message's
        // content id, push id and extension JSON.
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("online", click.getStringExtra("hms_type"));
        NotificationBean bean = click.getParcelableExtra("minovex_push_data_msg");
        assertEquals("c-9", bean.getContentId());
        assertEquals("p-1", bean.getHmsId());
        assertEquals("{\"level\":\"3\"}", bean.getExtensionMsg());
        assertEquals(List.of(true), commands);
    }

    @Test
    public void aMessageWithoutTextOrSentWhileTheAppIsShownIsNotShown() {
        // The first message has no title or content, and the second arrives after an activity has
        // been shown; each one gives false.
        receive("hms_id", "p-2");
        Robolectric.buildActivity(DelegateActivity.class).setup();
        receive("title", "t", "content", "c");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(List.of(false, false), commands);
    }

    @Test
    public void anActivityLeftOutOfObservingDoesNotHoldBackPushes() {
        // An activity excluded from observing does not count as the app being shown, so the
        // message is still posted.
        PushSdk.addDisObserveActivity(DelegateActivity.class);
        Robolectric.buildActivity(DelegateActivity.class).setup();
        receive("hms_id", "p-6", "title", "t", "content", "c");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void theSoundIsDownloadedOnceAndGivesTheChannelItsId() throws Exception {
        // Only one response is queued, and a request count of 1 proves that the second message
        // reused the downloaded file.
        server.enqueue(new MockResponse().setBody("RIFF-sound"));
        String url = server.url("/sounds/chime.mp3").toString();
        receive("hms_id", "p-3", "title", "t", "content", "c", "sound_url", url, "vibrate", "1");
        receive("hms_id", "p-4", "title", "t", "content", "c", "sound_url", url, "vibrate", "1");
        // The sound is saved under files/hms/sound with the file name minus its extension.
        File sound = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hms/sound/chime");
        assertTrue(sound.exists());
        assertEquals(1, server.getRequestCount());
        // The channel id embeds the sound name, chime, and the sound is a content URI from the
        // app's push FileProvider authority.
        NotificationChannel channel = notifications.getNotificationChannel("minovex_push-chime-v1");
        assertNotNull(channel);
        assertEquals("content", channel.getSound().getScheme());
        assertEquals("com.drarania.app.unity.pushfileprovider", channel.getSound().getAuthority());
        assertTrue(channel.shouldVibrate());
    }

    @Test
    public void aCustomKindDrawsItsStyleWithTheLoadedImage() throws Exception {
        // An 8x8 bitmap encoded as PNG is served as the background image.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        receive("hms_id", "p-5", "title", "t", "content", "c", "kind", "bg_image",
                "bg_image", server.url("/img/bg.png").toString());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The kind bg_image selects the notification_small_bg_image_48 layout for the content
        // view.
        assertEquals(R.layout.notification_small_bg_image_48, shown.contentView.getLayoutId());
        assertEquals("/img/bg.png", server.takeRequest().getPath());
    }

    @Test
    public void appsFlyerUninstallMessagesAreDropped() {
        // A message carrying the af-uinstall-tracking key is dropped before any notification or
        // command callback.
        receive("af-uinstall-tracking", "true", "title", "t", "content", "c");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(commands.isEmpty());
    }

    @Test
    public void aNewTokenIsRegistered() throws Exception {
        // Only this test points the SDK at the server, and the finally block clears the property
        // again. Three responses are queued: one for the register, one for the activity report and
        // one for the new token's register.
        System.setProperty("sdk.server", server.url("/").toString().replaceAll("/$", ""));
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("{}"));
        }
        try {
            PushSdk.setLuid("luid-7");
            PushTestEnv.drain();
            // These two calls consume the luid's register and report, so the next request taken is
            // the new token's.
            server.takeRequest(5, TimeUnit.SECONDS);
            server.takeRequest(5, TimeUnit.SECONDS);
            // Delivers the intent that FCM sends when a new token is issued, with the token as its
            // extra.
            service().handleIntent(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "new-token-1"));
            PushTestEnv.drain();
            RecordedRequest register = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/hermes/v1/token_register", register.getPath());
            assertEquals("new-token-1", new JSONObject(register.getBody().readUtf8()).getString("token"));
        } finally {
            System.clearProperty("sdk.server");
        }
    }

    /**
     * A push message as FCM delivers it to the app's messaging service: string data in an intent.
     */
    private void receive(String... pairs) {
        // Arguments alternate key and value, so their count must be even, or the loop reads past
        // the end of the array.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender-1");
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        service().handleIntent(intent);
    }

    private MinovexPushService service() {
        // Builds and creates a new service for each call; the caller passes intents straight to
        // handleIntent.
        return Robolectric.buildService(MinovexPushService.class).create().get();
    }
}
