/*
 * Ad load modes, each with a string name; the string is mapped back to its constant through a map
 * built once when the enum loads.
 */
package com.minovex.adsdk.common;

import java.util.HashMap;
import java.util.Map;

public enum AdLoadType {
    NORMAL_LOAD("normal_load"), PRE_LOAD("preload");
    private static Map<String, AdLoadType> adLoadTypeMap = new HashMap<>();


    static {
        for (AdLoadType adLoadType : values()) {
            adLoadTypeMap.put(adLoadType.name, adLoadType);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null for any string that matches no name, including null.
     */
    public static AdLoadType fromStr(String str) {
        return adLoadTypeMap.get(str);
    }

    public String name;

    AdLoadType(String name) {
        this.name = name;
    }
}
