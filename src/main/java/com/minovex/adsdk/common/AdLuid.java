/*
 * Keeps one process-wide luid string, holding it in a volatile field and persisting it through
 * ConfigUtils under LUID_KEY so it outlives the process; setLuid ignores empty input, and getLuid
 * prefers the in-memory value over the stored one.
 */
package com.minovex.adsdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.adsdk.common.util.LogUtil;

public class AdLuid {

    static final String TAG = "ADSDK_AdLuid";
    static final String LUID_KEY = "adsdk_luid";

    private static AdLuid instance;

    /**
     * Empty means not set in this process; getLuid then reads preferences without caching the
     * result back, so each such call goes to storage again.
     */
    private volatile String luid = "";

    public static AdLuid getInstance() {
        if (instance == null) {
            synchronized (AdLuid.class) {
                if (instance == null) {
                    instance = new AdLuid();
                }
            }
        }

        return instance;
    }

    public void setLuid(Context context, String luid) {
        if (TextUtils.isEmpty(luid)) {
            return;
        }
        LogUtil.i(TAG, "setLuid() luid = " + luid);

        this.luid = luid;
        ConfigUtils.setString(context, AdLuid.LUID_KEY, this.luid);
    }

    public String getLuid(Context context) {
        if (!TextUtils.isEmpty(luid)) {
            return luid;
        }

        if (context == null) {
            return "";
        }

        LogUtil.i(TAG, "getLuid() from sp");

        return ConfigUtils.getString(context, AdLuid.LUID_KEY, "");
    }

}
