/*
 * Holds the in-house retry mode, which defaults to 1 when constructed and when the JSON section or
 * its inhouseRetryMode key is absent.
 */
package com.minovex.adsdk.core.config.model;

import org.json.JSONObject;

public class LoadModeConfig {
    private int inhouseRetryMode = 1;

    public int getInHouseRetryMode() {
        return inhouseRetryMode;
    }

    public void setInHouseRetryMode(int inhouseRetryMode) {
        this.inhouseRetryMode = inhouseRetryMode;
    }

    public static LoadModeConfig getFromJson(JSONObject obj) {
        LoadModeConfig config = new LoadModeConfig();
        if (obj == null) {
            return config;
        }
        // optInt also falls back to 1 when the value cannot be read as a number.
        config.setInHouseRetryMode(obj.optInt("inhouseRetryMode", 1));
        return config;
    }
}
