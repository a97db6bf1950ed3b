/*
 * Gives one random UUID per install, cached in memory and stored on first use so it survives
 * restarts.
 */
package com.minovex.adsdk.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A random id made once per install and kept in prefs "minovex_adconfig".
 */
public class AdUuid {

    private static final String KEY = "adsdk_uuid";
    private static final AdUuid INSTANCE = new AdUuid();
    private volatile String mUuid;

    public static AdUuid get() {
        return INSTANCE;
    }

    /**
     * Synchronized so two first callers cannot generate and store different ids; a stored value
     * always wins over a new one.
     */
    public synchronized String getUuid(Context context) {
        if (TextUtils.isEmpty(mUuid)) {
            mUuid = ConfigUtils.getString(context, KEY, "");
            if (TextUtils.isEmpty(mUuid)) {
                mUuid = UUID.randomUUID().toString();
                ConfigUtils.setString(context, KEY, mUuid);
            }
        }
        return mUuid;
    }
}
