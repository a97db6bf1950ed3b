// Stand-in base (package-private) of AppLovin MAX's full-screen ads: load fills after the call returns;
// showAd calls displayed, revenue, reward (rewarded only) and hidden, in the SDK's order.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.Fill;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

abstract class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    /**
     * Extra parameters are only stored and never read here; only local extras matter, for the APS
     * bid in Fill.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    void listen(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Fill.post(() -> {
            if (!Fill.fills(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, Fill.error(Fill.INVALID_AD_UNIT_ID, "Invalid ad unit id"));
                return;
            }
            loadedAd = Fill.ad(adUnitId, format, localExtraParameters);
            listener.onAdLoaded(loadedAd);
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /**
     * Nothing is drawn: hidden follows displayed in one post and onAdClicked never fires, while
     * the SDK hides only when the user closes the ad.
     */
    public void showAd(Activity activity) {
        MaxAd ad = loadedAd;
        loadedAd = null;
        Fill.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(Fill.ad(adUnitId, format, localExtraParameters),
                        Fill.error(Fill.FULLSCREEN_AD_NOT_READY, "Ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, Fill.reward());
            }
            listener.onAdHidden(ad);
        });
    }
}
