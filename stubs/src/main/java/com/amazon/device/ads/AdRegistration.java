// Stand-in for Amazon APS's AdRegistration (com.amazon.device.ads): registering the app key initializes it;
// the other settings are held. Contacts no server.
package com.amazon.device.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdRegistration {
    private static AdRegistration instance;
    private static boolean testing;
    private static boolean logging;
    private static String[] mraidVersions;
    private static MRAIDPolicy mraidPolicy;
    private static final Map<String, String> CUSTOM_ATTRIBUTES = new HashMap<>();
    private final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    /**
     * The context is ignored here, unlike the library, which keeps it for its later ad requests.
     */
    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) {
            instance = new AdRegistration(appKey);
        }
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void addCustomAttribute(String key, String value) {
        CUSTOM_ATTRIBUTES.put(key, value);
    }
}
