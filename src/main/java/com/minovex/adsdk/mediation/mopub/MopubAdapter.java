/*
 * Connects the mediation layer's load, show and destroy calls to the MoPub SDK for rewarded video,
 * banner, interstitial and native ads, while splash requests are answered with AdTypeNotSupport.
 * init starts the SDK, grants consent once it finishes and registers lifecycle callbacks that
 * forward activity events to MoPub; reset undoes this. Each doLoad method builds a MoPub object
 * and attaches a listener that turns SDK callbacks into the base class's notify calls. The object
 * handed to notifyLoadSuccess is what the matching doShow method casts back from
 * ResponseAd.getAd(). Native ads also keep per-unit state in nativeAdHolders, which doShowNativeAd
 * needs.
 */
package com.minovex.adsdk.mediation.mopub;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MopubAdapter extends MediationAdapter {

    /**
     * Layout resource per ad unit id, taken from the "nativeLayouts" init param. It stays null
     * when that key is absent, and then every native load fails at the layout check.
     */
    private Map<String, Integer> nativeLayoutIds;

    /**
     * One holder per native ad unit id, reused across loads of that unit. Entries are removed by
     * destroy(String) and all cleared by reset.
     */
    private final Map<String, NativeAdHolder> nativeAdHolders = new HashMap<>();


    @Override
    public void init(Application application, String appId, IInitListener initListener, Map<String, Object> params) {
        super.init(application, appId, initListener, params);
        if(params != null && params.containsKey("nativeLayouts")){
            // The cast is unchecked, so a value that is not a Map throws here, while wrong entry
            // types only fail later at get. The map object is shared with params, so reset clears
            // the caller's map too.
            nativeLayoutIds = (Map<String, Integer>) params.get("nativeLayouts");
        }

        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(appId);
        // Logging is turned off in release builds and set to DEBUG otherwise.
        builder.withLogLevel(BaseMinovexAd.isRelease() ? MoPubLog.LogLevel.NONE : MoPubLog.LogLevel.DEBUG)
                .withLegitimateInterestAllowed(true);
        // Initialization finishes asynchronously. initListener is only reached through the
        // finished callback, so no failure is reported from here.
        MoPub.initializeSdk(LifecycleManager.getInstance().getCurrentValidActivity(),
                builder.build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                LogUtil.i("ADSDK_Adapter.Mopub", "mopub inited");
                // Consent is granted after every finished initialization, provided the SDK returns
                // a manager.
                PersonalInfoManager mPersonalInfoManager = MoPub.getPersonalInformationManager();
                if (mPersonalInfoManager != null) {
                    mPersonalInfoManager.grantConsent();
                }
                if (initListener != null) {
                    initListener.onSuccess();
                }
            }
        });

        // Registered on each init call and unregistered in reset, so init and reset are expected
        // to alternate.
        LifecycleManager.getInstance().getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    @Override
    public void doLoadRewardedVideoAd(final String adUnitId, final RequestAd ad, final Adapter.IAdLoadListener listener) {
        // The rewarded listener is set through a static setter, so each load replaces the listener
        // for all units. The callbacks use the unit id the SDK passes in, which shadows the outer
        // adUnitId.
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {

            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                notifyLoadSuccess(adUnitId, null);
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                notifyLoadError(adUnitId, MopubErrorMapper.toAdError(errorCode));
            }

            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                notifyAdShow(adUnitId);
            }

            @Override
            public void onRewardedVideoClicked(@NonNull String adUnitId) {
                notifyAdClick(adUnitId);
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                notifyAdClose(adUnitId);
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                // One completion can name several units, and each one gets its own completed
                // notification.
                for (String completedId : adUnitIds) {
                    notifyRewardedVideoCompleted(completedId);
                }
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {

            }
        });
        MoPubRewardedVideos.loadRewardedVideo(adUnitId);
    }

    @Override
    public void doLoadSplashAd(String adUnitId, RequestAd ad, AdSize adSize, Adapter.IAdLoadListener listener) {
        notifyLoadError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadBannerAd(final String adUnitId, RequestAd ad, BannerSize size, Adapter.IAdLoadListener listener) {
        // The banner view is built on the application context, not an activity.
        MoPubView mopubView = new MoPubView(getApplicationCtx());
        configureBannerView(mopubView, adUnitId, size);
        mopubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                LogUtil.i("ADSDK_Adapter.Mopub", "onBannerLoaded: " + adUnitId);
                // The view itself becomes the loaded ad, and doShowBannerAd later casts it back to
                // MoPubView.
                notifyLoadSuccess(adUnitId, banner);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                LogUtil.i("ADSDK_Adapter.Mopub", "onBannerFailed: " + adUnitId + "  msg = " + errorCode.toString());
                notifyLoadError(adUnitId,MopubErrorMapper.toAdError(errorCode));
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
                LogUtil.i("ADSDK_Adapter.Mopub", "onBannerExpanded called when load");
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
                LogUtil.i("ADSDK_Adapter.Mopub", "onBannerCollapsed called when load");
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                LogUtil.i("ADSDK_Adapter.Mopub", "onBannerClicked: " + adUnitId);
                notifyAdClick(adUnitId);
            }
        });
        // Recording the view on the request lets destroyLoadingAd release it if the request is
        // dropped before it finishes.
        ad.withLoadingAd(mopubView);
        mopubView.loadAd();
    }

    /**
     * A null view is left alone. Auto-refresh is switched off so the banner only loads when loadAd
     * is called, and the size is mapped from BannerSize by MopubErrorMapper.
     */
    private void configureBannerView(MoPubView mopubView, String adUnitId, @NonNull BannerSize bannerSize) {
        if (mopubView == null) {
            return;
        }
        mopubView.setAutorefreshEnabled(false);
        mopubView.setAdSize(MopubErrorMapper.toMoPubAdSize(bannerSize));
        mopubView.setAdUnitId(adUnitId);
    }

    @Override
    public void doLoadNativeAd(final String adUnitId, RequestAd ad, Adapter.IAdLoadListener listener) {
        // Native ads cannot be rendered without a layout, so a unit with no configured layout
        // fails at once with AdLoadFail.
        if (null == nativeLayoutIds || !nativeLayoutIds.containsKey(adUnitId)) {
            LogUtil.i("ADSDK_Adapter.Mopub", "no layoutRes found: " + adUnitId);
            notifyLoadError(adUnitId, AdError.AdLoadFail.extra("no layoutRes found"));
            return;
        }
        Integer layoutRes = nativeLayoutIds.get(adUnitId);

        NativeAdHolder nah;
        // The MoPubNative and its network listener are made only on the first load of a unit.
        // Later loads reuse them, and the listener keeps the adUnitId captured at creation.
        if (nativeAdHolders.containsKey(adUnitId)) {
            nah = nativeAdHolders.get(adUnitId);
        } else {
            MoPubNative moPubNative = new MoPubNative(getApplicationCtx(), adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeAd nativeAd) {
                    notifyLoadSuccess(adUnitId, nativeAd);
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    notifyLoadError(adUnitId, MopubErrorMapper.toAdError(errorCode));
                }
            });
            nah = new NativeAdHolder(moPubNative);
        }
        // The binder is rebuilt on every load from the unit's layout and a fixed set of view ids.
        // Any layout given in nativeLayouts must therefore contain those ids.
        nah.viewBinder = new ViewBinder.Builder(layoutRes)
                .mainImageId(R.id.adMediaView)
                .iconImageId(R.id.adIconImg)
                .titleId(R.id.adTitleTv)
                .textId(R.id.adDescTv)
                .callToActionId(R.id.adBtn)
                .privacyInformationIconImageId(R.id.adChoices)
                .build();
        // A new renderer is built and registered on each load, before makeRequest sends the
        // request.
        nah.renderer = new MoPubStaticNativeAdRenderer(nah.viewBinder);
        nah.mopubNative.registerAdRenderer(nah.renderer);
        nah.mopubNative.makeRequest();

        // The holder is stored even when it was reused, so doShowNativeAd and destroy can find it
        // by unit id.
        nativeAdHolders.put(adUnitId, nah);
    }


    @Override
    public void doLoadInterstitialAd(final String adUnitId, RequestAd ad, Adapter.IAdLoadListener listener) {
        // Interstitials are built on the current activity rather than the application context.
        MoPubInterstitial mopubInterstitial = new MoPubInterstitial(getCurActiviy(), adUnitId);
        mopubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                LogUtil.i("ADSDK_Adapter.Mopub", "onInterstitialLoaded: " + adUnitId);
                notifyLoadSuccess(adUnitId, interstitial);
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                LogUtil.i("ADSDK_Adapter.Mopub", "onInterstitialFailed: " + adUnitId + ": " + errorCode);
                notifyLoadError(adUnitId, MopubErrorMapper.toAdError(errorCode));
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                LogUtil.i("ADSDK_Adapter.Mopub", "onInterstitialShown " + adUnitId);
                notifyAdShow(adUnitId);
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                LogUtil.i("ADSDK_Adapter.Mopub", "onInterstitialClicked called when load");
                notifyAdClick(adUnitId);
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                LogUtil.i("ADSDK_Adapter.Mopub", "onInterstitialDismissed called when load");
                notifyAdClose(adUnitId);
            }
        });
        // Like the banner, the interstitial is recorded on the request so it can be destroyed
        // while still loading.
        ad.withLoadingAd(mopubInterstitial);
        mopubInterstitial.load();
    }

    /**
     * After the base cleanup, any native holder for the unit is removed from the map and
     * destroyed.
     */
    @Override
    public void destroy(String adUnitId) {
        super.destroy(adUnitId);

        LogUtil.i("ADSDK_Adapter.Mopub", "destroy()  adunitid = " + adUnitId);
        if (nativeAdHolders.containsKey(adUnitId)) {
            NativeAdHolder removed = nativeAdHolders.remove(adUnitId);
            removed.destroy();
        }
    }

    @Override
    public boolean isValid(String adUnitId) {
        // A unit counts as valid only when a response is cached for it and that response has not
        // expired.
        if (!mCacheMaps.containsKey(adUnitId)) {
            return false;
        }
        ResponseAd ad = mCacheMaps.get(adUnitId);
        return !ad.isExpired();
    }


    @Override
    protected void doShowRewardedVideoAd(String adUnitId, ResponseAd ad) {
        // Shown by unit id through the static API, so the ResponseAd object is not used here.
        MoPubRewardedVideos.showRewardedVideo(adUnitId);
    }

    @Override
    protected void doShowBannerAd(final String adUnitId, ResponseAd ad, ViewGroup container) {
        MoPubView mopubView = (MoPubView) ad.getAd();
        // The container is made visible and emptied so only this banner appears in it.
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();

        // A view that already has a parent makes addView throw, so the banner is detached first.
        if (mopubView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mopubView.getParent()).removeView(mopubView);
        }

        container.addView(mopubView);
        // Here the show event fires as soon as the view is attached, while native ads report show
        // on impression.
        notifyAdShow(adUnitId);
    }

    @Override
    protected void doShowNativeAd(final String adUnitId, ResponseAd ad, ViewGroup container, int layoutRes) {
        NativeAdHolder holder = nativeAdHolders.get(adUnitId);
        // The holder supplies the view binder. If the unit was destroyed or never loaded, the
        // method returns without adding a view or notifying.
        if (holder == null) {
            return;
        }
        final NativeAd mopubNative = (NativeAd) ad.getAd();
        // Event listeners are attached at show time. Impressions drive notifyAdShow and clicks
        // drive notifyAdClick.
        mopubNative.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                LogUtil.i("ADSDK_Adapter.Mopub", "onImpression: " + adUnitId);
                notifyAdShow(adUnitId);
            }

            @Override
            public void onClick(View view) {
                LogUtil.i("ADSDK_Adapter.Mopub", "onClick: " + adUnitId);
                notifyAdClick(adUnitId);
            }
        });

        AdapterHelper mAdapterHelper = new AdapterHelper(LifecycleManager.getInstance().getApplication(), 0, 10);
        // The view is built from the binder made at load time, so the layoutRes argument has no
        // effect on it. The container is emptied only after the view exists.
        View nativeAdView = mAdapterHelper.getAdView(null, container, mopubNative, holder.viewBinder);
        container.removeAllViews();
        container.addView(nativeAdView);
    }

    @Override
    public void destroyLoadingAd(RequestAd ad) {
        // Handles null, then destroys whichever MoPub type was recorded at load. Any other object
        // is ignored.
        if (ad == null) {
            return;
        }
        Object o = ad.getLoadingAd();
        if (o instanceof NativeAd) {
            ((NativeAd) o).destroy();
        } else if (o instanceof MoPubView) {
            ((MoPubView) o).destroy();
        } else if (o instanceof MoPubInterstitial) {
            ((MoPubInterstitial) o).destroy();
        }
    }

    @Override
    public void destroy(ResponseAd responseAd) {
        // Uses the same type dispatch as destroyLoadingAd, but on the loaded ad stored in the
        // response.
        Object o = responseAd.getAd();
        if (o instanceof NativeAd) {
            ((NativeAd) o).destroy();
        } else if (o instanceof MoPubView) {
            ((MoPubView) o).destroy();
        } else if (o instanceof MoPubInterstitial) {
            ((MoPubInterstitial) o).destroy();
        }
    }

    @Override
    protected void doShowInterstitialAd(String adUnitId, ResponseAd ad) {
        // The cast relies on doLoadInterstitialAd having passed the MoPubInterstitial to
        // notifyLoadSuccess.
        MoPubInterstitial mInterstitial = (MoPubInterstitial) ad.getAd();
        mInterstitial.show();
    }

    @Override
    public String getPlatformVersion() {
        // Returns a fixed version string.
        return "5.15.0.39100";
    }

    @Override
    public String getPlatform() {
        return Platform.MOPUB.getName();
    }

    @Override
    protected void doShowSplashAd(String adUnitId, ResponseAd ad, ViewGroup container) {
        // Splash shows are rejected with a show error, matching the load-time rejection in
        // doLoadSplashAd.
        LogUtil.e("ADSDK_Adapter.Mopub", "not support splash ad");
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    public void reset() {
        super.reset();
        // Each native holder is destroyed before the map is cleared, so no MoPubNative is left
        // behind.
        for (NativeAdHolder holder : nativeAdHolders.values()) {
            holder.destroy();
        }
        nativeAdHolders.clear();
        if (nativeLayoutIds != null) {
            nativeLayoutIds.clear();
        }
        // Undoes the registration made in init, so lifecycle events stop reaching MoPub.
        LifecycleManager.getInstance().getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * Passes each activity lifecycle event to the matching MoPub static hook. Saving instance
     * state has no MoPub counterpart and is left empty.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            MoPub.onCreate(activity);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            MoPub.onStart(activity);
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            MoPub.onResume(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            MoPub.onPause(activity);
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            MoPub.onStop(activity);
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            MoPub.onDestroy(activity);
        }
    };

}
