/*
 * Loads and shows rewarded ads for one placement. A load builds a REWARDED RequestAd from the
 * unit's mediation id, a request id and a set of string-keyed extras taken from the unit, then
 * passes the request to the adapter. The strategy registers itself as the callback, so results
 * come back through the RewardLoadApi and base-strategy callbacks. innerShow simply asks the
 * adapter to show the unit.
 */
package com.minovex.adsdk.ad.strategy.reward;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.RequestAttachNetworkInfo;
import com.minovex.adsdk.core.StatsIdStore;

public class RewardLoadImpl extends RewardLoadApi {


    public RewardLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    public void doAdapterLoad(CosmosAdapter adapter, MediationUnit mediationUnit) {
        String mediationId = mediationUnit.getMediationId();
        // The request id is looked up per mediation id in StatsIdStore, so this load can be
        // matched with the statistics recorded for that mediation.
        String requestId = StatsIdStore.get().getRequestId(mediationId);
        RequestAd adInfo = new RequestAd(mediationId, requestId, AdType.REWARDED);
        // The extras are read back by key, so these key strings must match what the adapter
        // expects.
        adInfo.putExtra("retryType", mediationUnit.getMaxRetryType());
        adInfo.putExtra("strategy_id", mediationUnit.getStrategyId());
        adInfo.putExtra("domain_id", mediationUnit.getDomainId());
        adInfo.putExtra("plan_id", mediationUnit.getPlanId());
        adInfo.putExtra("plan_group_id",mediationUnit.getPlanGroupId());
        adInfo.putExtra("plan_group_condition_id",mediationUnit.getPlanGroupConditionId());

        // The APS ad unit id is added only when the unit carries APS network info; otherwise the
        // apsRewardId key is left out.
        RequestAttachNetworkInfo requestAttachNetworkInfo = mediationUnit.getRequestAttachNetWorkInfo(Platform.APS);
        if (requestAttachNetworkInfo != null) {
            adInfo.putExtra("apsRewardId", requestAttachNetworkInfo.getAdUnitId());
        }
        adInfo.putExtra("isMulti", mediationUnit.isMulti());
        adInfo.putExtra("rmGoogle", mediationUnit.getRmGoogle());
        adInfo.putExtra("loadType", mediationUnit.getLoadType());
        adInfo.putExtra("preloadNum", mediationUnit.getPreloadNum());
        // Passing this as the listener routes load results into this strategy, including
        // onLoadError's retry check.
        adapter.loadRewardedAd(adInfo, this);
    }

    @Override
    protected MediationUnit innerShow(CosmosAdapter adapter, MediationUnit mediationUnit) {
        // The unit is returned as soon as the adapter call returns; an exception thrown here is
        // caught in show() and reported as a show failure.
        adapter.showRewardedAd(mediationUnit.getMediationId(), this);
        return mediationUnit;
    }

}
