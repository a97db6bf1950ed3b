package com.minovex.adsdk.ad;

/**
 * Makes the load strategy of a placement, per ad format.
 */
public interface LoadStrategyFactory {

    LoadApi createRewardLoadApi(String placementId);

    LoadApi createInterLoadApi(String placementId);

    LoadApi createBannerLoadApi(String placementId);

    LoadApi createNativeLoadApi(String placementId);

    LoadApi createSplashAdLoadApi(String placementId);
}
