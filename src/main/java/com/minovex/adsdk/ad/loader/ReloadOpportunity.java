package com.minovex.adsdk.ad.loader;

/**
 * Why a unit is loaded again.
 */
public enum ReloadOpportunity {
    LOAD_ERROR,
    AD_CLOSE,
    SHOW_ERROR,
    EXPIRED,
    BANNER_SHOW,
    NATIVE_SHOW,
    POST_LOAD_SUCCESS
}
