/*
 * Defines the fixed lowercase strings sent with config requests: RequestTiming says when a request
 * was made, and InitSource says whether the config came from the remote or the local side.
 * AdConfigManager passes RequestTiming.getValue() into its request Options.
 */
package com.minovex.adsdk.core.config;

public final class AdConfigContract {

    public enum RequestTiming {
        INIT("init"),
        RETRY("retry"),
        REMOTE_CONTROL("remote_control"),
        LOCAL_CONTROL("local_control"),
        ;

        private final String value;

        RequestTiming(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum InitSource {
        REMOTE("remote"),
        LOCAL("local"),
        ;

        private final String value;

        InitSource(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private AdConfigContract() {
    }
}
