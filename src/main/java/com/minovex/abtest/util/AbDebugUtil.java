package com.minovex.abtest.util;

/**
 * Debug switches: force the local config only, use the stage servers. Both off.
 */
public class AbDebugUtil {
    private static boolean isForceLocal = false;
    private static boolean isRemoteStage = false;

    public static boolean isIsForceLocal() {
        return isForceLocal;
    }

    public static boolean isIsRemoteStage() {
        return isRemoteStage;
    }
}
