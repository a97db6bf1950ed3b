// Stand-in for Google Mobile Ads' AdView (banner, 19.x): a plain coloured view with a label once loaded.
// loadAd fills after the call returns (loaded); the impression and its paid event come once the filled view is
// attached to a window.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidEventListener;
    private ResponseInfo responseInfo;
    private boolean destroyed;
    private boolean impressionDue;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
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
     * The request is ignored. A missing ad size throws, as in the SDK. An ad unit that was never
     * set fails later through onAdFailedToLoad, whereas the SDK throws at once.
     */
    public void loadAd(AdRequest request) {
        if (adSize == null) {
            throw new IllegalStateException("The ad size must be set before loadAd is called.");
        }
        Fill.post(() -> {
            if (destroyed) {
                return;
            }
            if (!Fill.fills(adUnitId)) {
                adListener.onAdFailedToLoad(Fill.invalidUnit());
                return;
            }
            responseInfo = Fill.responseInfo();
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("AdMob " + adSize.getWidth() + "x" + adSize.getHeight());
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
            label.setGravity(Gravity.CENTER);
            float density = getResources().getDisplayMetrics().density;
            addView(label, new LayoutParams(Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density)));
            impressionDue = true;
            // The listener has no null check, so a load without setAdListener throws on the main
            // thread here. The SDK runs without a listener.
            adListener.onAdLoaded();
            if (isAttachedToWindow()) {
                recordImpression();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpression();
    }

    private void recordImpression() {
        if (impressionDue && !destroyed) {
            impressionDue = false;
            adListener.onAdImpression();
            Fill.paid(paidEventListener);
        }
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
