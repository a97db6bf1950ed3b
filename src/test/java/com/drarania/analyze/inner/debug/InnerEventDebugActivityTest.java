/*
 * Drives the inner-event debug screen in a single Robolectric test. Analytics is reset and
 * initialised through the test support, then the screen is built. A typed event name is sent with
 * the button and must appear among the stored names. The interval switch is then clicked, and it
 * must change both the shown text and a stored preference.
 */
package com.drarania.analyze.inner.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.drarania.analyze.AnalyticsTestSupport;
import com.drarania.analyze.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InnerEventDebugActivityTest {

    @Test
    public void typedEventIsSentAndTheSwitchSetsOneMinuteIntervals() throws Exception {
        AnalyticsTestSupport.reset();
        AnalyticsTestSupport.init(RuntimeEnvironment.getApplication(), null);
        InnerEventDebugActivity activity = Robolectric.buildActivity(InnerEventDebugActivity.class).setup().get();
        TextView time = activity.findViewById(R.id.time_setting_tv);
        assertEquals("当前未设置，默认时间为30min", time.getText().toString());

        ((EditText) activity.findViewById(R.id.event_et)).setText("debug_event");
        activity.findViewById(R.id.send_btn).performClick();
        assertTrue(AnalyticsTestSupport.storedNames().contains("debug_event"));

        activity.findViewById(R.id.time_sw).performClick();
        assertTrue(((Switch) activity.findViewById(R.id.time_sw)).isChecked());
        assertEquals("时间已重置为1min", time.getText().toString());
        // The switch writes the interval as the string "1" under key_analyze_debug_time in the
        // minovex_analyze preferences, which are read here in private mode (0).
        assertEquals("1", activity.getSharedPreferences("minovex_analyze", 0).getString("key_analyze_debug_time", ""));
    }
}
