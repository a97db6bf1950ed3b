/*
 * Drives a rewarded-ad placement from display through reload. show() refreshes ad info, picks a
 * unit that can be shown, clears its cache if needed and reports the bid result. It then hands
 * display to the subclass's innerShow, using the adapter registered for that unit's mediation. The
 * lifecycle callbacks first run the base strategy's handling. Closing the ad or failing to show it
 * tops up the placement's cache reservation and reloads, while a load error reloads only when the
 * error allows a retry.
 */
package com.minovex.adsdk.ad.strategy.reward;

import android.os.Bundle;

import com.minovex.adsdk.ad.loader.ReloadOpportunity;
import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.repository.AdapterRepository;

public abstract class RewardLoadApi extends BaseLoadStrategy {

    private static final String TAG = "ADSDK_RewardLoadApi";

    public RewardLoadApi(String placementId) {
        super(placementId);
    }

    @Override
    public MediationUnit show() {
        updateAdInfo();
        // When no unit is ready, show() returns null without touching any adapter or reporting an
        // error.
        MediationUnit mediationUnit = getValidShowAdUnit();
        if (mediationUnit == null) {
            return null;
        }
        clearCacheAdIfNeed(mediationUnit);
        CosmosAdapter adapter = AdapterRepository.get().getLoadAdapter(mediationUnit.getMediation());
        // Any Throwable from the bid notification or from innerShow is printed and reported as
        // AdShowFail with its message, and show() then returns null instead of propagating it.
        try {
            //竞价成功回调
            notifyBidResult(mediationUnit);
            return innerShow(adapter, mediationUnit);
        } catch (Throwable e) {
            e.printStackTrace();
            onShowError(mediationUnit.getMediationId(), AdError.AdShowFail.createExtraMsgError(e.getMessage()));
            return null;
        }
    }

    /**
     * Subclasses display the unit through the given adapter and return the unit that was shown;
     * anything they throw is handled by show().
     */
    protected abstract MediationUnit innerShow(CosmosAdapter adapter, MediationUnit mediationUnit);

    @Override
    public void onRewardedVideoCompleted(String mediationId,
                                         TrackingContext trackingContext,
                                         Bundle extraInfo) {
        super.onRewardedVideoCompleted(mediationId, trackingContext, extraInfo);
        // The listener is optional, so the completion reaches it only when one has been set.
        if (mAdListener != null) {
            mAdListener.onRewardedVideoCompleted(mediationId);
        }
    }

    @Override
    public void onADClose(String mediationId, TrackingContext trackingContext, Bundle extraInfo) {
        // The base handling runs first, then the cache is refilled to the placement's reservation,
        // and the reload comes last, tagged as an ad-close reload.
        super.onADClose(mediationId, trackingContext, extraInfo);
        //展示后触发预缓存
        keepTopN(DataRepository.get()
                .getAdCacheReservation(mPlacementAdUnit.getPlacementId()), trackingContext);

        reLoad(mediationId, ReloadOpportunity.AD_CLOSE);
    }

    @Override
    public void onLoadError(String mediationId, TrackingContext trackingContext, AdError errorCode) {
        super.onLoadError(mediationId, trackingContext, errorCode);
        // Errors that do not support retry stop here with no reload.
        if (errorCode.supportRetry()) {
            reLoad(mediationId, ReloadOpportunity.LOAD_ERROR);
        }
    }

    @Override
    public void onShowError(String mediationId, TrackingContext trackingContext, AdError errorCode) {
        super.onShowError(mediationId, trackingContext, errorCode);

        //展示后触发预缓存
        keepTopN(DataRepository.get()
                .getAdCacheReservation(mPlacementAdUnit.getPlacementId()), trackingContext);

        // This mirrors onADClose: the cache is topped up first, then a reload is tagged as a
        // show-error reload.
        reLoad(mediationId, ReloadOpportunity.SHOW_ERROR);
    }
}
