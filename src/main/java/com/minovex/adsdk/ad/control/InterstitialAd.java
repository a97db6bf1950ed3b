/*
 * Interstitial ad facade backed by an InterLoadImpl from StrategyFactory; only the no-argument
 * show is forwarded, so show(ViewGroup) keeps the BaseAd no-op that returns null.
 */
package com.minovex.adsdk.ad.control;

import com.minovex.adsdk.ad.LoadApi;
import com.minovex.adsdk.ad.factory.StrategyFactory;
import com.minovex.adsdk.core.MediationUnit;

public class InterstitialAd extends BaseAd {


    public InterstitialAd(String placementId) {
        super(placementId);
    }

    @Override
    public LoadApi createLoadApi(String placementId) {
        return new StrategyFactory().createInterLoadApi(placementId);
    }

    @Override
    public MediationUnit show() {
        LoadApi loadApi = getLoadApi();
        if (loadApi != null) {
            return loadApi.show();
        }
        return super.show();
    }


}
