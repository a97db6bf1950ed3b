/*
 * Connects the mediation layer's load, show and destroy calls to the Unity Ads SDK for rewarded
 * video, interstitial and banner formats, and answers splash and native requests with
 * AdTypeNotSupport errors. init must run first, because it registers this object as a global Unity
 * Ads listener. Impression, reward and close for full-screen ads therefore arrive through the
 * IUnityAdsListener methods, not through per-request listeners. Full-screen loads report an empty
 * placeholder Object, since UnityAds.show later needs only the unit id. Banners pass the
 * BannerView itself, which is stored on RequestAd while loading and read back from ResponseAd to
 * show and destroy it.
 */
package com.minovex.adsdk.mediation.unity;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.IWrapEventListener;
import com.minovex.adsdk.common.LifecycleManager;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.UnityAdsImplementation;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.Map;

/**
 * Also serves as the process-wide Unity Ads event listener, so start, finish and error callbacks
 * for any placement land here, keyed by unit id.
 */
public class UnityAdapter extends MediationAdapter implements IUnityAdsListener {

    /**
     * Kept locally so onUnityAdsError can forward SDK errors as events; while it is null, those
     * errors are only logged.
     */
    IWrapEventListener wrapEventListener;

    @Override
    public void init(Application application, String appId, final IInitListener initListener,
                     Map<String, Object> extras) {
        // super.init runs before validation, so it is invoked even when appId is empty.
        super.init(application, appId, initListener, extras);
        if (TextUtils.isEmpty(appId)) {
            LogUtil.i("ADSDK_Adapter.Unity", "appId null");
            if (initListener != null) {
                initListener.onError(AdError.PlatformInitFail.extra("Unity：appId null"));
            }
            return;
        }

        // Registered before the initialized check, so an adapter set up after Unity Ads is already
        // running still receives show callbacks.
        UnityAdsImplementation.addListener(this);

        // A repeated init, or one made after Unity Ads was initialized elsewhere, reports success
        // at once without initializing again.
        if (UnityAds.isInitialized()) {
            if (initListener != null) {
                initListener.onSuccess();
            }
            return;
        }

        LogUtil.i("ADSDK_Adapter.Unity", "unity start init");

        // Prepared on a background thread while the SDK initializes
        new Thread(new Runnable() {
            @Override
            public void run() {
                NativeAdHolder.initCache(LifecycleManager.getInstance().getApplication());
                NativeAdHolder.initStorage(LifecycleManager.getInstance().getApplication());
            }
        }).start();

        // Test mode is enabled whenever BaseMinovexAd reports that it is not online.
        UnityAds.initialize(application, appId, !BaseMinovexAd.isOnline(), true,
                new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        LogUtil.i("ADSDK_Adapter.Unity", "unity init success");
                        if (initListener != null) {
                            initListener.onSuccess();
                        }
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error,
                                                       String message) {
                        // This failure uses AdsdkInitFail with Unity's message, unlike the
                        // PlatformInitFail used for a missing appId.
                        LogUtil.i("ADSDK_Adapter.Unity", "unity init fail：" + message);
                        if (initListener != null) {
                            initListener.onError(AdError.AdsdkInitFail.extra(message));
                        }
                    }
                });
    }

    /**
     * Both callbacks report under the placement id that Unity passes back. Every load failure maps
     * to NoFill, whatever Unity's reason.
     */
    @Override
    public void doLoadRewardedVideoAd(final String adUnitId, RequestAd requestAd,
            Adapter.IAdLoadListener listener) {

        UnityAds.load(adUnitId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String s) {
                notifyLoadSuccess(s, new Object());
            }

            @Override
            public void onUnityAdsFailedToLoad(String s) {
                notifyLoadError(s, AdError.NoFill);
            }
        });
    }

    /**
     * Fails synchronously without touching Unity, so the caller gets its error at once.
     */
    @Override
    public void doLoadSplashAd(String adUnitId, RequestAd requestAd,
            AdSize adSize, Adapter.IAdLoadListener listener) {
        LogUtil.e("ADSDK_Adapter.Unity", "not support splash ad");
        notifyLoadError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadBannerAd(final String adUnitId, RequestAd requestAd, BannerSize bannerSize,
            Adapter.IAdLoadListener listener) {
        // The banner is always 320x50, whatever bannerSize asks for, and it is built on the
        // activity from getCurActiviy().
        final BannerView bannerView = new BannerView(getCurActiviy(), adUnitId,
                new UnityBannerSize(320, 50));
        bannerView.setListener(new BannerView.Listener() {
            @Override
            public void onBannerLoaded(BannerView bannerAdView) {
                super.onBannerLoaded(bannerAdView);
                LogUtil.w("ADSDK_Adapter.Unity", "onBannerLoaded");
                notifyLoadSuccess(adUnitId, bannerAdView);
            }

            @Override
            public void onBannerFailedToLoad(BannerView bannerAdView,
                    BannerErrorInfo errorInfo) {
                super.onBannerFailedToLoad(bannerAdView, errorInfo);
                LogUtil.w("ADSDK_Adapter.Unity", "onBannerFailedToLoad error :" + errorInfo.errorMessage);
                // The reported error carries Unity's error code, while the log line records its
                // message.
                notifyLoadError(adUnitId, AdError.AdLoadFail.extra("unity_error:" + errorInfo.errorCode));
            }

            @Override
            public void onBannerClick(BannerView bannerAdView) {
                super.onBannerClick(bannerAdView);
                LogUtil.w("ADSDK_Adapter.Unity", "onBannerClick");
                notifyAdClick(adUnitId);
            }

            @Override
            public void onBannerLeftApplication(BannerView bannerAdView) {
                super.onBannerLeftApplication(bannerAdView);
                LogUtil.w("ADSDK_Adapter.Unity", "onBannerLeftApplication");
            }
        });

        // Attached to the request before load(), so destroyLoadingAd can release the view if the
        // request is dropped mid-load.
        requestAd.withLoadingAd(bannerView);

        bannerView.load();
    }

    @Override
    public void doLoadNativeAd(String adUnitId, RequestAd requestAd,
            Adapter.IAdLoadListener listener) {
        LogUtil.e("ADSDK_Adapter.Unity", "not support native ad");
        notifyLoadError(adUnitId, AdError.AdTypeNotSupport);
    }

    /**
     * Same load flow as doLoadRewardedVideoAd.
     */
    @Override
    public void doLoadInterstitialAd(String adUnitId, RequestAd requestAd,
            Adapter.IAdLoadListener listener) {
        UnityAds.load(adUnitId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String s) {
                notifyLoadSuccess(s, new Object());
            }

            @Override
            public void onUnityAdsFailedToLoad(String s) {
                notifyLoadError(s, AdError.NoFill);
            }
        });
    }

    @Override
    protected void doShowRewardedVideoAd(String adUnitId, ResponseAd responseAd) {
        // Shows on the activity LifecycleManager treats as current; impression, reward and close
        // come later through onUnityAdsStart and onUnityAdsFinish.
        UnityAds.show(LifecycleManager.getInstance().getCurrentValidActivity(), adUnitId);
    }

    @Override
    protected void doShowInterstitialAd(String adUnitId, ResponseAd responseAd) {
        UnityAds.show(LifecycleManager.getInstance().getCurrentValidActivity(), adUnitId);
    }

    @Override
    protected void doShowSplashAd(String adUnitId, ResponseAd responseAd,
            ViewGroup adLayout) {
        LogUtil.e("ADSDK_Adapter.Unity", "not support splash ad");
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowBannerAd(String adUnitId, ResponseAd responseAd,
            ViewGroup adLayout) {

        // The cast depends on responseAd holding the BannerView that doLoadBannerAd passed to
        // notifyLoadSuccess.
        BannerView bannerView = (BannerView) responseAd.getAd();
        if (adLayout.getVisibility() != View.VISIBLE) {
            adLayout.setVisibility(View.VISIBLE);
        }
        // Clears earlier content so the container holds one banner at a time.
        adLayout.removeAllViews();
        // Centered wrap-content params keep the banner at its own size inside a larger container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(WRAP_CONTENT,
                WRAP_CONTENT, Gravity.CENTER);

        // A View can have only one parent, so addView would throw if the banner were still
        // attached elsewhere.
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        adLayout.addView(bannerView, layoutParams);
        LogUtil.w("ADSDK_Adapter.Unity", "showBannerAd " + adUnitId);
        // Unlike full-screen formats, a banner impression is reported as soon as the view is
        // attached.
        notifyAdShow(adUnitId);

    }

    @Override
    protected void doShowNativeAd(String adUnitId, ResponseAd responseAd,
            ViewGroup adLayout, int style) {
        LogUtil.e("ADSDK_Adapter.Unity", "not support native ad");
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    public void destroyLoadingAd(RequestAd requestAd) {
        // In the shown load paths, only doLoadBannerAd stores a view on the request, so any other
        // value is left alone.
        if (requestAd == null) {
            return;
        }
        Object ad = requestAd.getLoadingAd();
        if (ad instanceof BannerView) {
            ((BannerView) ad).destroy();
        }
    }

    @Override
    public void destroy(ResponseAd responseAd) {
        if (responseAd == null) {
            return;
        }
        Object ad = responseAd.getAd();
        if (ad instanceof BannerView) {
            ((BannerView) ad).destroy();
        }
    }

    @Override
    public boolean isValid(String adUnitId) {
        // All three checks must pass in order: a cached entry, not expired, and Unity reporting
        // the placement ready. For example, an expired entry returns false without asking Unity.
        if (!mCacheMaps.containsKey(adUnitId)) {
            return false;
        }
        if (mCacheMaps.get(adUnitId).isExpired()) {
            return false;
        }
        return UnityAds.isReady(adUnitId);
    }

    @Override
    public String getPlatform() {
        return Platform.UNITY.getName();
    }

    @Override
    public String getPlatformVersion() {
        return "3.5.1.39100";
    }

    @Override
    public String getSDKVersion() {
        return BaseMinovexAd.getVersion();
    }

    @Override
    public void onUnityAdsReady(String adUnitId) {
        // Readiness is only logged; load success comes through IUnityAdsLoadListener.
        LogUtil.w("ADSDK_Adapter.Unity", "onUnityAdsReady  adUnitId: " + adUnitId);
    }

    @Override
    public void onUnityAdsStart(String adUnitId) {
        LogUtil.w("ADSDK_Adapter.Unity", "onUnityAdsStart  adUnitId: " + adUnitId);
        notifyAdShow(adUnitId);
    }

    @Override
    public void onUnityAdsFinish(String adUnitId, UnityAds.FinishState result) {
        LogUtil.w("ADSDK_Adapter.Unity", "onUnityAdsFinish  adUnitId: " + adUnitId + " result : " + result.name());
        // ERROR and SKIPPED close without a reward. COMPLETED reports the reward before the close,
        // so listeners see the reward first. Any other state triggers neither.
        if (result == UnityAds.FinishState.ERROR || result == UnityAds.FinishState.SKIPPED) {
            notifyAdClose(adUnitId);
        }
        if (result == UnityAds.FinishState.COMPLETED) {
            notifyRewardedVideoCompleted(adUnitId);
            notifyAdClose(adUnitId);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        LogUtil.w("ADSDK_Adapter.Unity", "onUnityAdsError  error: " + error.name() + " message : " + message);
        // Sent with an empty unit id, since this callback carries none. The error name and message
        // are joined with no separator between them.
        if (wrapEventListener != null) {
            final Bundle bundle = new Bundle();
            bundle.putString("platform", Platform.UNITY.name);
            bundle.putString("error", error.name() + message);
            wrapEventListener.sendEventWithUnitId("", "adsdk_error", bundle);
        }
    }

    @Override
    public void setWrapEventListener(IWrapEventListener wrapEventListener) {
        super.setWrapEventListener(wrapEventListener);
        // Stored in addition to the base-class copy so onUnityAdsError can reach it.
        this.wrapEventListener = wrapEventListener;
    }
}
