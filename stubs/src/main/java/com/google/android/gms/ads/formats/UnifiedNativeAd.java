// Stand-in for Google Mobile Ads' UnifiedNativeAd (19.x): plain texts and a coloured icon; its impression
// (and paid event) is recorded when a UnifiedNativeAdView shows it.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.Fill;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class UnifiedNativeAd {
    private final String adUnitId;
    private final AdListener adListener;
    private final ResponseInfo responseInfo = Fill.responseInfo();
    private OnPaidEventListener paidEventListener;
    private boolean destroyed;
    private boolean impressed;

    public UnifiedNativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public Image getIcon() {
        return () -> new ColorDrawable(Color.rgb(0xF2, 0x99, 0x1E));
    }

    public String getHeadline() {
        return "AdMob " + adUnitId;
    }

    public String getBody() {
        return "A native ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * Runs on the first setNativeAd, whether or not the view is on screen; the SDK records an
     * impression only once the ad view is shown.
     */
    void recordImpression() {
        if (destroyed || impressed) {
            return;
        }
        impressed = true;
        Fill.post(() -> {
            adListener.onAdImpression();
            Fill.paid(paidEventListener);
        });
    }

    public interface Image {
        Drawable getDrawable();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
