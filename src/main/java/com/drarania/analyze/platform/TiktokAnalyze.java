/*
 * Adapts the app's generic Event objects to the TikTok Business SDK. init builds a TTConfig from
 * the constructor's fields, starts the SDK and only then calls the base init. sendEvent returns
 * early when checkInit from BaseAnalyze rejects the event. Otherwise it turns the event's Bundle
 * into either an ad-revenue event or a plain named event and tracks it. Exceptions in either
 * method are caught and printed rather than thrown.
 */
package com.drarania.analyze.platform;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarania.analytics.common.LogLevel;
import com.drarania.analyze.BaseAnalyze;
import com.drarania.analyze.event.Event;
import com.drarania.analyze.util.AnalyzeLog;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTAdRevenueEvent;
import com.tiktok.appevents.base.TTBaseEvent;

import java.util.UUID;

import org.json.JSONObject;

public class TiktokAnalyze extends BaseAnalyze {

    /**
     * Events with exactly this name, matched case-sensitively, go through TTAdRevenueEvent instead
     * of the generic builder.
     */
    private static final String IMPRESSION_EVENT_NAME = "impressionLevelAdRevenue";
    private final Context context;
    private final boolean devMode;
    private final String ttAppId;
    private final String ttSecret;
    /**
     * When false, init turns on the SDK's limited data use mode.
     */
    private final boolean isUSPrivacyAgreed;

    public TiktokAnalyze(Context context, boolean devMode, String ttAppId, String ttSecret, boolean isUSPrivacyAgreed) {
        this.context = context;
        this.devMode = devMode;
        this.ttAppId = ttAppId;
        this.ttSecret = ttSecret;
        this.isUSPrivacyAgreed = isUSPrivacyAgreed;
    }

    @Override
    public void init() {
        try {
            // A missing app id, secret or context returns before super.init, so the base class is
            // never initialised.
            if (TextUtils.isEmpty(ttAppId) || TextUtils.isEmpty(ttSecret) || context == null) {
                AnalyzeLog.log(LogLevel.ERROR, "TikTokBusinessSdk init failed, please check your appId and secret");
                return;
            }
            // The secret goes into the constructor and the TikTok app id is set separately; the
            // package name is used as the config's app id.
            final TikTokBusinessSdk.TTConfig ttConfig = new TikTokBusinessSdk.TTConfig(context, ttSecret)
                    .disableRetentionLogging()
                    .disableAutoIapTrack()
                    .disableAutoEnhancedDataPostbackEvent();
            ttConfig.setAppId(context.getPackageName());
            ttConfig.setTTAppId(ttAppId);
            if (devMode) ttConfig.openDebugMode();
            if (!isUSPrivacyAgreed) {
                AnalyzeLog.log(LogLevel.INFO, "TikTokBusinessSdk enable LDU");
                ttConfig.enableLimitedDataUse();
            }
            if (AnalyzeLog.showDebugLog()) {
                ttConfig.setLogLevel(TikTokBusinessSdk.LogLevel.DEBUG);
            }
            // super.init runs only if initializeSdk returns without throwing; an exception here
            // skips it.
            TikTokBusinessSdk.initializeSdk(ttConfig);
            super.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendEvent(Event event) {
        if (!checkInit(event)) return;
        try {
            Bundle bundle = event.getBundle();
            TTBaseEvent ttBaseEvent;
            // The name decides the path: revenue events carry the whole Bundle as one JSON object,
            // while other events add each entry as a separate property.
            if (IMPRESSION_EVENT_NAME.equals(event.getName())) {//impressionLevelAdRevenue
                JSONObject jsonObject = new JSONObject();
                // A null bundle yields an empty JSON object, not a skipped event.
                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        jsonObject.put(key, bundle.get(key));
                    }
                }
                // A random UUID with its hyphens stripped gives 32 lowercase hex characters, so
                // each revenue event gets a distinct id.
                String eventId = UUID.randomUUID().toString().replace("-", "").toLowerCase();
                ttBaseEvent = TTAdRevenueEvent.newBuilder(jsonObject, eventId).build();
            } else {
                TTBaseEvent.Builder builder = TTBaseEvent.newBuilder(event.getName());
                // A null bundle still tracks the event, with no properties.
                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        builder.addProperty(key, bundle.get(key));
                    }
                }
                ttBaseEvent = builder.build();
            }
            if (AnalyzeLog.showDebugLog()) {
                AnalyzeLog.log(LogLevel.INFO, "TikTokAnalyze TT params: eventName: " + ttBaseEvent.eventName + ", properties: " + ttBaseEvent.properties);
            }
            TikTokBusinessSdk.trackTTEvent(ttBaseEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These lines run even when conversion or tracking threw, so the base class still receives
        // the event.
        if (AnalyzeLog.showDebugLog())
            AnalyzeLog.log(LogLevel.INFO, getPlatformName(), event);
        super.sendEvent(event);
    }

    @Override
    public String getPlatformName() {
        return AnalyzePlatform.TIKTOK.getName();
    }
}
