/*
 * Connects the module's listener to the ad revenue and purchase sources, converting each source
 * record into GrtAdImpressionData or GrtPurchaseData before passing it on, and turns an event
 * name, a Bundle and receiver names into an analytics Event. No thread is switched here: listener
 * calls arrive on whatever thread the source libraries use. isSamsungChannel reads the manifest
 * through the application held by LifeCycleManager, so that must be set first; otherwise the
 * method returns false.
 */
package com.drarania.grt.bridge;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.drarania.analyze.event.Event;
import com.drarania.analyze.platform.AnalyzePlatform;
import com.drarania.grt.manager.LifeCycleManager;
import com.drarania.grt.util.LogUtil;
import com.drarania.purchase.PurchaseManager;
import com.minovex.adsdk.impression.AdImpressionData;
import com.minovex.adsdk.impression.AdRevenueManager;

import java.util.List;
import java.util.Locale;

/**
 * The module's ties to the other libraries: ad impressions from the ad SDK and paid purchases from
 * the purchase module come in, events go out through analytics. Each tie is wrapped in a catch of
 * Throwable, so a missing library is only logged.
 */
public class BridgeManager {

    private static final String TAG = "GRT_BridgeManager";
    private static final String META_KEY_LEARNINGS_CHANNEL = "learnings_channel";

    public interface BridgeListener {
        void onAdImpression(GrtAdImpressionData data);

        void onPurchased(GrtPurchaseData data);
    }

    public static void startObserve(BridgeListener listener) {
        try {
            // The try covers only registration: an exception thrown later inside this callback,
            // e.g. from toGrtData, is not caught here.
            AdRevenueManager.get().addAdImpressionListener(data -> listener.onAdImpression(toGrtData(data)));
        } catch (Throwable throwable) {
            LogUtil.log(TAG, "observe ad impression fail：" + throwable);
        }
        // A separate try, so a failing ad library does not stop purchase observation, and the
        // reverse.
        try {
            PurchaseManager.addPurchasedListener(purchaseData -> {
                GrtPurchaseData data = new GrtPurchaseData();
                // Micros to whole units: 4_990_000 micros gives 4.99; the double divisor keeps the
                // fraction.
                data.setValue(purchaseData.getPriceAmountMicros() / 1_000_000d);
                data.setCurrency(purchaseData.getCurrency());
                listener.onPurchased(data);
            });
        } catch (Throwable throwable) {
            LogUtil.log(TAG, "observe purchase fail：" + throwable);
        }
    }

    /**
     * The impression's value is its eCPM (per mille) divided by 1000.
     */
    static GrtAdImpressionData toGrtData(AdImpressionData impression) {
        GrtAdImpressionData data = new GrtAdImpressionData();
        // An eCPM of 2500 gives a value of 2.5 for this single impression.
        data.setValue(impression.getEcpm() / 1000);
        data.setCurrency(impression.getCurrency());
        data.setPrecision(impression.getPrecision());
        // The platform and the ad type are dereferenced directly, so both must be non-null.
        data.setAdPlatform(impression.getPlatform().getName());
        // Names differ between the two types: the secondary network and secondary ad unit ID
        // become the ad source and its ID, and the placement ID becomes the ad unit name.
        data.setAdSource(impression.getSecondaryNetwork());
        data.setAdUnitId(impression.getAdUnitId());
        data.setAdSourceId(impression.getSecondaryAdUnitId());
        data.setAdUnitName(impression.getPlacementId());
        data.setMediationType(impression.getMediationType());
        data.setCountryCode(impression.getCountryCode());
        data.setAdFormat(impression.getAdType().getName());
        data.setMediationFields(impression.getMediationFields());
        return data;
    }

    /**
     * A Samsung store build: its manifest meta-data "learnings_channel" names Samsung.
     */
    public static boolean isSamsungChannel() {
        try {
            Context context = LifeCycleManager.get().getApplication();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data; the value is read as Object and
            // compared via toString, so a non-string value is also accepted.
            Object channel = info.metaData == null ? null : info.metaData.get(META_KEY_LEARNINGS_CHANNEL);
            // Case-insensitive substring match: a value of "Samsung_Store" gives true.
            return channel != null && channel.toString().toLowerCase(Locale.US).contains("samsung");
        } catch (Throwable throwable) {
            return false;
        }
    }

    public static void sendEvent(String eventName, Bundle params, List<String> receivers) {
        try {
            LogUtil.log(TAG, "sendEvent: " + eventName + " " + params + " to " + receivers);
            // One platform per receiver name, in the same order.
            AnalyzePlatform[] platforms = new AnalyzePlatform[receivers.size()];
            for (int i = 0; i < platforms.length; i++) {
                platforms[i] = AnalyzePlatform.fromString(receivers.get(i));
            }
            new Event.Builder(eventName)
                    .setBundle(params)
                    .setPlatform(platforms)
                    .build()
                    .send();
        } catch (Throwable throwable) {
            // A failure drops this event; it is logged, not retried.
            LogUtil.log(TAG, "sendEvent fail：" + throwable);
        }
    }
}
