/*
 * Parses the whole remote ad configuration from JSON into one object. getFromJsonObj reads each
 * top-level section, mostly through AdConfigParser, and builds the per-placement calculation
 * results itself. Parsing also has a side effect: the "controlConfig" section is passed with the
 * config type to the monitor from AdConditionMonitor.get() instead of being stored here.
 * getFromJson is the string entry point and turns every failure into null, while getFromJsonObj
 * lets parser exceptions escape. Most setters are private, so only parsing fills those maps.
 */
package com.minovex.adsdk.core.config.model;

import android.text.TextUtils;

import com.minovex.adsdk.core.config.AdConfigUtils;
import com.minovex.adsdk.core.config.remote.AdConditionMonitor;
import com.minovex.adsdk.core.config.remote.AdConfigLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class RemoteAdConfig {

    private List<Plan> planList;
    private Map<String, NetworkConfig> networkConfigMap;
    private Map<String, String> netWorkMapping;
    private Map<String, PlacementCalcResult> placementCalcResultMap;
    private Map<String, RetryConfig> retryConfigMap;
    private Map<String, TimeOutConfig> timeoutConfig;

    private Map<String, Map<String, Integer>> adCacheReservationConfig;
    private Map<String, String> configSourceMap;
    private LoadModeConfig loadModeConfig;

    public LoadModeConfig getLoadModeConfig() {
        return loadModeConfig;
    }

    public void setLoadModeConfig(LoadModeConfig loadModeConfig) {
        this.loadModeConfig = loadModeConfig;
    }

    public Map<String, String> getConfigSourceMap() {
        return configSourceMap;
    }

    public void setConfigSourceMap(Map<String, String> configSourceMap) {
        this.configSourceMap = configSourceMap;
    }

    public Map<String, PlacementCalcResult> getPlacementCalcResultMap() {
        return placementCalcResultMap;
    }

    private void setPlacementCalcResultMap(Map<String, PlacementCalcResult> placementCalcResultMap) {
        this.placementCalcResultMap = placementCalcResultMap;
    }

    public List<Plan> getPlanList() {
        return planList;
    }

    private void setPlanList(List<Plan> planList) {
        this.planList = planList;
    }

    public Map<String, NetworkConfig> getNetworkConfigMap() {
        return networkConfigMap;
    }

    private void setNetworkConfigMap(Map<String, NetworkConfig> networkConfigMap) {
        this.networkConfigMap = networkConfigMap;
    }

    public Map<String, RetryConfig> getRetryConfigMap() {
        return retryConfigMap;
    }

    private void setRetryConfigMap(Map<String, RetryConfig> retryConfigMap) {
        this.retryConfigMap = retryConfigMap;
    }

    public Map<String, Map<String, Integer>> getAdCacheReservationConfig() {
        return adCacheReservationConfig;
    }

    private void setAdCacheReservationConfig(Map<String, Map<String, Integer>> adCacheReservationConfig) {
        this.adCacheReservationConfig = adCacheReservationConfig;
    }

    public Map<String, TimeOutConfig> getTimeoutConfig() {
        return timeoutConfig;
    }

    private void setTimeoutConfig(Map<String, TimeOutConfig> timeoutConfig) {
        this.timeoutConfig = timeoutConfig;
    }

    public Map<String, String> getNetWorkMapping() {
        return netWorkMapping;
    }

    public void setNetWorkMapping(Map<String, String> netWorkMapping) {
        this.netWorkMapping = netWorkMapping;
    }

    /**
     * Null or empty strings and malformed JSON both give null. A parse started here always uses
     * CONFIG_TYPE_ALL, and that type is what reaches the condition monitor.
     */
    public static RemoteAdConfig getFromJson(String jsonString) {
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                return getFromJsonObj(new JSONObject(jsonString), AdConfigLoader.ConfigType.CONFIG_TYPE_ALL);
            }
        } catch (Throwable e) {
            return null;
        }
        return null;
    }

    /**
     * Returns null only for null input. Sections are parsed in order with no catch here, so an
     * exception in any earlier section propagates, and the condition monitor below is never
     * updated for that input.
     */
    public static RemoteAdConfig getFromJsonObj(JSONObject jsonObject, AdConfigLoader.ConfigType configType) {

        if (jsonObject == null) {
            return null;
        }

        RemoteAdConfig remoteAdConfig = new RemoteAdConfig();

        remoteAdConfig.setPlacementCalcResultMap(getPlacementCalcResultMapFromJson(jsonObject.optJSONObject("placementCalcResult")));
        remoteAdConfig.setPlanList(AdConfigParser.getPlanListFromJson(jsonObject.optJSONArray("planList")));
        remoteAdConfig.setNetworkConfigMap(AdConfigParser.getNetworkConfigMapFromJson(jsonObject.optJSONObject("networkConfigMap")));
        remoteAdConfig.setNetWorkMapping(AdConfigParser.getNetworkConfigMappingFromJson(jsonObject.optJSONObject("networkMapping")));
        remoteAdConfig.setRetryConfigMap(AdConfigParser.getRetryConfigMapFromJson(jsonObject.optJSONObject("retryConfig")));
        remoteAdConfig.setAdCacheReservationConfig(AdConfigParser.getAdCacheReservationConfig(jsonObject.optJSONObject("adCacheReservationConfig")));
        remoteAdConfig.setTimeoutConfig(AdConfigParser.getTimeOutConfigMap(jsonObject.optJSONObject("timeoutConfig")));
        remoteAdConfig.setConfigSourceMap(AdConfigParser.getConfigSourceInfoFromJson(jsonObject.optJSONObject("configSource")));
        // Changes state outside the returned object on every call that gets this far, even when
        // "controlConfig" is absent. If the load mode parse after it throws, the monitor keeps
        // this update.
        AdConditionMonitor.get().createByJson(jsonObject.optJSONObject("controlConfig"), configType);
        remoteAdConfig.setLoadModeConfig(LoadModeConfig.getFromJson(jsonObject.optJSONObject("loadModeConfig")));
        return remoteAdConfig;
    }

    /**
     * Keys are kept exactly as given. A value that is not an object is stored as a null entry, so
     * {"home":5} maps "home" to null and containsKey still finds it. Each object gives a result
     * whose five id strings are read through optTrimString.
     */
    private static Map<String, PlacementCalcResult> getPlacementCalcResultMapFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Map<String, PlacementCalcResult> output = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String placementName = keys.next();
            JSONObject jsonRet = jsonObject.optJSONObject(placementName);

            if (jsonRet == null) {
                output.put(placementName, null);
                continue;
            }
            PlacementCalcResult placementCalcResult = new PlacementCalcResult();
            placementCalcResult.setPlanId(AdConfigUtils.optTrimString(jsonRet, "planId"));
            placementCalcResult.setAdStrategyId(AdConfigUtils.optTrimString(jsonRet, "adStrategyId"));
            placementCalcResult.setDomainId(AdConfigUtils.optTrimString(jsonRet, "domainId"));
            placementCalcResult.setPlanGroupId(AdConfigUtils.optTrimString(jsonRet, "planGroupId"));
            placementCalcResult.setPlanGroupConditionId(AdConfigUtils.optTrimString(jsonRet, "planGroupConditionId"));
            output.put(placementName, placementCalcResult);
        }
        return output;
    }

    /**
     * Record of the ids read from one "placementCalcResult" entry, each field taken from the JSON
     * key of the same name.
     */
    public static class PlacementCalcResult {
        private String planId;
        private String adStrategyId;
        private String domainId;
        private String planGroupId;
        private String planGroupConditionId;

        public String getPlanId() {
            return planId;
        }

        public void setPlanId(String planId) {
            this.planId = planId;
        }

        public String getAdStrategyId() {
            return adStrategyId;
        }

        public void setAdStrategyId(String adStrategyId) {
            this.adStrategyId = adStrategyId;
        }

        public String getDomainId() {
            return domainId;
        }

        public void setDomainId(String domainId) {
            this.domainId = domainId;
        }

        public void setPlanGroupConditionId(String planGroupConditionId) {
            this.planGroupConditionId = planGroupConditionId;
        }

        public String getPlanGroupConditionId() {
            return planGroupConditionId;
        }

        public void setPlanGroupId(String planGroupId) {
            this.planGroupId = planGroupId;
        }

        public String getPlanGroupId() {
            return planGroupId;
        }
    }
}
