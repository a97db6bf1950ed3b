/*
 * Collects the Context, dev-mode flag, log level and per-platform keys through a fluent Builder,
 * and on build() creates the five platform analyzers from them. The resulting AnalyzeParams reads
 * the analyzer array, Context, dev mode and log level back through its builder. Every setter must
 * be called before build(), because build() is the only place the stored keys and flags are handed
 * to the analyzer constructors.
 */
package com.drarania.analyze;

import android.content.Context;

import com.drarania.analytics.common.LogLevel;
import com.drarania.analyze.platform.AppsflyerAnalyze;
import com.drarania.analyze.platform.AppsflyerCallback;
import com.drarania.analyze.platform.FacebookAnalyze;
import com.drarania.analyze.platform.FirebaseAnalyze;
import com.drarania.analyze.platform.LearningsAnalyze;
import com.drarania.analyze.platform.TiktokAnalyze;

public class AnalyzeParams {

    /**
     * Getters read this builder's fields directly, so a later setter call or a second build() on
     * the same builder changes what this instance returns.
     */
    private final Builder builder;

    private AnalyzeParams(Builder builder) {
        this.builder = builder;
    }

    /**
     * Returns the array created in build() itself, in the order Learnings, Firebase, Facebook,
     * AppsFlyer, TikTok.
     */
    public IAnalyze[] getAnalyzes() {
        return builder.iAnalyzes;
    }

    public Context getContext() {
        return builder.context;
    }

    public boolean isDevMode() { return builder.devMode; }

    public LogLevel getLogLevel() {
        return builder.logLevel;
    }

    public static class Builder {
        private final Context context;
        private boolean devMode;
        private String versionName;
        private String keyId;
        private String secret;
        private String productionId;
        /**
         * The log level defaults to SILENCE and isUSPrivacyAgreed to true when their setters are
         * never called; keys that are never set stay null and reach the analyzers as null.
         */
        private LogLevel logLevel = LogLevel.SILENCE;

        private String afDevKey;
        private String ttAppId;
        private String ttAppSecret;

        private boolean isUSPrivacyAgreed = true;
        private IAnalyze[] iAnalyzes;

        private AppsflyerCallback appsflyerCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDevMode(boolean devMode) {
            this.devMode = devMode;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public Builder setAfDevKey(String afDevKey) {
            this.afDevKey = afDevKey;
            return this;
        }

        public Builder setAppsflyerCallback(AppsflyerCallback appsflyerCallback) {
            this.appsflyerCallback = appsflyerCallback;
            return this;
        }

        public Builder setKeyId(String keyId) {
            this.keyId = keyId;
            return this;
        }

        public Builder setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder setProductionId(String productionId) {
            this.productionId = productionId;
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public Builder setTTAppSecret(String ttAppSecret) {
            this.ttAppSecret = ttAppSecret;
            return this;
        }

        public Builder setUSPrivacyAgreed(boolean usPrivacyAgreed) {
            isUSPrivacyAgreed = usPrivacyAgreed;
            return this;
        }

        public AnalyzeParams build() {
            FacebookAnalyze facebookAnalyze = new FacebookAnalyze(context);
            FirebaseAnalyze firebaseAnalyze = new FirebaseAnalyze(context);
            LearningsAnalyze learningsAnalyze = new LearningsAnalyze(context, keyId, secret, productionId, versionName, devMode, logLevel);
            // Firebase and Learnings are built first because the AppsFlyer analyzer receives those
            // same two instances, along with the callback and dev key.
            AppsflyerAnalyze appsflyerAnalyze = new AppsflyerAnalyze(context, new IAnalyze[]{firebaseAnalyze, learningsAnalyze}, appsflyerCallback, afDevKey);
            TiktokAnalyze tiktokAnalyze = new TiktokAnalyze(context, devMode, ttAppId, ttAppSecret, isUSPrivacyAgreed);
            // Each build() call creates fresh analyzer instances and overwrites this array.
            iAnalyzes = new IAnalyze[]{learningsAnalyze, firebaseAnalyze, facebookAnalyze, appsflyerAnalyze, tiktokAnalyze};
            return new AnalyzeParams(this);
        }
    }
}
