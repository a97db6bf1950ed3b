package com.minovex.adsdk.mediation.admobmediation;

import android.os.Bundle;

/**
 * Hands AdMob's paid events on, as revenue bundles, to the listener the adapter sets.
 */
public class WrapEventManager {

    private static final WrapEventManager INSTANCE = new WrapEventManager();

    private IWrapEventListener wrapEventListener;

    public static WrapEventManager getInstance() {
        return INSTANCE;
    }

    public void setWrapEventListener(IWrapEventListener wrapEventListener) {
        this.wrapEventListener = wrapEventListener;
    }

    /**
     * AdMob reports micros, e.g. 1,500,000 micros is 1.5 units of the currency. The bundle has the
     * value in units under ad_value, with currency, precision, network and the unit id.
     */
    public void reportPaidEvent(String adUnitId, long valueMicros, String currencyCode, int precision, String network) {
        if (wrapEventListener == null) {
            return;
        }
        Bundle bundle = AdmobUtil.getAdBundle(adUnitId, null);
        if (network != null && !network.isEmpty()) {
            bundle.putString("network", network);
            bundle.putString("payment_network", network);
        }
        bundle.putDouble("ad_value", valueMicros / 1_000_000.0);
        bundle.putString("currency", currencyCode);
        bundle.putInt("precision", precision);
        wrapEventListener.sendEventWithUnitId(adUnitId, "ad_paid_event", bundle);
    }

    public interface IWrapEventListener {
        void sendEventWithUnitId(String adUnitId, String eventName, Bundle bundle);
    }
}
