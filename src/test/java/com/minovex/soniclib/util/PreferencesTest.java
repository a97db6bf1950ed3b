/*
 * Checks Preferences batching and JSON export. Writes made between hold and unhold are not visible
 * until unhold, after which they read back. playerprefsToJson includes the app's "coins" key but
 * leaves out the built-in "is_gaming".
 */
package com.minovex.soniclib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void heldWritesLandTogetherAndTheJsonLeavesOutBuiltInKeys() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // invalidate comes before hold. Both writes are pending until unhold, so contains("coins")
        // is still false in between.
        Preferences.invalidate();
        Preferences.hold();
        Preferences.setInt(context, "coins", 120);
        Preferences.setString(context, "is_gaming", "1");
        assertFalse(Preferences.contains(context, "coins"));
        Preferences.unhold();

        assertEquals(120, Preferences.getInt(context, "coins", 0));
        assertTrue(Preferences.contains(context, "is_gaming"));
        JSONObject json = new JSONObject(Preferences.playerprefsToJson(context));
        assertEquals(120, json.getInt("coins"));
        // "is_gaming" is stored, as contains showed, but it is left out of the JSON as a built-in
        // key.
        assertFalse(json.has("is_gaming"));
    }
}
