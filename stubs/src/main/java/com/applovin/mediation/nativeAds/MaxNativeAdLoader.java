// Stand-in for AppLovin MAX's MaxNativeAdLoader: loadAd fills after the call returns; render writes plain
// texts and colours into the bound views, then the impression's revenue is paid.
package com.applovin.mediation.nativeAds;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.mediation.Fill;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Set<MaxAd> liveAds = new HashSet<>();
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Fill.post(() -> {
            if (!Fill.fills(adUnitId)) {
                listener.onNativeAdLoadFailed(adUnitId, Fill.error(Fill.INVALID_AD_UNIT_ID, "Invalid ad unit id"));
                return;
            }
            MaxAd ad = Fill.ad(adUnitId, MaxAdFormat.NATIVE, new HashMap<>());
            liveAds.add(ad);
            listener.onNativeAdLoaded(null, ad);
        });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        if (!liveAds.contains(ad)) {
            return false;
        }
        MaxNativeAdViewBinder b = view.binder;
        // These fixed texts take the place of the ad's own title, body and call to action, which
        // the real loader writes; the icon and media get plain colours, not the ad's images.
        setText(view.findViewById(b.titleTextViewId), "Ad " + adUnitId);
        setText(view.findViewById(b.bodyTextViewId), "A native ad");
        setText(view.findViewById(b.callToActionButtonId), "Open");
        View icon = view.findViewById(b.iconImageViewId);
        if (icon instanceof ImageView) {
            ((ImageView) icon).setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.rgb(0xF2, 0x99, 0x1E)));
        }
        View media = view.findViewById(b.mediaContentViewGroupId);
        if (media instanceof ViewGroup) {
            View content = new View(view.getContext());
            content.setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA8));
            ((ViewGroup) media).addView(content, new ViewGroup.LayoutParams(-1, -1));
        }
        if (revenueListener != null) {
            Fill.post(() -> revenueListener.onAdRevenuePaid(ad));
        }
        return true;
    }

    public void destroy(MaxAd ad) {
        liveAds.remove(ad);
    }

    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
