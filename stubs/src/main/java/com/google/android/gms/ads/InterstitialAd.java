// Stand-in for Google Mobile Ads' InterstitialAd (19.x): loadAd fills after the call returns; show calls
// opened, impression, the paid event and closed, in the SDK's order.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidEventListener;
    private ResponseInfo responseInfo;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * An unset ad unit fails through onAdFailedToLoad instead of throwing as the SDK does, and the
     * listener has no null check.
     */
    public void loadAd(AdRequest request) {
        Fill.post(() -> {
            if (!Fill.fills(adUnitId)) {
                adListener.onAdFailedToLoad(Fill.invalidUnit());
                return;
            }
            responseInfo = Fill.responseInfo();
            loaded = true;
            adListener.onAdLoaded();
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Fill.post(() -> {
            adListener.onAdOpened();
            adListener.onAdImpression();
            Fill.paid(paidEventListener);
            adListener.onAdClosed();
        });
    }
}
