/*
 * Checks UMPManager's consent flow in paused looper mode, where posted work runs only when idle is
 * called. test fixes the debug geography before each checkCMP. granted counts the inner callback
 * and finished counts the outer one. Afterwards the test reads the IABTCF_PurposeConsents string
 * from default shared preferences, then tries the privacy options through showCMPUi.
 */
package com.drarania.unikit.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.beatles.unity.delegate.unity.DelegateActivity;
import com.minovex.adsdk.common.AppStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UMPManagerTest {
    private DelegateActivity activity;
    /**
     * One-element arrays let the lambdas increment a counter that the test can read back.
     */
    private final int[] granted = {0};
    private final int[] finished = {0};

    @Before
    public void setUp() {
        // As AppDelegate does at the app's start: the kit finds the current activity through it.
        AppStatus.getInstance().observe(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        UMPManager.get().init(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both callbacks are registered before idle runs, so neither fires until the looper processes
     * the queued consent work.
     */
    private void checkCMP() {
        UMPManager.get().checkCMP(() -> finished[0]++);
        UMPManager.get().innerCheckCMP(() -> granted[0]++);
        idle();
    }

    @Test
    public void inTheEeaTheConsentFormShowsAndItsAnswerLetsAdsStart() {
        UMPManager.get().test(activity, "test-device", UMPManager.DEBUG_GEOGRAPHY_EEA);
        checkCMP();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertEquals(0, granted[0]);
        assertEquals(0, finished[0]);

        // Accepting the form must fire each callback once and store eleven '1' purpose consents.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, granted[0]);
        assertEquals(1, finished[0]);
        assertEquals("11111111111", PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_PurposeConsents", ""));
        assertTrue(UMPManager.get().checkCMPUiRequired());

        int[] errors = {0};
        UMPManager.get().showCMPUi(activity, () -> errors[0]++);
        idle();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button on the privacy options rewrites the consents as eleven '0's without
        // reporting an error.
        options.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, errors[0]);
        assertEquals("00000000000", PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_PurposeConsents", ""));
    }

    @Test
    public void outsideRegulatedRegionsAdsStartWithoutAFormAndThePrivacyOptionsFail() {
        // Outside the EEA no form is shown: both callbacks fire at once, the options UI counts as
        // not required, and showCMPUi reports exactly one error.
        UMPManager.get().test(activity, "test-device", UMPManager.DEBUG_GEOGRAPHY_NOT_EEA);
        checkCMP();
        assertEquals(1, granted[0]);
        assertEquals(1, finished[0]);
        assertFalse(UMPManager.get().checkCMPUiRequired());

        int[] errors = {0};
        UMPManager.get().showCMPUi(activity, () -> errors[0]++);
        idle();
        assertEquals(1, errors[0]);
    }
}
