/*
 * Adapter for the learnings analytics store. init sets that library's log switch from the level
 * and starts it with the key id, secret, production id, version and dev mode. Each event is logged
 * with the session id and start source read from InnerAnalyzeManager at send time. Ids become
 * public properties under fixed names, and user and event properties pass straight through.
 */
package com.drarania.analyze.platform;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.analytics.common.LogLevel;
import com.drarania.analyze.BaseAnalyze;
import com.drarania.analyze.event.Event;
import com.drarania.analyze.inner.InnerAnalyzeManager;
import com.drarania.analyze.util.AnalyzeLog;
import com.drarania.learningsanalyze.LearningsAnalytics;
import com.drarania.learningsanalyze.util.LogUtil;

import java.util.Map;

/**
 * The app's own event store: each event goes with its properties into the learnings database,
 * from which batches are uploaded to the event server.
 */
public class LearningsAnalyze extends BaseAnalyze {
    private final Context context;
    private final String keyId;
    private final String secret;
    private final String productionId;
    private final String versionName;
    private final boolean devMode;
    private final LogLevel logLevel;

    public LearningsAnalyze(Context context, String keyId, String secret, String productionId, String versionName, boolean devMode, LogLevel logLevel) {
        this.context = context;
        this.keyId = keyId;
        this.secret = secret;
        this.productionId = productionId;
        this.versionName = versionName;
        this.devMode = devMode;
        this.logLevel = logLevel;
    }

    @Override
    public void init() {
        // Only DEBUG turns on the store's own log; INFO and ERROR leave it off.
        LogUtil.setShowLog(logLevel == LogLevel.DEBUG);
        LearningsAnalytics.getInstance().init(context, keyId, secret, productionId, versionName, devMode);
        super.init();
    }

    @Override
    public void sendEvent(Event event) {
        if (!checkInit(event)) return;
        InnerAnalyzeManager inner = InnerAnalyzeManager.getInstance();
        // Session and start source are read for each event, so it carries the session current at
        // send time. Before the first session starts, the id is empty.
        LearningsAnalytics.getInstance().logEvent(event.getName(), event.getBundle(), inner.getSesId(), inner.getAppStartSource());
        AnalyzeLog.log(LogLevel.INFO, getPlatformName(), event);
    }

    @Override
    public void setLearningsId(String id) {
        LearningsAnalytics.getInstance().setPublicProperty("learnings_id", id);
    }

    @Override
    public void setPseudoId(String id) {
        LearningsAnalytics.getInstance().setPublicProperty("pseudo_id", id);
    }

    @Override
    public void setAccountId(String id) {
        LearningsAnalytics.getInstance().setPublicProperty("account_id", id);
    }

    @Override
    public void setLuid(String id) {
        LearningsAnalytics.getInstance().setPublicProperty("luid", id);
    }

    @Override
    public void setUserProperty(String key, String value) {
        LearningsAnalytics.getInstance().setUserProperty(key, value);
    }

    @Override
    public void setEventProperty(String key, String value) {
        LearningsAnalytics.getInstance().setEventProperty(key, value);
    }

    /**
     * The install source: the media source, or "organic".
     */
    @Override
    public void onAfConversionDataSuccess(Map<String, String> conversionData) {
        String source = conversionData.get("media_source");
        // The same rule as in FirebaseAnalyze: an empty media source with an organic status
        // becomes "organic".
        if (TextUtils.isEmpty(source) && "Organic".equalsIgnoreCase(conversionData.get("af_status"))) {
            source = "organic";
        }
        // Unlike the Firebase adapter, this always writes the property. A missing source is stored
        // as an empty string, e.g. a non-organic status with no media source.
        LearningsAnalytics.getInstance().setPublicProperty("app_install_source", source == null ? "" : source);
    }

    @Override
    public String getPlatformName() {
        return AnalyzePlatform.LEARNINGS.getName();
    }
}
