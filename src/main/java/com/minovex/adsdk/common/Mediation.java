/*
 * Maps lowercase mediation names to enum constants, with UNKNOWN as the fallback for any
 * unrecognized string.
 */
package com.minovex.adsdk.common;

import java.util.HashMap;
import java.util.Map;

public enum Mediation {
    MAX("max"),
    MSP("msp"),
    IN_HOUSE("inhouse"),
    ADMOBMEDIATION("admobmediation"),
    UNKNOWN("unknown");

    private static Map<String, Mediation> nameMap = new HashMap<>();

    static {
        for (Mediation mediation : Mediation.values()) {
            nameMap.put(mediation.name, mediation);
        }
    }

    public String name;

    Mediation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean valid() {
        return !(this == UNKNOWN);
    }

    /**
     * Unmatched input, including null or "MAX", returns UNKNOWN; "max" returns MAX.
     */
    public static Mediation fromStr(String str) {
        if (nameMap.containsKey(str)) {
            return nameMap.get(str);
        } else {
            return UNKNOWN;
        }
    }

}
