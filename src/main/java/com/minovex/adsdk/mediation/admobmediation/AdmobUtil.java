package com.minovex.adsdk.mediation.admobmediation;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.minovex.adsdk.common.util.AdError;

/**
 * Maps AdMob errors, sizes and responses onto the ad layer's types.
 */
public class AdmobUtil {

    private static final int ERROR_CODE_NETWORK_ERROR = 2;
    private static final int ERROR_CODE_NO_FILL = 3;

    /**
     * No fill and network errors keep their meaning; any other code becomes AdLoadFail carrying
     * the code and message, e.g. "admob:errorCode=1 msg=Invalid ad unit ID.".
     */
    public static AdError convertError(LoadAdError error) {
        if (error == null) {
            return AdError.AdLoadFail.createExtraMsgError("unknown");
        }
        if (error.getCode() == ERROR_CODE_NO_FILL) {
            return AdError.NoFill.createExtraMsgError("admob:errorCode=" + error.getCode());
        } else if (error.getCode() == ERROR_CODE_NETWORK_ERROR) {
            return AdError.NetwrokError.createExtraMsgError("admob:errorCode=" + error.getCode());
        }
        return AdError.AdLoadFail.createExtraMsgError("admob:errorCode=" + error.getCode() + " msg=" + error.getMessage());
    }

    /**
     * Every AdMob banner is the standard 320x50 size.
     */
    public static AdSize getAdSize() {
        return AdSize.BANNER;
    }

    /**
     * The response of a loaded AdMob ad; null for app open ads and anything else.
     */
    public static ResponseInfo getResponseInfo(Object ad) {
        if (ad instanceof AdView) {
            return ((AdView) ad).getResponseInfo();
        } else if (ad instanceof InterstitialAd) {
            return ((InterstitialAd) ad).getResponseInfo();
        } else if (ad instanceof RewardedAd) {
            return ((RewardedAd) ad).getResponseInfo();
        } else if (ad instanceof UnifiedNativeAd) {
            return ((UnifiedNativeAd) ad).getResponseInfo();
        }
        return null;
    }

    /**
     * The unit and the network that filled it, in the keys the MAX adapter uses; "void" when no
     * response is known yet.
     */
    public static Bundle getAdBundle(String adUnitId, ResponseInfo responseInfo) {
        String network = responseInfo == null ? null : responseInfo.getMediationAdapterClassName();
        if (TextUtils.isEmpty(network)) {
            network = "void";
        }
        Bundle bundle = new Bundle();
        bundle.putString("network", network);
        bundle.putString("payment_network", network);
        bundle.putString("ad_unit_id", adUnitId);
        return bundle;
    }
}
