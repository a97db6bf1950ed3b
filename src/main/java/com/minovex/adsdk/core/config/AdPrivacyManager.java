/*
 * Writes the IAB US privacy string into the default shared store when the device country is US or
 * US privacy has not been agreed, and removes it in every other case. A single instance from get()
 * keeps a flag, so repeated setup calls write the string only once until clearCCPAString resets
 * the flag.
 */
package com.minovex.adsdk.core.config;

import android.content.Context;

import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.common.UserPrivacyConfig;
import com.minovex.adsdk.common.util.LogUtil;

public class AdPrivacyManager {
    private static final String TAG = "ADSDK_" + AdPrivacyManager.class.getSimpleName();
    private static final String KEY_IAB_US_PRIVACY_STRING = "IABUSPrivacy_String"; // CCPA
    /**
     * Set once the string is written and reset by clearCCPAString, so the setup call that follows
     * a clear writes the string again.
     */
    private volatile boolean hasInit = false;

    private AdPrivacyManager() {}

    private static class Holder {
        private static final AdPrivacyManager singleton = new AdPrivacyManager();
    }

    public static AdPrivacyManager get() {
        return AdPrivacyManager.Holder.singleton;
    }

    public void setupCCPAString(Context context) {
        if (!canUseCCPA(context)) {
            LogUtil.i(TAG, "setupCCPAString: false");
            clearCCPAString(context);
            return;
        }
        if (hasInit) {
            return;
        }
        hasInit = true;
        SharedProxy.getDefaultSharedProxy(context)
                .setString(
                        KEY_IAB_US_PRIVACY_STRING, UserPrivacyConfig.getIABUSPrivacyString());
        LogUtil.i(TAG, "setupCCPAString done");
    }

    public void clearCCPAString(Context context) {
        hasInit = false;
        SharedProxy sharedProxy = SharedProxy.getDefaultSharedProxy(context);
        if (sharedProxy.contains(KEY_IAB_US_PRIVACY_STRING)) {
            sharedProxy.remove(KEY_IAB_US_PRIVACY_STRING);
        }
    }

    /**
     * True when the country from AbCenterUtil is "US" in any letter case, or when
     * isUSPrivacyAgreed returns false; either condition on its own is enough.
     */
    private boolean canUseCCPA(Context context) {
        return "US".equalsIgnoreCase(AbCenterUtil.getCountry(context)) || !UserPrivacyConfig.isUSPrivacyAgreed();
    }
}
