/*
 * Chooses between the stored and shipped v6 configs by version, rewrites the stored file when the
 * shipped one wins, and calculates with the winner.
 */
package com.minovex.abtest.business.result.provider.v6.config;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.abtest.model.AbInitParams;

/**
 * At init: the shipped config replaces the stored one when its version is higher.
 */
public class LocalConfigProcessorV6 extends BaseConfigProcessorV6 {

    public LocalConfigProcessorV6(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    public AbResult calculateAbResult(AbUserTagData abUserTagData) {
        String assetJson = getAssetsConfigJson();
        AbConfigV6 assetConfig = AbConfigV6.getFromJson(assetJson);
        AbConfigV6 localConfig = AbConfigV6.getFromJson(getLocalConfigJson());
        AbConfigV6 config = localConfig;
        // The asset must be strictly higher: stored 12 with asset 15 uses and stores the asset,
        // while stored 15 with asset 15 keeps the stored one. If neither parses, calculate gets
        // null and returns null.
        if (assetConfig != null && (localConfig == null || localConfig.getVersionCode() < assetConfig.getVersionCode())) {
            config = assetConfig;
            // The save result is ignored, so the asset config is used even if the write fails.
            saveLocalConfig(assetJson);
        }
        return calculate(config, abUserTagData);
    }
}
