// Stand-in for the AppLovin SDK's AppLovinSdkSettings: holds what the app sets.
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    private final Map<String, String> extraParameters = new HashMap<>();
    private boolean verboseLogging;
    private boolean muted;
    private String userIdentifier;

    /**
     * These settings are only stored for toString here, while the real SDK acts on them, for
     * example muting video ads.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    @Override
    public String toString() {
        return "AppLovinSdkSettings{extraParameters=" + extraParameters + ", verboseLogging=" + verboseLogging
                + ", muted=" + muted + "}";
    }
}
