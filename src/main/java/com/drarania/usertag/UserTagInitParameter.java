/*
 * Carries the settings init needs as an immutable object made through a fluent Builder: the
 * context goes in the Builder's constructor, every other value through chained setters, and build
 * copies them all across. Fields never set keep Java defaults, so ids stay null, flags false and
 * the install time 0. The install time is looked up through the debug manager on each call rather
 * than fixed at build.
 */
package com.drarania.usertag;

import android.content.Context;

import com.drarania.usertag.debug.UserTagDebugManager;

/**
 * What LearningsUserTag.init needs; built with {@link Builder}.
 */
public class UserTagInitParameter {
    private final Context context;
    private final long installTime;
    private final String productionId;
    private final String learningsId;
    private final String uuid;
    private final boolean showLog;
    private final boolean debug;

    /**
     * Values are copied, so changing the Builder after build does not alter this object.
     */
    private UserTagInitParameter(Builder builder) {
        this.context = builder.context;
        this.installTime = builder.installTime;
        this.productionId = builder.productionId;
        this.learningsId = builder.learningsId;
        this.uuid = builder.uuid;
        this.showLog = builder.showLog;
        this.debug = builder.debug;
    }

    public Context getContext() {
        return context;
    }

    /**
     * An install time set on the debug page takes the place of the given one.
     */
    public long getInstallTime() {
        long debugInstallTime = UserTagDebugManager.get().getInstallTime();
        // Zero means no debug value: debug 0 with a given 5000 returns 5000, while any nonzero
        // debug value wins.
        return debugInstallTime != 0 ? debugInstallTime : installTime;
    }

    public String getProductionId() {
        return productionId;
    }

    public String getLearningsId() {
        return learningsId;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private final Context context;
        private long installTime;
        private String productionId;
        private String learningsId;
        private String uuid;
        private boolean showLog;
        private boolean debug;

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

        public Builder setLearningsId(String learningsId) {
            this.learningsId = learningsId;
            return this;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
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

        /**
         * No checks are made; a missing context or id is passed on as it is.
         */
        public UserTagInitParameter build() {
            return new UserTagInitParameter(this);
        }
    }
}
