/*
 * Produces an ad config solely from the bundled asset JSON, resolved through A/B calculation with
 * per-placement defaults, and tags the result with the LOCAL init source.
 */
package com.minovex.adsdk.core.config.processor;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.core.config.AdConfigContract;
import com.minovex.adsdk.core.config.model.AdConfigResult;

public class AssetConfigProcessor extends AbsConfigProcessor {


    public AssetConfigProcessor(AdInitParameter initParameter, AbCenterHelper helper) {
        super(initParameter, helper);
    }

    @Override
    public AdConfigResult getAdConfigResult(AbUserTagData data) throws Throwable {
        String json = getAssetsConfig();
        AdConfigResult config = getAssetsAdConfigResult(data, json);
        if (config != null) {
            // The inherited helper picks between the A/B result and the default result, and it is
            // this choice that gets tagged LOCAL.
            config.setInitSource(AdConfigContract.InitSource.LOCAL.getValue());
        }
        return config;
    }

    @Override
    public String getName() {
        return "Asset";
    }
}
