/*
 * Supplies the MREC load and show steps for the adapter layer. doAdapterLoad builds a request from
 * the unit's id, its stored request id and its strategy and plan fields, adds the APS unit id when
 * the unit carries one, and asks the adapter for a banner at the placement's configured size.
 * innerShow passes the unit's id and the container to the adapter and returns the same unit as the
 * one shown.
 */
package com.minovex.adsdk.ad.strategy.mrec;

import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.RequestAttachNetworkInfo;
import com.minovex.adsdk.core.StatsIdStore;

public class MRECLoadImpl extends MRECLoadApi {

    private static final String TAG = "ADSDK_MRECLoadImpl";

    public MRECLoadImpl(String placementId) {
        super(placementId);
    }

    /**
     * The strategy itself is passed as the listener, so adapter results come back through
     * inherited callbacks such as onLoadSuccess and onLoadError.
     */
    @Override
    public void doAdapterLoad(CosmosAdapter adapter, MediationUnit unit) {

        AdType adType = unit.getAdType();
        String adUnitId = unit.getMediationId();

        // The request id comes from the shared stats store, keyed by the unit id, which ties this
        // request to its stats events.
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
        // Only units that attach APS network info get the apsBannerId extra; all others send the
        // request without it.
        RequestAttachNetworkInfo requestAttachNetworkInfo = unit.getRequestAttachNetWorkInfo(Platform.APS);
        if (requestAttachNetworkInfo != null) {
            requestAd.putExtra("apsBannerId", requestAttachNetworkInfo.getAdUnitId());
        }

        // The size is looked up by placement name. With no configured size the default BannerSize
        // is used, so the adapter never receives null.
        BannerSize bannerSize = DataRepository.get().getBannerSize(unit.getPlacementName());

        if (bannerSize == null) {
            bannerSize = BannerSize.getDefault();
        }

        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "load banner height:" + bannerSize.getHeightDp());
        }

        adapter.loadBannerAd(requestAd, bannerSize, this);
    }

    @Override
    protected MediationUnit innerShow(ViewGroup parent, CosmosAdapter loadAdapter, MediationUnit unit) {
        loadAdapter.showBannerAd(unit.getMediationId(), parent, this);
        return unit;
    }


}
