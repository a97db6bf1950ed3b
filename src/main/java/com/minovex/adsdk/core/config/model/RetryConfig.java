/*
 * Parses one mediation's retry settings from JSON. The fields are set only by getFromJson and read
 * through the getters.
 */
package com.minovex.adsdk.core.config.model;

import org.json.JSONObject;

/**
 * Load retry of one mediation: type "fixed_interval" or "exponential_backoff", interval in
 * seconds, maxRetryCount (0 or -1: no limit).
 */
public class RetryConfig {

    private String type;
    private int interval;
    private int maxRetryCount;

    public String getType() {
        return type;
    }

    public int getInterval() {
        return interval;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public static RetryConfig getFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        RetryConfig config = new RetryConfig();
        // Missing keys give an empty type and 0 for both interval and maxRetryCount; the class
        // comment treats a maxRetryCount of 0 as no limit.
        config.type = jsonObject.optString("type", "");
        config.interval = jsonObject.optInt("interval");
        config.maxRetryCount = jsonObject.optInt("maxRetryCount");
        return config;
    }
}
