/*
 * Connects the mediation layer to the Google Mobile Ads SDK for rewarded, interstitial, app-open,
 * banner and native ads. A load stores the request's tracking context in mLoadingCtxMap and
 * creates a new SDK object. When the SDK reports it loaded, the object is cached with that context
 * in mCachedAdMap. A show removes it from the cache, moves its context into mShowingCtxMap and the
 * ad into mShowedAdMap, so later show, click, close and reward events carry the context and
 * response info of the ad being shown. Paid events go through WrapEventManager back to
 * notifyAdImpressionRevenue. A show only finds an ad after a load for that unit has succeeded.
 */
package com.minovex.adsdk.mediation.admobmediation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.minovex.adsdk.common.AdMute;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.CosmoAdWrapper;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.CosmosMediationAdapter;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Adapter that drives the Google Mobile Ads SDK for the mediation layer. Each load creates a fresh
 * SDK object and caches it through notifyLoadSuccess. Each show method takes that object back
 * from the cache and checks it is the expected type before using it.
 */
public class AdmobAdapter extends CosmosMediationAdapter implements MediationExtrasReceiver {

    private static final String TAG = "ADSDK_Adapter.Admob";

    // Loaded ads waiting to be shown, and the ad each unit last showed.
    private final Map<String, CosmoAdWrapper> mCachedAdMap = new HashMap<>();
    /**
     * The ad most recently handed to a show, per unit. Events arrive after takeCachedAd has
     * removed the cache entry, so showBundle reads the response info from here. A failed show
     * leaves the previous entry in place.
     */
    private final Map<String, Object> mShowedAdMap = new HashMap<>();
    /**
     * Context of the most recent load for each unit, written before the SDK is called. The SDK
     * callbacks carry only the unit id, so they look the context up here when they fire. A second
     * load for the same unit overwrites the first one's entry.
     */
    private final Map<String, TrackingContext> mLoadingCtxMap = new HashMap<>();
    /**
     * Context of the ad being shown, set on every show and null when that show found nothing
     * cached. The paid-event listener in initSdk also reads it, so revenue is booked against the
     * show, not the load.
     */
    private final Map<String, TrackingContext> mShowingCtxMap = new HashMap<>();

    /**
     * Native view holders keyed by the container's hash code, so a container shown again reuses
     * its inflated ad view instead of inflating a new one.
     */
    private final Map<Integer, NativeAdViewHolder> nativeViewHolders = new HashMap<>();

    /**
     * Opens the Google Mobile Ads ad inspector.
     */
    public static void openDebugView(Activity activity) {
        // Needs an Activity. The close callback only logs its argument; nothing is reported to the
        // mediation layer.
        MobileAds.openAdInspector(activity, error -> LogUtil.i(TAG, "ad inspector closed " + error));
    }

