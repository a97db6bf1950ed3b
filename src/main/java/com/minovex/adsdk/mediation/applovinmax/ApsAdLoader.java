/*
 * Requests Amazon Publisher Services bids for AppLovin MAX banner, interstitial and rewarded units
 * and hands the outcome to an ApsAdListener. Each load method first checks that the APS SDK is
 * initialized and that an APS unit id is present; if either fails, it calls onNotLoad and sends no
 * request. Otherwise it builds a DTBAdRequest marked for MAX with a size for the format and
 * forwards the SDK's success or failure callback unchanged. getApsAdUnitId picks a format's unit
 * id out of a configuration map, and a null from it sends the load methods down the onNotLoad
 * path.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdkUtils;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.Map;

class ApsAdLoader {

    private static final String TAG = "ADSDK_ApplovinMax_Aps";

    /**
     * Configuration map keys that hold the APS unit id for each supported format.
     */
    private static final String APS_INTER_KEY = "apsInterId";
    private static final String APS_REWARD_KEY = "apsRewardId";
    private static final String APS_BANNER_KEY = "apsBannerId";

    /**
     * Large banners request a 300x250 medium rectangle. Every other banner size requests the
     * dimensions MAX defines for its standard banner format, which keeps the APS size in step with
     * that format.
     */
    public static void loadBanner(Context applicationContext, String apsAdUnitId, BannerSize bannerSize, ApsAdListener apsAdListener) {
        LogUtil.i(TAG, "Banner load start");
        if (isApsNotLoad(apsAdUnitId)) {
            if (LogUtil.isShowLog()) {
                // The message blames an empty id whenever the id is empty, even if the SDK is also
                // uninitialized; otherwise the cause given is the missing initialization.
                LogUtil.i(TAG, "Banner not load, " + (TextUtils.isEmpty(apsAdUnitId) ? "aps adUnitId is empty" : "aps init fail"));
            }
            if (apsAdListener != null) {
                apsAdListener.onNotLoad();
            }
            return;
        }
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "Banner DTBAdRequest start：" + apsAdUnitId);
        }
        DTBAdSize adSize;
        if (bannerSize == BannerSize.HEIGHT_LARGE) {
            // medium: width "300", height "250"
            adSize = new DTBAdSize(300, 250, apsAdUnitId);
        } else {
            AppLovinSdkUtils.Size size = MaxAdFormat.BANNER.getSize();
            int width = size.getWidth();
            int height = size.getHeight();
            adSize = new DTBAdSize(width, height, apsAdUnitId);
        }
        // The network info marks the request as made for MAX mediation.
        DTBAdNetworkInfo adNetworkInfo = new DTBAdNetworkInfo(ApsAdNetwork.MAX);
        DTBAdRequest request = new DTBAdRequest(applicationContext, adNetworkInfo);
        request.setSizes(adSize);
        // Both SDK callbacks are logged and passed on with the original response or error. A null
        // listener only stops the forwarding, not the request.
        request.loadAd(new DTBAdCallback() {
            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Banner DTBAdCallback onSuccess");
                }
                if (apsAdListener != null) {
                    apsAdListener.onSuccess(dtbAdResponse);
                }
            }

            @Override
            public void onFailure(AdError adError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Banner DTBAdCallback onFailure：" + adError.getCode() + " " + adError.getMessage());
                }
                if (apsAdListener != null) {
                    apsAdListener.onFailure(adError);
                }
            }
        });
    }

    /**
     * Interstitials ask for a 320x480 video slot; apart from that size, the flow matches
     * loadBanner.
     */
    public static void loadInter(Context applicationContext, String apsAdUnitId, ApsAdListener apsAdListener) {
        LogUtil.i(TAG, "Inter load start");
        if (isApsNotLoad(apsAdUnitId)) {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "Inter not load, " + (TextUtils.isEmpty(apsAdUnitId) ? "aps adUnitId is empty" : "aps init fail"));
            }
            if (apsAdListener != null) {
                apsAdListener.onNotLoad();
            }
            return;
        }
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "Inter DTBAdRequest start：" + apsAdUnitId);
        }
        DTBAdNetworkInfo adNetworkInfo = new DTBAdNetworkInfo(ApsAdNetwork.MAX);
        DTBAdRequest request = new DTBAdRequest(applicationContext, adNetworkInfo);
        request.setSizes(new DTBAdSize.DTBVideo(320, 480, apsAdUnitId));
        request.loadAd(new DTBAdCallback() {
            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Inter DTBAdCallback onSuccess");
                }
                if (apsAdListener != null) {
                    apsAdListener.onSuccess(dtbAdResponse);
                }
            }

            @Override
            public void onFailure(AdError adError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Inter DTBAdCallback onFailure：" + adError.getCode() + " " + adError.getMessage());
                }
                if (apsAdListener != null) {
                    apsAdListener.onFailure(adError);
                }
            }
        });
    }

    /**
     * Rewarded loading matches interstitial loading, including the 320x480 video size; only the
     * log text differs.
     */
    public static void loadReward(Context applicationContext, String apsAdUnitId, ApsAdListener apsAdListener) {
        LogUtil.i(TAG, "Reward load start");
        if (isApsNotLoad(apsAdUnitId)) {
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "Reward not load, " + (TextUtils.isEmpty(apsAdUnitId) ? "aps adUnitId is empty" : "aps init fail"));
            }
            if (apsAdListener != null) {
                apsAdListener.onNotLoad();
            }
            return;
        }
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "Reward DTBAdRequest start：" + apsAdUnitId);
        }
        DTBAdNetworkInfo adNetworkInfo = new DTBAdNetworkInfo(ApsAdNetwork.MAX);
        DTBAdRequest request = new DTBAdRequest(applicationContext, adNetworkInfo);
        request.setSizes(new DTBAdSize.DTBVideo(320, 480, apsAdUnitId));
        request.loadAd(new DTBAdCallback() {
            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Reward DTBAdCallback onSuccess");
                }
                if (apsAdListener != null) {
                    apsAdListener.onSuccess(dtbAdResponse);
                }
            }

            @Override
            public void onFailure(AdError adError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "Reward DTBAdCallback onFailure：" + adError.getCode() + " " + adError.getMessage());
                }
                if (apsAdListener != null) {
                    apsAdListener.onFailure(adError);
                }
            }
        });
    }

    /**
     * Maps an ad format to its configured APS unit id. Other formats, missing keys and keys mapped
     * to null all return null. The value is cast to String, so a non-string entry throws
     * ClassCastException.
     */
    public static String getApsAdUnitId(AdType type, Map<String, Object> apsAdUnitMap) {
        if (type == AdType.INTERSTITIAL) {
            if (apsAdUnitMap.containsKey(APS_INTER_KEY)) {
                return (String) apsAdUnitMap.get(APS_INTER_KEY);
            }
        } else if (type == AdType.REWARDED) {
            if (apsAdUnitMap.containsKey(APS_REWARD_KEY)) {
                return (String) apsAdUnitMap.get(APS_REWARD_KEY);
            }
        } else if (type == AdType.BANNER) {
            if (apsAdUnitMap.containsKey(APS_BANNER_KEY)) {
                return (String) apsAdUnitMap.get(APS_BANNER_KEY);
            }
        }
        return null;
    }

    /**
     * True when loading must be skipped, because the APS SDK is not initialized or the unit id is
     * null or empty.
     */
    private static boolean isApsNotLoad(String apsAdUnitId) {
        return !AdRegistration.isInitialized() || TextUtils.isEmpty(apsAdUnitId);
    }

    /**
     * Adds onNotLoad to the SDK callback, so one listener learns about a skipped request as well
     * as about the SDK's success or failure.
     */
    interface ApsAdListener extends DTBAdCallback {

        void onNotLoad();
    }
}
