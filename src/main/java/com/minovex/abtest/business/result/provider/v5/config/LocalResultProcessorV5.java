/*
 * Computes a v5 result from the config shipped in the app's assets, ignoring any stored config,
 * and passes a non-null result to the base class's saveAbTestParams.
 */
package com.minovex.abtest.business.result.provider.v5.config;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.minovex.abtest.model.AbInitParams;

/**
 * The params from the shipped config alone.
 */
public class LocalResultProcessorV5 extends BaseConfigProcessorV5 {

    public LocalResultProcessorV5(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    @Override
    public AbFinalData calculateAbResult(AbUserTagData abUserTagData) {
        AbConfigV5 configV5 = AbConfigV5.getFromJson(getAssetsConfigJson());
        // Uses the helper overload with no previous result, unlike the merge and area-change
        // processors, which pass getLocalAbResult(); a null result is not saved and is returned as
        // is.
        AbFinalData finalData = getAbCenterHelper().calculateAbResult(configV5, abUserTagData);
        if (finalData != null) {
            saveAbTestParams(finalData, configV5, abUserTagData);
        }
        return finalData;
    }
}
