/*
 * Shows the privacy dialog with DialogHelper.show on a DelegateActivity. The test checks the
 * HTML-built text and its two coloured link spans, the button label and the recorded show time. It
 * also checks that pressing the button image runs the accept callback once and dismisses the
 * dialog.
 */
package com.minovex.soniclib.pp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.beatles.unity.delegate.unity.DelegateActivity;
import com.minovex.soniclib.Performance;
import com.minovex.soniclib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void privacyDialogShowsTheTextWithColouredLinksAndAcceptClosesIt() {
        DelegateActivity activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        // A one-element array so the lambda can count accept calls.
        int[] accepted = {0};
        DialogHelper.show(activity, "<p>Read our Terms of Service and Privacy Policy.</p>", "Accept",
                "Terms of Service", "Privacy Policy", () -> accepted[0]++);
        // Runs pending main-looper tasks before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        // One ForegroundColorSpan for each link text. The second covers exactly "Privacy Policy".
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
        assertEquals("Accept", ((TextView) dialog.findViewById(R.id.buttonText)).getText().toString());
        assertTrue(Performance.INSTANCE.getPPShowTime() > 0);

        // The click goes to buttonImage, while buttonText only carries the label.
        dialog.findViewById(R.id.buttonImage).performClick();
        assertEquals(1, accepted[0]);
        assertFalse(dialog.isShowing());
    }
}
