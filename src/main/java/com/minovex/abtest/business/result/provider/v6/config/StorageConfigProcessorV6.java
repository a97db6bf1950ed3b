/*
 * Reads the stored v6 config, falls back to the shipped asset when the stored one is missing or
 * does not parse, and calculates with it without writing anything.
 */
package com.minovex.abtest.business.result.provider.v6.config;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.abtest.model.AbInitParams;

/**
 * Recalculates with the stored config, else the shipped one.
 */
public class StorageConfigProcessorV6 extends BaseConfigProcessorV6 {

    public StorageConfigProcessorV6(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    public AbResult calculateAbResult(AbUserTagData abUserTagData) {
        AbConfigV6 config = AbConfigV6.getFromJson(getLocalConfigJson());
        if (config == null) {
            config = AbConfigV6.getFromJson(getAssetsConfigJson());
        }
        // If neither parses, calculate returns null and leaves the last config and the global
        // version as they were.
        return calculate(config, abUserTagData);
    }
}
