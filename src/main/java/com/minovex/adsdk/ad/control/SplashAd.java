/*
 * Splash ad facade that gets an InterLoadImpl through createSplashAdLoadApi and forwards only the
 * no-argument show; show(ViewGroup) keeps the BaseAd no-op.
 */
package com.minovex.adsdk.ad.control;

import com.minovex.adsdk.ad.LoadApi;
import com.minovex.adsdk.ad.factory.StrategyFactory;
import com.minovex.adsdk.core.MediationUnit;

public class SplashAd extends BaseAd {

    public SplashAd(String placementId) {
        super(placementId);
    }

    @Override
    public LoadApi createLoadApi(String placementId) {
        return new StrategyFactory().createSplashAdLoadApi(placementId);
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
