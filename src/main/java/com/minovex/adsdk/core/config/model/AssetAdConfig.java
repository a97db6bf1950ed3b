/*
 * Holds an ad configuration parsed from a JSON string: AB test params, plans, network settings,
 * placement defaults, retry, cache reservation, timeout and load-mode sections. getFromJson reads
 * each top-level section with optJSONObject or optJSONArray and hands it to a matching parser, so
 * a missing section reaches that parser as null. toJson serializes the instance with the Gson
 * instance from AbCenterUtil. AdConfigResult.generate can build a result from this object and
 * copies its maps into it.
 */
package com.minovex.adsdk.core.config.model;

import android.text.TextUtils;

import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.core.config.AdConfigUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AssetAdConfig {
    private AbConfigV6 abTestParams;
    /**
     * Built from the keys of placementDefaultConf, with each key mapped to the label "package".
     */
    private Map<String, String> configSourceMap;
    private List<Plan> planList;
    private Map<String, NetworkConfig> networkConfigMap;
    private Map<String, String> networkMapping;
    private Map<String, String> placementDefaultConf;
    private Map<String, RetryConfig> retryConfigMap;
    private Map<String, Map<String, Integer>> adCacheReservationConfig;
    private Map<String, TimeOutConfig> timeoutConfigMap;
    private LoadModeConfig loadModeConfig;

    public LoadModeConfig getLoadModeConfig() {
        return loadModeConfig;
    }

    public void setLoadModeConfig(LoadModeConfig loadModeConfig) {
        this.loadModeConfig = loadModeConfig;
    }

    public AbConfigV6 getAbTestParams() {
        return abTestParams;
    }

    public void setAbTestParams(AbConfigV6 abTestParams) {
        this.abTestParams = abTestParams;
    }

    public Map<String, String> getConfigSourceMap() {
        return configSourceMap;
    }

    public void setConfigSourceMap(Map<String, String> configSourceMap) {
        this.configSourceMap = configSourceMap;
    }

    public List<Plan> getPlanList() {
        return planList;
    }

    public void setPlanList(List<Plan> planList) {
        this.planList = planList;
    }

    public Map<String, NetworkConfig> getNetworkConfigMap() {
        return networkConfigMap;
    }

    public void setNetworkConfigMap(Map<String, NetworkConfig> networkConfigMap) {
        this.networkConfigMap = networkConfigMap;
    }

    public Map<String, String> getNetworkMapping() {
        return networkMapping;
    }

    public void setNetworkMapping(Map<String, String> networkMapping) {
        this.networkMapping = networkMapping;
    }

    public Map<String, String> getPlacementDefaultConf() {
        return placementDefaultConf;
    }

    public void setPlacementDefaultConf(Map<String, String> placementDefaultConf) {
        this.placementDefaultConf = placementDefaultConf;
    }

    public Map<String, RetryConfig> getRetryConfigMap() {
        return retryConfigMap;
    }

    public void setRetryConfigMap(Map<String, RetryConfig> retryConfigMap) {
        this.retryConfigMap = retryConfigMap;
    }

    public Map<String, Map<String, Integer>> getAdCacheReservationConfig() {
        return adCacheReservationConfig;
    }

    public void setAdCacheReservationConfig(
            Map<String, Map<String, Integer>> adCacheReservationConfig) {
        this.adCacheReservationConfig = adCacheReservationConfig;
    }

    public Map<String, TimeOutConfig> getTimeoutConfig() {
        return timeoutConfigMap;
    }

    public void setTimeoutConfig(Map<String, TimeOutConfig> timeoutConfigMap) {
        this.timeoutConfigMap = timeoutConfigMap;
    }

    public String toJson() {
        return AbCenterUtil.getGson().toJson(this);
    }

    /**
     * Returns null for a null or empty string and for any Throwable raised while parsing,
     * including malformed JSON and failures inside the section parsers. Callers therefore get a
     * single null for every failure instead of a partly filled config.
     */
    public static AssetAdConfig getFromJson(String adConfigJson) {

        try {
            if (TextUtils.isEmpty(adConfigJson)) return null;

            JSONObject adConfigObj = new JSONObject(adConfigJson);
            AssetAdConfig config = new AssetAdConfig();
            config.setAbTestParams(
                    AbConfigV6.getFromJson(adConfigObj.optJSONObject("abTestParams")));
            config.setPlanList(
                    AdConfigParser.getPlanListFromJson(adConfigObj.optJSONArray("planList")));
            config.setNetworkConfigMap(
                    AdConfigParser.getNetworkConfigMapFromJson(
                            adConfigObj.optJSONObject("networkConfigMap")));
            config.setNetworkMapping(
                    AdConfigParser.getNetworkConfigMappingFromJson(
                            adConfigObj.optJSONObject("networkMapping")));
            config.setPlacementDefaultConf(
                    getPlacementDefaultConfFromJson(
                            adConfigObj.optJSONObject("placementDefaultConf")));
            config.setRetryConfigMap(
                    AdConfigParser.getRetryConfigMapFromJson(
                            adConfigObj.optJSONObject("retryConfig")));
            config.setAdCacheReservationConfig(
                    AdConfigParser.getAdCacheReservationConfig(
                            adConfigObj.optJSONObject("adCacheReservationConfig")));
            config.setTimeoutConfig(
                    AdConfigParser.getTimeOutConfigMap(
                            adConfigObj.optJSONObject("timeoutConfig")));
            // Reads placementDefaultConf a second time to derive the source map from its keys
            // alone.
            config.setConfigSourceMap(
                    getConfigSourceFromPlacementDef(
                            adConfigObj.optJSONObject("placementDefaultConf")));
            // LoadModeConfig.getFromJson returns a default instance when the section is absent, so
            // this field is non-null after any successful parse.
            config.setLoadModeConfig(LoadModeConfig.getFromJson(
                    adConfigObj.optJSONObject("loadModeConfig")));

            return config;
        } catch (Throwable ignored) {
            // do nothing
        }
        return null;
    }

    /**
     * Labels every key of the object with "package" and returns null, not an empty map, when the
     * object is missing.
     */
    private static Map<String, String> getConfigSourceFromPlacementDef(JSONObject obj) {
        if (obj == null) return null;

        Map<String, String> configMap = new HashMap<>();

        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            configMap.put(keys.next(), "package");
        }

        return configMap;
    }

    /**
     * Copies each key and value as strings, passing both through AdConfigUtils.getSafeTrimString;
     * optString gives non-string values in string form. When two keys map to the same result, the
     * one iterated later wins. A null object gives null.
     */
    public static Map<String, String> getPlacementDefaultConfFromJson(JSONObject obj) {

        if (obj == null) return null;

        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = obj.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            String value = obj.optString(key);
            map.put(AdConfigUtils.getSafeTrimString(key), AdConfigUtils.getSafeTrimString(value));
        }

        return map;
    }
}
