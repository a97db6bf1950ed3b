/*
 * Connects the mediation layer's load, show and destroy calls to the Fyber Marketplace
 * (Inneractive) SDK for rewarded video, interstitial and banner ads, and reports splash and native
 * ads as unsupported. Each load creates a new ad spot and attaches a unit controller whose
 * listener forwards impression, click, display-error and dismissal events, keyed by adId. While
 * the request is pending the spot is stored on the RequestAd, and on success the spot itself is
 * reported as the loaded ad. The show methods later read that spot back from ResponseAd.getAd()
 * and cast its selected unit controller to the type attached at load, so each show path expects a
 * spot from its matching load path.
 */
package com.minovex.adsdk.mediation.fyber;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.LifecycleManager;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.Map;

public class FyberAdapter extends MediationAdapter {
    private static final String TAG = "ADSDK_FyberAdapter";

    @Override
    public void init(Application application, String appId, IInitListener listener, Map<String, Object> configuration) {
        // The parent's init runs first, and then the SDK is initialized with the context from the
        // inherited getApplicationCtx() and the same appId.
        super.init(application, appId, listener, configuration);
        // The initialization result arrives later in this callback and only reaches the log:
        // SUCCESSFULLY logs success, and any other status is logged with its value.
        InneractiveAdManager.initialize(getApplicationCtx(), appId, new OnFyberMarketplaceInitializedListener() {
            @Override
            public void onFyberMarketplaceInitialized(FyberInitStatus status) {
                if (status == FyberInitStatus.SUCCESSFULLY) {
                    LogUtil.i(TAG, "fyber  init success");
                } else {
                    LogUtil.i(TAG, "fyber  init fail " + status);
                }
            }
        });
        // Both privacy settings are applied right after initialize is called, without waiting for
        // its callback. GDPR consent starts as true here and is overwritten by any later
        // setConsent call.
        InneractiveAdManager.setGdprConsent(true);
        InneractiveAdManager.setUSPrivacyString("1YNN");// for ccpa
    }

