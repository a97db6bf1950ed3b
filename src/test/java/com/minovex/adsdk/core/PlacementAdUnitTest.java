/*
 * Tests PlacementAdUnit built from a strategy whose plan JSON names the Native placement, sets a
 * 30 s banner refresh and holds one refresh override of 15 s. The constructor orders units by
 * eCPM, highest first. update installs the new plan, adds the new units in front of the old ones,
 * records them as the mediation's last mode, and marks mediations with no unit in the new config.
 * keepOnlyAdUnits then drops units of other ad types.
 */
package com.minovex.adsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.Plan;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacementAdUnitTest {

    /**
     * Builds a strategy for one plan id. Every plan shares the same placement name, type and
     * refresh values, so only the plan id differs between the constructor and update.
     */
    private static AdConfigResult.StrategyResult strategy(String planId) throws Exception {
        AdConfigResult.StrategyResult result = new AdConfigResult.StrategyResult();
        result.setPlan(Plan.getFromJson(new JSONObject("{\"planId\":\"" + planId + "\",\"placementName\":\"Native\","
                + "\"placementType\":\"native\",\"bannerRefreshSeconds\":30,\"refreshOverrideMap\":{\"Meta\":15}}")));
        result.setPlanId(planId);
        return result;
    }

    /**
     * A bare unit with just the fields the placement reads: id, mediation name, ad type and eCPM.
     */
    private static MediationUnit unit(String id, String mediation, AdType type, double ecpm) {
        MediationUnit unit = new MediationUnit();
        unit.setMediationId(id);
        unit.setMediation(mediation);
        unit.setAdType(type);
        unit.setEcpm(ecpm);
        return unit;
    }

    private static List<String> ids(List<MediationUnit> units) {
        List<String> ids = new ArrayList<>();
        for (MediationUnit unit : units) {
            ids.add(unit.getMediationId());
        }
        return ids;
    }

    @Test
    public void aNewConfigAddsUnitsAndNextGroupsAndKeepsThePriceOrder() throws Exception {
        MediationUnit maxNative = unit("max_n", "max", AdType.NATIVE, 1.0);
        MediationUnit maxBanner = unit("max_b", "max", AdType.BANNER, 3.0);
        MediationUnit admob = unit("admob_n", "admobmediation", AdType.NATIVE, 2.0);
        PlacementAdUnit placement = new PlacementAdUnit(strategy("p1"), new ArrayList<>(Arrays.asList(maxNative, maxBanner, admob)));
        assertEquals("Native", placement.getPlacementId());
        // eCPMs 3.0, 2.0 and 1.0 give the order max_b, admob_n, max_n, regardless of mediation or
        // ad type.
        assertEquals(Arrays.asList("max_b", "admob_n", "max_n"), ids(placement.getMediationUnits()));

        MediationUnit maxNew = unit("max_n2", "max", AdType.NATIVE, 5.0);
        placement.update(strategy("p2"), new ArrayList<>(Arrays.asList(maxNew)));
        assertEquals("p2", placement.getPlanId());
        // max_n2, at 5.0, heads the list and the three earlier units follow it.
        assertEquals(Arrays.asList("max_n2", "max_b", "admob_n", "max_n"), ids(placement.getMediationUnits()));
        // The MAX mediation's last mode holds only the units that came with this update.
        assertEquals(Arrays.asList("max_n2"), ids(placement.getMediationModeMap().get(Mediation.MAX).getLastMode().getMediationUnits()));
        // admobmediation had no unit in p2, so it counts as not in the current config; MAX had
        // one.
        assertTrue(placement.isNotCurrentConfigMediationMode(Mediation.ADMOBMEDIATION));
        assertFalse(placement.isNotCurrentConfigMediationMode(Mediation.MAX));

        // Keeping only native units removes the banner max_b from the placement's list. The MAX
        // mode's own unit list then holds max_n alone, and the placement no longer contains a
        // banner type.
        placement.keepOnlyAdUnits(AdType.NATIVE);
        assertEquals(Arrays.asList("max_n2", "admob_n", "max_n"), ids(placement.getMediationUnits()));
        assertEquals(Arrays.asList("max_n"), ids(placement.getMediationModeMap().get(Mediation.MAX).getMediationUnits()));
        assertFalse(placement.containsAdType(AdType.BANNER));
    }

    @Test
    public void refreshOverridesAreMatchedByLowercaseNetwork() throws Exception {
        PlacementAdUnit placement = new PlacementAdUnit(strategy("p1"),
                new ArrayList<>(Arrays.asList(unit("max_n", "max", AdType.NATIVE, 1.0))));
        // The lookup ignores case: the key, written here in a different case from the plan JSON,
        // still finds its 15, and a network with no entry gives 0.
        assertEquals(15, placement.getOverrideRefreshSeconds("META"));
        assertEquals(0, placement.getOverrideRefreshSeconds("other"));
        assertEquals(30, placement.getBannerRefreshSeconds());
    }
}
