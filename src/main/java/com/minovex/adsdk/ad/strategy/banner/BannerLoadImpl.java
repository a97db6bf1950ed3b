/*
 * Concrete banner strategy that handles two ad types, BANNER and NATIVE. Loading builds a request
 * that carries the unit's tracking and strategy extras and then adds type-specific ones: an
 * optional APS unit id and a configured size for banners, or the placement's ad type for natives.
 * Showing asks the adapter to render the cached unit into the given container with this object as
 * listener.
 */
package com.minovex.adsdk.ad.strategy.banner;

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

public class BannerLoadImpl extends BannerLoadApi {
    public static final String TAG = "ADSDK_BannerLoadImpl";

    public BannerLoadImpl(String placementId) {
        super(placementId);
    }

    @Override
    protected MediationUnit innerShow(ViewGroup parent, CosmosAdapter adapter, MediationUnit mediationUnit) {
        AdType adType = mediationUnit.getAdType();

        switch (adType) {
            case BANNER:
                adapter.showBannerAd(mediationUnit.getMediationId(), parent, this);
                return mediationUnit;
            case NATIVE:
                adapter.showNativeAd(mediationUnit.getMediationId(),
                        parent, getLayoutResId(), this);
                return mediationUnit;
            default:
                break;
        }

        return mediationUnit;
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
        ad.putExtra("rmGoogle", mediationUnit.getRmGoogle());
        ad.putExtra("loadType", mediationUnit.getLoadType());
        ad.putExtra("preloadNum", mediationUnit.getPreloadNum());

        switch (adType) {
            case BANNER:
                RequestAttachNetworkInfo attachInfo =
                        mediationUnit.getRequestAttachNetWorkInfo(Platform.APS);
                // The APS banner id is attached only when the unit carries APS network info.
                if (attachInfo != null) {
                    ad.putExtra("apsBannerId", attachInfo.getAdUnitId());
                }
                BannerSize bannerSize =
                        DataRepository.get().getBannerSize(mediationUnit.getPlacementName());
                // Placements without a configured size load at BannerSize.getDefault().
                if (bannerSize == null) {
                    bannerSize = BannerSize.getDefault();
                }
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "load banner height:" + bannerSize.getHeightDp());
                }
                adapter.loadBannerAd(ad, bannerSize, this);
                break;
            case NATIVE:
                // Natives also carry the placement's own ad type, read from DataRepository by
                // placement name.
                ad.putExtra("placementAdType", DataRepository.get().getPlacementAdUnit(
                        mediationUnit.getPlacementName()).getAdType());
                adapter.loadNativeAd(ad, this);
                break;
            default:
                break;
        }
    }

    private int getLayoutResId() {
        return -100;
    }

}
