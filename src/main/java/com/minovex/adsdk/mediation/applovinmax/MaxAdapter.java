/*
 * Adapts AppLovin MAX rewarded, interstitial, app open, banner and native ads to the inherited
 * mediation adapter. Each doLoad method builds or reuses a MAX ad object, applies per-unit
 * options, connects MAX listeners to the inherited notify callbacks, and then starts the load. For
 * rewarded, interstitial and banner ads, an Amazon ads bid is requested first through ApsAdLoader.
 * Whatever that request returns, its response or error is attached as a local extra parameter
 * before MAX loads. Callbacks look up tracking contexts by ad unit id when they fire. Banner views
 * are cached per unit and reused across loads.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.CosmoAdWrapper;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdaptiveBannerUtil;
import com.minovex.adsdk.common.util.DeviceUtil;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class MaxAdapter extends MaxMediationAdapter {

    /**
     * Log tag shared by every log line in this adapter.
     */
    private static final String TAG = "ADSDK_ApplovinMax";

    /**
     * MAX extra-parameter key. Each format sets it to "true" when Utils.isDisableRetry reports the
     * option in extraData.
     */
    private static final String
            KEY_MAX_DISABLE_AUTO_RETRY = "disable_auto_retries";

    /**
     * Stores the elapsedRealtime at which a native ad last loaded, keyed by ad unit id. A new load
     * for the same unit overwrites the earlier time. onNativeAdExpired removes the entry to work
     * out how long the ad stayed valid.
     */
    private final HashMap<String, Long> mNativeLoadSuccessTimeMap = new HashMap<>();

    /**
     * Returns the load-phase tracking context stored for the unit, or null if none is stored.
     * Callbacks call this when they fire rather than capturing the trackingContext argument, so
     * they report against whatever context the map holds at that moment.
     */
    private TrackingContext getLoadCtx(String adUnitId) {
        return mLoadingCtxMap.get(adUnitId);
    }

    /**
     * Returns the show-phase tracking context for the unit. Like getLoadCtx, it is read when each
     * show-side callback fires.
     */
    private TrackingContext getShowCtx(String adUnitId) {
        return mShowingCtxMap.get(adUnitId);
    }

    /**
     * Opens the AppLovin SDK's built-in mediation debugger screen for the given activity.
     */
    public static void openDebugView(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    /**
     * Initialization is handed entirely to MaxInitHelper, which receives the listener that reports
     * completion.
     */
    @Override
    public void initSdk(Application app, String sdkKey, Map<String, Object> extraData,
            IInitListener initListener) {
        MaxInitHelper.init(app, sdkKey, extraData, initListener);
    }

    /**
     * Supplies the set of activity names that Utils treats as ad-showing screens.
     */
    @Override
    public HashSet<String> getAdShowActivitySet() {
        return Utils.getAdShowActivitySet();
    }

    /**
     * Builds the rewarded ad and attaches its listeners before any load starts, so no callback can
     * arrive on an object without a listener. The object is returned at once, while the load
     * itself finishes asynchronously.
     */
    @Override
    public MaxRewardedAd doLoadRewardedVideoAd(String adUnitId,
            TrackingContext trackingContext, Map<String, Object> extraData) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "loadRewardAd：" + adUnitId);
        }
        Context ctx = getApplicationCtx();
        // Works out the Amazon ads unit id for rewarded ads from extraData. The same value is
        // captured by every callback below and passed into their stats bundles.
        final String apsAdUnitId = ApsAdLoader.getApsAdUnitId(AdType.REWARDED, extraData);
        // MaxRewardedAd.getInstance hands back one shared instance per ad unit id. The setListener
        // and setRevenueListener calls below therefore replace any listeners set by an earlier
        // load of the same unit.
        MaxRewardedAd maxRewardedAd = MaxRewardedAd.getInstance(adUnitId);
        // Attaches a UID2 token to the ad through Utils before loading.
        Utils.setRewardUID2Token(ctx, maxRewardedAd);
        if (Utils.isDisableRetry(extraData)) {
            maxRewardedAd.setExtraParameter(KEY_MAX_DISABLE_AUTO_RETRY, "true");
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "disable reward auto retry, adUnitId:" + adUnitId);
            }
        }

        // In test mode, the local extra parameter is set to true before the load.
        if (BaseMinovexAd.isTestMode()) {
            maxRewardedAd.setLocalExtraParameter("pm_test_mode", true);
        }

        // Paid-revenue events belong to a shown ad, so they are reported with the show context,
        // not the load context.
        maxRewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "RewardedAd onAdRevenuePaid " + adUnitId +
                            " adValue：" + ad.getRevenue() + " Precision：" + ad.getRevenuePrecision());
                }
                notifyAdImpressionRevenue(adUnitId, getShowCtx(adUnitId), Utils.getMediationCallbackBundle(getApplicationCtx(), ad, apsAdUnitId));
            }
        });
        maxRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "RewardedAd onAdLoaded " + adUnitId +
                            " adValue：" + ad.getRevenue() +
                            " precision：" + ad.getRevenuePrecision());
                }
                // Reports the filled ad together with the MAX object that will later be shown. The
                // Pair keeps the MaxAd and the Amazon ads unit id together with the result.
                notifyLoadSuccess(adUnitId, getLoadCtx(adUnitId), maxRewardedAd, StatsUtils.getFilledBundle(getApplicationCtx(), ad, apsAdUnitId),
                        new Pair<>(ad, apsAdUnitId));
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "RewardedAd onAdDisplayed " + adUnitId);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "RewardedAd onAdHidden " + adUnitId);
                }
                // Removes the unit from the inherited running set when the full-screen ad closes,
                // before the close is reported.
                mRunningSet.remove(adUnitId);
                notifyAdClose(adUnitId, getShowCtx(adUnitId), Utils.getMediationCallbackBundle(getApplicationCtx(), ad, apsAdUnitId));
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "RewardedAd onAdClicked " + adUnitId);
                }
                notifyAdClick(adUnitId, getShowCtx(adUnitId), Utils.getMediationCallbackBundle(getApplicationCtx(), ad, apsAdUnitId));
            }

            // The failedAdUnitId parameter is ignored; the error is reported under the adUnitId
            // captured from the enclosing method.
            @Override
            public void onAdLoadFailed(String failedAdUnitId, MaxError error) {
                LogUtil.i(TAG, "RewardedAd onAdLoadFailed" + " " + adUnitId);
                // MAX errors are turned into the SDK's own load-error form by
                // Utils.convertAdLoadError.
                notifyLoadError(adUnitId, getLoadCtx(adUnitId), Utils.convertAdLoadError(error));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "RewardedAd onAdDisplayFailed " + adUnitId);
                }
                // Show failures carry two things: a converted error, and a bundle built from the
                // ad, the Amazon ads unit id and the raw MAX error.
                notifyShowError(adUnitId, getShowCtx(adUnitId), Utils.convertAdShowError(error), Utils.getMaxAdShowErrorBundle(ad, apsAdUnitId, error));
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "RewardedAd onUserRewarded " + adUnitId);
                }
                // Reward completion is reported with the show context because it can only follow a
                // display.
                notifyRewardedVideoCompleted(adUnitId, getShowCtx(adUnitId), Utils.getMediationCallbackBundle(getApplicationCtx(), ad, apsAdUnitId));
            }
        });

        // The network request is reported before the Amazon ads step starts, so it is recorded
        // even if that step delays the MAX load.
        notifyNetworkRequest(adUnitId, trackingContext);

        // All three outcomes end in loadAd. onNotLoad loads with nothing extra, while a failure or
        // success first stores the Amazon ads error or response under a local extra key for MAX to
        // read.
        ApsAdLoader.loadReward(getApplicationCtx(), apsAdUnitId, new ApsAdLoader.ApsAdListener() {
            @Override
            public void onNotLoad() {
                maxRewardedAd.loadAd();
            }

            @Override
            public void onFailure(AdError adError) {
                maxRewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                maxRewardedAd.loadAd();
            }

            @Override
            public void onSuccess(DTBAdResponse response) {
                maxRewardedAd.setLocalExtraParameter("amazon_ad_response", response);
                maxRewardedAd.loadAd();
            }
        });
        // The returned object may still be waiting on the Amazon ads step; load results arrive
        // only through the listener.
        return maxRewardedAd;
    }

    /**
     * Follows the same order as the rewarded path: options, listeners, network-request notice,
     * then the Amazon ads step and the MAX load.
     */
    @Override
    public MaxInterstitialAd doLoadInterstitialAd(String adUnitId,
            TrackingContext trackingContext, Map<String, Object> extraData) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "loadInterAd：" + adUnitId);
        }
        Context ctx = getApplicationCtx();
        final String apsAdUnitId = ApsAdLoader.getApsAdUnitId(AdType.INTERSTITIAL, extraData);
        // Unlike the rewarded path, a new MaxInterstitialAd is created on every load instead of
        // fetching a shared instance.
        MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adUnitId);
        Utils.setInterUID2Token(ctx, interstitialAd);
        if (Utils.isDisableRetry(extraData)) {
            interstitialAd.setExtraParameter(KEY_MAX_DISABLE_AUTO_RETRY, "true");
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "disable inter auto retry, adUnitId:" + adUnitId);
            }
        }
        if (BaseMinovexAd.isTestMode()) {
            interstitialAd.setLocalExtraParameter("pm_test_mode", true);
        }

        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "InterstitialAd onAdRevenuePaid " + adUnitId +
                            " adValue：" + ad.getRevenue() + " Precision：" + ad.getRevenuePrecision());
                }
                notifyAdImpressionRevenue(adUnitId, getShowCtx(adUnitId), Utils.getMediationCallbackBundle(getApplicationCtx(), ad, apsAdUnitId));
            }
        });
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "InterstitialAd onAdLoaded " + adUnitId +
                            " adValue：" + ad.getRevenue() + " precision：" + ad.getRevenuePrecision());
                }
                notifyLoadSuccess(adUnitId, getLoadCtx(adUnitId), interstitialAd, StatsUtils.getFilledBundle(getApplicationCtx(), ad, apsAdUnitId),
                        new Pair<>(ad, apsAdUnitId));
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                LogUtil.i(TAG, "InterstitialAd onAdDisplayed " + adUnitId);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                LogUtil.i(TAG, "InterstitialAd onAdHidden " + adUnitId);
                // Clears the running mark for the unit when the interstitial closes, just as the
                // rewarded path does.
                mRunningSet.remove(adUnitId);
                notifyAdClose(adUnitId, getShowCtx(adUnitId), Utils.getMediationCallbackBundle(getApplicationCtx(), ad, apsAdUnitId));
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                LogUtil.i(TAG, "InterstitialAd onAdClicked " + adUnitId);
                notifyAdClick(adUnitId, getShowCtx(adUnitId), Utils.getMediationCallbackBundle(getApplicationCtx(), ad, apsAdUnitId));
            }

            // The parameter here is named adUnitId and shadows the enclosing one. The log, the
            // context lookup and notifyLoadError therefore use the id that MAX passes in.
            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "InterstitialAd onAdLoadFailed " + adUnitId);
                }
                notifyLoadError(adUnitId, getLoadCtx(adUnitId), Utils.convertAdLoadError(error));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "InterstitialAd onAdDisplayFailed " + adUnitId);
                }
                notifyShowError(adUnitId, getShowCtx(adUnitId), Utils.convertAdShowError(error), Utils.getMaxAdShowErrorBundle(ad, apsAdUnitId, error));
            }
        });

        // The network request is reported before the Amazon ads step begins.
        notifyNetworkRequest(adUnitId, trackingContext);

        // load from aps first, then max
        ApsAdLoader.loadInter(getApplicationCtx(), apsAdUnitId, new ApsAdLoader.ApsAdListener() {
            @Override
            public void onNotLoad() {
                interstitialAd.loadAd();
            }

            @Override
            public void onFailure(AdError adError) {
                interstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                interstitialAd.loadAd();
            }

            @Override
            public void onSuccess(DTBAdResponse response) {
                interstitialAd.setLocalExtraParameter("amazon_ad_response", response);
                interstitialAd.loadAd();
            }
        });
        return interstitialAd;
    }

    /**
     * App open ads skip the Amazon ads step and the test-mode extra. They load directly once the
     * listeners are set.
     */
    @Override
    public MaxAppOpenAd doLoadAppOpenAd(String adUnitId,
            TrackingContext trackingContext, Map<String, Object> extraData) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "loadAppOpenAd：" + adUnitId);
        }
        Context ctx = getApplicationCtx();
        // A fresh MaxAppOpenAd is created for each load.
        MaxAppOpenAd appOpenAd = new MaxAppOpenAd(adUnitId);
        Utils.setAppOpenUID2Token(ctx, appOpenAd);
        if (Utils.isDisableRetry(extraData)) {
            appOpenAd.setExtraParameter(KEY_MAX_DISABLE_AUTO_RETRY, "true");
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "disable app open auto retry, adUnitId:" + adUnitId);
            }
        }

        appOpenAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "AppOpenAd onAdRevenuePaid " + adUnitId +
                            " adValue：" + ad.getRevenue() + " Precision：" + ad.getRevenuePrecision());
                }
                // App open has no Amazon ads unit, so null is passed as that id wherever a
                // callback bundle is built.
                notifyAdImpressionRevenue(adUnitId, getShowCtx(adUnitId), Utils.getMediationCallbackBundle(getApplicationCtx(), ad, null));
            }
        });
        appOpenAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "AppOpenAd onAdLoaded " + adUnitId +
                            " adValue：" + ad.getRevenue() + " precision：" + ad.getRevenuePrecision());
                }
                // The Pair carries an empty string in place of an Amazon ads unit id.
                notifyLoadSuccess(adUnitId, getLoadCtx(adUnitId), appOpenAd, StatsUtils.getFilledBundle(getApplicationCtx(), ad, null),
                        new Pair<>(ad, ""));
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "AppOpenAd onAdDisplayed " + adUnitId);
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "AppOpenAd onAdHidden " + adUnitId);
                }
                // On close, the app open path reports the close without touching mRunningSet.
                notifyAdClose(adUnitId, getShowCtx(adUnitId), Utils.getMediationCallbackBundle(getApplicationCtx(), ad, null));
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "AppOpenAd onAdClicked " + adUnitId);
                }
                notifyAdClick(adUnitId, getShowCtx(adUnitId), Utils.getMediationCallbackBundle(getApplicationCtx(), ad, null));
            }

            @Override
            public void onAdLoadFailed(String failedAdUnitId, MaxError error) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "AppOpenAd onAdLoadFailed " + adUnitId);
                }
                notifyLoadError(adUnitId, getLoadCtx(adUnitId), Utils.convertAdLoadError(error));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "AppOpenAd onAdDisplayFailed " + adUnitId);
                }
                notifyShowError(adUnitId, getShowCtx(adUnitId), Utils.convertAdShowError(error), Utils.getMaxAdShowErrorBundle(ad, null, error));
            }
        });

        notifyNetworkRequest(adUnitId, trackingContext);

        // Loads straight away, because no Amazon ads request has to finish first.
        appOpenAd.loadAd();
        return appOpenAd;
    }


    /**
     * Loads into a banner view that is created once per ad unit and reused afterwards. Before
     * loading, it records the network request and requests an Amazon ads banner bid for the same
     * BannerSize.
     */
    @Override
    public void doLoadBannerAd(String adUnitId, TrackingContext trackingContext,
            BannerSize size, Map<String, Object> extraData) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "loadBannerAd：" + adUnitId);
        }

        // Either creates and caches a new view or takes the cached one. In both cases the
        // listeners are rebound to the current arguments.
        final MaxAdView maxAdView = getBannerAdView(adUnitId, trackingContext, size, extraData);
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "loadBannerAd bannerAdView address: " + maxAdView.hashCode());
        }

        // getBannerAdView works out the same id internally, but this copy is what the Amazon ads
        // request receives.
        final String apsAdUnitId = ApsAdLoader.getApsAdUnitId(AdType.BANNER, extraData);

        // Reported before the Amazon ads request, so it is always recorded ahead of the MAX load.
        notifyNetworkRequest(adUnitId, trackingContext);

        // As in the full-screen paths, success or failure is stored as a local extra on the view
        // before loadAd. onNotLoad loads with nothing extra.
        ApsAdLoader.loadBanner(getApplicationCtx(), apsAdUnitId, size, new ApsAdLoader.ApsAdListener() {
            @Override
            public void onNotLoad() {
                maxAdView.loadAd();
            }

            @Override
            public void onFailure(AdError adError) {
                maxAdView.setLocalExtraParameter("amazon_ad_error", adError);
                maxAdView.loadAd();
            }

            @Override
            public void onSuccess(DTBAdResponse response) {
                maxAdView.setLocalExtraParameter("amazon_ad_response", response);
                maxAdView.loadAd();
            }
        });
    }

    /**
     * Returns the MAX banner view cached in mMaxAdLoaderMap for the unit, creating and storing it
     * when absent. Listeners are set again on every call, so callbacks capture the latest adUnitId
     * and Amazon ads unit id. Options applied in createBannerView, such as the retry flag and the
     * test-mode extra, are set only when the view is first created.
     */
    private MaxAdView getBannerAdView(String adUnitId, TrackingContext trackingContext,
            BannerSize size, Map<String, Object> extraData) {
        MaxAdView maxAdView;

        // The map is typed as Object, so a cached entry is cast back to MaxAdView below.
        Object viewObj = mMaxAdLoaderMap.get(adUnitId);
        final String apsAdUnitId = ApsAdLoader.getApsAdUnitId(AdType.BANNER, extraData);

        if (viewObj == null) {
            LogUtil.i(TAG, "getBannerAdView create MaxAdView");
            maxAdView = createBannerView(adUnitId, size, extraData);
            mMaxAdLoaderMap.put(adUnitId, maxAdView);
            setMaxAdViewListener(getApplicationCtx(), maxAdView, adUnitId, trackingContext, apsAdUnitId);
        } else {
            maxAdView = (MaxAdView) viewObj;
            setMaxAdViewListener(getApplicationCtx(), maxAdView, adUnitId, trackingContext, apsAdUnitId);
        }

        return maxAdView;
    }

    /**
     * Builds a banner view sized to the requested BannerSize and turns off automatic refresh.
     * HEIGHT_LARGE gives a fixed 300×250 dp medium rectangle; every other size gives a full-width
     * banner whose height comes from MAX.
     */
    private MaxAdView createBannerView(String adUnitId, BannerSize size, Map<String, Object> extraData) {

        final Context ctx = getApplicationCtx();
        int heightDp;
        MaxAdView maxAdView;
        if (size == BannerSize.HEIGHT_LARGE) {
            maxAdView = new MaxAdView(adUnitId, MaxAdFormat.MREC);
            // dp values become pixels through the screen density. For example, on a device with
            // density 2.0, 300 × 250 dp becomes 600 × 500 px.
            int width = AppLovinSdkUtils.dpToPx(ctx, 300);
            int height = AppLovinSdkUtils.dpToPx(ctx, 250);
            maxAdView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        } else {
            // With adaptive banners disabled, the standard BANNER height and a plain MaxAdView are
            // used. Otherwise an anchored adaptive configuration is used, with the adaptive height
            // MAX reports for this context.
            if (AdaptiveBannerUtil.isDisableAdaptiveBanner()) {
                heightDp = MaxAdFormat.BANNER.getSize().getHeight();
                maxAdView = new MaxAdView(adUnitId);
            } else {
                heightDp = MaxAdFormat.BANNER.getAdaptiveSize(ctx).getHeight();
                MaxAdViewConfiguration config = MaxAdViewConfiguration.builder().setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED).build();
                maxAdView = new MaxAdView(adUnitId, config);
            }
            // Width matches the parent, and only the height is fixed in pixels. For example, a 50
            // dp height on a density 3.0 screen gives 150 px.
            int height = AppLovinSdkUtils.dpToPx(ctx, heightDp);
            maxAdView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

        // Auto refresh is switched off for this view, so a new banner ad arrives only when
        // doLoadBannerAd calls loadAd again. The extra parameter is set before the stop call.
        maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        maxAdView.stopAutoRefresh();
        Utils.setMaxAdViewUID2Token(ctx, maxAdView);
        maxAdView.setGravity(Gravity.CENTER);

        // The retry and test-mode options are applied only here, when the view is first created.
        if (Utils.isDisableRetry(extraData)) {
            maxAdView.setExtraParameter(KEY_MAX_DISABLE_AUTO_RETRY, "true");
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "disable banner auto retry, adUnitId:" + adUnitId);
            }
        }

        if (BaseMinovexAd.isTestMode()) {
            maxAdView.setLocalExtraParameter("pm_test_mode", true);
        }
        return maxAdView;
    }

    /**
     * Binds the revenue and ad listeners for a banner view, replacing any listeners already set.
     * The expand, collapse, display and hide callbacks do nothing.
     */
    private void setMaxAdViewListener(final Context ctx, final MaxAdView maxAdView, final String adUnitId, TrackingContext trackingContext, final String apsAdUnitId) {
        maxAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                // Revenue is not reported at once. It is registered as a pending task under the ad
                // unit id, and doShowBannerAd calls PendingTaskManager.notify for that unit after
                // recording the show.
                PendingTaskManager.registerPendingTask(adUnitId, () -> {
                    if (LogUtil.isShowLog()) {
                        LogUtil.i(TAG, "Banner onAdRevenuePaid " + adUnitId +
                                " adValue：" + ad.getRevenue() + " Precision：" + ad.getRevenuePrecision());
                    }
                    notifyAdImpressionRevenue(adUnitId, getShowCtx(adUnitId), Utils.getMediationCallbackBundle(getApplicationCtx(), ad, apsAdUnitId));
                });
            }
        });
        maxAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // The reported ad object is the view itself, which doShowBannerAd later attaches
                // to a parent.
                notifyLoadSuccess(adUnitId, getLoadCtx(adUnitId), maxAdView, StatsUtils.getFilledBundle(getApplicationCtx(), ad, apsAdUnitId),
                        new Pair<>(ad, apsAdUnitId)
                );
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Banner onLoad " + adUnitId);
                }
                // The UID2 token is applied again after every load, as well as at view creation.
                Utils.setMaxAdViewUID2Token(ctx, maxAdView);
            }

            // This parameter also shadows the outer adUnitId, so the failure is reported under the
            // id MAX supplies.
            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Banner onAdLoadFailed " + error);
                }
                notifyLoadError(adUnitId, getLoadCtx(adUnitId), Utils.convertAdLoadError(error));
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Banner onAdClicked " + adUnitId);
                }
                notifyAdClick(adUnitId, getShowCtx(adUnitId), Utils.getMediationCallbackBundle(getApplicationCtx(), ad, apsAdUnitId));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Banner onAdDisplayFailed " + adUnitId);
                }
                notifyShowError(adUnitId, getShowCtx(adUnitId), Utils.convertAdShowError(error), Utils.getMaxAdShowErrorBundle(ad, apsAdUnitId, error));
            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }
        });
    }

    /**
     * Creates a new native loader per call and starts the load straight away, with no Amazon ads
     * step and no test-mode extra. The loader is returned so that doShowNativeAd can later render
     * the MaxAd reported at load.
     */
    @Override
    public MaxNativeAdLoader doLoadNativeAd(String adUnitId,
            TrackingContext trackingContext, Map<String, Object> extraData) {
        Context ctx = getApplicationCtx();
        MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(adUnitId);
        Utils.setNativeUID2Token(ctx, nativeAdLoader);
        if (Utils.isDisableRetry(extraData)) {
            nativeAdLoader.setExtraParameter(KEY_MAX_DISABLE_AUTO_RETRY, "true");
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "disable native auto retry, adUnitId:" + adUnitId);
            }
        }

        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Native onAdRevenuePaid " + adUnitId +
                            "adValue：" + ad.getRevenue() + " Precision：" + ad.getRevenuePrecision());
                }
                notifyAdImpressionRevenue(adUnitId, getShowCtx(adUnitId), Utils.getMediationCallbackBundle(getApplicationCtx(), ad, null));
            }
        });

        // Native callbacks pass an empty string or null as the Amazon ads unit id, since this
        // format has none.
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "native onNativeAdLoaded " + adUnitId);
                }
                // The load time is recorded before the success is reported, so it exists by the
                // time an expiry callback needs it.
                mNativeLoadSuccessTimeMap.put(adUnitId, SystemClock.elapsedRealtime());
                // Unlike the other formats, the object reported as the loaded ad is the MaxAd
                // itself, not the loader.
                notifyLoadSuccess(adUnitId, getLoadCtx(adUnitId), ad, StatsUtils.getFilledBundle(getApplicationCtx(), ad, ""),
                        new Pair<>(ad, ""));
            }

            @Override
            public void onNativeAdLoadFailed(String failedAdUnitId, MaxError error) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "native onNativeAdLoadFailed " + adUnitId);
                }
                notifyLoadError(adUnitId, getLoadCtx(adUnitId), Utils.convertAdLoadError(error));
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "native onAdClicked " + adUnitId);
                }
                notifyAdClick(adUnitId, getShowCtx(adUnitId), Utils.getMediationCallbackBundle(getApplicationCtx(), ad, null));
            }

            @Override
            public void onNativeAdExpired(MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "native onNativeAdExpired " + adUnitId);
                }
                // The expired ad is destroyed through its loader before the expiry is reported.
                nativeAdLoader.destroy(ad);
                // Taking the load time out of the map means a second expiry for the same unit,
                // with no load in between, finds no entry.
                Long cacheTime = mNativeLoadSuccessTimeMap.remove(adUnitId);
                long validTime;
                // When no load time is stored, the valid time is reported as 0.
                if (cacheTime == null) {
                    validTime = 0;
                } else {
                    // elapsedRealtime is used for both readings, so changes to the wall clock do
                    // not affect the gap. For example, a load at 1,000,000 ms and an expiry at
                    // 4,600,000 ms give 3,600,000 ms, or one hour.
                    validTime = SystemClock.elapsedRealtime() - cacheTime;
                }
                notifyExpired(adUnitId, getLoadCtx(adUnitId), validTime);
            }
        });

        notifyNetworkRequest(adUnitId, trackingContext);

        nativeAdLoader.loadAd();
        return nativeAdLoader;
    }

    /**
     * Shows a loaded rewarded ad over the current home activity.
     */
    @Override
    public void doShowRewardedAd(String adUnitId, TrackingContext trackingContext, MaxRewardedAd ad) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "showRewardAd: " + adUnitId);
        }

        // Without a home activity the show cannot start. The error is reported and the method
        // returns before notifyCallAdShow, so the cached ad info for the unit is left in place.
        Activity activity = getHomeActivity();
        if (activity == null) {
            notifyShowError(adUnitId, com.minovex.adsdk.common.util.AdError.AdShowFail.createExtraMsgError("home activity is null"));
            return;
        }
        // Removing the unit's entry from mMaxAdCachedMap both supplies the show bundle and uses
        // the entry up, so a later show of the same unit gets whatever that map holds then. The
        // show is recorded before showAd is called.
        notifyCallAdShow(adUnitId, trackingContext, false, StatsUtils.getAdShowBundle(getApplicationCtx(), mMaxAdCachedMap.remove(adUnitId)));
        ad.showAd(activity);
    }

    @Override
    public void doShowInterstitialAd(String adUnitId, TrackingContext trackingContext, MaxInterstitialAd ad) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "showInterAd: " + adUnitId);
        }

        Activity activity = getHomeActivity();
        if (activity == null) {
            notifyShowError(adUnitId, com.minovex.adsdk.common.util.AdError.AdShowFail.createExtraMsgError("home activity is null"));
            return;
        }
        notifyCallAdShow(adUnitId, trackingContext, false, StatsUtils.getAdShowBundle(getApplicationCtx(), mMaxAdCachedMap.remove(adUnitId)));
        ad.showAd(activity);
    }

    /**
     * App open needs no home-activity check, because MAX's showAd() is called without an activity.
     */
    @Override
    public void doShowAppOpenAd(String adUnitId, TrackingContext trackingContext, MaxAppOpenAd ad) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "showAppOpenAd: " + adUnitId);
        }
        // Records the show and uses up the cached ad info before presenting, as the other formats
        // do.
        notifyCallAdShow(adUnitId, trackingContext, false, StatsUtils.getAdShowBundle(getApplicationCtx(), mMaxAdCachedMap.remove(adUnitId)));
        ad.showAd();
    }

    /**
     * Moves the loaded banner view into the given parent, makes both visible, records the show and
     * then releases the banner's pending revenue task.
     */
    @Override
    public void doShowBannerAd(String adUnitId, TrackingContext trackingContext, MaxAdView ad, ViewGroup parent) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "showBanner: " + adUnitId);
        }
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "showBanner bannerAdView address: " + ad.hashCode());
        }

        // The view is made visible explicitly before it is attached.
        ad.setVisibility(View.VISIBLE);

        if (parent.getVisibility() != View.VISIBLE) {
            parent.setVisibility(View.VISIBLE);
        }
        // Clears the parent, so the banner becomes its only child.
        parent.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // A reused banner view may still be attached elsewhere and cannot be added to a second
        // parent, so it is detached from its old parent.
        if (ad.getParent() instanceof ViewGroup) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
        // addView with these params replaces the layout params that createBannerView set on the
        // view.
        parent.addView(ad, layoutParams);
        // The show is recorded after the view is attached and before the pending tasks for the
        // unit are released.
        notifyCallAdShow(adUnitId, trackingContext, false, StatsUtils.getAdShowBundle(getApplicationCtx(), mMaxAdCachedMap.remove(adUnitId)));
        // Releases any tasks registered for this unit through PendingTaskManager, such as the
        // revenue report queued in the banner revenue listener.
        PendingTaskManager.notify(adUnitId);
    }

    /**
     * Renders the given native ad into a fresh view built from the layout, then replaces the
     * container's contents with it and records the show.
     */
    @Override
    public void doShowNativeAd(String adUnitId, TrackingContext trackingContext, MaxNativeAdLoader loader,
            MaxAd ad, ViewGroup container, int layoutId) {
        // -100 selects the banner-style native layout by device type
        if (layoutId == -100) {
            if (DeviceUtil.isTabletDevice(getApplicationCtx())) {
                layoutId = R.layout.ad_max_native_banner_90;
            } else {
                layoutId = R.layout.ad_max_native_banner_50;
            }
        }
        // The chosen layout must contain every view id bound in createNativeAdView.
        MaxNativeAdView adView = createNativeAdView(layoutId);

        // The render time is measured only for the log line below.
        long startRenderTime = System.currentTimeMillis();
        loader.render(adView, ad);
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "render native ad cost time:" + (System.currentTimeMillis() - startRenderTime));
        }

        // The container is cleared and made visible only after rendering, so it never shows a
        // half-filled view.
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        container.addView(adView);
        notifyCallAdShow(adUnitId, trackingContext, false, StatsUtils.getAdShowBundle(getApplicationCtx(), mMaxAdCachedMap.remove(adUnitId)));
    }


    /**
     * Binds the MAX native asset slots (title, body, icon, media, options and call-to-action) to
     * fixed view ids in the given layout, and inflates the view with the application context.
     */
    private MaxNativeAdView createNativeAdView(int layoutId) {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layoutId)
                .setTitleTextViewId(R.id.adTitleTv)
                .setBodyTextViewId(R.id.adDescTv)
                .setIconImageViewId(R.id.adIconImg)
                .setMediaContentViewGroupId(R.id.adMediaView)
                .setOptionsContentViewGroupId(R.id.adChoicesContainer)
                .setCallToActionButtonId(R.id.adBtn)
                .build();
        return new MaxNativeAdView(binder, getApplicationCtx());
    }

    /**
     * A unit counts as valid only when a wrapper is cached for it and the wrapper itself reports
     * valid. No cached wrapper means false.
     */
    @Override
    public boolean isValid(String adUnitId) {
        CosmoAdWrapper adWrapper = mCachedAdMap.get(adUnitId);
        if (adWrapper == null) {
            return false;
        }
        return adWrapper.isValid();
    }

    /**
     * Reports the MAX mediation name from the shared Mediation enum.
     */
    @Override
    public String getPlatform() {
        return Mediation.MAX.name;
    }

    /**
     * getPlatformVersion and getMediationVersion return the same fixed string.
     */
    @Override
    public String getPlatformVersion() {
        return "13.2.0.72300";
    }

    @Override
    public String getMediationVersion() {
        return "13.2.0.72300";
    }

    /**
     * Returns ad info only for a cached MaxAdWrapper. A missing entry fails the instanceof check
     * too, so it also gets an empty Bundle.
     */
    @Override
    public Bundle getAdInfo(String adUnitId) {
        CosmoAdWrapper adWrapper = mCachedAdMap.get(adUnitId);
        // Reading from mCachedAdMap does not remove the entry, unlike the mMaxAdCachedMap removals
        // in the show paths.
        if (adWrapper instanceof MaxAdWrapper) {
            return ((MaxAdWrapper) adWrapper).getAdInfo(getApplicationCtx());
        }
        return new Bundle();
    }

    /**
     * Both thread flags return false, telling the base adapter that init and load need not be run
     * on the main thread.
     */
    @Override
    public boolean runInitOnMainThread() {
        return false;
    }

    @Override
    public boolean runLoadOnMainThread() {
        return false;
    }


}
