/*
 * Parses the v6 part of a served config. Unless it is older than the stored one, it stores the
 * config and calculates with it; otherwise it returns null without touching storage or state.
 */
package com.minovex.abtest.business.result.provider.v6.config;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.abtest.model.AbInitParams;

/**
 * The served v6 config, kept and used when its version is not below the stored one.
 */
public class RemoteConfigProcessorV6 extends BaseConfigProcessorV6 {

    public RemoteConfigProcessorV6(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    public AbResult calculateAbResult(AbTotalConfig abTotalConfig, AbUserTagData abUserTagData) {
        String remoteJson = abTotalConfig.getConfigJsonV6();
        AbConfigV6 remoteConfig = AbConfigV6.getFromJson(remoteJson);
        if (remoteConfig == null) {
            return null;
        }
        AbConfigV6 localConfig = AbConfigV6.getFromJson(getLocalConfigJson());
        // Equal versions pass: with stored 20, a served 20 is stored again and calculated, while a
        // served 19 returns null. Unlike the v5 merge, no strictly higher version is needed, and
        // an unparseable stored config never blocks the served one.
        if (localConfig != null && remoteConfig.getVersionCode() < localConfig.getVersionCode()) {
            return null;
        }
        // The write result is ignored, and the calculation runs from the parsed served config
        // either way.
        saveLocalConfig(remoteJson);
        return calculate(remoteConfig, abUserTagData);
    }
}
