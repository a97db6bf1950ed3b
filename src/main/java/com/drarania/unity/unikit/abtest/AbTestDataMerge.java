package com.drarania.unity.unikit.abtest;

import android.content.Context;

import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.unity.unikit.util.UnityUtil;
import com.minovex.abtest.util.AbConfigVersionUtil;
import com.minovex.abtest.util.IOUtil;

/**
 * Merges the game's A/B test config (v5 JSON: version_code, params, tests) into the A/B SDK's local
 * config, as an asset config of a higher version is merged: it replaces the local config only when its
 * version code is higher, and the next start's params are computed from it. Text that is not such a config
 * is ignored.
 */
public class AbTestDataMerge {

    private static final String LOCAL_CONFIG_V5 = "abtestV4DiskCacheConfig";

    public static void mergeData(String testJson) {
        AbConfigV5 config = AbConfigV5.getFromJson(testJson);
        Context context = UnityUtil.getContext();
        if (config == null || context == null) {
            return;
        }
        if (config.getVersionCode() > AbConfigVersionUtil.getLocalConfigVersionCodeV5(context)
                && IOUtil.saveAbTestDataToDisk(context, LOCAL_CONFIG_V5, testJson)) {
            AbConfigVersionUtil.saveLocalConfigVersionCodeV5(context, config.getVersionCode());
            // Cleared merge condition: the next init computes the params from this config, as after an app update.
            AbCenterSharedUtil.setStringValue(context, "abtest-condition_field", "");
        }
    }
}
