/*
 * Tests the country block from the sanctions checker at app start and at kit init. The SIM country
 * is set through Robolectric's TelephonyManager shadow. The checker's process-wide cached result,
 * the kit's init state and the push SDK are all reset by reflection or PushTestEnv, so each case
 * is judged afresh. An allowed country lets the app hook start push and a blocked one stops it,
 * and a blocked country at kit init opens the block screen and clears the kit's params.
 */
package com.drarania.unity.unikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.beatles.unity.delegate.unity.DelegateActivity;
import com.drarania.unikit.compliance.SanctionsBlockActivity;
import com.drarania.unikit.compliance.SanctionsChecker;
import com.drarania.unikit.module.ModuleManager;
import com.minovex.push.PushSdk;
import com.minovex.push.PushTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SanctionsAndAppStartTest {

    /**
     * Writes a private field by reflection; pass null as the target for a static field.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Sets the SIM country and then clears the cached verdict, because the checker decides only
     * once per process and would otherwise keep the previous country's answer.
     */
    private static void country(String iso) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(iso);
        // The check is made once a process.
        set(SanctionsChecker.class, null, "sIsBlocked", null);
    }

    @Before
    public void setUp() throws Exception {
        // Kit init is once a process: start from a kit that has not been initialised.
        set(ModuleManager.class, ModuleManager.get(), "mInitParams", null);
        set(ModuleManager.class, ModuleManager.get(), "isInit", false);
        // Push must start out uninitialised so that the app hook's effect is visible in
        // PushSdk.isInit.
        PushTestEnv.reset();
    }

    /**
     * Clears the verdict so a blocked country from this class does not carry over to later tests
     * in the same process.
     */
    @After
    public void tearDown() throws Exception {
        set(SanctionsChecker.class, null, "sIsBlocked", null);
    }

    @Test
    public void theAppHookStartsPushInTheMainProcessUnlessTheCountryIsBlocked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        country("us");
        new AppDelegate().onCreate(app);
        assertTrue(PushSdk.isInit());

        // Push is reset between the two cases; otherwise isInit would still be true from the
        // allowed-country run.
        PushTestEnv.reset();
        country("cu");
        new AppDelegate().onCreate(app);
        assertFalse(PushSdk.isInit());
    }

    @Test
    public void aBlockedCountryGetsTheBlockScreenAndTheKitStops() throws Exception {
        // The activity is created before the country is set, so the block has to come from the
        // init below and not from the activity's own creation.
        DelegateActivity activity = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        country("ir");
        LearningsKitBridge.agreePrivacyPolicy();
        LearningsKitBridge.initialize(KitSession.PARAMS, false);
        shadowOf(Looper.getMainLooper()).idle();

        // The block screen is started from the current activity.
        assertEquals(SanctionsBlockActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Field params = ModuleManager.class.getDeclaredField("mInitParams");
        params.setAccessible(true);
        // The kit's init params are left null after the block, so it does not continue starting
        // modules.
        assertNull(params.get(ModuleManager.get()));
        // Every later screen is covered again.
        DelegateActivity next = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        assertEquals(SanctionsBlockActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
