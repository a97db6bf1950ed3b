/*
 * Handles the shared bookkeeping for ad loads and shows keyed by a bid token, and leaves
 * network-specific work to the abstract do-hooks. Each load records the load listener and a new
 * RequestAd under the token in the inherited maps before the hook runs. Each show first records
 * the show listener, then looks up a cached ResponseAd for the token. If none is found it reports
 * NoCacheAdToShow through notifyShowError; otherwise it passes the response to the matching show
 * hook. A show can therefore only reach its hook when a response was cached earlier under that
 * same token.
 */
package com.minovex.adsdk.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.common.util.AdError;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class BidderMediationAdapter extends MediationAdapter {

    @Override
    public void loadBidderRewardedAd(final String bidToken, final Activity activity, final IAdLoadListener adLoadListener, JSONObject adJsonConfig) {
        super.loadBidderRewardedAd(bidToken, activity, adLoadListener, adJsonConfig); 

        checkAndInitWeakRefActivity(activity);

        // Map.put replaces any earlier entry, so loading the same token twice leaves only the
        // newest listener and RequestAd registered.
        mAdLoadListenerMap.put(bidToken, adLoadListener);

        RequestAd requestAd = new RequestAd(bidToken, AdType.REWARDED);
        mRunningMaps.put(bidToken, requestAd);

        doLoadBidderRewardedAd(bidToken, requestAd, adLoadListener, adJsonConfig);
    }

    protected abstract void doLoadBidderRewardedAd(String bidToken, RequestAd requestAd, IAdLoadListener adLoadListener, JSONObject adJsonConfig);

    @Override
    public void loadBidderInterstitialAd(final String bidToken, final Activity activity, final IAdLoadListener adLoadListener, JSONObject adJsonConfig) {
        super.loadBidderInterstitialAd(bidToken, activity, adLoadListener, adJsonConfig); 

        checkAndInitWeakRefActivity(activity);

        mAdLoadListenerMap.put(bidToken, adLoadListener);

        RequestAd requestAd = new RequestAd(bidToken, AdType.INTERSTITIAL);
        mRunningMaps.put(bidToken, requestAd);

        doLoadBidderInterstitialAd(bidToken, requestAd, adLoadListener, adJsonConfig);
    }

    protected abstract void doLoadBidderInterstitialAd(String bidToken, RequestAd requestAd, IAdLoadListener adLoadListener, JSONObject adJsonConfig);

    @Override
    public void showBidderRewardedAd(final String bidToken, final IAdShowListener adShowListener) {
        super.showBidderRewardedAd(bidToken, adShowListener); 
        // A null listener leaves in place whatever listener an earlier call stored for this token,
        // so notifications still go to that one.
        if (adShowListener != null) {
            mAdShowListenerMap.put(bidToken, adShowListener);
        }

        // The response is removed rather than read, so it is consumed by this show; a second show
        // with the same token reports NoCacheAdToShow.
        ResponseAd cacheAd = mCacheMaps.remove(bidToken);

        if (cacheAd == null) {
            notifyShowError(bidToken, AdError.AdShowFail.extra("NoCacheAdToShow"));
            return;
        }

        doShowBidRewardedVideoAd(bidToken, cacheAd);
    }

    protected abstract void doShowBidRewardedVideoAd(String bidToken, ResponseAd cacheResponse);

    @Override
    public void showBidderInterstitialAd(final String bidToken, final IAdShowListener adShowListener) {
        super.showBidderInterstitialAd(bidToken, adShowListener); 
        if (adShowListener != null) {
            mAdShowListenerMap.put(bidToken, adShowListener); 
        }

        ResponseAd cacheAd = mCacheMaps.remove(bidToken);

        if (cacheAd == null) {
            notifyShowError(bidToken, AdError.AdShowFail.extra("NoCacheAdToShow"));
            return;
        }

        doShowBidInterstitialAd(bidToken, cacheAd);
    }

    protected abstract void doShowBidInterstitialAd(String bidToken, ResponseAd cacheResponse);

    @Override
    public void loadBidderNativeAd(final String bidToken, final Activity activity, final IAdLoadListener adLoadListener, JSONObject adJsonConfig) {
        super.loadBidderInterstitialAd(bidToken, activity, adLoadListener, adJsonConfig);

        checkAndInitWeakRefActivity(activity);
        mAdLoadListenerMap.put(bidToken, adLoadListener); 

        RequestAd requestAd = new RequestAd(bidToken, AdType.NATIVE);
        mRunningMaps.put(bidToken, requestAd);

        doLoadBidderNativeAd(bidToken, requestAd, adLoadListener, adJsonConfig);
    }

    protected abstract void doLoadBidderNativeAd(String bidToken, RequestAd requestAd, IAdLoadListener adLoadListener, JSONObject adJsonConfig);

    @Override
    public void loadBidderFeedNativeAd(String bidToken, Activity activity, IAdLoadListener adLoadListener, JSONObject adJsonConfig) {
        super.loadBidderFeedNativeAd(bidToken, activity, adLoadListener, adJsonConfig);

        checkAndInitWeakRefActivity(activity);
        mAdLoadListenerMap.put(bidToken, adLoadListener);

        // Feed loads are tagged NATIVE as well, and their default hook below does nothing, so feed
        // support is opt-in for subclasses.
        RequestAd requestAd = new RequestAd(bidToken, AdType.NATIVE);
        mRunningMaps.put(bidToken, requestAd);

        doLoadBidderFeedNativeAd(bidToken, requestAd, adLoadListener, adJsonConfig);
    }

    protected void doLoadBidderFeedNativeAd(String bidToken, RequestAd requestAd, IAdLoadListener adLoadListener, JSONObject adJsonConfig) {

    }

    @Override
    public void showBidderNativeAd(String bidToken, ViewGroup containerView, int style, IAdShowListener adShowListener) {
        super.showBidderNativeAd(bidToken, containerView, style, adShowListener);
        if (adShowListener != null) {
            mAdShowListenerMap.put(bidToken, adShowListener); 
        }

        ResponseAd cacheAd = mCacheMaps.remove(bidToken);
        if (cacheAd == null) {
            notifyShowError(bidToken, AdError.AdShowFail.extra("NoCacheAdToShow"));
            return;
        }

        doShowBidNativeAd(bidToken, containerView, style, cacheAd);
    }

    protected abstract void doShowBidNativeAd(String bidToken, ViewGroup containerView, int style, ResponseAd cacheAd);

    @Override
    public void showFeedBidderNativeAd(String bidToken, View containerView, IAdShowListener adShowListener, String mediationId) {
        super.showFeedBidderNativeAd(bidToken, containerView, adShowListener, mediationId);
        if (adShowListener != null) {
            mAdShowListenerMap.put(bidToken, adShowListener);
        }

        // The feed cache has two levels, bid token to mediation id to response. A lookup by a
        // known mediation id uses get and does not remove, so that response can be shown again for
        // the same id.
        HashMap<String, ResponseAd> cacheAdHashMap = mFeedNativeCacheMaps.get(bidToken);

        if (cacheAdHashMap == null) {
            notifyShowError(bidToken, AdError.AdShowFail.extra("NoCacheAdToShow"));
            return;
        }

        ResponseAd cacheAd = null;
        if (cacheAdHashMap.containsKey(mediationId)) {
            cacheAd = cacheAdHashMap.get(mediationId);
        } else {
            // take the first default ad and rebind it to this mediation id
            Iterator<String> iterator = cacheAdHashMap.keySet().iterator();
            // The first DEFAULT_ key is whichever the key set yields first, so with several
            // defaults the one chosen depends on map iteration order. The break straight after
            // remove/put stops the loop from advancing the iterator after the map changed.
            // Example: keys {m1, DEFAULT_0} and mediationId m2 leave {m1, m2}; a later show for m2
            // takes the containsKey branch.
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.startsWith("DEFAULT_")) {
                    cacheAd = cacheAdHashMap.get(key);
                    cacheAdHashMap.remove(key);

                    cacheAdHashMap.put(mediationId, cacheAd);
                    break;
                }
            }
        }

        // Reached when the mediation id is unknown and no DEFAULT_ key is left, or when the stored
        // value is itself null.
        if (cacheAd == null) {
            notifyShowError(bidToken, AdError.AdShowFail.extra("NoCacheAdToShow"));
            return;
        }

        doShowFeedBidNativeAd(bidToken, containerView, cacheAd, mediationId);
    }

    protected void doShowFeedBidNativeAd(String bidToken, View containerView, ResponseAd cacheAd, String bidId) {

    }

}
