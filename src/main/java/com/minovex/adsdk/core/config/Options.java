/*
 * Holds the settings for one config request as immutable fields copied from a Builder at build():
 * timeouts, retry flag, logging flag, init source, timing label, config type and request id.
 * Callers either chain Builder setters and then call build(), or take getDefault(). A field never
 * set on the Builder keeps its Java default: 0 for ints, false for booleans and null for objects.
 */
package com.minovex.adsdk.core.config;

import com.minovex.adsdk.core.config.remote.AdConfigLoader;

public class Options {
    private final int timeout;
    private final int readTimeout;
    private final int writeTimeout;
    private final int connectTimeout;
    private final boolean retryOnConnectionFailure;
    private final String requestInitSource;
    private final boolean openLog;
    private final String requestTiming;
    private final AdConfigLoader.ConfigType configType;
    private final String requestId;

    /**
     * Copies every Builder field at construction, so later changes to the Builder do not reach
     * this instance, and the same Builder can be reused to build another Options.
     */
    private Options(Builder builder) {
        this.timeout = builder.timeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.connectTimeout = builder.connectTimeout;
        this.retryOnConnectionFailure = builder.retryOnConnectionFailure;
        this.requestInitSource = builder.requestInitSource;
        this.openLog = builder.openLog;
        this.requestTiming = builder.requestTiming;
        this.configType = builder.configType;
        this.requestId = builder.requestId;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public int getReadTimeout() {
        return this.readTimeout;
    }

    public int getWriteTimeout() {
        return this.writeTimeout;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public boolean isRetryOnConnectionFailure() {
        return this.retryOnConnectionFailure;
    }

    /**
     * Maps a null init source to an empty string; requestTiming, requestId and configType get no
     * such mapping and can return null.
     */
    public String getRequestInitSource() {
        return this.requestInitSource == null ? "" : this.requestInitSource;
    }

    public boolean isOpenLog() {
        return openLog;
    }

    public String getRequestTiming() {
        return requestTiming;
    }

    public String getRequestId() {
        return requestId;
    }

    public AdConfigLoader.ConfigType getConfigType() {
        return configType;
    }

    /**
     * Sets the read, write and connect timeouts to 30 * 1000 = 30000 each but leaves the total
     * timeout at 0. It sets the init source to "void", so getRequestInitSource returns "void"
     * rather than "". Request timing and request id stay null.
     */
    public static Options getDefault() {
        return new Options.Builder()
                .readTimeout(30 * 1000)
                .writeTimeout(30 * 1000)
                .connectTimeout(30 * 1000)
                .openLog(false)
                .retryOnConnectionFailure(false)
                .setRequestInitSource("void")
                .setConfigType(AdConfigLoader.ConfigType.CONFIG_TYPE_ALL)
                .build();
    }

    /**
     * Mutable collector for Options in which each setter returns this for chaining. No setter
     * checks its value, so negative timeouts or null strings pass straight into the built Options.
     */
    public static class Builder {
        private int timeout; // 总时长
        private int readTimeout; // 读超时
        private int writeTimeout; // 写超时
        private int connectTimeout; // 连接超时
        private boolean retryOnConnectionFailure; // 是否自动重连
        private String requestInitSource;
        private boolean openLog;
        private String requestTiming;
        private AdConfigLoader.ConfigType configType;
        private String requestId;

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder writeTimeout(int writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder retryOnConnectionFailure(boolean retryOnConnectionFailure) {
            this.retryOnConnectionFailure = retryOnConnectionFailure;
            return this;
        }

        public Builder setRequestInitSource(String requestInitSource) {
            this.requestInitSource = requestInitSource;
            return this;
        }

        public Builder setRequestTiming(String requestTiming) {
            this.requestTiming = requestTiming;
            return this;
        }

        public Builder openLog(boolean openLog) {
            this.openLog = openLog;
            return this;
        }

        public Builder setConfigType(AdConfigLoader.ConfigType configType) {
            this.configType = configType;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /**
         * Each call returns a new Options holding a snapshot of the Builder's current state.
         */
        public Options build() {
            return new Options(this);
        }
    }
}
