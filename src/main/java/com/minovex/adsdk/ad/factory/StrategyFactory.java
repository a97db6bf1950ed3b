/*
 * Maps each ad format to a concrete LoadApi strategy for a placement id. Reward, interstitial and
 * banner each get their own implementation, and splash reuses the interstitial one. For native,
 * the choice between a native and an MREC strategy depends on which ad types the placement's
 * configuration contains, and the placement's units are narrowed to that type first.
 */
package com.minovex.adsdk.ad.factory;

import com.minovex.adsdk.ad.LoadApi;
import com.minovex.adsdk.ad.LoadStrategyFactory;
import com.minovex.adsdk.ad.strategy.banner.BannerLoadImpl;
import com.minovex.adsdk.ad.strategy.inter.InterLoadImpl;
import com.minovex.adsdk.ad.strategy.mrec.MRECLoadImpl;
import com.minovex.adsdk.ad.strategy.nativead.NativeLoadImpl;
import com.minovex.adsdk.ad.strategy.reward.RewardLoadImpl;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.PlacementAdUnit;

public class StrategyFactory implements LoadStrategyFactory {

    @Override
    public LoadApi createRewardLoadApi(String placementId) {
        return new RewardLoadImpl(placementId);
    }

    @Override
    public LoadApi createInterLoadApi(String placementId) {
        return new InterLoadImpl(placementId);
    }

    @Override
    public LoadApi createBannerLoadApi(String placementId) {
        return new BannerLoadImpl(placementId);
    }

    @Override
    public LoadApi createNativeLoadApi(String placementId) {
        // The next line dereferences the result, so a placement id the repository has no unit for
        // ends in an exception here.
        PlacementAdUnit placementAdUnit = DataRepository.get().getPlacementAdUnit(placementId);
        boolean hasNative = placementAdUnit.containsAdType(AdType.NATIVE);
        // Banner-type units are what the MREC strategy below is built on.
        boolean hasMrec = placementAdUnit.containsAdType(AdType.BANNER);
        // Native is preferred when both types exist: units {NATIVE, BANNER} give NativeLoadImpl
        // after keepOnlyAdUnits(NATIVE), while {BANNER} alone gives MRECLoadImpl after
        // keepOnlyAdUnits(BANNER).
        if (hasNative) {
            placementAdUnit.keepOnlyAdUnits(AdType.NATIVE);
            return new NativeLoadImpl(placementId);
        } else if (hasMrec) {
            placementAdUnit.keepOnlyAdUnits(AdType.BANNER);
            return new MRECLoadImpl(placementId);
        }
        // Neither type is configured, so NativeAd ends up with no strategy at all.
        return null;
    }


    @Override
    public LoadApi createSplashAdLoadApi(String placementId) {
        return new InterLoadImpl(placementId);
    }
}