    @Override
    public void initSdk(Application application, String appId, Map<String, Object> adapterPref, IInitListener initListener) {
        // Paid events come back through WrapEventManager as this unit's impression revenue.
        WrapEventManager.getInstance().setWrapEventListener((unitId, eventName, bundle) ->
                notifyAdImpressionRevenue(unitId, mShowingCtxMap.get(unitId), bundle));
        // Mute state is applied before initialize, so ads created after init start with it already
        // set.
        MobileAds.setAppMuted(AdMute.isMuteAd());
        // initListener is called only from the completion callback. If initialize throws, the
        // exception is logged here and the listener is never told about the failure.
        try {
            LogUtil.i(TAG, "进入 admob init method ");
            //admob 初始化
            MobileAds.initialize(application, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(final InitializationStatus initializationStatus) {
                    // The completion callback calls onSuccess whatever per-adapter states
                    // initializationStatus holds. Only the status object's string form is logged.
                    LogUtil.i(TAG, "onInitializationComplete initializationStatus =" + initializationStatus);
                    if (initListener != null) {
                        initListener.onSuccess();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "init admob exception = " + e.toString());
        }
    }

    @Override
    public String getPlatformVersion() {
        // getPlatformVersion and getMediationVersion return the same fixed string.
        return "19.5.0.39100";
    }

    @Override
    public String getMediationVersion() {
        return "19.5.0.39100";
    }

    // Each load records its context and reports the request, then starts at once or, before
    // init, waits in cacheLoad, whose failure becomes this unit's load error.
    private void load(RequestAd request, CosmosAdapter.IAdLoadListener listener, Runnable doLoad) {
        // setupLoadParameters is inherited. Its context is stored before any SDK call, so a
        // callback that fires during doLoad already finds it in mLoadingCtxMap.
        TrackingContext context = setupLoadParameters(request, listener);
        final String unitId = request.getUnitId();
        mLoadingCtxMap.put(unitId, context);
        // Wraps the request report and the SDK load together. Both the immediate path and the
        // deferred path then report the network request right before loading, and a deferred load
        // that fails reports no request.
        Runnable start = () -> {
            notifyNetworkRequest(unitId, context);
            doLoad.run();
        };
        // isInit is inherited. When it is false, the load is queued through the inherited
        // cacheLoad instead of touching the SDK.
        if (isInit) {
            start.run();
        } else {
            // A true flag runs the queued load. A false flag reports the error with the context
            // captured in this call, not the map entry, which a later load for the unit may have
            // replaced.
            cacheLoad(unitId, (lastAdLoadSuccess, error) -> {
                if (lastAdLoadSuccess) {
                    start.run();
                } else {
                    notifyLoadError(unitId, context, error);
                }
            });
        }
    }

    @Override
    public void loadRewardedAd(RequestAd request, CosmosAdapter.IAdLoadListener listener) {
        // Each load method passes a doLoad that reads the unit id from the same request the
        // context was built from.
        load(request, listener, () -> doLoadRewardedVideoAd(request.getUnitId()));
    }

    @Override
    public void loadInterstitialAd(RequestAd request, CosmosAdapter.IAdLoadListener listener) {
        load(request, listener, () -> doLoadInterstitialAd(request.getUnitId()));
    }

    @Override
    public void loadAppOpenAd(RequestAd request, CosmosAdapter.IAdLoadListener listener) {
        load(request, listener, () -> doLoadAppOpenAd(request.getUnitId()));
    }

    @Override
    public void loadBannerAd(RequestAd request, BannerSize bannerSize, CosmosAdapter.IAdLoadListener listener) {
        // The bannerSize argument is not passed on. doLoadBannerAd takes its size from
        // AdmobUtil.getAdSize().
        load(request, listener, () -> doLoadBannerAd(request.getUnitId()));
    }

    @Override
    public void loadNativeAd(RequestAd request, CosmosAdapter.IAdLoadListener listener) {
        load(request, listener, () -> doLoadNativeAd(request.getUnitId()));
    }

    // Takes the unit's cached ad for a show (at most once) and records its context; null when
    // nothing is cached.
    private Object takeCachedAd(String unitId, CosmosAdapter.IAdShowListener listener) {
        // The listener is stored in the inherited mAdShowListenerMap before the cache check, so it
        // is in place whichever branch the do-show method takes, including the error ones.
        mAdShowListenerMap.put(unitId, listener);
        // remove makes each cached ad single-use. A second show with no successful load in between
        // gets null and fails with "no cached ad".
        CosmoAdWrapper wrapper = mCachedAdMap.remove(unitId);
        // Overwritten on every show, with null when nothing was cached.
        mShowingCtxMap.put(unitId, wrapper == null ? null : wrapper.getTrackingContext());
        Object ad = wrapper == null ? null : wrapper.getAd();
        // Only a real ad replaces the shown entry, so a failed show keeps the last shown ad's
        // response info.
        if (ad != null) {
            mShowedAdMap.put(unitId, ad);
        }
        return ad;
    }

    @Override
    public void showRewardedAd(String unitId, CosmosAdapter.IAdShowListener listener) {
        // Each show method first takes the ad out of the cache, then passes the result, possibly
        // null, to the do-show method, which checks for null and for the expected class.
        doShowRewardedVideoAd(unitId, takeCachedAd(unitId, listener));
    }

    @Override
    public void showInterstitialAd(String unitId, CosmosAdapter.IAdShowListener listener) {
        doShowInterstitialAd(unitId, takeCachedAd(unitId, listener));
    }

    @Override
    public void showAppOpenAd(String unitId, CosmosAdapter.IAdShowListener listener) {
        doShowAppOpenAd(unitId, takeCachedAd(unitId, listener));
    }

    @Override
    public void showBannerAd(String unitId, ViewGroup viewGroup, CosmosAdapter.IAdShowListener listener) {
        // The caller's ViewGroup becomes the container the banner view is attached to.
        doShowBannerAd(unitId, takeCachedAd(unitId, listener), viewGroup);
    }

    @Override
    public void showNativeAd(String unitId, ViewGroup viewGroup, int layout, CosmosAdapter.IAdShowListener listener) {
        doShowNativeAd(unitId, takeCachedAd(unitId, listener), viewGroup, layout);
    }

    // The old adapter family's notify calls, on the CosmosAdapter listeners: a load is reported
    // with its load context, a show event with the context of the ad being shown.
    private void notifyLoadSuccess(String unitId, Object ad) {
        // Pairs the loaded object with its load context. takeCachedAd later moves that context
        // into mShowingCtxMap.
        TrackingContext context = mLoadingCtxMap.get(unitId);
        // put replaces any ad already cached for the unit; the replaced object is not destroyed
        // here. canLoad normally keeps a second load from starting while one is cached.
        mCachedAdMap.put(unitId, new CosmoAdWrapper(context, ad));
        // The bundle passed with the success report is built from the loaded object's response
        // info.
        notifyLoadSuccess(unitId, context, AdmobUtil.getAdBundle(unitId, AdmobUtil.getResponseInfo(ad)), false);
    }

    private void notifyLoadError(String unitId, AdError error) {
        // Load errors are reported with the latest load context for the unit.
        notifyLoadError(unitId, mLoadingCtxMap.get(unitId), error);
    }

    private Bundle showBundle(String unitId) {
        // Built from the ad last shown, not the cached one, because show-phase events arrive after
        // takeCachedAd has emptied the cache entry.
        return AdmobUtil.getAdBundle(unitId, AdmobUtil.getResponseInfo(mShowedAdMap.get(unitId)));
    }

    private void notifyAdShow(String unitId) {
        // Banners and native ads call this from listeners attached at load time, yet it still
        // reports the showing context, set when the show took the ad.
        notifyCallAdShow(unitId, mShowingCtxMap.get(unitId), false, showBundle(unitId));
    }

    private void notifyAdClick(String unitId) {
        notifyAdClick(unitId, mShowingCtxMap.get(unitId), showBundle(unitId));
    }

    private void notifyAdClose(String unitId) {
        notifyAdClose(unitId, mShowingCtxMap.get(unitId), showBundle(unitId));
    }

    private void notifyRewardedVideoCompleted(String unitId) {
        notifyRewardedVideoCompleted(unitId, mShowingCtxMap.get(unitId), showBundle(unitId));
    }

    private void doLoadRewardedVideoAd(final String adUnitId) {
        // A fresh RewardedAd per load, created with the application context. The object itself is
        // cached and is what doShowRewardedVideoAd later calls show on.
        final RewardedAd rewardedAd = new RewardedAd(getApplicationCtx(), adUnitId);
        // The paid listener is attached before loadAd, so revenue from this object is reported
        // however it is later shown.
        rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onPaidEvent(AdValue adValue) {
                // The network name is left blank when no response info is available, and otherwise
                // comes from the mediation adapter class name.
                String network = "";
                if(rewardedAd.getResponseInfo() != null){
                    network = rewardedAd.getResponseInfo().getMediationAdapterClassName();
                }
                // The value is in micros of the currency, so 1500 micros is 0.0015 units.
                // WrapEventManager hands it to the listener set in initSdk, which reports it as
                // impression revenue for the unit.
                WrapEventManager.getInstance().reportPaidEvent(adUnitId,
                        adValue.getValueMicros(),
                        adValue.getCurrencyCode(), adValue.getPrecisionType(), network);
                // %d formats the long micros value. String.format uses the default locale, which
                // the DefaultLocale suppression above covers.
                LogUtil.i(TAG, String.format(
                        "Paid rewardedAd event of value %d in currency %s of precision %s%n from ad network %s.",
                        adValue.getValueMicros(),
                        adValue.getCurrencyCode(),
                        adValue.getPrecisionType(),
                        network));
            }
        });
        // On failure the SDK error is converted by AdmobUtil.convertError. On success the same
        // RewardedAd instance is cached.
        rewardedAd.loadAd(buildAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                super.onRewardedAdFailedToLoad(loadAdError);
                LogUtil.i(TAG, "rewarded video errror " + adUnitId);
                notifyLoadError(adUnitId, AdmobUtil.convertError(loadAdError));
            }

            @Override
            public void onRewardedAdLoaded() {
                super.onRewardedAdLoaded();

                LogUtil.i(TAG, "rewarded video loaded " + adUnitId);
                notifyLoadSuccess(adUnitId, rewardedAd);
            }
        });

        // Logged after loadAd returns. The result arrives later through the callbacks above.
        LogUtil.w(TAG, "loadRewardedVideoAd adUnitId  : " + adUnitId);
    }


    private void doLoadBannerAd(final String adUnitId) {
        // Created with the application context. The view is only attached to a screen container at
        // show time.
        final AdView adView = new AdView(getApplicationCtx());
        adView.setAdSize(AdmobUtil.getAdSize());
        adView.setAdUnitId(adUnitId);
        // This listener stays on the view after it is shown, so it also handles show-phase events.
        // An impression is reported as a show, an open as a click, and onAdClicked and onAdClosed
        // only log.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogUtil.w(TAG, "loadBannerAd onAdClosed when load");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                LogUtil.w(TAG, "loadBannerAd onAdFailedToLoad ");
                notifyLoadError(adUnitId, AdmobUtil.convertError(loadAdError));
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // an opened banner is reported as a click
                LogUtil.w(TAG, "loadBannerAd onAdOpened when load");
                notifyAdClick(adUnitId);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtil.i(TAG, "loadBannerAd onAdLoaded " + adUnitId);
                // The AdView itself is cached; doShowBannerAd later attaches this same view to the
                // container.
                notifyLoadSuccess(adUnitId, adView);

            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                LogUtil.w(TAG, "loadBannerAd onAdClicked when load");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                LogUtil.w(TAG, "onAdImpression when load");
                // Showing a banner makes no SDK show call, so the show is reported through this
                // impression callback once the attached view records an impression.
                notifyAdShow(adUnitId);
            }
        });
        adView.setOnPaidEventListener(new OnPaidEventListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onPaidEvent(AdValue adValue) {
                String network = "";
                if(adView.getResponseInfo() != null){
                    network = adView.getResponseInfo().getMediationAdapterClassName();
                }
                WrapEventManager.getInstance().reportPaidEvent(adUnitId,
                        adValue.getValueMicros(),
                        adValue.getCurrencyCode(), adValue.getPrecisionType(), network);
                LogUtil.i(TAG, String.format(
                        "Paid banner event of value %d in currency %s of precision %s%n from ad network %s.",
                        adValue.getValueMicros(),
                        adValue.getCurrencyCode(),
                        adValue.getPrecisionType(),
                        network));
            }
        });

        LogUtil.w(TAG, "loadBannerAd adUnitId  : " + adUnitId);
        // Every load sends a plain AdRequest from buildAdRequest.
        AdRequest adRequest = buildAdRequest();

        adView.loadAd(adRequest);
    }

    private void doLoadNativeAd(final String adUnitId) {
        // The loader delivers a UnifiedNativeAd. That object, not the loader, is cached and later
        // bound to a view by doShowNativeAd.
        AdLoader adLoader = new AdLoader.Builder(getApplicationCtx(), adUnitId).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd) {
                LogUtil.i(TAG, "onUnifiedNativeAdLoaded:" + adUnitId);

                // The ad is cached and reported before its paid listener is attached, which
                // happens on the delivered ad because it exists only inside this callback.
                notifyLoadSuccess(adUnitId, unifiedNativeAd);
                unifiedNativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        String network = "";
                        if(unifiedNativeAd.getResponseInfo() != null){
                            network = unifiedNativeAd.getResponseInfo().getMediationAdapterClassName();
                        }
                        WrapEventManager.getInstance().reportPaidEvent(adUnitId,
                                adValue.getValueMicros(),
                                adValue.getCurrencyCode(), adValue.getPrecisionType(), network);
                        LogUtil.i(TAG, String.format(
                                "Paid native event of value %d in currency %s of precision %s%n from ad network %s.",
                                adValue.getValueMicros(),
                                adValue.getCurrencyCode(),
                                adValue.getPrecisionType(),
                                network));
                    }
                });
            }
        }).withAdListener(new AdListener() {
            // The loader's AdListener handles events of the ads it delivers. Close, click and
            // impression are reported for the unit; leaving the app and opening only log.
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                LogUtil.i(TAG, "onAdClosed:" + adUnitId);
                notifyAdClose(adUnitId);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                LogUtil.i(TAG, "onAdFailedToLoad:" + loadAdError.getMessage());
                notifyLoadError(adUnitId, AdmobUtil.convertError(loadAdError));
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                LogUtil.i(TAG, "onAdLeftApplication:" + adUnitId);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                LogUtil.i(TAG, "onAdOpened:" + adUnitId);
            }

            // Only logs, because success was already reported from onUnifiedNativeAdLoaded with
            // the ad object.
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtil.i(TAG, "onAdLoaded:" + adUnitId);

            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                LogUtil.i(TAG, "onAdClicked:" + adUnitId);
                notifyAdClick(adUnitId);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                LogUtil.i(TAG, "onAdImpression:" + adUnitId);
                notifyAdShow(adUnitId);
            }
        }).build();

        LogUtil.i(TAG, "loadNativeAd adUnitId : " + adUnitId);
        // The loader is a local variable; results come only through the two listeners built above.
        adLoader.loadAd(buildAdRequest());
    }

    private void doLoadInterstitialAd(final String adUnitId) {
        // Uses the InterstitialAd class set up with setAdUnitId. The listener attached here
        // receives both load and show events, because this show API takes no callback.
        final InterstitialAd interstitialAd = new InterstitialAd(getApplicationCtx());
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onPaidEvent(AdValue adValue) {
                String network = "";
                if(interstitialAd.getResponseInfo() != null){
                    network = interstitialAd.getResponseInfo().getMediationAdapterClassName();
                }
                WrapEventManager.getInstance().reportPaidEvent(adUnitId,
                        adValue.getValueMicros(),
                        adValue.getCurrencyCode(), adValue.getPrecisionType(), network);
                LogUtil.i(TAG, String.format(
                        "Paid interstitialAd event of value %d in currency %s of precision %s%n from ad network %s.",
                        adValue.getValueMicros(),
                        adValue.getCurrencyCode(),
                        adValue.getPrecisionType(),
                        network));
            }
        });
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogUtil.w(TAG, "onAdClosed when load");
                notifyAdClose(adUnitId);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                LogUtil.w(TAG, "onAdFailedToLoad when load : " + loadAdError.getMessage());
                notifyLoadError(adUnitId, AdmobUtil.convertError(loadAdError));
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                LogUtil.w(TAG, "onAdLeftApplication when load");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                ResponseInfo responseInfo = interstitialAd.getResponseInfo();
                LogUtil.w(TAG, "onAdOpened when load mediation class  " + (responseInfo != null ? responseInfo.getMediationAdapterClassName() : "unKown"));
                // For interstitials an open is what reports the show; onAdImpression below only
                // logs.
                notifyAdShow(adUnitId);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ResponseInfo responseInfo = interstitialAd.getResponseInfo();
                LogUtil.w(TAG, "interstitial ad loaded " + adUnitId + "   mediation class: " + (responseInfo != null ? responseInfo.getMediationAdapterClassName() : "unKown"));
                // The InterstitialAd instance is cached; doShowInterstitialAd calls show() on it.
                notifyLoadSuccess(adUnitId, interstitialAd);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                ResponseInfo responseInfo = interstitialAd.getResponseInfo();

                LogUtil.w(TAG, "onAdClicked when load " + adUnitId + "  mediation class: " + (responseInfo != null ? responseInfo.getMediationAdapterClassName() : "unKown"));

                notifyAdClick(adUnitId);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                LogUtil.w(TAG, "onAdImpression when load");
            }
        });

        LogUtil.w(TAG, "loadInterstitialAd load  adUnitId : " + adUnitId);

        // Same plain request as every other format.
        AdRequest adRequest = buildAdRequest();

        /**
         * Load an ad.
         */
        interstitialAd.loadAd(adRequest);
    }

    private void doLoadAppOpenAd(final String adUnitId) {
        LogUtil.w(TAG, "AppOpenAd : start load");
        // AppOpenAd is loaded through a static call, so the ad object exists only in this
        // callback, which caches it for doShowAppOpenAd.
        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {


            @Override
            public void onAppOpenAdLoaded(AppOpenAd appOpenAd) {
                super.onAppOpenAdLoaded(appOpenAd);
                LogUtil.w(TAG, "AppOpenAd : onAdLoaded");
                notifyLoadSuccess(adUnitId, appOpenAd);

            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                super.onAppOpenAdFailedToLoad(loadAdError);
                LogUtil.w(TAG, "AppOpenAd onAdFailedToLoad when load : " + loadAdError.getMessage());
                notifyLoadError(adUnitId, AdmobUtil.convertError(loadAdError));
            }
        };
        AdRequest adRequest = buildAdRequest();
        // The orientation is fixed to portrait for every app-open request.
        AppOpenAd.load(getApplicationCtx(),
                adUnitId, adRequest,
                /*
                     * 定向应用开屏广告方向。
                     * AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT: 竖屏
                     * AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE: 横屏
                     */
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private void doShowRewardedVideoAd(final String adUnitId, final Object adObj) {
        // getHomeActivity is inherited. takeCachedAd has already removed the ad before these
        // checks, so a failure here leaves nothing cached and canLoad can return true for the unit
        // again.
        Activity activity = getHomeActivity();
        if (activity == null) {
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("activity is null"));
            return;
        }
        if (adObj == null) {
            LogUtil.i(TAG, "Rewarded show fail: no cached ad");
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("admob：no cached ad"));
            return;
        }


        // Guards against a different format cached under the same unit id. That case is reported
        // as a show error rather than a cast failure.
        if (adObj instanceof RewardedAd) {
            RewardedAd rewardedAd = (RewardedAd) adObj;
            // The callback passed here reports the show phase. Opened counts as the show, closed
            // as close, an earned reward as completion, and a show failure as a show error
            // carrying the SDK code and message.
            rewardedAd.show(activity, new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    super.onRewardedAdOpened();
                    LogUtil.i(TAG, "onRewardedAdOpened: " + adUnitId);
                    notifyAdShow(adUnitId);
                }

                @Override
                public void onRewardedAdClosed() {
                    super.onRewardedAdClosed();
                    LogUtil.i(TAG, "onRewardedAdClosed: " + adUnitId);
                    notifyAdClose(adUnitId);
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    LogUtil.i(TAG, "onUserEarnedReward: " + adUnitId);
                    notifyRewardedVideoCompleted(adUnitId);
                }

                @Override
                public void onRewardedAdFailedToShow(com.google.android.gms.ads.AdError adError) {
                    super.onRewardedAdFailedToShow(adError);
                    LogUtil.i(TAG, "onRewardedAdFailedToShow: " + adUnitId);
                    notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("Admob:errorCode=" + adError.getCode() + "msg : " + adError.getMessage()));
                }
            });
        } else {
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("msg : ad not instanceof RewardedAd"));
        }
    }

    private void doShowInterstitialAd(String adUnitId, Object adObj) {
        // The activity is checked although show() below does not use it.
        Activity activity = getHomeActivity();
        if (activity == null) {
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("activity is null"));
            return;
        }
        if (adObj == null) {
            LogUtil.i(TAG, "Interstitial show fail: no cached ad");
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("admob：no cached ad"));
            return;
        }

        if (adObj instanceof InterstitialAd) {
            InterstitialAd interstitialAd = (InterstitialAd) adObj;

            // show() takes no callback. Open, click and close come through the AdListener attached
            // in doLoadInterstitialAd.
            interstitialAd.show();
        } else {
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("msg : ad not instanceof InterstitialAd"));
        }

    }

    private void doShowAppOpenAd(String adUnitId, Object adObj) {
        Activity activity = getHomeActivity();
        if (activity == null) {
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("activity is null"));
            return;
        }
        if (adObj == null) {
            LogUtil.i(TAG, "AppOpenAd show fail: no cached ad");
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("admob：no cached ad"));
            return;
        }

        if (adObj instanceof AppOpenAd) {
            AppOpenAd ad = (AppOpenAd) adObj;
            // Show-phase events for app-open ads come only from this FullScreenContentCallback,
            // because the load callback attached no listener to the ad.
            ad.show(activity, new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    LogUtil.i(TAG, "onAdFailedToShowFullScreenContent(): " + adUnitId);
                    notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("Admob:errorCode=" + adError.getCode() + "msg : " + adError.getMessage()));
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    LogUtil.w(TAG, "onAdShowedFullScreenContent() " + adUnitId);
                    notifyAdShow(adUnitId);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    LogUtil.w(TAG, "onAdDismissedFullScreenContent() " + adUnitId);
                    notifyAdClose(adUnitId);
                }
            });
            // Logged right after show is called; the display itself is confirmed only by
            // onAdShowedFullScreenContent.
            LogUtil.i(TAG, "AppOpenAd show success");
        } else {
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("msg : ad not instanceof AppOpenAd"));
        }
    }

    private void doShowBannerAd(String adUnitId, Object adObj, ViewGroup adContainer) {
        // No activity is needed because the banner is just added to the caller's container.
        if (adObj == null) {
            LogUtil.i(TAG, "Banner show fail: no cached ad");
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("admob：no cached ad"));
            return;
        }
        if (adObj instanceof AdView) {
            AdView bannerView = (AdView) adObj;
            // The container is made visible, so a container hidden earlier shows the banner.
            if (adContainer.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
            }
            // Clears whatever the container held, such as an earlier banner, so only one ad view
            // is inside it.
            adContainer.removeAllViews();
            // The banner is centered at its own size inside the container.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            // Same single-parent rule as for native views: a banner already placed in another
            // container is detached first.
            if (bannerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            // Show, click and impression events come from the AdListener attached at load.
            adContainer.addView(bannerView, lp);
            LogUtil.w(TAG, "showBannerAd " + adUnitId);
        } else {
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("msg : ad not instanceof AdView"));
        }
    }

    private void doShowNativeAd(String adUnitId, Object adObj, ViewGroup adContainer, int layout) {
        if (adObj == null) {
            LogUtil.i(TAG, "Native show fail: no cached ad");
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("admob：no cached ad"));
            return;
        }
        if (adObj instanceof UnifiedNativeAd) {

            UnifiedNativeAd nativeAd = (UnifiedNativeAd) adObj;

            // The container's context is used to inflate the layout, so the views match the
            // container's theme.
            Context ctx = adContainer.getContext();
            NativeAdViewHolder nativeAdViewHolder = null;

            if (nativeViewHolders.containsKey(adContainer.hashCode())) {
                nativeAdViewHolder = nativeViewHolders.get(adContainer.hashCode());
            }
            if (nativeAdViewHolder == null) {
                // NativeAdViewFactory inflates the given layout once per container. A later show
                // in the same container reuses this holder even if a different layout id is
                // passed.
                nativeAdViewHolder = NativeAdViewFactory.create(ctx, layout);
                nativeViewHolders.put(adContainer.hashCode(), nativeAdViewHolder);
            }
            UnifiedNativeAdView bindingView = nativeAdViewHolder.adView;
            // A View can have only one parent, so the reused ad view must be detached before
            // addView below, or addView throws IllegalStateException.
            if (bindingView.getParent() != null) {
                ((ViewGroup) bindingView.getParent()).removeView(bindingView);
            }
            // The holder must supply a media view, because it is configured and set without a null
            // check. The other asset views are optional.
            MediaView mediaView = nativeAdViewHolder.mediaView;
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            TextView bodyView = nativeAdViewHolder.bodyView;
            TextView headlineView = nativeAdViewHolder.headlineView;
            ImageView iconView = nativeAdViewHolder.iconView;
            TextView ctaTv = nativeAdViewHolder.callToActionView;
            // The icon is bound only when the layout has an icon view and the ad has an icon.
            // Headline, body and call-to-action are bound whenever the layout has their view.
            if (iconView != null && nativeAd.getIcon() != null) {
                bindingView.setIconView(iconView);
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            }
            if (headlineView != null) {
                bindingView.setHeadlineView(headlineView);
                headlineView.setText(nativeAd.getHeadline());
            }

            if (bodyView != null) {
                bindingView.setBodyView(bodyView);
                bodyView.setText(nativeAd.getBody());
            }
            if (ctaTv != null) {
                bindingView.setCallToActionView(ctaTv);
                ctaTv.setText(nativeAd.getCallToAction());
            }

            bindingView.setMediaView(mediaView);
            // setNativeAd comes after the asset views are registered, so the SDK sees every view
            // set above.
            bindingView.setNativeAd(nativeAd);

            // The container is cleared first, so it holds only this ad view; click and impression
            // events then come from the loader's AdListener.
            adContainer.setVisibility(View.VISIBLE);
            adContainer.removeAllViews();
            adContainer.addView(bindingView);
            LogUtil.i(TAG, "showNativeAd adUnitId : " + adUnitId + " parent hashcode : " + adContainer.hashCode());

        } else {
            // A non-native object cached under the unit is reported as a show error.
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("msg : ad not instanceof NativeAd"));
        }
    }


    @Override
    public boolean canLoad(String unitId) {
        // True only when nothing is cached for the unit and the unit is not in the inherited
        // mRunningSet. For example, after a successful load and before its show this is false;
        // once takeCachedAd removes the entry it becomes true.
        return !mCachedAdMap.containsKey(unitId) && !mRunningSet.contains(unitId);
    }

    @Override
    public void destroyCacheAd(String unitId) {
        // The entry is removed first, so a later show of the unit finds nothing.
        CosmoAdWrapper wrapper = mCachedAdMap.remove(unitId);
        if (wrapper == null) {
            return;
        }
        // Only banner views and native ads are destroyed; other cached types are just dropped from
        // the map.
        if (wrapper.getAd() instanceof AdView) {
            ((AdView) wrapper.getAd()).destroy();
        } else if (wrapper.getAd() instanceof UnifiedNativeAd) {
            ((UnifiedNativeAd) wrapper.getAd()).destroy();
        }
    }

    @Override
    public boolean isValid(String adUnitId) {
        // False when nothing is cached for the unit. Rewarded ads must also still report
        // isLoaded(); other cached types count as valid.
        CosmoAdWrapper wrapper = mCachedAdMap.get(adUnitId);
        if (wrapper == null) {
            return false;
        }
        if (wrapper.getAd() instanceof RewardedAd) {
            // Rewarded ads are asked whether they are still loaded. A false result here means the
            // entry is still cached even though it is reported invalid.
            return ((RewardedAd) wrapper.getAd()).isLoaded();
        }
        return true;
    }

    @Override
    public String getPlatform() {
        return Mediation.ADMOBMEDIATION.name;
    }

    @Override
    public Bundle getAdInfo(String adUnitId) {
        // Reads the cached ad, unlike showBundle, and returns an empty Bundle when the unit has
        // nothing cached.
        CosmoAdWrapper wrapper = mCachedAdMap.get(adUnitId);
        if (wrapper == null) {
            return new Bundle();
        }
        return AdmobUtil.getAdBundle(adUnitId, AdmobUtil.getResponseInfo(wrapper.getAd()));
    }

    /**
     * Google Mobile Ads wants its ads created and loaded on the main thread.
     */
    @Override
    public boolean runInitOnMainThread() {
        return true;
    }

    @Override
    public boolean runLoadOnMainThread() {
        return true;
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        // A new set on each call, holding the class name of the SDK's own ad activity.
        HashSet<String> activitySet = new HashSet<>();
        activitySet.add("com.google.android.gms.ads.AdActivity");
        return activitySet;
    }

    private AdRequest buildAdRequest() {
        // Every format's load uses this plain request, with no extras or targeting added.
        return new AdRequest.Builder().build();
    }
}
