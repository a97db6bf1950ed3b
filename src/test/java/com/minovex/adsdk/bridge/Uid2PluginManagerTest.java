/*
 * Checks that registering an email through Uid2PluginManager ends with a token string longer than
 * 10 characters in the minovex_adconfig preferences under uid2_token.
 */
package com.minovex.adsdk.bridge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Uid2PluginManagerTest {

    @Test
    public void registeringAnEmailStoresTheUid2TokenForTheAdapters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uid2PluginManager.init(app);
        Uid2PluginManager.registerUid2(app, "player@example.com");
        SharedPreferences prefs = app.getSharedPreferences("minovex_adconfig", Context.MODE_PRIVATE);
        long end = System.currentTimeMillis() + 5000;
        // The token arrives later, so the main looper is idled and polled for up to 5 s until the
        // preference is no longer empty.
        while (prefs.getString("uid2_token", "").isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(prefs.getString("uid2_token", "").length() > 10);
    }
}
