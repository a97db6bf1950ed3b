/*
 * Drives the SDK's debug screen by clicks. Tapping the online switch twice stores "0" under
 * test_online_key and turns BaseMinovexAd.isOnline false. The log switch shows the log button, and
 * the delete button restores online mode and hides that button. The test then opens the log screen
 * from the button, checks that a line logged with LogUtil is listed, and saves the log to
 * minovex_ad_log.txt in the app's external files directory.
 */
package com.minovex.adsdk.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.minovex.adsdk.R;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.ConfigUtils;
import com.minovex.adsdk.common.util.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdDebugActivityTest {

    @Test
    public void switchesStoreOverridesAndTheLogScreenShowsAndSavesTheLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shared AppStatus starts observing before the debug activity is built, so it sees
        // that activity.
        AppStatus.getInstance().observe(app);
        AdDebugActivity debug = Robolectric.buildActivity(AdDebugActivity.class).setup().get();
        View logButton = debug.findViewById(R.id.log_btn);
        // The log button stays hidden until the log switch is turned on.
        assertEquals(View.INVISIBLE, logButton.getVisibility());

        // Two clicks on the online switch leave online mode off, and the stored override and the
        // shown text both reflect it.
        debug.findViewById(R.id.onlone_sw).performClick();
        debug.findViewById(R.id.onlone_sw).performClick();
        assertEquals("0", ConfigUtils.getString(app, "test_online_key", ""));
        assertFalse(BaseMinovexAd.isOnline());
        assertEquals("更改后 isOnline：false", ((TextView) debug.findViewById(R.id.online_setting_tv)).getText().toString());

        debug.findViewById(R.id.log_sw).performClick();
        assertEquals(View.VISIBLE, logButton.getVisibility());
        // Logged after the log switch is on; later checks look for this text on the log screen and
        // in the saved file.
        LogUtil.i("ADSDK_Test", "kept for the log screen");

        // Delete brings online mode back and hides the log button again, so the switch is clicked
        // once more before the button is used.
        debug.findViewById(R.id.delete_btn).performClick();
        assertTrue(BaseMinovexAd.isOnline());
        assertEquals(View.INVISIBLE, logButton.getVisibility());

        // The log screen, from the log button (shown again with the switch).
        debug.findViewById(R.id.log_sw).performClick();
        logButton.performClick();
        // Robolectric records the started intent instead of launching it, so the log activity is
        // built from that intent.
        Intent next = shadowOf(debug).getNextStartedActivity();
        assertEquals(AdLogActivity.class.getName(), next.getComponent().getClassName());
        AdLogActivity log = Robolectric.buildActivity(AdLogActivity.class, next).setup().get();
        assertTrue(((TextView) log.findViewById(R.id.log_tv)).getText().toString().contains("kept for the log screen"));

        // Saving finishes later; the file's path appears in log_file_tv when it is done, polled
        // for up to 5 s.
        log.findViewById(R.id.download_tv).performClick();
        File file = new File(log.getExternalFilesDir("").getPath() + "/minovex_ad_log.txt");
        TextView fileText = log.findViewById(R.id.log_file_tv);
        long end = System.currentTimeMillis() + 5000;
        while (fileText.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(fileText.getText().toString().contains(file.getAbsolutePath()));
        // The saved file must hold the logged line as well.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("kept for the log screen"));
    }
}
