/*
 * Maps the SDK's banner height choices and numeric AppLovin error codes onto the AppLovin ad sizes
 * and the SDK's own AdError values.
 */
package com.minovex.adsdk.mediation.applovin;

import com.applovin.sdk.AppLovinAdSize;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.util.AdError;

public class Utils {

    /**
     * Any value outside the three listed heights, null included, keeps the default BANNER;
     * HEIGHT_SMALL sets that same value again.
     */
    public static AppLovinAdSize getAdSize(BannerSize bannerSize) {
        AppLovinAdSize adSize = AppLovinAdSize.BANNER;
        if (bannerSize == BannerSize.HEIGHT_SMALL) {
            adSize = AppLovinAdSize.BANNER;
        } else if (bannerSize == BannerSize.HEIGHT_MEDIUM) {
            adSize = AppLovinAdSize.LEADER;
        } else if (bannerSize == BannerSize.HEIGHT_LARGE) {
            adSize = AppLovinAdSize.MREC;
        }
        return adSize;
    }

    /**
     * Only codes 204 and -22 get their own errors; any other code becomes AdLoadFail with the code
     * appended, e.g. 500 gives extra text applovin:errorCode=500.
     */
    public static AdError converAdError(int errorCode) {
        AdError error;
        if (errorCode == 204) {
            error = AdError.NoFill;
        } else if (errorCode == -22) {
            error = AdError.AdNotAvailable;
        } else {
            error = AdError.AdLoadFail.extra("applovin:errorCode=" + errorCode);
        }
        return error;
    }
}
