/*
 * Decides US privacy agreement from the GPP string stored in the default shared preferences.
 */
package com.drarania.unikit.privacy;

import android.content.Context;

import com.drarania.unikit.util.KitLogUtil;
import com.drarania.usertag.util.DataProcessUtils;
import com.minovex.adsdk.common.SharedProxy;

public class USPrivacyManager {

    private static final String TAG = "USPrivacyManager";

    private static final String SP_KEY_US_GPP = "IABGPP_HDR_GppString";
    private static final String GPP_NOT_AGREE_VALUE = "DBABL~BVQVAAAAAg";

    public static boolean isUSPrivacyAgreed(Context context) {
        final SharedProxy sharedProxy = SharedProxy.getDefaultSharedProxy(context);
        String gppString = sharedProxy.getString(SP_KEY_US_GPP, "");
        // Agreement is denied only on an exact match with the constant. Any other value, including
        // the default returned when the key is missing, counts as agreed.
        boolean agree = !DataProcessUtils.equals(GPP_NOT_AGREE_VALUE, gppString);
        KitLogUtil.i(TAG, "gppString: " + gppString);
        KitLogUtil.i(TAG, "isUSPrivacyAgreed: " + agree);
        return agree;
    }
}
