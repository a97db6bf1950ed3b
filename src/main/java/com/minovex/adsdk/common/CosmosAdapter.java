package com.minovex.adsdk.common;

import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.minovex.adsdk.common.util.AdError;

import java.util.HashSet;
import java.util.Map;

/**
 * The adapter of one mediation (MAX, AdMob mediation...) that the core drives: init, load by unit
 * id, validity, show, and the callbacks back to the core.
 */
public interface CosmosAdapter {

    interface IAdLoadListener {
        void onNetworkRequest(String mediationId, TrackingContext trackingContext);

        void onLoadSuccess(String mediationId, TrackingContext trackingContext, Bundle adCache,
                boolean destroyOldCache);

        void onLoadError(String mediationId, TrackingContext trackingContext, AdError adError);

        void onExpired(String mediationId, TrackingContext trackingContext, long expiredTime);
    }

    interface IAdShowListener {
        void onADShow(String mediationId, TrackingContext trackingContext, boolean destroyOtherCache,
                Bundle anchorBundle);

        void onADClick(String mediationId, TrackingContext trackingContext, Bundle clickBundle);

        void onADClose(String mediationId, TrackingContext trackingContext, Bundle closeBundle);

        void onAdRevenue(String mediationId, TrackingContext trackingContext, Bundle adValue);

        void onRewardedVideoCompleted(String mediationId, TrackingContext trackingContext,
                Bundle anchorBundle);

        void onShowError(String mediationId, TrackingContext trackingContext, AdError adError,
                Bundle adValueBundle);
    }

    void init(Application application, String appId, Map<String, Object> config,
            IInitListener listener);

    void updateConfig(Map<String, Object> config);

    /**
     * The networkConfigMap key of this adapter, e.g. "max".
     */
    String getPlatform();

    default String getPlatformVersion() {
        return "";
    }

    default String getMediationVersion() {
        return "";
    }

    /**
     * Activities of the networks that show full-screen ads; they don't count as the app's own.
     */
    default HashSet<String> getAdShowActivitySet() {
        return new HashSet<>();
    }

    boolean runInitOnMainThread();

    boolean runLoadOnMainThread();

    boolean canLoad(String unitId);

    boolean isValid(String unitId);

    boolean isRunning(String unitId);

    boolean shouldUpdateAdValue(String unitId);

    Bundle updateAdValueIfNeeded(String unitId);

    void clearCacheAdIfNeed(String unitId);

    void destroyCacheAd(String unitId);

    void notifyWin(String unitId);

    void notifyLoss(String unitId, String winnerMediation, double winningPrice);

    /**
     * creative_id, currency, precision, country_code... of the cached ad.
     */
    Bundle getAdInfo(String unitId);

    void loadInterstitialAd(RequestAd request, IAdLoadListener listener);

    void loadAppOpenAd(RequestAd request, IAdLoadListener listener);

    void loadRewardedAd(RequestAd request, IAdLoadListener listener);

    void loadBannerAd(RequestAd request, BannerSize bannerSize, IAdLoadListener listener);

    void loadNativeAd(RequestAd request, IAdLoadListener listener);

    void showInterstitialAd(String unitId, IAdShowListener listener);

    void showAppOpenAd(String unitId, IAdShowListener listener);

    void showRewardedAd(String unitId, IAdShowListener listener);

    void showBannerAd(String unitId, ViewGroup viewGroup, IAdShowListener listener);

    /**
     * @param layoutResId the native layout, or -100 to show the native ad banner-style
     */
    void showNativeAd(String unitId, ViewGroup viewGroup, int layoutResId, IAdShowListener listener);
}
