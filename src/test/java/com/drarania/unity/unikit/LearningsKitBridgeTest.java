/*
 * Checks the kit's start as the game performs it: privacy agreement, initialize, then the consent
 * check, using what KitSession recorded. Each module must have reported to the game, the product
 * list must include the consumable passed in the init params, and the ads must start only after
 * consent. When another test class had already started the ad SDK, its init-success message cannot
 * be expected, so the ordering check is skipped.
 */
package com.drarania.unity.unikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beatles.unity.delegate.unity.DelegateActivity;
import com.drarania.unikit.module.AdModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LearningsKitBridgeTest {

    /**
     * Matches on "Object.Method(" so that one method name cannot match a longer one that starts
     * the same way; returns -1 when the message is absent.
     */
    private static int indexOf(List<String> messages, String objectAndMethod) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).startsWith(objectAndMethod + "(")) return i;
        }
        return -1;
    }

    @Test
    public void privacyThenInitThenConsentStartsEveryModuleAndEachReportsToTheGame() throws Exception {
        // The activity must exist before the kit session starts, because the modules need a
        // foreground activity.
        Robolectric.buildActivity(DelegateActivity.class).setup();
        KitSession.start();
        assertTrue(LearningsKitBridge.isPrivacyPolicyAgreed());
        assertFalse(LearningsKitBridge.checkPrivacyUiRequired());

        List<String> got = KitSession.initMessages;
        for (String expected : new String[]{"ABTestManager.OnInit", "PurchaseInitMessageHandler.OnInitSucceed",
                "PurchaseInitMessageHandler.OnSkuDetailsUpdate", "UserTagDataReceiver.UpdateUserTagData",
                "UserTagDataReceiver.UpdateAfData", "LearningsKitReceiver.OnCMPFinish"}) {
            assertTrue(expected + " in " + got, indexOf(got, expected) >= 0);
        }
        // The SKU update includes coins_100, the consumable listed in KitSession.PARAMS.
        assertTrue(got.get(indexOf(got, "PurchaseInitMessageHandler.OnSkuDetailsUpdate")).contains("\"productId\":\"coins_100\""));
        // Ads start only once the game's consent check has finished.
        assertFalse(KitSession.adsBeforeConsent);
        assertTrue(AdModule.isIsInitialized());
        // When the ad SDK was started elsewhere, no OnInitSuccess is sent, and indexOf would
        // return -1, so the ordering is checked only when this session started the ads.
        if (!KitSession.adSdkStartedElsewhere) {
            assertTrue(got.toString(), indexOf(got, "LearningsKitReceiver.OnCMPFinish") < indexOf(got, "EventCallback_Listener.OnInitSuccess"));
        }
        assertFalse(LearningsKitBridge.checkCMPUiRequired());
    }
}
