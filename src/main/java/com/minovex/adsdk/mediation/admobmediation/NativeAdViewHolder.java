package com.minovex.adsdk.mediation.admobmediation;

import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * One inflated native ad view and its asset views; an asset view the layout lacks is null.
 */
public class NativeAdViewHolder {
    public UnifiedNativeAdView adView;
    public MediaView mediaView;
    public TextView bodyView;
    public TextView headlineView;
    public TextView callToActionView;
    public ImageView iconView;
}
