package com.minovex.adsdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad formats. The names are the config's placementType / adType strings and the request's ad type
 * names ("reward" for rewarded).
 */
public enum AdType {
    SPLASH("splash"),
    INTERSTITIAL("interstitial"),
    REWARDED("reward"),
    BANNER("banner"),
    NATIVE("native"),
    APPOPEN("appopen"),
    UNKNOWN("unknown");

    private static final Map<String, AdType> nameMap = new HashMap<>();

    static {
        for (AdType type : values()) {
            nameMap.put(type.name, type);
        }
    }

    public String name;

    AdType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean valid() {
        return this != UNKNOWN;
    }

    public static AdType fromStr(String str) {
        AdType type = str == null ? null : nameMap.get(str);
        return type == null ? UNKNOWN : type;
    }
}
