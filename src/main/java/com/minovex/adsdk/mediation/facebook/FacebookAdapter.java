/*
 * Connects the mediation layer's load, show and destroy steps to the Audience Network SDK for
 * rewarded, interstitial, banner, native and feed-native ads, plus bidding versions of rewarded,
 * interstitial and native. Each load method builds the platform ad object and registers it on the
 * RequestAd through withLoadingAd, so destroyLoadingAd can release it while the load is pending.
 * It then starts loading with a listener that turns SDK callbacks into the base class's notify
 * calls, keyed by unit id. The show methods receive the loaded object inside a ResponseAd and cast
 * it back to the type stored by the matching load, so each show method must only get ads from its
 * own load path. Bidder token, bid and bid-show events go to a per-unit IBidderLoadListener, which
 * setBidderLoadListener must register beforehand, while splash requests are rejected on both load
 * and show.
 */
package com.minovex.adsdk.mediation.facebook;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;
import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BidderMediationAdapter;
import com.minovex.adsdk.common.IBidderLoadListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.LifecycleManager;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.AdsdkUIUtils;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.mediation.facebook.bidder.BidderInterstitialAd;
import com.minovex.adsdk.mediation.facebook.bidder.BidderNativeAd;
import com.minovex.adsdk.mediation.facebook.bidder.BidderRewardedAd;
import com.minovex.adsdk.mediation.facebook.bidder.BidderInterstitialAdListener;
import com.minovex.adsdk.mediation.facebook.bidder.BidderNativeAdListener;
import com.minovex.adsdk.mediation.facebook.bidder.BidderRewardedAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FacebookAdapter extends BidderMediationAdapter {

    /**
     * Holds the bidder event listeners, keyed by ad unit id. Registering again for the same unit
     * replaces the earlier listener, and a unit that was never registered yields null from
     * getBidderLoadListener.
     */
    HashMap<String, IBidderLoadListener> bidderLoadListeners = new HashMap<>();

    @Override
    public void setBidderLoadListener(String unitId, IBidderLoadListener listener) {
        bidderLoadListeners.put(unitId, listener);
    }

    /**
     * The bidder callbacks call this when each event fires, not when the load starts, so they
     * reach whichever listener is registered for the unit at that moment.
     */
    public IBidderLoadListener getBidderLoadListener(String unitId) {
        return bidderLoadListeners.get(unitId);
    }

    @Override
    public void init(Application app, String appKey, final IInitListener initListener, Map<String, Object> configuration) {
        super.init(app, appKey, initListener, configuration);

        // When the SDK is already initialized, this method reports success to initListener and
        // returns. super.init has still run on every call.
        if (AudienceNetworkAds.isInitialized(app)) {
            LogUtil.i("ADSDK_Adapter.Facebook", "facebook already init");
            if (initListener != null) {
                initListener.onSuccess();
            }
            return;
        }

        // Runs with no arguments before the SDK starts, and again with the application and
        // configuration at the end of this method.
        NativeAdHolder.configure();

        /**
         * 在初始化之前设置数据处理选项，此处传入空数组（不启用任何选项）。
         */
        AdSettings.setDataProcessingOptions(new String[]{});

        // Initialization is asynchronous: the listener below reports success or failure later,
        // while this method carries on and returns.
        AudienceNetworkAds
                .buildInitSettings(app)
                .withInitListener(new AudienceNetworkAds.InitListener() {
                    @Override
                    public void onInitialized(AudienceNetworkAds.InitResult initResult) {
                        if (initResult.isSuccess()) {
                            LogUtil.i("ADSDK_Adapter.Facebook", "init success");

                            if (initListener != null) {
                                initListener.onSuccess();
                            }
                        } else {
                            LogUtil.w("ADSDK_Adapter.Facebook", "init fail: " + initResult.getMessage());

                            if (initListener != null) {
                                // The SDK's message is attached to PlatformInitFail so the init
                                // listener sees why the platform failed to start.
                                initListener.onError(AdError.PlatformInitFail.extra(initResult.getMessage()));
                            }
                        }
                    }
                })
                .initialize();

        // Runs as soon as initialize() has been called and does not wait for onInitialized, so it
        // runs whether the SDK later reports success or failure.
        NativeAdHolder.configure(app, configuration);


    }

    @Override
    public void doLoadRewardedVideoAd(final String unitId, RequestAd ad, Adapter.IAdLoadListener iAdLoadListener) {
        // Each load call creates a fresh RewardedVideoAd. The listener below captures both this
        // object and unitId, so every callback reports against this unit.
        final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(getApplicationCtx(), unitId);

        final RewardedVideoAdExtendedListener listener = new RewardedVideoAdExtendedListener() {

            //视频激励广告被关闭，在激励视频广告被用户关闭后被调用。
            @Override
            public void onRewardedVideoClosed() {
                LogUtil.w("ADSDK_Adapter.Facebook", "reward onRewardedVideoClosed adUnitId : " + unitId);
                notifyAdClose(unitId);
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                LogUtil.w("ADSDK_Adapter.Facebook", "reward onError adUnitId : " + unitId + "  error : " + adError.getErrorMessage() + "  code : " + adError.getErrorCode());
                // NativeAdHolder.convertError maps the platform error to the mediation AdError
                // before the failure is reported. The other platform listeners in this class do
                // the same.
                notifyLoadError(unitId, NativeAdHolder.convertError(adError));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.w("ADSDK_Adapter.Facebook", "reward onAdLoaded adUnitId : " + unitId);
                // The loaded RewardedVideoAd object itself becomes the cached ad, which
                // doShowRewardedVideoAd and isValid later cast back from the ResponseAd.
                notifyLoadSuccess(unitId, rewardedVideoAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.w("ADSDK_Adapter.Facebook", "reward onAdClicked adUnitId : " + unitId);
                notifyAdClick(unitId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.w("ADSDK_Adapter.Facebook", "reward onLoggingImpression  adUnitId :" + unitId);
                // The SDK's impression log is what counts as the show event for this ad.
                notifyAdShow(unitId);
            }

            @Override
            public void onRewardedVideoCompleted() {
                LogUtil.w("ADSDK_Adapter.Facebook", "reward onRewardedVideoCompleted  adUnitId : " + unitId);
                //激励视频播放完毕
                notifyRewardedVideoCompleted(unitId);
            }

            //激励视频广告的页面被销毁时调用
            @Override
            public void onRewardedVideoActivityDestroyed() {
                LogUtil.w("ADSDK_Adapter.Facebook", "reward onRewardedVideoActivityDestroyed adUnitId :" + unitId);
                //重新加载广告
                rewardedVideoAd.loadAd();
            }
        };
        // The ad is registered on the request before loading starts, so destroyLoadingAd can
        // release it if the request is dropped while the load is still pending.
        ad.withLoadingAd(rewardedVideoAd);
        // The listener is attached through the load config built from the ad, not set on the ad
        // object directly.
        rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(listener).build());
        LogUtil.i("ADSDK_Adapter.Facebook", "reward load Ad adUnitId: " + unitId);
    }

    @Override
    public void doLoadSplashAd(String unitId, RequestAd ad, AdSize size, Adapter.IAdLoadListener adLoadListener) {
        LogUtil.e("ADSDK_Adapter.Facebook", "not support splash ad");
        // This adapter has no splash support, so the request fails at once with AdTypeNotSupport
        // and no platform object is created.
        notifyLoadError(unitId, AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadBannerAd(String unitId, RequestAd adInfo, BannerSize adSize, Adapter.IAdLoadListener adLoadListener) {
        // NativeAdHolder.toAdSize turns the mediation BannerSize into the platform's size before
        // the view is built.
        final AdView adView = new AdView(getApplicationCtx(), unitId, NativeAdHolder.toAdSize(adSize));

        AdListener listener = new AdListener() {

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                LogUtil.w("ADSDK_Adapter.Facebook", "banner onError adUnitId : " + unitId + "  error : " + adError.getErrorMessage() + "  code : " + adError.getErrorCode());
                // The failed banner view is destroyed here, before the failure is reported.
                adView.destroy();
                notifyLoadError(unitId, NativeAdHolder.convertError(adError));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.i("ADSDK_Adapter.Facebook", "bannerAd onAdLoaded adUnitId: " + unitId);
                // The AdView itself is what gets cached, and doShowBannerAd later attaches it to a
                // container as it is.
                notifyLoadSuccess(unitId, adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.i("ADSDK_Adapter.Facebook", "bannerAd onAdClicked adUnitId: " + unitId);
                notifyAdClick(unitId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.i("ADSDK_Adapter.Facebook", "bannerAd onLoggingImpression adUnitId: " + unitId);
                notifyAdShow(unitId);
            }

        };
        adInfo.withLoadingAd(adView);
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(listener).build());
        LogUtil.i("ADSDK_Adapter.Facebook", "banner load Ad adUnitId: " + unitId);
    }

    @Override
    public void doLoadInterstitialAd(final String unitId, RequestAd adInfo, Adapter.IAdLoadListener adLoadListener) {
        final InterstitialAd interstitialAd = new InterstitialAd(getApplicationCtx(), unitId);

        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                LogUtil.i("ADSDK_Adapter.Facebook", "Interstitial onInterstitialDisplayed adUnitId: " + unitId);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                LogUtil.i("ADSDK_Adapter.Facebook", "Interstitial onInterstitialDismissed adUnitId: " + unitId);
                // The interstitial's dismissal is reported as the ad close.
                notifyAdClose(unitId);
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                LogUtil.w("ADSDK_Adapter.Facebook", "interstitialAd onError adUnitId : " + unitId + "  error : " + adError.getErrorMessage() + "  code : " + adError.getErrorCode());
                notifyLoadError(unitId, NativeAdHolder.convertError(adError));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.i("ADSDK_Adapter.Facebook", "Interstitial onAdLoaded adUnitId: " + unitId);
                notifyLoadSuccess(unitId, interstitialAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.i("ADSDK_Adapter.Facebook", "Interstitial onAdClicked adUnitId: " + unitId);
                notifyAdClick(unitId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.i("ADSDK_Adapter.Facebook", "Interstitial onLoggingImpression adUnitId: " + unitId);
                notifyAdShow(unitId);
            }

        };
        adInfo.withLoadingAd(interstitialAd);
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(listener).build());
        LogUtil.i("ADSDK_Adapter.Facebook", "interstitialAd load Ad adUnitId: " + unitId);
    }

    @Override
    public void doLoadNativeAd(String unitId, RequestAd adInfo, Adapter.IAdLoadListener adLoadListener) {
        final NativeAd nativeAd = new NativeAd(getApplicationCtx(), unitId);
        NativeAdListener listener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                LogUtil.i("ADSDK_Adapter.Facebook", "nativeAd onMediaDownloaded adUnitId: " + unitId);
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                LogUtil.w("ADSDK_Adapter.Facebook", "nativeAd load Fail: " + unitId + ":" + adError.getErrorCode() + ":" + adError.getErrorMessage());
                notifyLoadError(unitId, NativeAdHolder.convertError(adError));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.i("ADSDK_Adapter.Facebook", "nativeAd onAdLoaded adUnitId: " + unitId);
                // Reports a regular native success with the NativeAd as the cached object, which
                // doShowNativeAd later binds into an inflated layout.
                notifyLoadSuccess(unitId, nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.i("ADSDK_Adapter.Facebook", "nativeAd onAdClicked adUnitId: " + unitId);
                notifyAdClick(unitId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.i("ADSDK_Adapter.Facebook", "nativeAd onLoggingImpression adUnitId: " + unitId);
                notifyAdShow(unitId);
            }

        };
        adInfo.withLoadingAd(nativeAd);
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(listener).build());
        LogUtil.i("ADSDK_Adapter.Facebook", "nativeAd load Ad adUnitId: " + unitId);
    }

    @Override
    public void doLoadFeedNativeAd(String unitId, RequestAd adInfo, Adapter.IAdLoadListener adLoadListener) {
        // The base class's feed-native load runs first, before this adapter builds its own
        // NativeAd.
        super.doLoadFeedNativeAd(unitId, adInfo, adLoadListener);
        final NativeAd nativeAd = new NativeAd(getApplicationCtx(), unitId);
        NativeAdListener listener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                LogUtil.i("ADSDK_Adapter.Facebook", "nativeAd onMediaDownloaded adUnitId: " + unitId);
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                LogUtil.w("ADSDK_Adapter.Facebook", "nativeAd load Fail: " + unitId + ":" + adError.getErrorCode() + ":" + adError.getErrorMessage());
                notifyLoadError(unitId, NativeAdHolder.convertError(adError));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.i("ADSDK_Adapter.Facebook", "nativeAd onAdLoaded adUnitId: " + unitId);
                // This is the only behavioural difference from doLoadNativeAd: success goes
                // through notifyFeedNativeLoadSuccess, so the ad is later shown through
                // doShowFeedNativeAd.
                notifyFeedNativeLoadSuccess(unitId, nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.i("ADSDK_Adapter.Facebook", "nativeAd onAdClicked adUnitId: " + unitId);
                notifyAdClick(unitId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                LogUtil.i("ADSDK_Adapter.Facebook", "nativeAd onLoggingImpression adUnitId: " + unitId);
                notifyAdShow(unitId);
            }

        };
        adInfo.withLoadingAd(nativeAd);
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(listener).build());
        LogUtil.i("ADSDK_Adapter.Facebook", "nativeAd load Ad adUnitId: " + unitId);
    }

    @Override
    public void doLoadBidderInterstitialAd(String unitId, RequestAd info, Adapter.IAdLoadListener listener, JSONObject bidderConfig) {
        // Bidder ads are set up in this order: unit id, listener, registration on the RequestAd,
        // bidder config, then loadAd. By the time loading starts, the listener and unit id are
        // both in place.
        BidderInterstitialAd bAd = new BidderInterstitialAd();
        bAd.setAdUnitId(unitId);
        final BidderInterstitialAd bidderInterstitialAd = bAd;
        final BidderInterstitialAdListener bidderInterstitialAdListener = new BidderInterstitialAdListener() {


            @Override
            public void onBidderTokenLoadSuccess(JSONObject bidderPayload) {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder interstitialAd bidderTokenLoadSuccess adUnitId: " + unitId);
                // Token, bid and bid-show events skip the base notify calls and go to the listener
                // stored for this unit by setBidderLoadListener, which must be registered before
                // these callbacks arrive.
                getBidderLoadListener(unitId).bidderTokenLoadSuccess(bidderPayload);
            }

            @Override
            public void onBidderLoadSuccess(JSONObject bidderPayload) {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder interstitialAd bidderLoadSuccess adUnitId: " + unitId);
                getBidderLoadListener(unitId).bidderLoadSuccess(bidderPayload);
            }

            @Override
            public void onBidderShow(JSONObject bidderPayload) {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder interstitialAd biddershow adUnitId: " + unitId);
                getBidderLoadListener(unitId).biddershow(bidderPayload);
            }

            @Override
            public void onInterstitialDisplayed() {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder interstitialAd onInterstitialDisplayed adUnitId: " + unitId);
            }

            @Override
            public void onInterstitialDismissed() {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder interstitialAd onInterstitialDismissed adUnitId: " + unitId);
                notifyAdClose(unitId);
            }

            @Override
            public void onAdLoaded() {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder interstitialAd onAdLoaded adUnitId: " + unitId);
                // The BidderInterstitialAd wrapper, not a platform object, is cached, so
                // doShowBidInterstitialAd and isValid treat it through its own methods.
                notifyLoadSuccess(unitId, bidderInterstitialAd);
            }

            @Override
            public void onAdClicked() {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder interstitialAd onAdClicked adUnitId: " + unitId);
                notifyAdClick(unitId);
            }

            @Override
            public void onLoggingImpression() {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder interstitialAd onLoggingImpression adUnitId: " + unitId);
                notifyAdShow(unitId);
            }

            @Override
            public void onError(AdError adError) {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder interstitialAd onError adUnitId : " + unitId + "  error : " + adError.getMsg());
                // Bidder errors already arrive as the mediation AdError, so they are reported
                // without conversion.
                notifyLoadError(unitId, adError);
            }

        };
        bidderInterstitialAd.setListener(bidderInterstitialAdListener);
        info.withLoadingAd(bidderInterstitialAd);
        bidderInterstitialAd.setBidderConfig(unitId, bidderConfig);
        bidderInterstitialAd.loadAd();
        LogUtil.i("ADSDK_Adapter.Facebook", "bidder Interstitial load Ad adUnitId: " + unitId);
    }

    @Override
    public void doLoadBidderRewardedAd(String unitId, RequestAd info, Adapter.IAdLoadListener listener, JSONObject bidderConfig) {
        BidderRewardedAd bAd = new BidderRewardedAd();
        bAd.setAdUnitId(unitId);
        final BidderRewardedAd bidderRewarded = bAd;
        // Here the bidder config is applied before the listener is attached, unlike the
        // interstitial and native bidder paths. loadAd still comes last.
        bidderRewarded.setBidderConfig(unitId, bidderConfig);
        final BidderRewardedAdListener bidderRewardedAdListener = new BidderRewardedAdListener() {

            @Override
            public void onBidderTokenLoadSuccess(JSONObject bidderPayload) {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder reward bidderTokenLoadSuccess adUnitId : " + unitId);
                // Forwards to the unit's registered IBidderLoadListener, as the bidder
                // interstitial path does.
                getBidderLoadListener(unitId).bidderTokenLoadSuccess(bidderPayload);
            }

            @Override
            public void onBidderLoadSuccess(JSONObject bidderPayload) {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder reward bidderLoadSuccess adUnitId : " + unitId);
                getBidderLoadListener(unitId).bidderLoadSuccess(bidderPayload);
            }

            @Override
            public void onBidderShow(JSONObject bidderPayload) {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder reward biddershow adUnitId : " + unitId);
                getBidderLoadListener(unitId).biddershow(bidderPayload);
            }

            @Override
            public void onRewardedVideoCompleted() {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder reward onRewardedVideoCompleted adUnitId : " + unitId);
                // Playback completion is reported separately from the close that follows it.
                notifyRewardedVideoCompleted(unitId);
            }

            @Override
            public void onRewardedVideoClosed() {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder reward onRewardedVideoClosed adUnitId : " + unitId);
                notifyAdClose(unitId);
            }

            @Override
            public void onAdLoaded() {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder reward onAdLoaded adUnitId : " + unitId);
                notifyLoadSuccess(unitId, bidderRewarded);
            }

            @Override
            public void onAdClicked() {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder reward onAdClicked adUnitId : " + unitId);
                notifyAdClick(unitId);
            }

            @Override
            public void onLoggingImpression() {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder reward onLoggingImpression adUnitId : " + unitId);
                notifyAdShow(unitId);
            }

            @Override
            public void onError(AdError adError) {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder reward onError adUnitId : " + unitId + "  error : " + adError.getMsg());
                notifyLoadError(unitId, adError);
            }

        };
        bidderRewarded.setListener(bidderRewardedAdListener);
        info.withLoadingAd(bidderRewarded);
        bidderRewarded.loadAd();
        LogUtil.i("ADSDK_Adapter.Facebook", "bidder reward load Ad adUnitId: " + unitId);
    }

    @Override
    protected void doShowBidRewardedVideoAd(String uniId, ResponseAd bidderAd) {
        BidderRewardedAd ad = (BidderRewardedAd) bidderAd.getAd();
        // The bidder ad is prepared for this unit before show is called. doShowBidInterstitialAd
        // follows the same two steps.
        ad.prepareShow(uniId);
        ad.show(uniId);
    }

    @Override
    protected void doShowBidInterstitialAd(String uniId, ResponseAd bidderAd) {
        BidderInterstitialAd ad = (BidderInterstitialAd) bidderAd.getAd();
        ad.prepareShow(uniId);
        ad.show(uniId);
    }

    @Override
    protected void doShowRewardedVideoAd(String uniId, ResponseAd ad) {
        // Expects the ResponseAd to hold the RewardedVideoAd stored by doLoadRewardedVideoAd; any
        // other type raises ClassCastException here.
        RewardedVideoAd videoAd = (RewardedVideoAd) ad.getAd();
        videoAd.show();
    }

    @Override
    protected void doShowInterstitialAd(String uniId, ResponseAd ad) {
        // Expects the InterstitialAd stored by doLoadInterstitialAd.
        InterstitialAd videoAd = (InterstitialAd) ad.getAd();
        videoAd.show();
    }

    @Override
    protected void doShowBannerAd(String uniId, ResponseAd ad, ViewGroup container) {
        AdView adView = (AdView) ad.getAd();
        // The container is made visible and cleared, so the banner becomes its only child.
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        //remove adView from old container
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // An Android view can have only one parent, so detaching it above is needed when the same
        // banner is shown again in another container; otherwise addView throws
        // IllegalStateException.
        container.addView(adView);
    }


    @Override
    protected void doShowNativeAd(String unitId, ResponseAd ad, ViewGroup container, int layoutRes) {
        // The layout is inflated against the container for its layout params but not attached
        // (attachToRoot is false), so its root can still be wrapped before it is added.
        View facebookParent = LayoutInflater.from(getApplicationCtx())
                .inflate(layoutRes, container, false);

        // When the layout's root is not a NativeAdLayout, it is wrapped in a new one built from
        // the application context, so the bound view always has a NativeAdLayout at its root.
        if (!(facebookParent instanceof NativeAdLayout)) {
            NativeAdLayout adParent = new NativeAdLayout(LifecycleManager.getInstance().getApplication());
            adParent.addView(facebookParent);
            facebookParent = adParent;
        }

        facebookParent = bindNativeAdView(ad, facebookParent);
        container.removeAllViews();
        // removeViewFromSuper detaches the bound view from any earlier parent so it can be added
        // to this container.
        container.addView(AdsdkUIUtils.removeViewFromSuper(facebookParent));
    }

    /**
     * Fills the layout's title, body, call-to-action, AdChoices and icon views from the NativeAd,
     * then registers the layout for interaction. Each view lookup may return null, and each step
     * is skipped when the layout lacks that view.
     */
    private View bindNativeAdView(ResponseAd nativeAppInstall, View facebookParent) {
        //Unregister last ad
        NativeAd nativeAd = (NativeAd) nativeAppInstall.getAd();
        // Clearing any earlier binding first lets the same NativeAd be bound again to a newly
        // inflated layout.
        nativeAd.unregisterView();
        // This may be null when no view in the layout has this id; it is passed to AdOptionsView
        // as it is.
        NativeAdLayout adParent = facebookParent.findViewById(R.id.adParent);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = facebookParent.findViewById(R.id.adTitleTv);
        TextView adSocialContext = facebookParent.findViewById(R.id.adDescTv);
        MediaView nativeAdMedia = facebookParent.findViewById(R.id.adMediaView);
        Button adCTA = facebookParent.findViewById(R.id.adBtn);

        MediaView nativeAdIcon = null;
        // findViewById's generic result is cast to MediaView on assignment, so a layout whose icon
        // view has another type throws ClassCastException. Catching it leaves nativeAdIcon null,
        // and the icon-less registration is used.
        try {
            nativeAdIcon = facebookParent.findViewById(R.id.adIconImg);
        } catch (Exception ignore) {

        }

        TextView adChoicesTv = facebookParent.findViewById(R.id.adChoicesTv);
        ViewGroup adChoicesContainer = facebookParent.findViewById(R.id.adChoicesContainer);
        // Add the AdOptionsView
        if (null != adChoicesContainer) {
            // The container is cleared and the AdOptionsView inserted at index 0, so binding again
            // leaves one options view in it rather than stacking them.
            AdOptionsView adOptionsView = new AdOptionsView(LifecycleManager.getInstance().getApplication(), nativeAd, adParent);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
        }


        if (null != adChoicesTv) {
            // Fills the label with the SDK's sponsored text.
            adChoicesTv.setText(nativeAd.getSponsoredTranslation());
        }

        // Set the Text.
        if (nativeAd.hasCallToAction() && adCTA != null) {
            adCTA.setVisibility(View.VISIBLE);
            adCTA.setText(nativeAd.getAdCallToAction());
        } else {
            if (null != adCTA) {
                adCTA.setVisibility(View.GONE);
            }
        }

        if (null != nativeAdTitle) {
            // The title view gets the advertiser name, and the description view gets the ad body
            // text.
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
        }
        if (null != adSocialContext) {
            adSocialContext.setText(nativeAd.getAdBodyText());
        }
        // Create a list of clickable views
        if (null != nativeAdMedia) {
            // Only the call-to-action button, when present, goes into the clickable list.
            List<View> clickableViews = new ArrayList<>();
            if (null != adCTA) {
                clickableViews.add(adCTA);
            }
            if (null != nativeAdIcon) {
                //Register click when AdIcon is available
                nativeAd.registerViewForInteraction(facebookParent, nativeAdMedia, nativeAdIcon, clickableViews);
            } else {
                nativeAd.registerViewForInteraction(facebookParent, nativeAdMedia, clickableViews);
            }

        }
        // Returns the same root it was given, now bound to the ad.
        return facebookParent;
    }

    @Override
    protected void doShowFeedNativeAd(String unitId, ResponseAd ad, View view, String nativeRootClick) {
        // Feed natives are bound into the caller's own view, and the returned root is not used.
        bindNativeAdView(ad, view);
    }

    @Override
    protected void doLoadBidderNativeAd(String unitId, RequestAd info, Adapter.IAdLoadListener listener, JSONObject bidderConfig) {
        BidderNativeAd bAd = new BidderNativeAd();
        bAd.setAdUnitId(unitId);
        final BidderNativeAd bidderNativeAd = bAd;
        BidderNativeAdListener bidderNativeAdListener = new BidderNativeAdListener() {


            @Override
            public void onBidderTokenLoadSuccess(JSONObject bidderPayload) {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder native bidderTokenLoadSuccess adUnitId: " + unitId);
                getBidderLoadListener(unitId).bidderTokenLoadSuccess(bidderPayload);
            }

            @Override
            public void onBidderLoadSuccess(JSONObject bidderPayload) {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder native bidderLoadSuccess adUnitId: " + unitId);
                getBidderLoadListener(unitId).bidderLoadSuccess(bidderPayload);
            }

            @Override
            public void onBidderShow(JSONObject bidderPayload) {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder native biddershow adUnitId: " + unitId);
                getBidderLoadListener(unitId).biddershow(bidderPayload);
            }

            @Override
            public void onAdLoaded() {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder native onAdLoaded adUnitId: " + unitId);
                // The BidderNativeAd wrapper is cached, and doShowBidNativeAd casts it back before
                // rendering.
                notifyLoadSuccess(unitId, bidderNativeAd);
            }

            @Override
            public void onAdClicked() {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder native onAdClicked adUnitId: " + unitId);
                notifyAdClick(unitId);
            }

            @Override
            public void onLoggingImpression() {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder native onLoggingImpression adUnitId: " + unitId);
                notifyAdShow(unitId);
            }

            @Override
            public void onError(AdError adError) {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder native onError adUnitId : " + unitId + "  error : " + adError.getMsg());
                notifyLoadError(unitId, adError);
            }

        };
        bidderNativeAd.setListener(bidderNativeAdListener);
        info.withLoadingAd(bidderNativeAd);
        bidderNativeAd.setBidderConfig(unitId, bidderConfig);
        bidderNativeAd.loadAd();
        LogUtil.i("ADSDK_Adapter.Facebook", "bidder native load Ad adUnitId: " + unitId);
    }

    @Override
    protected void doLoadBidderFeedNativeAd(String unitId, RequestAd info, Adapter.IAdLoadListener listener, JSONObject bidderConfig) {
        // As in the non-bidder feed path, the base feed load runs first, and success is later
        // reported through notifyFeedNativeLoadSuccess.
        super.doLoadBidderFeedNativeAd(unitId, info, listener, bidderConfig);
        BidderNativeAd bAd = new BidderNativeAd();
        bAd.setAdUnitId(unitId);
        final BidderNativeAd bidderNativeAd = bAd;
        BidderNativeAdListener bidderNativeAdListener = new BidderNativeAdListener() {


            @Override
            public void onBidderTokenLoadSuccess(JSONObject bidderPayload) {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder native bidderTokenLoadSuccess adUnitId: " + unitId);
                getBidderLoadListener(unitId).bidderTokenLoadSuccess(bidderPayload);
            }

            @Override
            public void onBidderLoadSuccess(JSONObject bidderPayload) {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder native bidderLoadSuccess adUnitId: " + unitId);
                getBidderLoadListener(unitId).bidderLoadSuccess(bidderPayload);
            }

            @Override
            public void onBidderShow(JSONObject bidderPayload) {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder native biddershow adUnitId: " + unitId);
                getBidderLoadListener(unitId).biddershow(bidderPayload);
            }

            @Override
            public void onAdLoaded() {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder native onAdLoaded adUnitId: " + unitId);
                notifyFeedNativeLoadSuccess(unitId, bidderNativeAd);
            }

            @Override
            public void onAdClicked() {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder native onAdClicked adUnitId: " + unitId);
                notifyAdClick(unitId);
            }

            @Override
            public void onLoggingImpression() {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder native onLoggingImpression adUnitId: " + unitId);
                notifyAdShow(unitId);
            }

            @Override
            public void onError(AdError adError) {
                LogUtil.w("ADSDK_Adapter.Facebook", "bidder native onError adUnitId : " + unitId + "  error : " + adError.getMsg());
                notifyLoadError(unitId, adError);
            }

        };
        bidderNativeAd.setListener(bidderNativeAdListener);
        info.withLoadingAd(bidderNativeAd);
        bidderNativeAd.setBidderConfig(unitId, bidderConfig);
        bidderNativeAd.loadAd();
        LogUtil.i("ADSDK_Adapter.Facebook", "bidder native load Ad adUnitId: " + unitId);
    }

    @Override
    protected void doShowBidNativeAd(String unitId, ViewGroup container, int layoutRes, ResponseAd bidderAd) {
        BidderNativeAd ad = (BidderNativeAd) bidderAd.getAd();
        // render lays the ad out in the container from layoutRes, and show is called for the unit
        // only after that.
        ad.render(unitId, ad, container, layoutRes);
        ad.show(unitId);
    }

    @Override
    protected void doShowFeedBidNativeAd(String unitId, View layoutRes, ResponseAd bidderAd, String nativeRootClick) {
        BidderNativeAd ad = (BidderNativeAd) bidderAd.getAd();
        // renderFeed binds into the caller's view and receives nativeRootClick unchanged, then
        // show is called.
        ad.renderFeed(unitId, ad, layoutRes, nativeRootClick);
        ad.show(unitId);
    }

    @Override
    protected void doShowSplashAd(String unitId, ResponseAd adInfo, ViewGroup container) {
        LogUtil.e("ADSDK_Adapter.Facebook", "not support splash ad");
        // The show-side counterpart of the splash load rejection, reported through
        // notifyShowError.
        notifyShowError(unitId, AdError.AdTypeNotSupport);
    }

    @Override
    public void destroyLoadingAd(RequestAd ad) {
        // Releases whatever object a load method registered with withLoadingAd. The handling for
        // each type is left to NativeAdHolder.destroyAd.
        NativeAdHolder.destroyAd(ad.getLoadingAd());
    }

    @Override
    public void destroy(ResponseAd adInfo) {
        // Releases an ad that finished loading, as held in the ResponseAd.
        NativeAdHolder.destroyAd(adInfo.getAd());
    }

    @Override
    public boolean isValid(String uniId) {
        // mCacheMaps is the base class's cache of loaded ads, keyed by unit id, and a unit with no
        // entry is never valid.
        if (!mCacheMaps.containsKey(uniId)) {
            return false;
        }

        ResponseAd cacheAd = mCacheMaps.get(uniId);

        // Expiry is checked before any platform state, so an expired entry is rejected even if the
        // SDK still reports the ad as loaded.
        if (cacheAd.isExpired()) {
            return false;
        }

        // Platform ad objects must be loaded and not invalidated. For example, a RewardedVideoAd
        // with isAdLoaded true and isAdInvalidated true yields false.
        if (cacheAd.getAd() instanceof RewardedVideoAd) {
            RewardedVideoAd ad = (RewardedVideoAd) cacheAd.getAd();
            return ad.isAdLoaded() && !ad.isAdInvalidated();
        } else if (cacheAd.getAd() instanceof InterstitialAd) {
            InterstitialAd ad = (InterstitialAd) cacheAd.getAd();
            return ad.isAdLoaded() && !ad.isAdInvalidated();
        } else if (cacheAd.getAd() instanceof NativeAd) {
            NativeAd ad = (NativeAd) cacheAd.getAd();
            return ad.isAdLoaded() && !ad.isAdInvalidated();
        } else if (cacheAd.getAd() instanceof AdView) {
            AdView ad = (AdView) cacheAd.getAd();
            // A banner AdView is judged on invalidation alone, without a loaded check.
            return !ad.isAdInvalidated();
        } else if (cacheAd.getAd() instanceof BidderInterstitialAd) {
            BidderInterstitialAd ad = (BidderInterstitialAd) cacheAd.getAd();
            // Bidder wrappers decide validity through their own isValid.
            return ad.isValid();
        } else if (cacheAd.getAd() instanceof BidderRewardedAd) {
            BidderRewardedAd ad = (BidderRewardedAd) cacheAd.getAd();
            return ad.isValid();
        } else if (cacheAd.getAd() instanceof BidderNativeAd) {
            BidderNativeAd ad = (BidderNativeAd) cacheAd.getAd();
            return ad.isValid();
        }

        // Any other cached object that is not expired counts as valid.
        return true;
    }

    @Override
    public String getPlatform() {
        return Platform.FACEBOOK.getName();
    }

    @Override
    public String getPlatformVersion() {
        // Returned as a fixed string rather than read from the SDK at runtime.
        return "6.2.1.39100";
    }
}
