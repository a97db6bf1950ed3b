/*
 * Banner height choices passed to CosmosAdapter.loadBannerAd; getDefault picks HEIGHT_SMALL, the
 * 50 dp one.
 */
package com.minovex.adsdk.common;

/**
 * Banner heights in dp.
 */
public enum BannerSize {
    HEIGHT_SMALL(50),
    HEIGHT_SMALL_60(60),
    HEIGHT_MEDIUM(90),
    HEIGHT_LARGE(250);

    private final int heightDp;

    BannerSize(int heightDp) {
        this.heightDp = heightDp;
    }

    public int getHeightDp() {
        return heightDp;
    }

    public static BannerSize getDefault() {
        return HEIGHT_SMALL;
    }
}
