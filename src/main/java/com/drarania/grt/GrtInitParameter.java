/*
 * Immutable init values built with the nested Builder: the builder collects them through chained
 * setters, and build copies them into final fields. The context is required by the builder's
 * constructor. Every other value keeps its Java default when unset: 0 for the install time, null
 * for the production id and false for the three switches. Nothing is validated here.
 */
package com.drarania.grt;

import android.content.Context;

/**
 * What LearningsGRT.init needs: the app context, the install time (for the user's living days),
 * the production id sent to the config server, the log switch, the debug host switch and whether
 * the channel rule (no remote config on a Samsung build) applies.
 */
public class GrtInitParameter {
    private final Context context;
    private final long installTime;
    private final String productionId;
    private final boolean showLog;
    private final boolean debug;
    private final boolean channelRule;

    /**
     * Copies the builder's values at build time, so later setter calls on the builder do not
     * change a parameter already built.
     */
    private GrtInitParameter(Builder builder) {
        context = builder.context;
        installTime = builder.installTime;
        productionId = builder.productionId;
        showLog = builder.showLog;
        debug = builder.debug;
        channelRule = builder.channelRule;
    }

    public Context getContext() {
        return context;
    }

    public long getInstallTime() {
        return installTime;
    }

    public String getProductionId() {
        return productionId;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isChannelRule() {
        return channelRule;
    }

    /**
     * Each setter returns the builder so that calls chain, e.g. new
     * Builder(ctx).setProductionId(id).setShowLog(true).build().
     */
    public static class Builder {
        private final Context context;
        private long installTime;
        private String productionId;
        private boolean showLog;
        private boolean debug;
        private boolean channelRule;

        /**
         * The context is stored as given and is not turned into the application context here.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setInstallTime(long installTime) {
            this.installTime = installTime;
            return this;
        }

        public Builder setProductionId(String productionId) {
            this.productionId = productionId;
            return this;
        }

        public Builder setShowLog(boolean showLog) {
            this.showLog = showLog;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setChannelRule(boolean channelRule) {
            this.channelRule = channelRule;
            return this;
        }

        public GrtInitParameter build() {
            return new GrtInitParameter(this);
        }
    }
}
