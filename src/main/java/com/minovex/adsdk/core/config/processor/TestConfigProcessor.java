/*
 * Serves a bundled test config as if it came from the server: it parses and validates it in remote
 * format, caches it, and returns a result tagged REMOTE. Parse and validation errors propagate to
 * the caller. On low-RAM devices it returns null for any request timing, after the cache write.
 */
package com.minovex.adsdk.core.config.processor;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.core.config.AdConfigContract;
import com.minovex.adsdk.core.config.AdConfigValidator;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.RemoteAdConfig;
import com.minovex.adsdk.core.config.remote.AdConditionMonitor;
import com.minovex.adsdk.utils.Utils;

public class TestConfigProcessor extends AbsConfigProcessor {


    public TestConfigProcessor(AdInitParameter initParameter, AbCenterHelper helper) {
        super(initParameter, helper);
    }


    @Override
    public AdConfigResult getAdConfigResult(AbUserTagData abUserTagData) throws Throwable {
        String json = getTestConfig();
        RemoteAdConfig config = RemoteAdConfig.getFromJson(json);
        // Validation comes before caching, so a config that throws here is never saved.
        AdConfigValidator.checkRemoteConfig(config);
        if (AdConditionMonitor.get().isAllowStorage()) {
            saveLocalConfig(json);
        }
        // Unlike RemoteConfigProcessor, the request timing is not consulted: every low-RAM call
        // returns null.
        if (Utils.isLowRAMDevice()) {
            return null;
        }
        AdConfigResult result = null;
        // Empty JSON yields a null result, and a result that comes back is marked REMOTE even
        // though it came from assets.
        if (!TextUtils.isEmpty(json)) {
            result = getRemoteConfigResult(config);
            if (result != null) {
                result.setInitSource(AdConfigContract.InitSource.REMOTE.getValue());
            }
        }
        return result;
    }

    @Override
    public String getName() {
        return "Test";
    }

}
