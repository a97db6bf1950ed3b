// Stand-in for AppLovin MAX's MaxAdView (banner / MREC): a plain coloured view with a label once loaded.
// loadAd fills after the call returns (loaded, then the impression's revenue); auto refresh is only a flag.
package com.applovin.mediation.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.mediation.Fill;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends RelativeLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId) {
        this(adUnitId, MaxAdFormat.BANNER);
    }

    /**
     * The configuration is ignored and the view is always a BANNER, unlike the SDK, which applies
     * its adaptive type.
     */
    public MaxAdView(String adUnitId, MaxAdViewConfiguration configuration) {
        this(adUnitId, MaxAdFormat.BANNER);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format) {
        super(AppLovinSdk.context());
        this.adUnitId = adUnitId;
        this.format = format;
    }

    /**
     * Extra parameters are only stored and never read here, while the SDK uses them to configure
     * the view.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Fill.post(() -> {
            if (!Fill.fills(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, Fill.error(Fill.INVALID_AD_UNIT_ID, "Invalid ad unit id"));
                return;
            }
            MaxAd ad = Fill.ad(adUnitId, format, localExtraParameters);
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("Ad " + format.getLabel());
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA8));
            label.setGravity(Gravity.CENTER);
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onAdLoaded(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
    }
}
