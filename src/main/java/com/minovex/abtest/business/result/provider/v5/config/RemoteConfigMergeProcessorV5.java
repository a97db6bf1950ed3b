/*
 * Takes the v5 part of a served AbTotalConfig and rejects it when the ConfigChecker flags it.
 * Otherwise it chooses between the served and stored configs by version, then calculates a result
 * against the previous local result and saves the params.
 */
package com.minovex.abtest.business.result.provider.v5.config;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;

/**
 * Merges the served v5 config: it replaces the stored one when its version is higher.
 */
public class RemoteConfigMergeProcessorV5 extends BaseConfigProcessorV5 {

    public RemoteConfigMergeProcessorV5(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    @Override
    public AbFinalData calculateAbResult(AbTotalConfig abTotalConfig, AbUserTagData abUserTagData) {
        String remoteJson = abTotalConfig.getConfigJsonV5();
        AbConfigV5 remoteConfig = AbConfigV5.getFromJson(remoteJson);
        // When checkConfig returns true, the method logs and returns null before it reads or
        // writes any storage.
        if (new ConfigChecker(AbCenterHelper.From.ABTEST_SDK).checkConfig(remoteConfig)) {
            AbTestLog.log("服务器v5配置异常");
            return null;
        }
        AbConfigV5 localConfig = AbConfigV5.getFromJson(getLocalConfigJson());
        AbConfigV5 config = localConfig;
        // The served config must be strictly higher: stored 7 with served 8 switches to the served
        // config, while stored 8 with served 8 keeps the stored one. When there is no parseable
        // stored config, the served one is taken.
        if (localConfig == null || localConfig.getVersionCode() < remoteConfig.getVersionCode()) {
            config = remoteConfig;
            // The version code is saved only after the JSON write succeeds, so a failed write
            // leaves the saved version code unchanged; the served config is still used for this
            // calculation.
            if (saveLocalConfig(remoteJson)) {
                saveLocalConfigVersionCode(remoteConfig.getVersionCode());
            }
        }
        AbFinalData finalData = getAbCenterHelper().calculateAbResult(getLocalAbResult(), config, abUserTagData);
        if (finalData != null) {
            saveAbTestParams(finalData, config, abUserTagData);
        }
        return finalData;
    }
}
