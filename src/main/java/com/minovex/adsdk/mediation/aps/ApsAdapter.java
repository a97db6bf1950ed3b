/*
 * Adapts the DTB bidding SDK to the mediation framework, where only banner and interstitial ads
 * work; rewarded, splash and native calls fail at once with AdTypeNotSupport. Each supported load
 * has two stages: a DTBAdRequest returns bid info and a price point, then a DTBAdView or
 * ApsAdInterstitial fetches the creative from that bid info. The inner listener classes send load,
 * show, click and close events to the base class by ad unit id. They also send the bid price as
 * JSON to the IBidderLoadListener registered for that unit. Two maps keyed by ad unit id hold
 * those bidder listeners and the last banner price, and the load callbacks and doShowBannerAd
 * share them.
 */
package com.minovex.adsdk.mediation.aps;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.amazon.device.ads.SDKUtilities;
import com.minovex.adsdk.common.AdSize;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IBidderLoadListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApsAdapter extends MediationAdapter {
    private static final String TAG = "ADSDK_ApsAdapter";

    @Override
    public void init(Application application, String placementId, IInitListener listener, Map<String, Object> localExtra) {
        super.init(application, placementId, listener, localExtra);
        LogUtil.i(TAG, "Aps init start");
        if (isNotSupport()) {
            LogUtil.i(TAG, "Aps init fail: Build VERSION is lower than 19");
            if (listener != null) {
                listener.onError(AdError.AdTypeNotSupport.extra("Aps：Build VERSION is lower than 19"));
            }
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            LogUtil.i(TAG, "appId null");
            if (listener != null) {
                listener.onError(AdError.PlatformInitFail.extra("Aps：appId null"));
            }
            return;
        }
        // A repeat init after registration reports success without registering again, so the
        // testing and logging flags keep the values set by the first call.
        if (AdRegistration.isInitialized()) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        // The placementId passed to init serves as the app id for registration.
        AdRegistration.getInstance(placementId, application);
        // Test mode and SDK logging are switched on only while BaseMinovexAd reports the build is
        // not online.
        AdRegistration.enableTesting(!BaseMinovexAd.isOnline());
        AdRegistration.enableLogging(!BaseMinovexAd.isOnline());

        LogUtil.i(TAG, "Aps init success");
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Bidder listener per ad unit, filled by setBidderLoadListener; a later call for the same unit
     * replaces the earlier entry.
     */
    private HashMap<String, IBidderLoadListener> mBidderLoadListenerMap = new HashMap<>();
    /**
     * Last banner bid price per ad unit, read by doShowBannerAd. Interstitial loads never write
     * here and keep their price on their listener instead.
     */
    private HashMap<String, Double> mPricePointHashMap = new HashMap<>();

    @Override
    public void doLoadRewardedVideoAd(final String adUnitId, RequestAd requestAd, Adapter.IAdLoadListener listener) {
        LogUtil.i(TAG, "not support reward now");
        // The passed listener is not used; the failure goes through notifyLoadError keyed by ad
        // unit id, as in every unsupported format.
        notifyLoadError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadSplashAd(final String adUnitId, RequestAd requestAd, AdSize adSize, Adapter.IAdLoadListener listener) {
        LogUtil.i(TAG, "not support splash now");
        notifyLoadError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadBannerAd(final String adUnitId, final RequestAd requestAd, BannerSize bannerSize, Adapter.IAdLoadListener listener) {
        if (isNotSupport()) {
            LogUtil.i(TAG, "Aps BannerAd load fail: Build VERSION is lower than 19");
            notifyLoadError(adUnitId, AdError.AdTypeNotSupport.extra("Aps：Build VERSION is lower than 19"));
            return;
        }
        DTBAdRequest adLoader = new DTBAdRequest();
        // The bid request always asks for a 320x50 slot, whatever bannerSize is.
        adLoader.setSizes(new DTBAdSize(320, 50, adUnitId));
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(com.amazon.device.ads.AdError adError) {
                LogUtil.i(TAG, "Banner DTBAdRequest onFailure:" + adUnitId + ":" + adError.getCode() + ":" + adError.getMessage());
                notifyLoadError(adUnitId, convertAdError(adUnitId, adError.getCode(), adError.getMessage()));
            }

            @Override
            public void onSuccess(DTBAdResponse response) {
                LogUtil.i(TAG, "Banner DTBAdRequest success");
                String bidInfo = SDKUtilities.getBidInfo(response);
                final BannerAdListener eventListener = new BannerAdListener(adUnitId);
                String ecm = SDKUtilities.getPricePoint(response);
                // With no price point, this unit's earlier price is removed, so doShowBannerAd
                // reports no ecpm rather than a previous bid's price.
                if (ecm != null) {
                    double price = PricePointMapping.getInstance().getPrice(ecm);
                    mPricePointHashMap.put(adUnitId, price);
                    eventListener.setmPricePoint(price);
                } else {
                    mPricePointHashMap.remove(adUnitId);
                }
                // The banner view is built on the current activity; without one the load fails
                // before any view exists.
                Activity activity = getCurActiviy();
                if(activity == null) {
                    notifyLoadError(adUnitId, AdError.AdLoadFail.extra("activity is null"));
                    return;
                }
                try {
                    DTBAdView dtbAdView = new DTBAdView(activity, eventListener);
                    // The view is registered as the loading ad before the fetch so
                    // destroyLoadingAd can find and destroy it.
                    requestAd.withLoadingAd(dtbAdView);
                    dtbAdView.fetchAd(bidInfo);
                } catch (Exception e) {
                    notifyLoadError(adUnitId, AdError.AdLoadFail.extra("Couldn't construct DTBAdView"));
                }
            }
        });
        LogUtil.i(TAG, "Banner DTBAdRequest start");
    }

    @Override
    public void setBidderLoadListener(String adUnitId, IBidderLoadListener bidderLoadListener) {
        super.setBidderLoadListener(adUnitId, bidderLoadListener);
        mBidderLoadListenerMap.put(adUnitId, bidderLoadListener);
    }

    @Override
    public void doLoadNativeAd(final String adUnitId, RequestAd requestAd, Adapter.IAdLoadListener listener) {
        LogUtil.i(TAG, "not support native now");
        notifyLoadError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    public void doLoadInterstitialAd(final String adUnitId, RequestAd requestAd, Adapter.IAdLoadListener listener) {
        if (isNotSupport()) {
            LogUtil.i(TAG, "Aps InterstitialAd load fail: Build VERSION is lower than 19");
            notifyLoadError(adUnitId, AdError.AdTypeNotSupport.extra("Aps：Build VERSION is lower than 19"));
            return;
        }
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize(adUnitId));
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(com.amazon.device.ads.AdError adError) {
                LogUtil.i(TAG, "Interstitial DTBAdRequest onFailure:" + adUnitId + ":" + adError.getCode() + ":" + adError.getMessage());
                notifyLoadError(adUnitId, convertAdError(adUnitId, adError.getCode(), adError.getMessage()));
            }

            @Override
            public void onSuccess(DTBAdResponse response) {
                LogUtil.i(TAG, "Interstitial DTBAdRequest success");
                String bidInfo = SDKUtilities.getBidInfo(response);
                final InterstitialAdListener eventListener = new InterstitialAdListener(adUnitId);
                String ecm = SDKUtilities.getPricePoint(response);
                // The price lives only on this listener; without a price point the listener's
                // price stays null and no bidder success or show report is sent.
                if (ecm != null) {
                    double price = PricePointMapping.getInstance().getPrice(ecm);
                    eventListener.setmPricePoint(price);
                }
                Activity activity = getCurActiviy();
                if(activity == null) {
                    notifyLoadError(adUnitId, AdError.AdLoadFail.extra("activity is null"));
                    return;
                }
                try {
                    ApsAdInterstitial apsAdInterstitial = new ApsAdInterstitial(activity, eventListener);
                    // Set before fetchAd so that onAdLoaded has the interstitial to pass as the
                    // loaded ad.
                    eventListener.setDtbAdInterstitial(apsAdInterstitial);
                    apsAdInterstitial.fetchAd(bidInfo);
                } catch (Exception e) {
                    notifyLoadError(adUnitId, AdError.AdLoadFail.extra("Couldn't construct ApsAdInterstitial"));
                }
            }
        });
        LogUtil.i(TAG, "Interstitial DTBAdRequest start");
    }

    @Override
    protected void doShowRewardedVideoAd(String adUnitId, ResponseAd responseAd) {
        LogUtil.i(TAG, "not support reward now");
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowInterstitialAd(String adUnitId, ResponseAd responseAd) {
        if (isNotSupport()) {
            LogUtil.i(TAG, "Aps InterstitialAd show fail: Build VERSION is lower than 19");
            notifyShowError(adUnitId, AdError.AdTypeNotSupport.extra("Aps：Build VERSION is lower than 19"));
            return;
        }
        Object ad = responseAd.getAd();
        if (ad == null) {
            LogUtil.i(TAG, "Aps InterstitialAd show fail: responseAd.getAd() is null");
            notifyShowError(adUnitId, AdError.AdShowFail.extra("Aps：responseAd.getAd() is null"));
            return;
        } else if (ad instanceof ApsAdInterstitial) {
            ((ApsAdInterstitial) (ad)).show(getApplicationCtx());
            LogUtil.i(TAG, "Aps InterstitialAd show success");
        }
    }


    @Override
    protected void doShowSplashAd(String adUnitId, ResponseAd responseAd, ViewGroup container) {
        LogUtil.i(TAG, "not support splash now");
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    protected void doShowBannerAd(String adUnitId, ResponseAd responseAd, ViewGroup container) {
        if (isNotSupport()) {
            LogUtil.i(TAG, "Aps BannerAd show fail: Build VERSION is lower than 19");
            notifyShowError(adUnitId, AdError.AdTypeNotSupport.extra("Aps：Build VERSION is lower than 19"));
            return;
        }
        Object ad = responseAd.getAd();
        if (ad == null) {
            LogUtil.i(TAG, "Aps BannerAd show fail: responseAd.getAd() is null");
            notifyShowError(adUnitId, AdError.AdShowFail.extra("Aps：responseAd.getAd() is null"));
            return;
        } else if (ad instanceof DTBAdView) {
            DTBAdView adView = (DTBAdView) ad;
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(layoutParams);
            container.setVisibility(View.VISIBLE);
            // The container is emptied first so the new banner replaces whatever it held.
            container.removeAllViews();
            // A View can have only one parent and addView throws if it already has one, so the
            // banner is detached from any earlier container first.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
            IBidderLoadListener bidderLoadListener = mBidderLoadListenerMap.get(adUnitId);
            if (bidderLoadListener != null) {
                // The price comes from mPricePointHashMap and is null when the bid had no price
                // point.
                bidderLoadListener.biddershow(getJsonObject(adUnitId, mPricePointHashMap.get(adUnitId)));
            }

            notifyAdShow(adUnitId);
            LogUtil.i(TAG, "Aps BannerAd show success");
        }
    }

    @Override
    protected void doShowNativeAd(String adUnitId, ResponseAd responseAd, ViewGroup container, int type) {
        LogUtil.i(TAG, "not support native now");
        notifyShowError(adUnitId, AdError.AdTypeNotSupport);
    }

    @Override
    public void destroyLoadingAd(RequestAd requestAd) {
        super.destroyLoadingAd(requestAd);
        Object lodingAd = requestAd.getLoadingAd();
        if (lodingAd == null) {
            return;
        }
        if (lodingAd instanceof DTBAdView) {
            ((DTBAdView) lodingAd).destroy();
        }
    }

    @Override
    public void destroy(ResponseAd responseAd) {
        Object ad = responseAd.getAd();
        if (ad == null) {
            return;
        }
        if (ad instanceof DTBAdView) {
            ((DTBAdView) ad).destroy();
        }

    }

    @Override
    public boolean isValid(String adUnitId) {
        if (!mCacheMaps.containsKey(adUnitId)) {
            return false;
        }
        return !mCacheMaps.get(adUnitId).isExpired();
    }

    @Override
    public String getPlatform() {
        return Platform.APS.getName();
    }


    /**
     * One instance per banner bid, bound to its ad unit id; mPricePoint stays null unless the bid
     * carried a price point.
     */
    class BannerAdListener implements DTBAdBannerListener {
        final String mAdUnitId;

        Double mPricePoint;

        public BannerAdListener(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public void setmPricePoint(Double mPricePoint) {
            this.mPricePoint = mPricePoint;
        }

        @Override
        public void onAdLoaded(View adView) {
            LogUtil.i(TAG, "onAdLoaded:" + mAdUnitId);
            // Load success goes to the base class first. Bidder success is sent only when both a
            // bidder listener and a price exist.
            notifyLoadSuccess(mAdUnitId, adView);
            IBidderLoadListener bidderLoadListener = mBidderLoadListenerMap.get(mAdUnitId);
            if (bidderLoadListener != null && mPricePoint != null) {
                bidderLoadListener.bidderLoadSuccess(getJsonObject(mAdUnitId, mPricePoint));
            }
        }


        @Override
        public void onAdFailed(View adView) {
            LogUtil.i(TAG, "onAdFailed:" + mAdUnitId);
            notifyLoadError(mAdUnitId, AdError.AdLoadFail);
        }

        @Override
        public void onAdLeftApplication(View adView) {
            LogUtil.i(TAG, "onAdLeftApplication:" + mAdUnitId);
        }

        @Override
        public void onAdClicked(View adView) {
        }

        @Override
        public void onAdOpen(View adView) {
            LogUtil.i(TAG, "onAdClicked:" + mAdUnitId);
            notifyAdClick(mAdUnitId);
            LogUtil.i(TAG, "onAdOpen:" + mAdUnitId);
        }

        @Override
        public void onAdClosed(View adView) {
            LogUtil.i(TAG, "onAdClosed:" + mAdUnitId);
        }

        @Override
        public void onImpressionFired(View adView) {
            LogUtil.i(TAG, "onImpressionFired:" + mAdUnitId);
        }
    }

    @Override
    public String getPlatformVersion() {
        return "9.1.0.39100";
    }

    /**
     * One instance per interstitial bid. It must be given its ApsAdInterstitial before the fetch
     * so that onAdLoaded reports that object as the loaded ad.
     */
    class InterstitialAdListener implements DTBAdInterstitialListener {
        final String mAdUnitId;

        ApsAdInterstitial mDtbAdInterstitial;

        Double mPricePoint;

        public void setmPricePoint(Double mPricePoint) {
            this.mPricePoint = mPricePoint;
        }

        public void setDtbAdInterstitial(ApsAdInterstitial dtbAdInterstitial) {
            mDtbAdInterstitial = dtbAdInterstitial;
        }

        public InterstitialAdListener(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        @Override
        public void onAdLoaded(View adView) {
            LogUtil.i(TAG, "onAdLoaded:" + mAdUnitId);
            // The interstitial object, not the callback's view, is reported as the loaded ad, so
            // doShowInterstitialAd later finds an ApsAdInterstitial in responseAd.
            notifyLoadSuccess(mAdUnitId, mDtbAdInterstitial);

            IBidderLoadListener bidderLoadListener = mBidderLoadListenerMap.get(mAdUnitId);
            if (bidderLoadListener != null && mPricePoint != null) {
                bidderLoadListener.bidderLoadSuccess(getJsonObject(mAdUnitId, mPricePoint));
            }
        }


        @Override
        public void onAdFailed(View adView) {
            LogUtil.i(TAG, "onAdFailed:" + mAdUnitId);
            notifyLoadError(mAdUnitId, AdError.AdLoadFail);
        }

        @Override
        public void onAdLeftApplication(View adView) {
            LogUtil.i(TAG, "onAdClicked:" + mAdUnitId);
            notifyAdClick(mAdUnitId);
            LogUtil.i(TAG, "onAdLeftApplication:" + mAdUnitId);
        }

        @Override
        public void onAdClicked(View adView) {
        }

        @Override
        public void onAdOpen(View adView) {
            LogUtil.i(TAG, "onAdOpen:" + mAdUnitId);
            IBidderLoadListener bidderLoadListener = mBidderLoadListenerMap.get(mAdUnitId);
            if (bidderLoadListener != null && mPricePoint != null) {
                bidderLoadListener.biddershow(getJsonObject(mAdUnitId, mPricePoint));
            }
            notifyAdShow(mAdUnitId);
        }

        @Override
        public void onAdClosed(View adView) {
            LogUtil.i(TAG, "onAdClosed:" + mAdUnitId);
            // Only interstitials forward close to the base class; the banner onAdClosed just logs.
            notifyAdClose(mAdUnitId);
        }

        @Override
        public void onImpressionFired(View adView) {
            LogUtil.i(TAG, "onImpressionFired:" + mAdUnitId);
        }
    }

    /**
     * True when the device API level is below 19; every supported load and show path checks it
     * first.
     */
    private boolean isNotSupport() {
        return android.os.Build.VERSION.SDK_INT < 19;
    }

    /**
     * Three SDK codes map to dedicated errors. Any other code becomes AdLoadFail carrying both
     * code and message, e.g. code X with message m gives extra aps:errorCode=X:msg=m.
     */
    public static com.minovex.adsdk.common.util.AdError convertAdError(String adUnit, com.amazon.device.ads.AdError.ErrorCode error, String msg) {
        com.minovex.adsdk.common.util.AdError adError;
        LogUtil.i(TAG, "onLoadFail: "+adUnit+": "+error);
        switch (error) {
            case NO_FILL:
                adError = AdError.NoFill;
                break;
            case NETWORK_ERROR:
                adError = AdError.NetwrokError;
                break;
            case NETWORK_TIMEOUT:
                adError = AdError.Timeout;
                break;
            default:
                adError = AdError.AdLoadFail.extra("aps:errorCode=" + error+":msg="+msg);
                break;
        }
        return adError;
    }

    /**
     * Builds the bidder payload with keys adunitid and ecpm. When ecm is null, JSONObject.put
     * stores nothing, so the object has no ecpm key at all.
     */
    JSONObject getJsonObject(String adUnitId, Double ecm) {
        JSONObject object = new JSONObject();
        try {
            object.put("adunitid", adUnitId);
            object.put("ecpm", ecm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

}
