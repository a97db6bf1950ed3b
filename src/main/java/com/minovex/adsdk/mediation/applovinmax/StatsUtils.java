/*
 * Builds analytics bundles for MAX ads. Each one starts from the Utils mediation callback bundle
 * and adds the SDK configuration's country code and the ad format label.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

public class StatsUtils {
    /**
     * Load-time variant that also sets is_current_cache to -1. myAd has to be non-null, because
     * its format is read.
     */
    public static Bundle getFilledBundle(Context context, MaxAd myAd, String requestId) {
        Bundle bundle = Utils.getMediationCallbackBundle(context, myAd, requestId);
        bundle.putInt("is_current_cache", -1);
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(context);
        AppLovinSdkConfiguration config = appLovinSdk.getConfiguration();
        bundle.putString("country_code", config.getCountryCode());
        bundle.putString("ad_format", myAd.getFormat().getLabel());
        return bundle;
    }

    /**
     * Show-time variant that reads the ad and the request id from the pair. A null pair gives an
     * empty bundle; otherwise pair.first is dereferenced for its format.
     */
    public static Bundle getAdShowBundle(Context context, Pair<MaxAd, String> pair) {
        if (pair == null) return new Bundle();
        Bundle bundle = Utils.getMediationCallbackBundle(context, pair.first, pair.second);
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(context);
        AppLovinSdkConfiguration config = appLovinSdk.getConfiguration();
        bundle.putString("country_code", config.getCountryCode());
        bundle.putString("ad_format", pair.first.getFormat().getLabel());
        return bundle;
    }
}
