// Stand-in helper (no such class in AppLovin MAX): how the MAX stand-ins fill. Any non-empty ad unit fills
// with one ad of fixed test revenue; an empty unit fails with MAX's invalid-ad-unit error. Nothing is fetched.
package com.applovin.mediation;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

public final class Fill {
    public static final double REVENUE = 0.0125;
    public static final int INVALID_AD_UNIT_ID = -5603;
    public static final int FULLSCREEN_AD_NOT_READY = -24;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Fill() {
    }

    /** Callbacks come on the main thread after the calling method returns, as the SDK's do. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static boolean fills(String adUnitId) {
        return !TextUtils.isEmpty(adUnitId);
    }

    /** An APS bid handed in as the local extra "amazon_ad_response" wins the auction. */
    public static MaxAd ad(String adUnitId, MaxAdFormat format, Map<String, Object> localExtras) {
        boolean aps = localExtras.get("amazon_ad_response") != null;
        String network = aps ? "Amazon Publisher Services" : "AppLovin";
        return new MaxAd() {
            public double getRevenue() { return REVENUE; }
            public String getRevenuePrecision() { return "exact"; }
            public MaxAdFormat getFormat() { return format; }
            public String getCreativeId() { return "creative_" + adUnitId; }
            public String getNetworkName() { return network; }
            public String getNetworkPlacement() { return adUnitId; }
            public MaxAdWaterfallInfo getWaterfall() { return () -> "Default Waterfall"; }
        };
    }

    public static MaxError error(int code, String message) {
        return new MaxError() {
            public int getCode() { return code; }
            public String getMessage() { return message; }
            public int getMediatedNetworkErrorCode() { return 0; }
            public String getMediatedNetworkErrorMessage() { return ""; }
        };
    }

    public static MaxReward reward() {
        return new MaxReward() {
        };
    }
}
