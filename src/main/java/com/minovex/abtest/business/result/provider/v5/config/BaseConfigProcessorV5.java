/*
 * Shared base for the v5 config processors: it holds the init params and AbCenterHelper and wraps
 * the storage they read and write. The computed parameter set and the local config copy are disk
 * files handled by IOUtil. The config version code goes through AbConfigVersionUtil, and the
 * user-tag area map is kept as JSON under "abtest-user-tag". The default config is read from the
 * assets file named by the init params. Both calculateAbResult overloads return null here, so a
 * subclass has to override the one its caller invokes.
 */
package com.minovex.abtest.business.result.provider.v5.config;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.model.v5.AbFinalData;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbConfigVersionUtil;
import com.minovex.abtest.util.IOUtil;

import java.util.Map;

public class BaseConfigProcessorV5 {
    private final AbInitParams mAbInitParams;
    private final AbCenterHelper mAbCenterHelper;

    public BaseConfigProcessorV5(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        mAbInitParams = abInitParams;
        mAbCenterHelper = abCenterHelper;
    }

    protected Context getContext() {
        return mAbInitParams.getContext();
    }

    protected AbCenterHelper getAbCenterHelper() {
        return mAbCenterHelper;
    }

    protected String getLocalConfigJson() {
        return IOUtil.loadAbTestDataFromDisk(getContext(), "abtestV4DiskCacheConfig");
    }

    protected boolean saveLocalConfig(String configJson) {
        return IOUtil.saveAbTestDataToDisk(getContext(), "abtestV4DiskCacheConfig", configJson);
    }

    protected void saveLocalConfigVersionCode(long versionCode) {
        AbConfigVersionUtil.saveLocalConfigVersionCodeV5(getContext(), versionCode);
    }

    public long getLocalConfigVersionCode() {
        return AbConfigVersionUtil.getLocalConfigVersionCodeV5(getContext());
    }

    /**
     * Reads the set written by saveLocalParamSet; both use the same disk key, so changing one
     * alone stops init from reusing saved results.
     */
    public AbFinalData getLocalAbResult() {
        String abTestDataFromDisk = IOUtil.loadAbTestDataFromDisk(getContext(), "abtestV4DiskCache");
        return AbFinalData.getFromJson(abTestDataFromDisk);
    }

    private boolean saveLocalParamSet(AbFinalData abFinalData) {
        return IOUtil.saveAbTestDataToDisk(getContext(), "abtestV4DiskCache", abFinalData.toJson());
    }

    /**
     * Wraps the assets file as an asset-type AbTotalConfig and returns only its v5 config JSON.
     */
    protected String getAssetsConfigJson() {
        AbTotalConfig localAbTestConfig = new AbTotalConfig(IOUtil.loadAbTestFromAssets(getContext(), mAbInitParams.getDefaultConfigFileName()), AbTotalConfig.TYPE_ASSET);
        return localAbTestConfig.getConfigJsonV5();
    }

    /**
     * Parses the area map that saveConfigUserTagAreaData stored as JSON.
     */
    protected Map<String, String> getLastConfigUserTagAreaData() {
        return AbCenterUtil.getMapFromJson(AbCenterSharedUtil.getStringValue(getContext(), "abtest-user-tag"));
    }

    private void saveConfigUserTagAreaData(Map<String, String> configUserTagArea) {
        saveConfigUserTagAreaData(getContext(), AbCenterUtil.getGson().toJson(configUserTagArea));
    }

    /**
     * Static and needing only a Context, so the area JSON can be written without building a
     * processor.
     */
    public static void saveConfigUserTagAreaData(Context context, String configUserTagAreaJson) {
        AbCenterSharedUtil.setStringValue(context, "abtest-user-tag", configUserTagAreaJson);
    }

    /**
     * The tag areas are written only after the parameter set is saved, so a failed save never
     * leaves stored areas without a matching result on disk. The return value reflects only the
     * parameter-set save.
     */
    protected boolean saveAbTestParams(AbFinalData finalData, AbConfigV5 configV5, AbUserTagData abUserTagData) {
        boolean isSuccess = saveLocalParamSet(finalData);
        if (isSuccess) {
            saveConfigUserTagAreaData(AbUserTagData.getConfigUserTagAreaData(configV5, abUserTagData));
        }
        return isSuccess;
    }

    /**
     * Default returns null, which the provider treats as no result.
     */
    public AbFinalData calculateAbResult(AbUserTagData abUserTagData) {
        return null;
    }

    public AbFinalData calculateAbResult(AbTotalConfig abTotalConfig, AbUserTagData abUserTagData) {
        return null;
    }
}
