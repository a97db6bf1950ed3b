/*
 * Wraps one SharedPreferences file so SDK code can read and write typed values without handling
 * editors. The constructor is private, so every instance comes from getAdSdkSharedProxy,
 * getDefaultSharedProxy or getSharedProxy.
 */
package com.minovex.adsdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A SharedPreferences file: the ad SDK's own ("minovex_adconfig"), the default one (IAB keys), or
 * any named one.
 */
public class SharedProxy {

    public static final String AD_SDK_SP_NAME = "minovex_adconfig";

    private final SharedPreferences mSp;

    private SharedProxy(SharedPreferences sp) {
        mSp = sp;
    }

    public static SharedProxy getAdSdkSharedProxy(Context context) {
        return getSharedProxy(context, AD_SDK_SP_NAME);
    }

    @SuppressWarnings("deprecation")
    public static SharedProxy getDefaultSharedProxy(Context context) {
        // PreferenceManager is deprecated on newer Android, which is why the warning is suppressed
        // on this method.
        return new SharedProxy(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static SharedProxy getSharedProxy(Context context, String name) {
        // MODE_PRIVATE keeps the file to this app. Asking again with the same name reaches the
        // same underlying preferences.
        return new SharedProxy(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public SharedPreferences getSp() {
        return mSp;
    }

    public String getString(String key, String defaultValue) {
        return mSp.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a get that
        // follows sees the value, but a process death right after may lose it. The other setters
        // and remove work the same way.
        mSp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mSp.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return mSp.getLong(key, defaultValue);
    }

    public void setLong(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }

    public boolean contains(String key) {
        return mSp.contains(key);
    }

    public void remove(String key) {
        mSp.edit().remove(key).apply();
    }
}
