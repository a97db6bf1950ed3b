/*
 * Adapter for Firebase Analytics that passes events, user properties, ids and the attribution
 * media source to FirebaseAnalytics. init keeps an instance for sendEvent, while the id and
 * property setters and the static consent call fetch one from the context on each call, so they do
 * not rely on init having run. The learnings id becomes Firebase's user id, and the account id is
 * set as a user property.
 */
package com.drarania.analyze.platform;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.analytics.common.LogLevel;
import com.drarania.analyze.BaseAnalyze;
import com.drarania.analyze.event.Event;
import com.drarania.analyze.util.AnalyzeLog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.EnumMap;
import java.util.Map;

/**
 * Sends events, user properties and ids to Firebase Analytics.
 */
public class FirebaseAnalyze extends BaseAnalyze {
    private final Context context;
    private FirebaseAnalytics firebaseAnalytics;

    public FirebaseAnalyze(Context context) {
        this.context = context;
    }

    @Override
    public void init() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        super.init();
    }

    /**
     * Grants every consent type once the user agreed to the consent form.
     */
    public static void agreeConsentMode(Context context) {
        // Every ConsentType the library defines is set to GRANTED, so none is left at an earlier
        // state.
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        for (FirebaseAnalytics.ConsentType type : FirebaseAnalytics.ConsentType.values()) {
            consent.put(type, FirebaseAnalytics.ConsentStatus.GRANTED);
        }
        FirebaseAnalytics.getInstance(context).setConsent(consent);
    }

    @Override
    public void sendEvent(Event event) {
        if (!checkInit(event)) return;
        firebaseAnalytics.logEvent(event.getName(), event.getBundle());
        AnalyzeLog.log(LogLevel.INFO, getPlatformName(), event);
    }

    @Override
    public void setLearningsId(String id) {
        FirebaseAnalytics.getInstance(context).setUserId(id);
    }

    @Override
    public void setAccountId(String id) {
        FirebaseAnalytics.getInstance(context).setUserProperty("account_id", id);
    }

    @Override
    public void setUserProperty(String key, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(key, value);
    }

    /**
     * The install's media source as a user property: "organic" for organic installs.
     */
    @Override
    public void onAfConversionDataSuccess(Map<String, String> conversionData) {
        String source = conversionData.get("media_source");
        // Organic installs carry no media source, so an empty source with an organic status
        // becomes "organic", while a present media source is used as it is.
        if (TextUtils.isEmpty(source) && "Organic".equalsIgnoreCase(conversionData.get("af_status"))) {
            source = "organic";
        }
        // With no source and a non-organic status, the property is left as it was.
        if (!TextUtils.isEmpty(source)) {
            FirebaseAnalytics.getInstance(context).setUserProperty("media_source", source);
        }
    }

    @Override
    public String getPlatformName() {
        return AnalyzePlatform.FIREBASE.getName();
    }
}
