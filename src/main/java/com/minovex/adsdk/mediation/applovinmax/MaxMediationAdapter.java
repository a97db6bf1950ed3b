/*
 * Bridges the shared mediation adapter contract to AppLovin MAX for interstitial, app-open,
 * rewarded, banner and native formats, while subclasses make the actual SDK calls through the
 * abstract do* hooks. Each load first records a tracking context per unit id. It then either
 * reloads a MAX object already kept in mMaxAdLoaderMap, or asks the subclass to create one: at
 * once when isInit is set, otherwise after cacheLoad reports success. Subclasses report a fill
 * through notifyLoadSuccess, which puts a wrapper into mCachedAdMap. Each show call removes that
 * wrapper and hands its context and MAX object to the matching subclass hook.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.os.Bundle;
import android.util.Pair;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.CosmoAdWrapper;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.CosmosMediationAdapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"unchecked"})
public abstract class MaxMediationAdapter extends CosmosMediationAdapter {

    private static final String TAG = "ADSDK_MaxMediationAdapter";

    // Reusable MAX object per unit id: the interstitial, app-open, rewarded ad or native loader a
    // subclass created, or for banners the previously shown view moved here by showBannerAd. If an
    // entry exists, a load only calls loadAd again on it.
    protected final Map<String, Object> mMaxAdLoaderMap = new HashMap<>();
    // Filled ads waiting to be shown, keyed by unit id. canLoad refuses a unit while an entry
    // exists, and every show method removes the entry.
    protected final Map<String, CosmoAdWrapper> mCachedAdMap = new HashMap<>();
    // Pair handed to notifyLoadSuccess per unit, possibly null, kept beside the wrapper and
    // dropped with it in destroyCacheAd.
    protected final Map<String, Pair<MaxAd, String>> mMaxAdCachedMap = new HashMap<>();
    // Banner view or native MaxAd most recently shown per unit, so the next show can recycle or
    // destroy it.
    protected final Map<String, Object> mShowedAdMap = new HashMap<>();

    // Contexts of the latest load and show per unit id; a new request for the same unit overwrites
    // the earlier entry.
    protected final Map<String, TrackingContext> mLoadingCtxMap = new HashMap<>();
    protected final Map<String, TrackingContext> mShowingCtxMap = new HashMap<>();

    public MaxMediationAdapter() {
    }

    @Override
    public void loadInterstitialAd(RequestAd request, CosmosAdapter.IAdLoadListener listener) {
        // The context is stored for the unit before branching, so even the cacheLoad failure path
        // and the reuse path have it recorded.
        TrackingContext context = setupLoadParameters(request, listener);
        final String unitId = request.getUnitId();
        mLoadingCtxMap.put(unitId, context);


        // An interstitial already exists for this unit, so its UID2 token is refreshed and the
        // same instance reloads instead of a new one being built. notifyNetworkRequest runs even
        // if the stored value is null.
        if (mMaxAdLoaderMap.containsKey(unitId)) {
            LogUtil.i(TAG, "MaxInterstitialAd is not null, only need to load");
            MaxInterstitialAd interstitialAd = (MaxInterstitialAd) mMaxAdLoaderMap.get(unitId);
            if (interstitialAd != null) {
                Utils.setInterUID2Token(getApplicationCtx(), interstitialAd);
                interstitialAd.loadAd();
            }
            notifyNetworkRequest(unitId, context);
        } else {
            // Without initialization, creation waits for the cacheLoad callback; on failure the
            // error goes to this request's context and nothing is stored in mMaxAdLoaderMap.
            if (isInit) {
                cacheInterstitialAd(unitId, context, request.getExtras());
            } else {
                cacheLoad(unitId, (lastAdLoadSuccess, error) -> {
                    if (lastAdLoadSuccess) {
                        cacheInterstitialAd(unitId, context, request.getExtras());
                    } else {
                        notifyLoadError(unitId, context, error);
                    }
                });
            }
        }
    }

    // A null result from the subclass is a load failure and leaves no map entry, so the next
    // request for this unit tries creation again.
    private void cacheInterstitialAd(String unitId, TrackingContext context, Map<String, Object> extras) {
        MaxInterstitialAd maxInterstitialAd = doLoadInterstitialAd(unitId, context, extras);
        if (maxInterstitialAd != null) {
            mMaxAdLoaderMap.put(unitId, maxInterstitialAd);
        } else {
            notifyLoadError(unitId, context, AdError.AdLoadFail.createExtraMsgError("maxInterstitialAd is null"));
        }
    }

    // Subclass hook that builds the MaxInterstitialAd for the unit and starts its load; returning
    // null is reported as AdLoadFail.
    public abstract MaxInterstitialAd doLoadInterstitialAd(String unitId, TrackingContext context, Map<String, Object> extras);


    // Same flow as loadInterstitialAd with MaxAppOpenAd: reload an existing instance, otherwise
    // create one now or after cacheLoad succeeds.
    @Override
    public void loadAppOpenAd(RequestAd request, CosmosAdapter.IAdLoadListener listener) {
        TrackingContext context = setupLoadParameters(request, listener);
        final String unitId = request.getUnitId();
        mLoadingCtxMap.put(unitId, context);

        if (mMaxAdLoaderMap.containsKey(unitId)) {
            LogUtil.i(TAG, "MaxAppOpenAd is not null, only need to load");
            MaxAppOpenAd appOpenAd = (MaxAppOpenAd) mMaxAdLoaderMap.get(unitId);
            if (appOpenAd != null) {
                Utils.setAppOpenUID2Token(getApplicationCtx(), appOpenAd);
                appOpenAd.loadAd();
            }
            notifyNetworkRequest(unitId, context);
        } else {
            if (isInit) {
                cacheAppOpenAd(unitId, context, request.getExtras());
            } else {
                cacheLoad(unitId, (lastAdLoadSuccess, error) -> {
                    if (lastAdLoadSuccess) {
                        cacheAppOpenAd(unitId, context, request.getExtras());
                    } else {
                        notifyLoadError(unitId, context, error);
                    }
                });
            }
        }
    }

    // A null app-open ad becomes an AdLoadFail error and is not stored.
    private void cacheAppOpenAd(String unitId, TrackingContext context, Map<String, Object> extras) {
        MaxAppOpenAd maxAppOpenAd = doLoadAppOpenAd(unitId, context, extras);
        if (maxAppOpenAd != null) {
            mMaxAdLoaderMap.put(unitId, maxAppOpenAd);
        } else {
            notifyLoadError(unitId, context, AdError.AdLoadFail.createExtraMsgError("maxAppOpenAd is null"));
        }
    }

    public abstract MaxAppOpenAd doLoadAppOpenAd(String unitId, TrackingContext context, Map<String, Object> extras);

    // Same reuse-or-create flow as the other full-screen formats, using MaxRewardedAd.
    @Override
    public void loadRewardedAd(RequestAd request, CosmosAdapter.IAdLoadListener listener) {
        TrackingContext context = setupLoadParameters(request, listener);
        final String unitId = request.getUnitId();
        mLoadingCtxMap.put(unitId, context);

        if (mMaxAdLoaderMap.containsKey(unitId)) {
            LogUtil.i(TAG, "MaxRewardedAd is not null, only need to load");
            MaxRewardedAd rewardedAd = (MaxRewardedAd) mMaxAdLoaderMap.get(unitId);
            if (rewardedAd != null) {
                Utils.setRewardUID2Token(getApplicationCtx(), rewardedAd);
                rewardedAd.loadAd();
            }
            notifyNetworkRequest(unitId, context);
        } else {
            if (isInit) {
                cacheRewardedVideoAd(unitId, context, request.getExtras());
            } else {
                cacheLoad(unitId, (lastAdLoadSuccess, error) -> {
                    if (lastAdLoadSuccess) {
                        cacheRewardedVideoAd(unitId, context, request.getExtras());
                    } else {
                        notifyLoadError(unitId, context, error);
                    }
                });
            }
        }
    }

    // A null rewarded ad becomes an AdLoadFail error and is not stored.
    private void cacheRewardedVideoAd(String unitId, TrackingContext context, Map<String, Object> extras) {
        MaxRewardedAd rewardedAd = doLoadRewardedVideoAd(unitId, context, extras);
        if (rewardedAd != null) {
            mMaxAdLoaderMap.put(unitId, rewardedAd);
        } else {
            notifyLoadError(unitId, context, AdError.AdLoadFail.createExtraMsgError("MaxRewardedAd is null"));
        }
    }

    public abstract MaxRewardedAd doLoadRewardedVideoAd(String unitId, TrackingContext context, Map<String, Object> extras);

    // Banners are never reused from mMaxAdLoaderMap here: every load calls doLoadBannerAd, either
    // immediately or after cacheLoad succeeds.
    @Override
    public void loadBannerAd(RequestAd request, BannerSize bannerSize, CosmosAdapter.IAdLoadListener listener) {
        TrackingContext context = setupLoadParameters(request, listener);
        final String unitId = request.getUnitId();
        mLoadingCtxMap.put(unitId, context);

        Map<String, Object> extras = request.getExtras();

        if (isInit) {
            doLoadBannerAd(unitId, context, bannerSize, extras);
        } else {
            cacheLoad(unitId, (lastAdLoadSuccess, error) -> {
                if (lastAdLoadSuccess) {
                    doLoadBannerAd(unitId, context, bannerSize, extras);
                } else {
                    notifyLoadError(unitId, context, error);
                }
            });
        }

    }

    // Returns nothing, so nothing in this class reports a banner load failure; the subclass has to
    // do that itself.
    public abstract void doLoadBannerAd(String unitId, TrackingContext context, BannerSize bannerSize, Map<String, Object> extras);

    // A native unit keeps one MaxNativeAdLoader; later loads call loadAd on it again instead of
    // creating a new loader.
    @Override
    public void loadNativeAd(RequestAd request, CosmosAdapter.IAdLoadListener listener) {
        TrackingContext context = setupLoadParameters(request, listener);
        final String unitId = request.getUnitId();
        mLoadingCtxMap.put(unitId, context);

        Map<String, Object> extras = request.getExtras();

        if (mMaxAdLoaderMap.containsKey(unitId)) {
            LogUtil.i(TAG, "MaxNativeAdLoader is not null, not need to load");
            MaxNativeAdLoader nativeAdLoader = (MaxNativeAdLoader) mMaxAdLoaderMap.get(unitId);
            if (nativeAdLoader != null) {
                Utils.setNativeUID2Token(getApplicationCtx(), nativeAdLoader);
                nativeAdLoader.loadAd();
            }
            notifyNetworkRequest(unitId, context);
        } else {
            if (isInit) {
                cacheNativeAd(unitId, context, extras);
            } else {
                cacheLoad(unitId, (lastAdLoadSuccess, error) -> {
                    if (lastAdLoadSuccess) {
                        cacheNativeAd(unitId, context, extras);
                    } else {
                        notifyLoadError(unitId, context, error);
                    }
                });
            }
        }

    }

    // A null loader becomes an AdLoadFail error and leaves the unit without an entry.
    private void cacheNativeAd(String unitId, TrackingContext context, Map<String, Object> extras) {
        MaxNativeAdLoader nativeAdLoader = doLoadNativeAd(unitId, context, extras);
        if (nativeAdLoader != null) {
            mMaxAdLoaderMap.put(unitId, nativeAdLoader);
        } else {
            notifyLoadError(unitId, context, AdError.AdLoadFail.createExtraMsgError("MaxNativeAd is null"));
        }
    }

    public abstract MaxNativeAdLoader doLoadNativeAd(String unitId, TrackingContext context, Map<String, Object> extras);

    // Consumes the cached wrapper. If nothing was cached, the subclass is still called, with a
    // null context and a null ad, and the null context is stored in mShowingCtxMap.
    @Override
    public void showInterstitialAd(String unitId, CosmosAdapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId, listener);
        CosmoAdWrapper wrapper = mCachedAdMap.remove(unitId);
        TrackingContext context = null;
        if (wrapper != null) {
            context = wrapper.getTrackingContext();
        }
        mShowingCtxMap.put(unitId, context);
        MaxInterstitialAd maxInterstitialAd = null;
        if (null != wrapper) {
            maxInterstitialAd = wrapper.getAdAs(MaxInterstitialAd.class);
        }
        doShowInterstitialAd(unitId, context, maxInterstitialAd);
    }

    public abstract void doShowInterstitialAd(String unitId, TrackingContext context, MaxInterstitialAd ad);

    // Same as showInterstitialAd with MaxAppOpenAd; an empty cache reaches doShowAppOpenAd as
    // nulls.
    @Override
    public void showAppOpenAd(String unitId, CosmosAdapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId, listener);
        CosmoAdWrapper wrapper = mCachedAdMap.remove(unitId);
        TrackingContext context = null;
        if (wrapper != null) {
            context = wrapper.getTrackingContext();
        }
        mShowingCtxMap.put(unitId, context);

        MaxAppOpenAd maxAppOpenAd = null;
        if (null != wrapper) {
            maxAppOpenAd = wrapper.getAdAs(MaxAppOpenAd.class);
        }
        doShowAppOpenAd(unitId, context, maxAppOpenAd);
    }

    public abstract void doShowAppOpenAd(String unitId, TrackingContext context, MaxAppOpenAd ad);

    // Same as showInterstitialAd with MaxRewardedAd; an empty cache reaches doShowRewardedAd as
    // nulls.
    @Override
    public void showRewardedAd(String unitId, CosmosAdapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId, listener);
        CosmoAdWrapper wrapper = mCachedAdMap.remove(unitId);
        TrackingContext context = null;
        if (wrapper != null) {
            context = wrapper.getTrackingContext();
        }
        mShowingCtxMap.put(unitId, context);
        MaxRewardedAd maxRewardedAd = null;
        if (null != wrapper) {
            maxRewardedAd = wrapper.getAdAs(MaxRewardedAd.class);
        }
        doShowRewardedAd(unitId, context, maxRewardedAd);

    }

    public abstract void doShowRewardedAd(String unitId, TrackingContext context, MaxRewardedAd ad);

    @Override
    public void showBannerAd(String unitId, ViewGroup viewGroup, CosmosAdapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId, listener);
        CosmoAdWrapper wrapper = mCachedAdMap.remove(unitId);

        // Unlike the full-screen formats, a missing banner fails the show at once and
        // mShowingCtxMap is left as it was.
        if (wrapper == null) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("banner ad is null"));
            return;
        }

        TrackingContext trackingContext = wrapper.getTrackingContext();
        mShowingCtxMap.put(unitId, trackingContext);

        MaxAdView maxAdView = wrapper.getAdAs(MaxAdView.class);

        // The previously shown banner view becomes the loader for this unit; the new one is tracked as shown
        mMaxAdLoaderMap.remove(unitId);
        // Example: show view A, then view B. After B, mShowedAdMap holds B and mMaxAdLoaderMap
        // holds A. Any older loader entry is dropped even when no view was shown before.
        Object adObject = mShowedAdMap.remove(unitId);
        if (adObject != null) {
            mMaxAdLoaderMap.put(unitId, adObject);
        }
        mShowedAdMap.put(unitId, maxAdView);
        doShowBannerAd(unitId, trackingContext, maxAdView, viewGroup);
    }

    public abstract void doShowBannerAd(String unitId, TrackingContext context, MaxAdView maxAdView, ViewGroup viewGroup);

    @Override
    public void showNativeAd(String unitId, ViewGroup viewGroup, int layoutResId, CosmosAdapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId, listener);

        // The loader is checked before the cached wrapper is touched, so failing here leaves the
        // cached native ad in place for a later show.
        if (!mMaxAdLoaderMap.containsKey(unitId)) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("ad loader is null"));
            return;
        }

        MaxNativeAdLoader maxNativeAdLoader = (MaxNativeAdLoader) mMaxAdLoaderMap.get(unitId);
        CosmoAdWrapper wrapper = mCachedAdMap.remove(unitId);
        if (wrapper == null) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("native ad is null"));
            return;
        }

        TrackingContext trackingContext = wrapper.getTrackingContext();
        mShowingCtxMap.put(unitId, trackingContext);
        MaxAd maxNativeAd = wrapper.getAdAs(MaxAd.class);

        // The previously shown native ad is destroyed through the loader before the new one takes
        // its place. For example, showing N1 then N2 destroys N1 during the second call.
        Object adObject = mShowedAdMap.remove(unitId);
        if (adObject != null) {
            maxNativeAdLoader.destroy((MaxAd) adObject);
        }
        mShowedAdMap.put(unitId, maxNativeAd);
        doShowNativeAd(unitId, trackingContext, maxNativeAdLoader, maxNativeAd, viewGroup, layoutResId);
    }

    public abstract void doShowNativeAd(String unitId, TrackingContext context, MaxNativeAdLoader maxNativeAdLoader, MaxAd maxNativeAd, ViewGroup viewGroup, int layoutResId);

    // Loading is allowed only when no filled ad waits for the unit and the unit is not in
    // mRunningSet.
    @Override
    public boolean canLoad(String unitId) {
        return !mCachedAdMap.containsKey(unitId) && !mRunningSet.contains(unitId);
    }

    // Called by subclasses on fill. It wraps the loader object together with the MaxAd from the
    // pair, or null when the pair or its ad is missing, then stores the pair and reports success
    // with the bundle. A second success for the same unit replaces the earlier wrapper.
    public void notifyLoadSuccess(String unitId, TrackingContext trackingContext, Object adObject, Bundle bundle, Pair<MaxAd, String> maxAdStringPair) {
        if (maxAdStringPair != null && maxAdStringPair.first != null) {
            mCachedAdMap.put(unitId, new MaxAdWrapper(trackingContext, adObject, maxAdStringPair.first));
        } else {
            mCachedAdMap.put(unitId, new MaxAdWrapper(trackingContext, adObject, null));
        }

        mMaxAdCachedMap.put(unitId, maxAdStringPair);
        notifyLoadSuccess(unitId, trackingContext, bundle, false);
    }

    // Dropping the waiting ad makes canLoad true again unless the unit is running; the MAX loader
    // and the shown view are kept.
    @Override
    public void destroyCacheAd(String unitId) {
        mCachedAdMap.remove(unitId);
        mMaxAdCachedMap.remove(unitId);
    }

}
