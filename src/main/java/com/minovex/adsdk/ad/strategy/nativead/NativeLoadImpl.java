/*
 * Supplies the native load and show steps. doAdapterLoad builds a request with the unit's ids and
 * plan fields plus the placement's ad type, then asks the adapter for a native ad. innerShow
 * passes the container to the adapter together with a layout resource chosen for this placement
 * and the unit's mediation platform.
 */
package com.minovex.adsdk.ad.strategy.nativead;

import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.StatsIdStore;

public class NativeLoadImpl extends NativeLoadApi {

    public NativeLoadImpl(String placementId) {
        super(placementId);
    }

    /**
     * The layout is keyed by both this placement and the platform parsed from the mediation's
     * name, so different platforms in one placement can use different layouts.
     */
    private int getLayoutResId(MediationUnit unit) {
        return DataRepository.get()
                .getLayoutResId(getPlacementId(), Platform.fromStr(unit.getMediation().name));
    }

    @Override
    public void doAdapterLoad(CosmosAdapter adapter, MediationUnit unit) {
        AdType adType = unit.getAdType();
        String adUnitId = unit.getMediationId();

        String requestId = StatsIdStore.get().getRequestId(adUnitId);
        RequestAd requestAd = new RequestAd(adUnitId, requestId, adType);
        requestAd.putExtra("retryType", unit.getMaxRetryType());
        requestAd.putExtra("strategy_id", unit.getStrategyId());
        requestAd.putExtra("domain_id", unit.getDomainId());
        requestAd.putExtra("plan_id", unit.getPlanId());
        requestAd.putExtra("plan_group_id", unit.getPlanGroupId());
        requestAd.putExtra("plan_group_condition_id", unit.getPlanGroupConditionId());
        requestAd.putExtra("rmGoogle", unit.getRmGoogle());
        requestAd.putExtra("loadType", unit.getLoadType());
        requestAd.putExtra("preloadNum", unit.getPreloadNum());
        // The placement's configured ad type goes with the request; it is looked up by the unit's
        // placement name.
        requestAd.putExtra("placementAdType",
                DataRepository.get().getPlacementAdUnit(unit.getPlacementName()).getAdType());
        adapter.loadNativeAd(requestAd, this);
    }


    @Override
    protected MediationUnit innerShow(ViewGroup parent, CosmosAdapter loadAdapter, MediationUnit unit) {
        // The strategy acts as the listener for the show callbacks, as it does for loads.
        loadAdapter.showNativeAd(unit.getMediationId(), parent, getLayoutResId(unit), this);
        return unit;
    }

}
