// Stand-in for the TikTok Business SDK (com.tiktok): no TikTok service is reached; the config is kept and
// each tracked event is printed.
package com.tiktok;

import android.content.Context;

import com.tiktok.appevents.base.TTBaseEvent;

public class TikTokBusinessSdk {
    public enum LogLevel { NONE, INFO, WARN, DEBUG }

    private static TTConfig config;

    public static void initializeSdk(TTConfig ttConfig) {
        config = ttConfig;
        System.out.println("TikTok initializeSdk appId=" + ttConfig.appId + " ttAppId=" + ttConfig.ttAppId
                + " debug=" + ttConfig.debug + " ldu=" + ttConfig.limitedDataUse);
    }

    public static void trackTTEvent(TTBaseEvent event) {
        if (config == null) {
            throw new IllegalStateException("TikTokBusinessSdk not initialized");
        }
        System.out.println("TikTok trackTTEvent " + event.eventName + " " + event.properties);
    }

    public static class TTConfig {
        String appId;
        String ttAppId;
        boolean debug;
        boolean limitedDataUse;

        /**
         * This stub drops the context and secret, ignores the log level and turns the disable
         * switches into no-ops, whereas the TikTok SDK's config keeps all of these.
         */
        public TTConfig(Context context, String secret) {
        }

        public TTConfig disableRetentionLogging() {
            return this;
        }

        public TTConfig disableAutoIapTrack() {
            return this;
        }

        public TTConfig disableAutoEnhancedDataPostbackEvent() {
            return this;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig openDebugMode() {
            debug = true;
            return this;
        }

        public TTConfig enableLimitedDataUse() {
            limitedDataUse = true;
            return this;
        }

        public TTConfig setLogLevel(LogLevel level) {
            return this;
        }
    }
}
