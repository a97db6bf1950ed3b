/*
 * Fetches the ad config from the server through AdConfigLoader, records A/B tag, flow domain and
 * trace id from the response metadata, then validates and caches the JSON. A validation failure is
 * reported to stats and rethrown. Caching happens before the low-RAM check, so low-RAM devices
 * still store the config for later local reads even when they get null back. The flow domain
 * stored by the header callback is what the inherited getRemoteConfigResult attaches to the final
 * result.
 */
package com.minovex.adsdk.core.config.processor;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.config.AdConfigContract;
import com.minovex.adsdk.core.config.AdConfigValidator;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.RemoteAdConfig;
import com.minovex.adsdk.core.config.remote.AdConditionMonitor;
import com.minovex.adsdk.core.config.remote.AdConfigLoader;
import com.minovex.adsdk.utils.ConvertUtils;
import com.minovex.adsdk.utils.Utils;

import okhttp3.Headers;

import org.json.JSONObject;

public class RemoteConfigProcessor extends AbsConfigProcessor {


    public RemoteConfigProcessor(AdInitParameter initParameter, AbCenterHelper helper) {
        super(initParameter, helper);
    }

    @Override
    public AdConfigResult getAdConfigResult(AbUserTagData abUserTagData) throws Throwable {
        // Options must already be set, since they are passed to the loader here and read again for
        // config type and request timing.
        JSONObject json = new AdConfigLoader(getInitParameter(), getOptions()).requestConfig(abUserTagData, new AdConfigLoader.OnResponseMetadataListener() {
            @Override
            public void onHeaderResponse(Headers headers) {
                // parseHeader throws when either A/B header is missing; whether that aborts the
                // request depends on the loader.
                parseHeader(headers);
            }

            @Override
            public void onTraceInfoResponse(JSONObject traceInfo) {
                if (traceInfo != null) {
                    String traceId = traceInfo.optString("responseTraceId");
                    if (!TextUtils.isEmpty(traceId)) {
                        // The trace id is kept both in memory and in the SDK's shared preferences
                        // under "responseTraceId".
                        DataRepository.get().setLastResponseTraceId(traceId);
                        // 存储responseTraceId
                        SharedProxy.getAdSdkSharedProxy(AppStatus.getInstance().getApplication())
                                .setString("responseTraceId", traceId);
                    }
                }
            }
        });
        RemoteAdConfig remoteConfig = null;
        try {
            remoteConfig = RemoteAdConfig.getFromJsonObj(json, getOptions().getConfigType());
            AdConfigValidator.checkRemoteConfig(remoteConfig);
        } catch (Throwable e) {
            // The source stays empty when parsing failed before a config object existed, or when
            // its source map could not be converted to JSON.
            String source = "";
            if (remoteConfig != null && remoteConfig.getConfigSourceMap() != null) {
                try {
                    source = ConvertUtils.convertMapToJson(remoteConfig.getConfigSourceMap()).toString();
                } catch (Throwable ignore) {

                }
            }
            Stats.statsConfigValidError(source, e.getMessage());
            // The original exception is rethrown after reporting, so callers see the parse or
            // validation error unchanged.
            throw e;
        }
        // Storage is gated by the condition monitor. Only JSON that passed validation reaches this
        // point.
        if (AdConditionMonitor.get().isAllowStorage()) {
            saveLocalConfig(json.toString());
        }

        // 低端机只在init请求时使用远端结果
        if (Utils.isLowRAMDevice() && !AdConfigContract.RequestTiming.INIT.getValue().equalsIgnoreCase(getOptions().getRequestTiming())) {
            // For example, a low-RAM device whose request timing is anything other than INIT gets
            // null even though the config was just cached.
            return null;
        }

        AdConfigResult config = null;

        if (json != null) {
            // Placements without a matching plan drop out here, and a null return leaves the
            // config unset.
            config = getRemoteConfigResult(remoteConfig);
            if (config != null) {
                config.setInitSource(AdConfigContract.InitSource.REMOTE.getValue());
            }
        }
        return config;
    }

    /**
     * Both "mo-ab-tag" and "mo-ab-flowdomain" are required. The tag is applied before the domain
     * data.
     */
    private void parseHeader(Headers headers) {
        String abTestTag = headers.get("mo-ab-tag");
        String domainData = headers.get("mo-ab-flowdomain");
        if (TextUtils.isEmpty(abTestTag) || TextUtils.isEmpty(domainData)) {
            throw new IllegalArgumentException("header parse error");
        }
        setAbTest(abTestTag);
        setDomainData(domainData);
    }


    @Override
    public String getName() {
        return "Remote";
    }

    private void setAbTest(String tag) {
        if (TextUtils.isEmpty(tag)) return;
        // The repository receives the raw tag even when it is "void".
        DataRepository.get().setABTestTag(tag);
        // "void" means no A/B tag: the analytics property is cleared and nothing is persisted. Any
        // other tag is also saved under "abTestTag".
        if ("void".equalsIgnoreCase(tag)) {
            LogUtil.i(TAG, "final config abTestTag : empty");
            AbCenterAnalyzeUtil.setEventProperty("adAbTestTag", "");
        } else {
            LogUtil.i(TAG, "final config abTestTag :" + tag);
            AbCenterAnalyzeUtil.setEventProperty("adAbTestTag", tag);
            SharedProxy.getAdSdkSharedProxy(AppStatus.getInstance().getApplication()).setString("abTestTag", tag);
        }

    }

    private void setDomainData(String domainData) {
        if (domainData == null) return;
        LogUtil.i(TAG, "final config domainData :" + domainData);
        DataRepository.get().setFlowDomainData(domainData);
        // The value is read back from the repository rather than using the argument, so the A/B
        // user tag manager sees whatever the repository holds.
        AbUserTagManager.get().setMoFlowDomainTag(DataRepository.get().getFlowDomainData());
    }

}
