/*
 * Recomputes the v5 parameter set when the app's country, group id or version code differ from
 * those recorded at the last merge. needMergeConfig compares the stored condition string with the
 * current one, and calculateAbResult merges the asset config with the local copy and saves the
 * outcome. markConfigMerge then stores the current string, and the provider calls them in that
 * order so each condition change triggers one merge.
 */
package com.minovex.abtest.business.result.provider.v5.config;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;

public class LocalConfigMergeProcessorV5 extends BaseConfigProcessorV5 {

    public LocalConfigMergeProcessorV5(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    @Override
    public AbFinalData calculateAbResult(AbUserTagData abUserTagData) {
        AbFinalData localAbResult = getLocalAbResult();
        String configJsonFromAsset = getAssetsConfigJson();
        String localConfigJson = getLocalConfigJson();
        AbConfigV5 configV5FromAsset = AbConfigV5.getFromJson(configJsonFromAsset);
        AbConfigV5 configV5FromLocal = AbConfigV5.getFromJson(localConfigJson);

        ConfigChecker configChecker = new ConfigChecker(AbCenterHelper.From.ABTEST_SDK);
        // A true result from checkConfig marks the asset config as invalid, and null is returned
        // before anything is saved.
        if (configChecker.checkConfig(configV5FromAsset)) {
            AbTestLog.log("版本升级时，assets v5配置异常");
            return null;
        }

        AbConfigV5 abConfigV5;
        // The asset config wins when no local copy parses or the local version code is lower. For
        // example, local 3 and asset 5 picks the asset and overwrites the local copy, while local
        // 5 and asset 5 keeps the local one. The version code is stored only if the JSON save
        // succeeded.
        if (configV5FromLocal == null || configV5FromLocal.getVersionCode() < configV5FromAsset.getVersionCode()) {
            AbTestLog.log("assets配置versionCode升级，更新本地配置");
            abConfigV5 = configV5FromAsset;
            if (saveLocalConfig(configJsonFromAsset)) {
                saveLocalConfigVersionCode(abConfigV5.getVersionCode());
            }
        } else {
            abConfigV5 = configV5FromLocal;
        }
        // The previous parameter set is passed in together with the chosen config and the tags.
        AbFinalData abFinalData = getAbCenterHelper().calculateAbResult(localAbResult, abConfigV5, abUserTagData);
        saveAbTestParams(abFinalData, abConfigV5, abUserTagData);
        return abFinalData;
    }

    public void markConfigMerge() {
        AbCenterSharedUtil.setStringValue(getContext(), "abtest-condition_field", obtainCurrentConditionField());
    }

    /**
     * The current string always contains two underscores, so it never equals a null or empty
     * stored value.
     */
    public boolean needMergeConfig() {
        String lastCondition = AbCenterSharedUtil.getStringValue(getContext(), "abtest-condition_field");
        String currentCondition = obtainCurrentConditionField();
        return !TextUtils.equals(lastCondition, currentCondition);
    }

    /**
     * For example, country CN, group id 3 and version code 120 give CN_3_120.
     */
    private String obtainCurrentConditionField() {
        Context context = getContext();
        return AbCenterUtil.getCountry(context) + "_" + AbCenterUtil.getGroupId(context) + "_"
                + AbCenterUtil.getVersionCode(context);
    }
}
