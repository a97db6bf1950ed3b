/*
 * Holds an untyped ad with its TrackingContext and returns it cast to a requested class, or null
 * on a type mismatch.
 */
package com.minovex.adsdk.common;

public class CosmoAdWrapper {

    private final TrackingContext trackingContext;

    private Object ad;

    public CosmoAdWrapper(TrackingContext trackingContext, Object ad) {
        this.trackingContext = trackingContext;
        this.ad = ad;
    }

    public TrackingContext getTrackingContext() {
        return trackingContext;
    }

    public Object getAd() {
        return ad;
    }

    public <T> T getAdAs(Class<T> clazz) {
        if (clazz.isInstance(ad)) {
            return clazz.cast(ad);
        }
        return null;
    }

    public boolean isValid() {
        return getAd() != null;
    }

    public final void destroy() {
        // The hook runs while the ad is still set, so subclasses can release it before it is
        // cleared.
        doDestroy();
        ad = null;
    }

    protected void doDestroy() {

    }

}