    @Override
    public void doLoadRewardedVideoAd(final String adId, RequestAd requestAd, Adapter.IAdLoadListener adLoadListener) {
        // Each load builds its own spot, so concurrent loads for different adIds never share SDK
        // state.
        InneractiveAdSpot interstitialSpot = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        // the video content controller reports completion, which grants the reward
        InneractiveFullscreenVideoContentController contentController = new InneractiveFullscreenVideoContentController();
        // onProgress and onPlayerError only log. onCompleted is the only video event passed to the
        // mediation layer.
        contentController.setEventsListener(new VideoContentListener() {
            @Override
            public void onProgress(int position, int totalDuration) {
                LogUtil.i(TAG, "onProgress:" + position + ":" + totalDuration);
            }

            @Override
            public void onCompleted() {
                LogUtil.i(TAG, "onCompleted");
                // Uses the adId captured from the final parameter, so the reward is credited to
                // the placement that was loaded.
                notifyRewardedVideoCompleted(adId);
            }

            @Override
            public void onPlayerError() {
                LogUtil.i(TAG, "onPlayerError");
            }
        });
        // Attaching the content controller to the fullscreen controller routes the shown ad's
        // video events to the listener above.
        controller.addContentController(contentController);

        // Impression maps to notifyAdShow, click to notifyAdClick, display error to
        // notifyShowError, and dismissal to notifyAdClose. The internal-browser and external-app
        // events are only logged.
        controller.setEventsListener(new InneractiveFullscreenAdEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "onAdImpression:" + adId);
                notifyAdShow(adId);
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "onAdClicked:" + adId);
                notifyAdClick(adId);
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "onAdWillOpenExternalApp:" + adId);
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                LogUtil.i(TAG, "onAdEnteredErrorState:" + adId);
                // The SDK message is prefixed as extra detail. For example, a display error whose
                // message is "timeout" yields AdShowFail with extra "Fyber:timeout".
                notifyShowError(adId, AdError.AdShowFail.extra("Fyber:" + adDisplayError.getLocalizedMessage()));
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "onAdWillCloseInternalBrowser:" + adId);
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "onAdDismissed:" + adId);
                notifyAdClose(adId);
            }
        });

        // doShowRewardedVideoAd reads this controller back through getSelectedUnitController and
        // casts it to InneractiveFullscreenUnitController.
        interstitialSpot.addUnitController(controller);
        interstitialSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "interstitial ad loaded");
                // The loaded ad handed to the mediation layer is the spot, not the controller,
                // because show, destroy and isValid all cast responseAd.getAd() to
                // InneractiveAdSpot.
                notifyLoadSuccess(adId, inneractiveAdSpot);
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                LogUtil.i(TAG, "interstitial ad load fail: " + inneractiveErrorCode);
                // SDK error codes are translated into the mediation layer's AdError values by
                // FyberErrorConverter.
                notifyLoadError(adId, FyberErrorConverter.toAdError(inneractiveErrorCode));
            }
        });

        // The mediation adId is also used as the SDK spot identifier for the request.
        InneractiveAdRequest interstitialRequest = new InneractiveAdRequest(adId);
        // The spot is recorded before requestAd starts, so destroyLoadingAd can release it even if
        // no result callback has arrived yet.
        requestAd.withLoadingAd(interstitialSpot);
        interstitialSpot.requestAd(interstitialRequest);
    }

    @Override
    public void doLoadSplashAd(final String adId, RequestAd requestAd, AdSize size, Adapter.IAdLoadListener adLoadListener) {
        // Splash ads are rejected at once with AdTypeNotSupport, and no spot is created.
        notifyLoadError(adId, AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadBannerAd(final String adId, RequestAd requestAd, BannerSize bannerSize, Adapter.IAdLoadListener adLoadListener) {
        final InneractiveAdSpot adSpot = InneractiveAdSpotManager.get().createSpot();
        // Banners use the ad-view controller type that doShowBannerAd later casts to.
        InneractiveAdViewUnitController controller = new InneractiveAdViewUnitController();
        // The banner listener has no dismissal event. Expand, resize and collapse are only logged,
        // so only impression, click and display error reach the mediation layer.
        controller.setEventsListener(new InneractiveAdViewEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "onAdImpression:" + adId);
                notifyAdShow(adId);
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "onAdClicked:" + adId);
                notifyAdClick(adId);
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "onAdWillCloseInternalBrowser:" + adId);
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "onAdWillOpenExternalApp:" + adId);
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                LogUtil.i(TAG, "onAdEnteredErrorState:" + adId);
                // Builds the same "Fyber:"-prefixed AdShowFail extra as the fullscreen paths.
                notifyShowError(adId, AdError.AdShowFail.extra("Fyber:" + adDisplayError.getLocalizedMessage()));
            }

            @Override
            public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "onAdExpanded:" + adId);
            }

            @Override
            public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "onAdResized:" + adId);
            }

            @Override
            public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "onAdCollapsed:" + adId);
            }


        });
        adSpot.addUnitController(controller);

        InneractiveAdRequest request = new InneractiveAdRequest(adId);


        adSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "banner ad loaded");
                // As with the fullscreen formats, the spot is the loaded ad that doShowBannerAd
                // binds into the container.
                notifyLoadSuccess(adId, inneractiveAdSpot);
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                LogUtil.i(TAG, "banner ad load fail: " + inneractiveErrorCode);
                notifyLoadError(adId, FyberErrorConverter.toAdError(inneractiveErrorCode));
            }
        });
        // Stored before the request starts, for the same reason as in the rewarded path.
        requestAd.withLoadingAd(adSpot);
        adSpot.requestAd(request);
    }

    @Override
    public void doLoadNativeAd(final String adId, RequestAd requestAd, Adapter.IAdLoadListener adLoadListener) {
        // Native ads are rejected at load time with AdTypeNotSupport.
        notifyLoadError(adId, AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadInterstitialAd(final String adId, RequestAd requestAd, Adapter.IAdLoadListener adLoadListener) {
        // Follows the same flow as the rewarded path but attaches no video content controller, so
        // this path never raises a reward notification.
        final InneractiveAdSpot mInterstitialSpot = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        controller.setEventsListener(new InneractiveFullscreenAdEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "onAdImpression:" + adId);
                notifyAdShow(adId);
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "onAdClicked:" + adId);
                notifyAdClick(adId);
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "onAdWillOpenExternalApp:" + adId);
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                LogUtil.i(TAG, "onAdEnteredErrorState:" + adId);
                notifyShowError(adId, AdError.AdShowFail.extra("Fyber:" + adDisplayError.getLocalizedMessage()));
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "onAdWillCloseInternalBrowser:" + adId);
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "onAdDismissed:" + adId);
                notifyAdClose(adId);
            }
        });

        // The fullscreen controller added here is what doShowInterstitialAd casts
        // getSelectedUnitController to.
        mInterstitialSpot.addUnitController(controller);
        // configure the ad request
        InneractiveAdRequest interstitialRequest = new InneractiveAdRequest(adId);
        mInterstitialSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i(TAG, "interstitial ad loaded");
                notifyLoadSuccess(adId, inneractiveAdSpot);
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                LogUtil.i(TAG, "interstitial ad load fail: " + inneractiveErrorCode);
                notifyLoadError(adId, FyberErrorConverter.toAdError(inneractiveErrorCode));
            }
        });
        // Keeping the pending spot on requestAd lets destroyLoadingAd reach it before the request
        // finishes.
        requestAd.withLoadingAd(mInterstitialSpot);
        mInterstitialSpot.requestAd(interstitialRequest);
    }

    @Override
    protected void doShowRewardedVideoAd(String adId, ResponseAd responseAd) {
        // present the ad
        InneractiveFullscreenUnitController fullscreenUnitController = (InneractiveFullscreenUnitController) ((InneractiveAdSpot) responseAd.getAd()).getSelectedUnitController();
        // Shows on the activity returned by LifecycleManager. If the cached ad is not a spot, or
        // its selected controller is not a fullscreen controller (for example a banner spot), the
        // casts above throw ClassCastException.
        fullscreenUnitController.show(LifecycleManager.getInstance().getCurrentValidActivity());
    }

    @Override
    protected void doShowInterstitialAd(String adId, ResponseAd responseAd) {
        // present the ad
        InneractiveFullscreenUnitController fullscreenUnitController = (InneractiveFullscreenUnitController) ((InneractiveAdSpot) responseAd.getAd()).getSelectedUnitController();
        // Same presentation as rewarded video; only the events wired at load differ, since this
        // path has no completion callback.
        fullscreenUnitController.show(LifecycleManager.getInstance().getCurrentValidActivity());
    }

    @Override
    protected void doShowSplashAd(final String adId, ResponseAd responseAd, ViewGroup container) {
        // Showing a splash reports AdTypeNotSupport as a show error, matching the load-time
        // rejection.
        notifyShowError(adId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowBannerAd(final String adId, ResponseAd responseAd, ViewGroup container) {
        InneractiveAdSpot mAdSpot = (InneractiveAdSpot) responseAd.getAd();
        InneractiveAdViewUnitController inneractiveAdViewUnitController = (InneractiveAdViewUnitController) mAdSpot.getSelectedUnitController();
        // The container is made visible and emptied first, so the banner bound next is its only
        // child.
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        // The SDK renders the banner into the given container through the ad-view controller
        // selected for this spot.
        inneractiveAdViewUnitController.bindView(container);
    }

    @Override
    protected void doShowNativeAd(final String adId, ResponseAd responseAd, ViewGroup container, int layoutId) {
        // Native ads cannot be shown, so a show error is reported.
        notifyShowError(adId, AdError.AdTypeNotSupport);
    }

    @Override
    public void destroyLoadingAd(RequestAd requestAd) {
        // A null request is ignored, so this can be called safely when no load was started.
        if (requestAd == null) {
            return;
        }
        Object o = requestAd.getLoadingAd();
        // The instanceof check is false for null and for ads from other platforms, so only SDK
        // spots are destroyed.
        if (o instanceof InneractiveAdSpot) {
            ((InneractiveAdSpot) o).destroy();
        }
    }

    @Override
    public void destroy(ResponseAd responseAd) {
        // Null responses are ignored, as in destroyLoadingAd.
        if (responseAd == null) {
            return;
        }
        Object o = responseAd.getAd();
        // Only SDK spots are released; any other object stored as the ad is left untouched.
        if (o instanceof InneractiveAdSpot) {
            ((InneractiveAdSpot) o).destroy();
        }
    }

    @Override
    public void setConsent(boolean consent) {
        // The parent is updated first and then the SDK flag, keeping both in step. This replaces
        // the true value set during init.
        super.setConsent(consent);
        InneractiveAdManager.setGdprConsent(consent);
    }

    @Override
    public boolean isValid(String adId) {
        // Validity is decided in order: an adId missing from mCacheMaps is false, and an expired
        // response is false. A spot is valid only if isReady reports true, while a non-spot ad
        // keeps the true from containsKey. For example, a cached, unexpired spot that is not ready
        // returns false.
        boolean bool = mCacheMaps.containsKey(adId);
        if (!bool) {
            return false;
        }
        ResponseAd responseAd = mCacheMaps.get(adId);
        if (responseAd.isExpired()) {
            return false;
        }
        if (responseAd.getAd() instanceof InneractiveAdSpot) {
            InneractiveAdSpot adSpot = (InneractiveAdSpot) responseAd.getAd();
            bool = adSpot != null && adSpot.isReady();
        }
        return bool;
    }

    @Override
    public String getPlatform() {
        // Reports the shared platform name from Platform.FYBER.
        return Platform.FYBER.getName();
    }

    @Override
    public String getPlatformVersion() {
        // Returns a fixed literal rather than a value read from the SDK at runtime.
        return "3.9.1";
    }
}
