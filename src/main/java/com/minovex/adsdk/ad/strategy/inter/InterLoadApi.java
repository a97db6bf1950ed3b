/*
 * Shows full-screen cached ads and keeps the cache topped up afterward. show refreshes ad info,
 * picks the valid cached unit, clears the cache when clearCacheAdIfNeed decides to, reports the
 * bid result and hands the unit to the subclass's innerShow. A throw during showing becomes a show
 * error and a null result. Closing an ad or a show error trims the cache to the placement's
 * reservation count and triggers a reload; a load error reloads only when retry is allowed.
 */
package com.minovex.adsdk.ad.strategy.inter;

import android.os.Bundle;

import com.minovex.adsdk.ad.loader.ReloadOpportunity;
import com.minovex.adsdk.ad.strategy.BaseLoadStrategy;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.repository.AdapterRepository;

public abstract class InterLoadApi extends BaseLoadStrategy {

    private static final String TAG = "ADSDK_InterLoadApi";

    public InterLoadApi(String placementId) {
        super(placementId);
    }

    /**
     * Returns null both when nothing valid is cached and when showing throws.
     */
    @Override
    public MediationUnit show() {
        updateAdInfo();
        MediationUnit mediationUnit = getValidShowAdUnit();
        if (mediationUnit == null) {
            return null;
        }
        clearCacheAdIfNeed(mediationUnit);
        CosmosAdapter adapter = AdapterRepository.get()
                .getLoadAdapter(mediationUnit.getMediation());

        try {
            notifyBidResult(mediationUnit);
            return innerShow(adapter, mediationUnit);
        } catch (Throwable throwable) {
            throwable.printStackTrace();

            onShowError(mediationUnit.getMediationId(),
                    AdError.AdShowFail.createExtraMsgError(throwable.getMessage()));
        }
        return null;
    }


    /**
     * Displays the unit through the adapter and returns it; throwables are caught by show.
     */
    protected abstract MediationUnit innerShow(CosmosAdapter adapter, MediationUnit mediationUnit);

    @Override
    public void onADClose(String mediationId, TrackingContext trackingContext, Bundle extraData) {
        super.onADClose(mediationId, trackingContext, extraData);
        // Trimming before the reload keeps only the reserved number of cached ads, so the reload
        // refills from that reduced set.
        keepTopN(DataRepository.get().getAdCacheReservation(mPlacementAdUnit.getPlacementId()),
                trackingContext);
        reLoad(mediationId, ReloadOpportunity.AD_CLOSE);
    }

    @Override
    public void onLoadError(String mediationId, TrackingContext trackingContext, AdError error) {
        super.onLoadError(mediationId, trackingContext, error);
        if (error.supportRetry()) {
            reLoad(mediationId, ReloadOpportunity.LOAD_ERROR);
        }
    }

    @Override
    public void onShowError(String mediationId, TrackingContext trackingContext, AdError error) {
        super.onShowError(mediationId, trackingContext, error);
        keepTopN(DataRepository.get().getAdCacheReservation(mPlacementAdUnit.getPlacementId()),
                trackingContext);
        reLoad(mediationId, ReloadOpportunity.SHOW_ERROR);
    }

}
