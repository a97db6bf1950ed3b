/*
 * Keeps the in-use config version in a static field shared across threads, and reads and writes
 * the stored v5 version as a string under a shared-storage key through AbCenterSharedUtil.
 */
package com.minovex.abtest.util;

import android.content.Context;

import com.drarania.abcenter.util.AbCenterSharedUtil;

/**
 * The version of the config in use (sent as If-None-Match) and the stored v5 config's version.
 */
public class AbConfigVersionUtil {
    /**
     * Stays 0 until a calculation sets it; volatile, so a value set on a worker thread is seen by
     * other threads.
     */
    private static volatile long sAbVersionCode = 0;

    public static long getAbVersionCode() {
        return sAbVersionCode;
    }

    public static void setAbVersionCode(long versionCode) {
        sAbVersionCode = versionCode;
    }

    public static long getLocalConfigVersionCodeV5(Context context) {
        try {
            return Long.parseLong(AbCenterSharedUtil.getStringValue(context, "abtest-local-config-version-v5"));
        } catch (Throwable t) {
            return 0;
        }
    }

    public static void saveLocalConfigVersionCodeV5(Context context, long versionCode) {
        AbCenterSharedUtil.setStringValue(context, "abtest-local-config-version-v5", String.valueOf(versionCode));
    }
}
