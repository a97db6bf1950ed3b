/*
 * Maps each config network name to its constant through a lookup table filled once in the static
 * block from every value's name.
 */
package com.minovex.adsdk.common;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Ad networks and mediations by their config names.
 */
public enum Platform {
    APS("aps"),
    VERVE("verve"),
    ADMOB("admob"),
    APPLOVIN("applovin"),
    FACEBOOK("facebook"),
    FYBER("fyber"),
    MOPUB("mopub"),
    UNITY("unity"),
    MAX("max"),
    MSP("msp"),
    INHOUSE("inhouse"),
    ADMOBMEDIATION("admobmediation"),
    UNKNOWN("unknown");

    private static final Map<String, Platform> nameMap = new HashMap<>();

    static {
        for (Platform platform : values()) {
            nameMap.put(platform.name, platform);
        }
    }

    public String name;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Case-insensitive; unknown or null names give UNKNOWN.
     */
    public static Platform fromStr(String str) {
        // Lowercasing with Locale.ROOT keeps the match independent of the device locale; for
        // example, "AdMob" becomes "admob" and gives ADMOB.
        Platform platform = str == null ? null : nameMap.get(str.toLowerCase(Locale.ROOT));
        return platform == null ? UNKNOWN : platform;
    }
}
