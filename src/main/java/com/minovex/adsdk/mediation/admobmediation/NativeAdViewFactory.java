package com.minovex.adsdk.mediation.admobmediation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.minovex.adsdk.common.R;
import com.minovex.adsdk.common.util.DeviceUtil;

/**
 * Inflates a native ad layout into an AdMob native ad view and finds the common ad ids.
 */
public class NativeAdViewFactory {

    /**
     * The layout -100 is the banner-style native layout, as for MAX. A MediaView goes into the
     * adMediaView container when the layout has one.
     */
    public static NativeAdViewHolder create(Context context, int layout) {
        if (layout == -100) {
            layout = DeviceUtil.isTabletDevice(context)
                    ? com.minovex.adsdk.mediation.applovinmax.R.layout.ad_max_native_banner_90
                    : com.minovex.adsdk.mediation.applovinmax.R.layout.ad_max_native_banner_50;
        }
        NativeAdViewHolder holder = new NativeAdViewHolder();
        holder.adView = new UnifiedNativeAdView(context);
        LayoutInflater.from(context).inflate(layout, holder.adView, true);
        holder.headlineView = holder.adView.findViewById(R.id.adTitleTv);
        holder.bodyView = holder.adView.findViewById(R.id.adDescTv);
        holder.callToActionView = holder.adView.findViewById(R.id.adBtn);
        holder.iconView = holder.adView.findViewById(R.id.adIconImg);
        holder.mediaView = new MediaView(context);
        ViewGroup mediaContainer = holder.adView.findViewById(R.id.adMediaView);
        if (mediaContainer != null) {
            mediaContainer.addView(holder.mediaView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return holder;
    }
}
