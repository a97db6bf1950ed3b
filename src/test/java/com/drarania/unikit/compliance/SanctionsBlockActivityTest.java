/*
 * Checks that the block screen cannot be left with the back key and that its Close button finishes
 * the activity.
 */
package com.drarania.unikit.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SanctionsBlockActivityTest {

    @Test
    public void backKeepsTheBlockScreenAndTheButtonClosesTheApp() {
        SanctionsBlockActivity activity = Robolectric.buildActivity(SanctionsBlockActivity.class).setup().get();
        // The layout's root is the first child of the content view: the message TextView at index
        // 0 and the Close button at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("This app is not available in your country or region.", ((TextView) root.getChildAt(0)).getText().toString());

        // Back must leave the activity running; only the button may finish it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        Button close = (Button) root.getChildAt(1);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        assertTrue(activity.isFinishing());
    }
}
