/*
 * Checks that generating a UID2 identity stores the advertising token in the minovex_adconfig
 * shared preferences, under uid2_token, where the MAX adapter's Utils.getUI2Token reads it. It
 * also checks that an invalid email makes generateIdentity throw a RuntimeException whose cause is
 * UID2's InputValidationException.
 */
package com.minovex.adsdk.uid2plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.minovex.adsdk.mediation.applovinmax.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UID2Test {

    @Test
    public void generatedTokenLandsWhereTheMaxAdapterReadsIt() {
        Application app = RuntimeEnvironment.getApplication();
        UID2.init(app);
        UID2.generateIdentity(app, "player@example.com");
        String token = UID2.getAdvertisingToken();
        assertFalse(TextUtils.isEmpty(token));
        // The default null makes the assertion fail if no token was stored.
        assertEquals(token, app.getSharedPreferences("minovex_adconfig", Context.MODE_PRIVATE).getString("uid2_token", null));
        assertEquals(token, Utils.getUI2Token(app));
    }

    @Test
    public void aRejectedEmailReachesTheCaller() {
        Application app = RuntimeEnvironment.getApplication();
        UID2.init(app);
        try {
            UID2.generateIdentity(app, "not-an-email");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof com.uid2.InputValidationException);
            return;
        }
        // Reached only when generateIdentity returned normally, which fails the test.
        throw new AssertionError("no exception");
    }
}
