/*
 * Connects the mediation base class to the AppLovin SDK. init builds the settings and the SDK
 * instance that the load and show methods share. The load methods request rewarded, banner and
 * interstitial ads and report through notifyLoadSuccess or notifyLoadError. The show methods cast
 * responseAd.getAd() back to the type each load passed on and turn SDK callbacks into
 * notifyAdShow, notifyAdClose and notifyAdClick. Splash and native report AdTypeNotSupport.
 */
package com.minovex.adsdk.mediation.applovin;

import android.app.Application;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.minovex.adsdk.common.AdGaid;
import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.LifecycleManager;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.Arrays;
import java.util.Map;

/**
 * Applovin平台脚手架代码。
 */
public class ApplovinAdapter extends MediationAdapter {

    /**
     * Set in init. The rewarded, banner and interstitial loads and the interstitial show all use
     * it, so init must run before them.
     */
    private AppLovinSdk mAppLovinSdk;

    private static final String TAG = "ADSDK_ApplovinAdapter";

    @Override
    public void init(Application application, String appId, final IInitListener initListener, Map<String, Object> extraMap) {
        super.init(application, appId, initListener, extraMap);
        AppLovinSdkSettings settings = new AppLovinSdkSettings();
        // Privacy flags are set on the application before the SDK instance exists. Consent is
        // granted only later, inside the init callback.
        AppLovinPrivacySettings.setDoNotSell(false, application);
        // Verbose SDK logging is on whenever the build is not a release build.
        settings.setVerboseLogging(!BaseMinovexAd.isRelease());
        // 非线上环境把本机 gaid 设为测试设备
        if (!BaseMinovexAd.isOnline()) {
            final String gaid = AdGaid.getInstance().getGaid(application);
            // A null or empty GAID leaves the test-device list unset instead of passing an empty
            // id.
            if (!TextUtils.isEmpty(gaid)) {
                settings.setTestDeviceAdvertisingIds(Arrays.asList(gaid));
            }
        }
        // Settings are passed in here, so everything above must be done first.
        mAppLovinSdk = AppLovinSdk.getInstance(appId, settings, application);
        mAppLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                LogUtil.i(TAG, "applovin init success");
                // Uses the application held by LifecycleManager, not the application parameter.
                AppLovinPrivacySettings.setHasUserConsent(true, LifecycleManager.getInstance().getApplication());
                // Only success is reported here. This method registers no failure callback.
                if (initListener != null) {
                    initListener.onSuccess();
                }
            }
        });
    }

    @Override
    public void doLoadRewardedVideoAd(final String adUnitId, final RequestAd requestAd, final Adapter.IAdLoadListener adLoadListener) {
        // A new rewarded object is made per load. That object, not the received AppLovinAd, goes
        // to notifyLoadSuccess, which is why doShowRewardedVideoAd casts to
        // AppLovinIncentivizedInterstitial.
        final AppLovinIncentivizedInterstitial incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(adUnitId, mAppLovinSdk);
        incentivizedInterstitial.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                LogUtil.i(TAG, "loadRewardedVideoAd()  adReceived: " + adUnitId);
                notifyLoadSuccess(adUnitId, incentivizedInterstitial);
            }

            @Override
            public void failedToReceiveAd(int i) {
                LogUtil.w(TAG, "loadRewardedVideoAd() failedToReceiveAd: " + adUnitId + ": " + i);
                // The SDK's int code is mapped to AdError by Utils.converAdError.
                notifyLoadError(adUnitId, Utils.converAdError(i));
            }
        });
    }

    @Override
    public void doLoadSplashAd(String s, RequestAd requestAd, AdSize adSize, Adapter.IAdLoadListener adLoadListener) {
        // Fails at once, without any SDK request.
        notifyLoadError(s, AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadBannerAd(final String adUnitId, final RequestAd requestAd, final BannerSize bannerSize, final Adapter.IAdLoadListener adLoadListener) {
        // Built on the application context, with the banner size mapped by Utils.getAdSize.
        final AppLovinAdView appLovinAdView = new AppLovinAdView(mAppLovinSdk, com.minovex.adsdk.mediation.applovin.Utils.getAdSize(bannerSize), adUnitId, getApplicationCtx());
        // Recording the view lets destroyLoadingAd destroy it if the request is dropped before a
        // result arrives.
        requestAd.withLoadingAd(appLovinAdView);
        appLovinAdView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                LogUtil.i(TAG, "loadBannerAd() adReceived: " + adUnitId);
                notifyLoadSuccess(adUnitId, appLovinAdView);
            }

            @Override
            public void failedToReceiveAd(int i) {
                LogUtil.w(TAG, "loadBannerAd() failedToReceiveAd:" + adUnitId + ": " + i);
                // The failed view is destroyed before the error goes out, so it is never handed
                // on.
                appLovinAdView.destroy();
                notifyLoadError(adUnitId, Utils.converAdError(i));
            }
        });
        // Loading starts only after the listener is attached.
        appLovinAdView.loadNextAd();
    }

    @Override
    public void doLoadNativeAd(String s, RequestAd requestAd, Adapter.IAdLoadListener adLoadListener) {
        notifyLoadError(s, AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadInterstitialAd(final String adUnitId, final RequestAd request, final Adapter.IAdLoadListener adLoadListener) {
        // Loads by zone id through the ad service. The AppLovinAd itself is passed to
        // notifyLoadSuccess, and doShowInterstitialAd casts it back.
        mAppLovinSdk.getAdService().loadNextAdForZoneId(
                adUnitId, /* zoneID */
                new AppLovinAdLoadListener() {

                    @Override
                    public void adReceived(final AppLovinAd ad) {
                        LogUtil.i(TAG, "loadInterstitialAd() adReceived: " + adUnitId);
                        notifyLoadSuccess(adUnitId, ad);
                    }

                    @Override
                    public void failedToReceiveAd(final int errorCode) {
                        LogUtil.w(TAG, "loadInterstitialAd() failedToReceiveAd: " + adUnitId + ": " + errorCode);
                        notifyLoadError(adUnitId, Utils.converAdError(errorCode));
                    }
                }
        );
    }

    @Override
    protected void doShowRewardedVideoAd(final String adUnitId, ResponseAd responseAd) {
        final AppLovinIncentivizedInterstitial ad = (AppLovinIncentivizedInterstitial) responseAd.getAd();
        // Prefers the current valid activity and falls back to the application context when there
        // is none.
        ContextWrapper context = LifecycleManager.getInstance().getCurrentValidActivity();
        if (context == null) {
            context = LifecycleManager.getInstance().getApplication();
        }
        ad.show(context, new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                // Only logs here. Completion is reported from videoPlaybackEnded.
                LogUtil.i(TAG, "showRewardedVideoAd() userRewardVerified: " + adUnitId);
            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                LogUtil.i(TAG, "showRewardedVideoAd() userOverQuota: " + adUnitId);
                // Over quota, rejected and declined all map to a close. None of them calls
                // notifyRewardedVideoCompleted.
                notifyAdClose(adUnitId);
            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                LogUtil.i(TAG, "showRewardedVideoAd() userRewardRejected: " + adUnitId);
                notifyAdClose(adUnitId);
            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
                // A user closing the video counts as a close. Any other code goes out through
                // notifyShowError with the converted code, since the ad is being shown.
                if (errorCode == AppLovinErrorCodes.INCENTIVIZED_USER_CLOSED_VIDEO) {
                    LogUtil.w(TAG, "showRewardedVideoAd() validationRequestFailed: INCENTIVIZED_USER_CLOSED_VIDEO");
                    notifyAdClose(adUnitId);
                } else {
                    LogUtil.w(TAG, "showRewardedVideoAd() validationRequestFailed: SERVER ERROR");
                    notifyShowError(adUnitId, Utils.converAdError(errorCode));
                }
            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                LogUtil.i(TAG, "showRewardedVideoAd() userDeclinedToViewAd: " + adUnitId);
                notifyAdClose(adUnitId);
            }
        }, new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                LogUtil.i(TAG, "showRewardedVideoAd() videoPlaybackEnded() " + fullyWatched);
                // Completion is sent only when fullyWatched is true. A partly watched video sends
                // nothing, whatever percentViewed is.
                if (fullyWatched) {
                    notifyRewardedVideoCompleted(adUnitId);
                }
            }
        },
                new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd ad) {
                        LogUtil.i(TAG, "showRewardedVideoAd() adDisplayed: " + adUnitId);
                        // Show and close for rewarded ads come from the display listener.
                        notifyAdShow(adUnitId);
                    }

                    @Override
                    public void adHidden(AppLovinAd ad) {
                        LogUtil.i(TAG, "showRewardedVideoAd() adHidden: " + adUnitId);
                        notifyAdClose(adUnitId);
                    }
                },
                new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(final AppLovinAd ad) {
                        LogUtil.i(TAG, "showRewardedVideoAd() adClicked: " + adUnitId);
                        notifyAdClick(adUnitId);
                    }
                });
    }


    @Override
    protected void doShowInterstitialAd(final String adUnitId, final ResponseAd responseAd) {
        final AppLovinAd ad = (AppLovinAd) responseAd.getAd();
        // A fresh dialog is created on every show, using the application context.
        final AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(mAppLovinSdk,
                LifecycleManager.getInstance().getApplication());
        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                LogUtil.i(TAG, "showInterstitialAd() adDisplayed: " + adUnitId);
                notifyAdShow(adUnitId);
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                LogUtil.i(TAG, "showInterstitialAd() adHidden: " + adUnitId);
                notifyAdClose(adUnitId);
            }
        });
        interstitialAd.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                LogUtil.i(TAG, "showInterstitialAd() adClicked: " + adUnitId);
                notifyAdClick(adUnitId);
            }
        });
        // Both listeners are attached before this call, so display and click callbacks are not
        // missed.
        interstitialAd.showAndRender(ad);
    }

    @Override
    protected void doShowSplashAd(String adUnitId, ResponseAd responseAd, ViewGroup viewGroup) {
        LogUtil.e(TAG, "not support splash ad");
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowBannerAd(final String adUnitId, final ResponseAd responseAd, ViewGroup viewGroup) {
        AppLovinAdView bannerView = (AppLovinAdView) responseAd.getAd();
        bannerView.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                // Banner display and hide callbacks only log. Show is reported once, after the
                // view is attached.
                LogUtil.i(TAG, "adDisplayed: " + adUnitId);
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                LogUtil.i(TAG, "adHidden: " + adUnitId);
            }
        });
        bannerView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                LogUtil.i(TAG, "adClicked: " + adUnitId);
                notifyAdClick(adUnitId);
            }
        });
        // Detaches the view from any earlier container. addView throws if the view still has a
        // parent.
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        // The container is made visible and cleared, so the banner becomes its only child.
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.removeAllViews();
        viewGroup.addView(bannerView);
        // Show is reported right after addView, not from adDisplayed.
        notifyAdShow(adUnitId);
    }

    @Override
    protected void doShowNativeAd(String adUnitId, ResponseAd responseAd, ViewGroup viewGroup, int screenOrientation) {
        // Native, like splash, reports AdTypeNotSupport at show time.
        LogUtil.w(TAG, "not support native ad");
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    public void destroyLoadingAd(RequestAd requestAd) {
        super.destroyLoadingAd(requestAd);
        // Only a banner view is destroyed here. Rewarded and interstitial loads never record a
        // loading ad.
        Object loadingAd = requestAd.getLoadingAd();
        if (loadingAd instanceof AppLovinAdView) {
            ((AppLovinAdView) loadingAd).destroy();
        }
    }

    @Override
    public void destroy(ResponseAd responseAd) {
        // Only banner views are destroyed. Other stored ad objects are left as they are.
        if (responseAd.getAd() instanceof AppLovinAdView) {
            ((AppLovinAdView) responseAd.getAd()).destroy();
        }
    }

    @Override
    public boolean isValid(String s) {
        // Returns false for an id with no cached entry or an expired one. For the two SDK types
        // that have isAdReadyToDisplay, validity depends on that readiness.
        if (!mCacheMaps.containsKey(s)) {
            return false;
        }
        ResponseAd responseAd = mCacheMaps.get(s);
        if (responseAd.isExpired()) {
            return false;
        }
        if (responseAd.getAd() instanceof AppLovinInterstitialAdDialog) {
            return ((AppLovinInterstitialAdDialog) responseAd.getAd()).isAdReadyToDisplay();
        } else if (responseAd.getAd() instanceof AppLovinIncentivizedInterstitial) {
            return ((AppLovinIncentivizedInterstitial) responseAd.getAd()).isAdReadyToDisplay();
        }
        // Any other stored object, such as a banner view or an interstitial AppLovinAd, counts as
        // valid once it is present and unexpired.
        return true;
    }

    @Override
    public String getPlatform() {
        return Platform.APPLOVIN.getName();
    }

    @Override
    public String getPlatformVersion() {
        // A fixed version string reported for this platform.
        return "9.14.6.39100";
    }
}
