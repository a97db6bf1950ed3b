/*
 * Builds the ad-unit summary handed to callers: a valid entry with impression data built from the
 * mediation unit's id, or an invalid entry with empty filled data.
 */
package com.minovex.adsdk;

import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.impression.AdImpressionData;

public class AdUnitInfo {
    private boolean isValid;
    private AdFilledData adFilledData;

    public boolean isValid() {
        return isValid;
    }

    public AdFilledData getAdFilledData() {
        return adFilledData;
    }

    static AdUnitInfo generate(MediationUnit mediationUnit) {
        // A null unit falls back to the invalid form instead of failing.
        if (mediationUnit == null) {
            return generate();
        }
        AdUnitInfo adUnitInfo = new AdUnitInfo();
        adUnitInfo.isValid = true;
        adUnitInfo.adFilledData = AdImpressionData.generate(mediationUnit.getMediationId());
        return adUnitInfo;
    }

    static AdUnitInfo generate() {
        AdUnitInfo adUnitInfo = new AdUnitInfo();
        adUnitInfo.isValid = false;
        // Empty data instead of null, so invalid entries still give callers an object to read.
        adUnitInfo.adFilledData = new AdFilledData();
        return adUnitInfo;
    }

    @Override
    public String toString() {
        return "AdUnitInfo{" +
                "isValid=" + isValid +
                ", AdFilledData=" + adFilledData +
                '}';
    }
}
