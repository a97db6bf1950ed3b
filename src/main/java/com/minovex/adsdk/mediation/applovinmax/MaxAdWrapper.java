/*
 * Wraps a loaded AppLovin MAX ad object together with the optional MaxAd that describes it. It
 * answers readiness checks and exposes the ad's info as a Bundle.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.content.Context;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.minovex.adsdk.common.CosmoAdWrapper;
import com.minovex.adsdk.common.TrackingContext;

public class MaxAdWrapper extends CosmoAdWrapper {

    private final MaxAd maxAd;

    public MaxAdWrapper(TrackingContext trackingContext, Object ad) {
        this(trackingContext, ad, null);
    }

    public MaxAdWrapper(TrackingContext trackingContext, Object ad, MaxAd maxAd) {
        super(trackingContext, ad);
        this.maxAd = maxAd;
    }

    @Override
    public boolean isValid() {
        // Full-screen MAX ads report readiness through isReady. Any other object counts as valid
        // just by being non-null.
        Object ad = getAd();
        if (ad instanceof MaxInterstitialAd) {
            return ((MaxInterstitialAd) ad).isReady();
        } else if (ad instanceof MaxRewardedAd) {
            return ((MaxRewardedAd) ad).isReady();
        } else if (ad instanceof MaxAppOpenAd) {
            return ((MaxAppOpenAd) ad).isReady();
        }
        return ad != null;
    }

    @Override
    protected void doDestroy() {
    }

    /**
     * Returns an empty bundle when the wrapper was built without a MaxAd, as the two-argument
     * constructor does. Otherwise it returns a new bundle filled from
     * Utils.getMediationCallbackBundle, called with a null third argument.
     */
    public Bundle getAdInfo(Context context) {
        Bundle adInfo = new Bundle();
        if (maxAd == null) {
            return adInfo;
        }
        adInfo.putAll(Utils.getMediationCallbackBundle(context, maxAd, null));
        return adInfo;
    }
}
