package com.drarania.unity.unikit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drarania.unikit.module.AdModule;
import com.drarania.unity.UnityMessages;
import com.minovex.adsdk.core.config.AdConfigManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Test support: the kit initialises once a process, so the first test that needs it starts it as the
 * game does (privacy agreed, initialize, consent check) and keeps what the game got back.
 */
final class KitSession {
    static final String PARAMS = "{\"productionId\":\"unity_game\",\"firstOpenTime\":1765900000000,"
            + "\"consumableProductList\":[\"coins_100\"],\"entitledProductList\":[\"no_ads\"],"
            + "\"fixedTags\":{\"channel\":\"googleplay\"}}";
    /** The game's messages from initialize to the end of the ads' init. */
    static List<String> initMessages;
    /** Whether the kit had started the ads before the game's consent check. */
    static boolean adsBeforeConsent;
    /** The ad SDK answers only its first init: true when another test in this process made it. */
    static boolean adSdkStartedElsewhere;
    private static MockWebServer server;

    private KitSession() {
    }

    static void start() throws Exception {
        LearningsKitBridge.agreePrivacyPolicy();
        if (initMessages != null) {
            return;
        }
        // The modules' servers answer from the stand-in server's data files, as in the example.
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                File file = new File("stubs/server/data" + request.getRequestUrl().encodedPath());
                try {
                    return file.isFile() ? new MockResponse().setBody(new String(Files.readAllBytes(file.toPath()), "UTF-8"))
                            : new MockResponse().setResponseCode(404);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        System.setProperty("sdk.server", server.url("/").toString().replaceAll("/$", ""));
        // Other tests in this process may have started the A/B SDK: start it again, as the kit's init does.
        java.lang.reflect.Field abInit = com.minovex.abtest.AbTestManager.class.getDeclaredField("isInit");
        abInit.setAccessible(true);
        abInit.set(com.minovex.abtest.AbTestManager.getInstance(), false);
        try (UnityMessages messages = new UnityMessages()) {
            LearningsKitBridge.initialize(PARAMS, false);
            await(messages, "ABTestManager.OnInit");
            adsBeforeConsent = AdModule.isIsInitialized();
            adSdkStartedElsewhere = AdConfigManager.get().isInit();
            LearningsKitBridge.checkCMP();
            if (adSdkStartedElsewhere) {
                for (int i = 0; i < 100 && !AdModule.isIsInitialized(); i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
            } else {
                await(messages, "EventCallback_Listener.OnInitSuccess");
            }
            initMessages = messages.all();
        }
    }

    static String await(UnityMessages messages, String objectAndMethod) throws InterruptedException {
        for (int i = 0; i < 200 && messages.payload(objectAndMethod) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return messages.payload(objectAndMethod);
    }
}
