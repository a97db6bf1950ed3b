/*
 * Checks whether the user tag values that the current v5 config compares differ from those saved
 * with the last result, and recalculates with that same config on request.
 */
package com.minovex.abtest.business.result.provider.v5.config;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.minovex.abtest.model.AbInitParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Recalculates when a tag that the config's areas compare has changed since the last result.
 */
public class UserTagAreaChangeProcessorV5 extends BaseConfigProcessorV5 {

    public UserTagAreaChangeProcessorV5(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    /**
     * The stored config, else the shipped one.
     */
    private AbConfigV5 getConfig() {
        AbConfigV5 configV5 = AbConfigV5.getFromJson(getLocalConfigJson());
        return configV5 != null ? configV5 : AbConfigV5.getFromJson(getAssetsConfigJson());
    }

    /**
     * A null last value counts as an empty map. With nothing saved and a config that compares no
     * tags, {} equals {} and this returns false; a current {"k":"v"} against nothing saved returns
     * true.
     */
    public boolean isConfigUserTagAreaChange(AbUserTagData abUserTagData) {
        Map<String, String> current = AbUserTagData.getConfigUserTagAreaData(getConfig(), abUserTagData);
        Map<String, String> last = getLastConfigUserTagAreaData();
        return !current.equals(last == null ? new HashMap<>() : last);
    }

    @Override
    public AbFinalData calculateAbResult(AbUserTagData abUserTagData) {
        // Uses the same stored-or-shipped config as isConfigUserTagAreaChange, so the check and
        // the recalculation look at one config; the previous local result goes to the helper.
        AbConfigV5 configV5 = getConfig();
        AbFinalData finalData = getAbCenterHelper().calculateAbResult(getLocalAbResult(), configV5, abUserTagData);
        if (finalData != null) {
            saveAbTestParams(finalData, configV5, abUserTagData);
        }
        return finalData;
    }
}
