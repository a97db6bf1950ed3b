/*
 * Adapter for AppsFlyer. init registers a conversion listener and a deep-link subscriber before
 * the SDK starts. On success the conversion data is turned into strings and handed first to each
 * receiving platform, then to the app's callback. A failure goes only to the log and the callback.
 * sendEvent copies the event's bundle into a map, adds the value to sum as revenue, and logs the
 * map under the event's name.
 */
package com.drarania.analyze.platform;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLinkResult;
import com.drarania.analytics.common.LogLevel;
import com.drarania.analyze.BaseAnalyze;
import com.drarania.analyze.IAnalyze;
import com.drarania.analyze.event.Event;
import com.drarania.analyze.util.AnalyzeLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts AppsFlyer, hands its attribution to the receiving platforms and then to the app's
 * callback, passes found deep links on, and sends the events that name AppsFlyer.
 */
public class AppsflyerAnalyze extends BaseAnalyze {
    private final Context context;
    /**
     * Must not be null, because the success callback loops over it; an empty array means no
     * receivers.
     */
    private final IAnalyze[] afReceivers;
    /**
     * May be null, and every use checks it.
     */
    private final AppsflyerCallback callback;
    private final String devKey;

    public AppsflyerAnalyze(Context context, IAnalyze[] afReceivers, AppsflyerCallback callback, String devKey) {
        this.context = context;
        this.afReceivers = afReceivers;
        this.callback = callback;
        this.devKey = devKey;
    }

    @Override
    public void init() {
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.init(devKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                // Values become strings through String.valueOf, e.g. Boolean true becomes "true",
                // while null values stay null rather than becoming "null".
                Map<String, String> conversionData = new HashMap<>();
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    conversionData.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
                }
                AnalyzeLog.log(LogLevel.INFO, "AppsFlyer conversion data: " + conversionData);
                // Receiving platforms are updated before the app's callback runs.
                for (IAnalyze receiver : afReceivers) {
                    receiver.onAfConversionDataSuccess(conversionData);
                }
                if (callback != null) {
                    callback.onConversionDataSuccess(conversionData);
                }
            }

            @Override
            public void onConversionDataFail(String error) {
                AnalyzeLog.log(LogLevel.ERROR, "AppsFlyer conversion failed: " + error);
                if (callback != null) {
                    callback.onConversionDataFail(error);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }

            @Override
            public void onAttributionFailure(String error) {
            }
        }, context);
        appsFlyer.subscribeForDeepLink(result -> {
            // Only a FOUND status with a non-null deep link reaches the callback; other results
            // are dropped.
            if (result.getStatus() == DeepLinkResult.Status.FOUND && result.getDeepLink() != null && callback != null) {
                callback.onDeepLinkFound(DeepLinkData.fromDeepLink(result.getDeepLink()));
            }
        });
        // super.init runs after both listeners are registered, and start comes last.
        super.init();
        appsFlyer.start(context);
    }

    @Override
    public void sendEvent(Event event) {
        if (!checkInit(event)) return;
        Map<String, Object> values = new HashMap<>();
        Bundle bundle = event.getBundle();
        if (bundle != null) {
            // Every bundle value is copied as is; a null bundle sends only the revenue, if there
            // is one.
            for (String key : bundle.keySet()) {
                values.put(key, bundle.get(key));
            }
        }
        if (event.getValueToSum() != null) {
            // Put after the bundle values, so the value to sum replaces any af_revenue key from
            // the bundle.
            values.put("af_revenue", event.getValueToSum());
        }
        AppsFlyerLib.getInstance().logEvent(context, event.getName(), values);
        AnalyzeLog.log(LogLevel.INFO, getPlatformName(), event);
    }

    @Override
    public void setAccountId(String id) {
        AppsFlyerLib.getInstance().setCustomerUserId(id);
    }

    @Override
    public String getPlatformName() {
        return AnalyzePlatform.APPSFLYER.getName();
    }
}
