/*
 * Gives the v6 processors one disk file for the stored config, a reader for the v6 part of the
 * shipped asset, and a shared calculate step. calculate records the config on the instance and
 * publishes its version through AbConfigVersionUtil before it asks AbCenterHelper for the result.
 * As a result, getLastAbConfigV6 and the global version follow the last non-null config this
 * instance calculated with.
 */
package com.minovex.abtest.business.result.provider.v6.config;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbConfigVersionUtil;
import com.minovex.abtest.util.IOUtil;

/**
 * Storage shared by the v6 processors: the stored config (disk), the shipped one (asset).
 */
public class BaseConfigProcessorV6 {
    /**
     * File name under the app's files dir, read and written through IOUtil.
     */
    private static final String DISK_CONFIG_V6 = "abtestV6DiskCacheConfig";

    private final AbInitParams mAbInitParams;
    private final AbCenterHelper mAbCenterHelper;
    /**
     * Kept per instance, so each processor object tracks only its own calculations.
     */
    private AbConfigV6 mLastAbConfigV6;

    public BaseConfigProcessorV6(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        mAbInitParams = abInitParams;
        mAbCenterHelper = abCenterHelper;
    }

    protected Context getContext() {
        return mAbInitParams.getContext();
    }

    /**
     * The config the last calculation used, or null.
     */
    public AbConfigV6 getLastAbConfigV6() {
        return mLastAbConfigV6;
    }

    protected String getLocalConfigJson() {
        return IOUtil.loadAbTestDataFromDisk(getContext(), DISK_CONFIG_V6);
    }

    protected boolean saveLocalConfig(String configJson) {
        return IOUtil.saveAbTestDataToDisk(getContext(), DISK_CONFIG_V6, configJson);
    }

    /**
     * Loads the asset named by getDefaultConfigFileName, wraps it as an asset-type AbTotalConfig
     * and returns only its v6 JSON.
     */
    protected String getAssetsConfigJson() {
        return new AbTotalConfig(IOUtil.loadAbTestFromAssets(getContext(), mAbInitParams.getDefaultConfigFileName()),
                AbTotalConfig.TYPE_ASSET).getConfigJsonV6();
    }

    protected AbResult calculate(AbConfigV6 configV6, AbUserTagData abUserTagData) {
        // A null config returns null and leaves both the last config and the global version
        // untouched.
        if (configV6 == null) {
            return null;
        }
        // Both are set before the calculation, so they change even when the helper returns null.
        mLastAbConfigV6 = configV6;
        AbConfigVersionUtil.setAbVersionCode(configV6.getVersionCode());
        return mAbCenterHelper.calculateAbResult(configV6, abUserTagData);
    }
}
