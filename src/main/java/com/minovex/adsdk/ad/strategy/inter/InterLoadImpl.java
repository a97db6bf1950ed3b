/*
 * Concrete full-screen strategy that serves both interstitial and app-open units under one
 * placement, branching on the unit's ad type for both loading and showing. Both paths pass this
 * object as the listener, so results reach the close, error and reload handling in InterLoadApi.
 */
package com.minovex.adsdk.ad.strategy.inter;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.RequestAttachNetworkInfo;
import com.minovex.adsdk.core.StatsIdStore;

public class InterLoadImpl extends InterLoadApi {

    public InterLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    public void doAdapterLoad(CosmosAdapter adapter, MediationUnit mediationUnit) {
        AdType adType = mediationUnit.getAdType();
        String mediationId = mediationUnit.getMediationId();
        String requestId = StatsIdStore.get().getRequestId(mediationId);
        RequestAd ad = new RequestAd(mediationId, requestId, adType);
        ad.putExtra("retryType", mediationUnit.getMaxRetryType());
        ad.putExtra("strategy_id", mediationUnit.getStrategyId());
        ad.putExtra("domain_id", mediationUnit.getDomainId());
        ad.putExtra("plan_id", mediationUnit.getPlanId());
        ad.putExtra("plan_group_id", mediationUnit.getPlanGroupId());
        ad.putExtra("plan_group_condition_id", mediationUnit.getPlanGroupConditionId());

        if (mediationUnit.getAdType() == AdType.APPOPEN) {
            adapter.loadAppOpenAd(ad, this);
            return;
        }
        RequestAttachNetworkInfo attachInfo =
                mediationUnit.getRequestAttachNetWorkInfo(Platform.APS);
        // The APS interstitial id is added only when the unit has APS network info.
        if (attachInfo != null) {
            ad.putExtra("apsInterId", attachInfo.getAdUnitId());
        }
        ad.putExtra("isMulti", mediationUnit.isMulti());
        ad.putExtra("rmGoogle", mediationUnit.getRmGoogle());
        ad.putExtra("loadType", mediationUnit.getLoadType());
        ad.putExtra("preloadNum", mediationUnit.getPreloadNum());

        adapter.loadInterstitialAd(ad, this);
    }

    @Override
    protected MediationUnit innerShow(CosmosAdapter adapter, MediationUnit mediationUnitCache) {
        if (mediationUnitCache.getAdType() == AdType.APPOPEN) {
            adapter.showAppOpenAd(mediationUnitCache.getMediationId(), this);
            return mediationUnitCache;
        }
        adapter.showInterstitialAd(mediationUnitCache.getMediationId(), this);
        return mediationUnitCache;
    }
}
