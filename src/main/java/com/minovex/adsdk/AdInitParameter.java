/*
 * Collects the options for SDK init through a fluent Builder; only the Builder can create the
 * object, and other code sees nothing but the getters.
 */
package com.minovex.adsdk;

import android.app.Application;
import android.content.Context;

/**
 * What MinovexAd.init needs: the application, the production id (config URL), the asset config
 * file, and the debug / log / test / US-privacy flags.
 */
public class AdInitParameter {

    /**
     * The only required value, fixed at construction; getContext returns it typed as a Context.
     */
    private final Application mApplication;
    /**
     * Stays null unless setProductionId is called; the two strings have no default, unlike the
     * booleans, which start false.
     */
    private String mProductionId;
    private String mDefaultConfigFileName;
    private boolean mDebug;
    private boolean mShowLog;
    private boolean mTestMode;
    private boolean mUSPrivacyAgreed;

    private AdInitParameter(Application application) {
        mApplication = application;
    }

    public Context getContext() {
        return mApplication;
    }

    public String getProductionId() {
        return mProductionId;
    }

    public String getDefaultConfigFileName() {
        return mDefaultConfigFileName;
    }

    /**
     * True: the config comes from the test server.
     */
    public boolean isDebug() {
        return mDebug;
    }

    public boolean isShowLog() {
        return mShowLog;
    }

    public boolean isTestMode() {
        return mTestMode;
    }

    public boolean isUSPrivacyAgreed() {
        return mUSPrivacyAgreed;
    }

    public static class Builder {

        /**
         * The Builder owns one instance from its constructor and every setter writes into it, so
         * build returns that same object each time and setters called after build still change it.
         */
        private final AdInitParameter mParameter;

        public Builder(Application application) {
            mParameter = new AdInitParameter(application);
        }

        public Builder setProductionId(String productionId) {
            mParameter.mProductionId = productionId;
            return this;
        }

        public Builder setDefaultConfigFileName(String fileName) {
            mParameter.mDefaultConfigFileName = fileName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mParameter.mDebug = debug;
            return this;
        }

        public Builder setShowLog(boolean showLog) {
            mParameter.mShowLog = showLog;
            return this;
        }

        public Builder setTestMode(boolean testMode) {
            mParameter.mTestMode = testMode;
            return this;
        }

        /**
         * Nothing reads this switch.
         */
        public Builder setSwitchConfig(boolean switchConfig) {
            // Returns the builder without storing the value, so the chain continues with nothing
            // changed.
            return this;
        }

        public Builder setUSPrivacyAgreed(boolean agreed) {
            mParameter.mUSPrivacyAgreed = agreed;
            return this;
        }

        public AdInitParameter build() {
            return mParameter;
        }
    }
}
