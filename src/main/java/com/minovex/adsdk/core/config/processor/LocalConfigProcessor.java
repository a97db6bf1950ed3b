/*
 * Reads a previously cached remote-format config and returns it marked as local, with every config
 * source set to "local_cache". When the debug test-config switch is on, the test asset is used
 * instead and returned without an init source. Returns null when there is no cached content or
 * when it fails to parse or validate.
 */
package com.minovex.adsdk.core.config.processor;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.AdConfigContract;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.debug.AdDebugManager;

import java.util.Map;

public class LocalConfigProcessor extends AbsConfigProcessor {

    private static final String TAG = "LocalConfigProcessor";

    public LocalConfigProcessor(AdInitParameter initParameter, AbCenterHelper helper) {
        super(initParameter, helper);
    }

    @Override
    public AdConfigResult getAdConfigResult(AbUserTagData abUserTagData) {
        // The debug switch takes priority over the cache file entirely.
        if (AdDebugManager.get().isTestAdConfig()) {
            String json = getTestConfig();
            // The test JSON goes through the remote parser, and its result is returned without
            // setInitSource or source-map rewriting.
            AdConfigResult config = getRemoteConfigResult(json);
            LogUtil.i(TAG, "force use test config");
            return config;
        }
        String localJson = getLocalConfig();
        // Both a missing file and empty content fall through to the final null.
        if (!TextUtils.isEmpty(localJson)) {
            // A parse or validation failure surfaces as null from the helper rather than as an
            // exception.
            AdConfigResult config = getRemoteConfigResult(localJson);
            if (config != null) {
                config.setInitSource(AdConfigContract.InitSource.LOCAL.getValue());
                Map<String, String> sourceMap = config.getConfigSourceMap();
                if (sourceMap != null) {
                    // 缓存中读取的配置，来源统一标记为本地缓存
                    sourceMap.replaceAll((key, configValue) -> "local_cache");
                }
            }
            return config;
        }
        return null;
    }


    @Override
    public String getName() {
        return "Local";
    }
}
