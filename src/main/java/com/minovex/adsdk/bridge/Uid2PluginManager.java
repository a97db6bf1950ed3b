package com.minovex.adsdk.bridge;

import android.content.Context;

import com.minovex.adsdk.common.util.LogUtil;

/**
 * Reaches the optional UID2 plugin (uid2plugin.UID2) by name: init at SDK init, and the email
 * registration that makes the UID2 token the MAX adapter reads. Without the plugin both do nothing.
 */
public class Uid2PluginManager {

    private static final String TAG = "ADSDK_Uid2PluginManager";
    private static final String UID2_CLASS = "com.minovex.adsdk.uid2plugin.UID2";
    private static volatile boolean sInit;

    public static void init(Context context) {
        try {
            Class.forName(UID2_CLASS).getMethod("init", Context.class).invoke(null, context);
            sInit = true;
        } catch (Throwable e) {
            LogUtil.w(TAG, "uid2 plugin init fail: " + e);
        }
    }

    public static void registerUid2(Context context, String email) {
        try {
            if (!sInit) {
                init(context);
            }
            Class.forName(UID2_CLASS).getMethod("generateIdentity", Context.class, String.class)
                    .invoke(null, context, email);
        } catch (Throwable e) {
            LogUtil.w(TAG, "uid2 register fail: " + e);
        }
    }
}
