/*
 * Helpers for a group id change: clearData wipes the data tied to the old group, and
 * setGroupIdAndCountry stores the new values through AbCenterUtil.
 */
package com.minovex.abtest.util;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.model.v5.AbKeepHittingData;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;

public class AbDataUtil {

    /**
     * Drops what belongs to the old group id: retained hits (v5, v6), the flow domain path, the local
     * dyeing tags.
     */
    public static void clearData(Context context) {
        AbKeepHittingData.clear(context, AbCenterHelper.From.ABTEST_SDK);
        AbCenterSharedUtil.setStringValue(context, "abtest-keep-hitting-pm-exp-v6", null);
        AbCenterSharedUtil.setStringValue(context, "abtest-flow-domain-pm-v6", null);
        AbUtil.clearLocalDyeingTag(context);
    }

    public static void setGroupIdAndCountry(Context context, String groupId, String country) {
        // Null or empty values are skipped, so the stored group id or country stays; passing ""
        // cannot clear either one.
        if (!TextUtils.isEmpty(groupId)) {
            AbCenterUtil.setGroupId(context, groupId);
        }
        if (!TextUtils.isEmpty(country)) {
            AbCenterUtil.setCountry(context, country);
        }
    }
}
