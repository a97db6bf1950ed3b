/*
 * Assembles a resolved ad configuration: network configs, network name mapping, the list of chosen
 * strategies, and the timeout, retry, cache-reservation and load-mode settings. It also holds
 * summary strings and sets derived from those strategies. The two static generate methods build an
 * instance from either an AssetAdConfig or a RemoteAdConfig plus a StrategyResult map and a domain
 * map, and both run the same setters in the same order. The summary fields are computed once from
 * the strategy list during generation, so later changes to the list do not refresh them.
 */
package com.minovex.adsdk.core.config.model;

import android.text.TextUtils;

import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.utils.AdStringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigResult {

    private LoadModeConfig loadModeConfig;
    /**
     * Copy of strategyMap.values() made in generate; the summary fields below are derived from it
     * once.
     */
    private List<StrategyResult> strategyResultList;
    private Map<String, NetworkConfig> networkConfigMap;
    private Map<String, String> networkMapping;

    private Map<String, RetryConfig> retryConfigMap;
    private Set<String> mMediationIdSet;
    private Set<String> mMediationMd5Set;
    /**
     * Source labels per key, merged through updateConfigSourceMap and never replaced; the getter
     * hands out this same live map.
     */
    private final Map<String, String> mConfigSourceMap = new HashMap<>();
    private String allStrategyInfo;
    private String allPlan;
    private String allBackupPlacement;
    private Map<String, String> flowDomainData;
    private Map<String, TimeOutConfig> timeoutConfigMap;
    /**
     * Filled by parseAdCacheReservationMap with one positive count per key, taken for the current
     * country or from the "default" fallback.
     */
    private final Map<String, Integer> adCacheReservationMap = new HashMap<>();
    private String initSource;

    public LoadModeConfig getLoadModeConfig() {
        return loadModeConfig;
    }

    public void setLoadModeConfig(LoadModeConfig loadModeConfig) {
        this.loadModeConfig = loadModeConfig;
    }

    public Map<String, String> getFlowDomainData() {
        return flowDomainData;
    }

    public void setFlowDomainData(Map<String, String> flowDomainData) {
        this.flowDomainData = flowDomainData;
    }

    /**
     * putAll lets a later map overwrite entries that have the same key; a null map is ignored.
     */
    public void updateConfigSourceMap(Map<String, String> map) {
        if (map != null) {
            mConfigSourceMap.putAll(map);
        }
    }

    public Map<String, String> getConfigSourceMap() {
        return mConfigSourceMap;
    }

    public String getInitSource() {
        return initSource;
    }

    public void setInitSource(String initSource) {
        this.initSource = initSource;
    }

    /**
     * Carries the ids of one resolved strategy together with its Plan; setAllStrategyInfo,
     * setAllPlan, setAllBackupPlacement and setMediationIdAndMd5Set read these fields.
     */
    public static class StrategyResult {
        private String planId;
        private String planGroupId;
        private String planGroupConditionId;
        private String strategyId;
        private String backupPlacement;
        private Plan plan;
        private String domainId;

        public String getPlanId() {
            return planId;
        }

        public void setPlanId(String planId) {
            this.planId = planId;
        }

        public String getPlanGroupId() {
            return planGroupId;
        }

        public void setPlanGroupId(String planGroupId) {
            this.planGroupId = planGroupId;
        }

        public String getPlanGroupConditionId() {
            return planGroupConditionId;
        }

        public void setPlanGroupConditionId(String planGroupConditionId) {
            this.planGroupConditionId = planGroupConditionId;
        }

        public String getStrategyId() {
            return strategyId;
        }

        public void setStrategyId(String strategyId) {
            this.strategyId = strategyId;
        }

        public String getBackupPlacement() {
            return backupPlacement;
        }

        public void setBackupPlacement(String backupPlacement) {
            this.backupPlacement = backupPlacement;
        }

        public Plan getPlan() {
            return plan;
        }

        public void setPlan(Plan plan) {
            this.plan = plan;
        }

        /**
         * Returns "" when no Plan is attached, so the summary JSON gets an empty placement name in
         * that case.
         */
        public String getPlacementName() {
            if (plan != null) {
                return plan.getPlacementName();
            }
            return "";
        }

        public String getDomainId() {
            return domainId;
        }

        public void setDomainId(String domainId) {
            this.domainId = domainId;
        }
    }

    public List<StrategyResult> getStrategyResultList() {
        return strategyResultList;
    }

    public void setStrategyResultList(List<StrategyResult> strategyResultList) {
        this.strategyResultList = strategyResultList;
    }

    public Map<String, NetworkConfig> getNetworkConfigMap() {
        return networkConfigMap;
    }

    public void setNetworkConfigMap(Map<String, NetworkConfig> networkConfigMap) {
        this.networkConfigMap = networkConfigMap;
    }

    /**
     * Returns a fresh empty map when none was set, so callers can iterate without a null check;
     * anything put into that empty map is not kept.
     */
    public Map<String, String> getNetworkMapping() {
        if (networkMapping == null) {
            return new HashMap<>(0);
        }
        return networkMapping;
    }

    public Map<String, RetryConfig> getRetryConfigMap() {
        return retryConfigMap;
    }

    public void setNetworkMapping(Map<String, String> networkMapping) {
        this.networkMapping = networkMapping;
    }

    public void setRetryConfigMap(Map<String, RetryConfig> retryConfigMap) {
        this.retryConfigMap = retryConfigMap;
    }

    /**
     * Builds a JSON array string with one object per strategy, in list order. Empty domain or
     * strategy ids become "void", and the group ids pass through AdStringUtils.getOrDefault. A
     * JSONException drops only that entry. An empty list gives "[]", and a null list throws
     * NullPointerException at list.size().
     */
    public void setAllStrategyInfo(List<StrategyResult> list) {

        JSONArray array = new JSONArray();

        for (int i = 0; i < list.size(); i++) {
            String planId = list.get(i).getPlanId();
            String domainId = list.get(i).getDomainId();
            String strategyId = list.get(i).getStrategyId();
            String placementName = list.get(i).getPlacementName();
            String planGroupId = list.get(i).getPlanGroupId();
            String planGroupConditionId = list.get(i).getPlanGroupConditionId();
            if (TextUtils.isEmpty(domainId)) {
                domainId = "void";
            }
            if (TextUtils.isEmpty(strategyId)) {
                strategyId = "void";
            }

            try {
                JSONObject obj = new JSONObject();
                // A null planId leaves the "plan_id" key out of this object, because
                // JSONObject.put with a null value removes the mapping.
                obj.put("plan_id", planId);
                obj.put("domain_id", domainId);
                obj.put("placementName", placementName);
                obj.put("strategy_id", strategyId);
                obj.put("plan_group_id", AdStringUtils.getOrDefault(planGroupId));
                obj.put(
                        "plan_group_condition_id",
                        AdStringUtils.getOrDefault(planGroupConditionId));

                array.put(obj);
            } catch (JSONException e) {
                // do nothing
            }
        }

        this.allStrategyInfo = array.toString();
    }

    /**
     * Sorts the plan ids so the joined string is the same whatever order strategyMap.values()
     * produced; for example ids b, a, c give "a,b,c", and an empty list gives "".
     */
    public void setAllPlan(List<StrategyResult> list) {
        List<String> tempList = new ArrayList<>();
        for (StrategyResult strategyResult : list) {
            tempList.add(strategyResult.getPlanId());
        }
        Collections.sort(tempList);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tempList.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(tempList.get(i));
        }
        this.allPlan = sb.toString();
    }

    public void setAllBackupPlacement(String allBackupPlacement) {
        this.allBackupPlacement = allBackupPlacement;
    }

    /**
     * Joins the backup placements with commas, skipping each one that is empty or equals "void".
     * skipCount counts the skipped entries so that no leading comma is written.
     */
    public void setAllBackupPlacement(List<StrategyResult> list) {
        StringBuilder sb = new StringBuilder();
        int skipCount = 0;
        for (int i = 0; i < list.size(); i++) {
            String backupPlacement = list.get(i).getBackupPlacement();
            if ("void".equals(backupPlacement)
                    || TextUtils.isEmpty(backupPlacement)) {
                skipCount++;
                continue;
            }
            // i > skipCount holds exactly when some earlier entry was appended, so the first kept
            // entry gets no comma. For example ["void", "A", "", "B"] appends "A" at i=1 (1 > 1 is
            // false) and ",B" at i=3 (3 > 2), giving "A,B".
            if (i > skipCount) {
                sb.append(",");
            }
            sb.append(list.get(i).getBackupPlacement());
        }
        // An empty list, or one in which every entry was skipped, yields "void".
        if (sb.toString().isEmpty()) {
            allBackupPlacement = "void";
        } else {
            allBackupPlacement = !TextUtils.isEmpty(sb.toString())
                    ? sb.toString() : "void";
        }
    }

    /**
     * Replaces both sets with new ones built from every OptionMediationUnit of every strategy's
     * plan. A unit counts only when its MD5 is non-empty, and its id is then added alongside it.
     * Duplicates collapse in each set separately, so the two sets can differ in size. A strategy
     * without a Plan throws NullPointerException here.
     */
    public void setMediationIdAndMd5Set(List<StrategyResult> list) {

        mMediationMd5Set = new HashSet<>();
        mMediationIdSet = new HashSet<>();
        for (StrategyResult strategyResult : list) {
            for (OptionMediationUnit unit : strategyResult.getPlan().getOptionMediationUnits()) {
                if (!TextUtils.isEmpty(unit.getMediationMD5())) {
                    mMediationMd5Set.add(unit.getMediationMD5());
                    mMediationIdSet.add(unit.getMediationId());
                }
            }
        }
    }

    public Set<String> getMediationMd5Set() {
        return mMediationMd5Set;
    }

    public Set<String> getMediationIdSet() {
        return mMediationIdSet;
    }

    /**
     * For each key, takes the inner map's value for the current country, or else its "default"
     * value, and stores it only if it is positive. Keys with a null or empty inner map, or with no
     * positive value, are left out. Entries are added to the existing map, so keys stored earlier
     * stay. For example {banner: {US: 0, default: 2}} with country US stores banner=2, because 0
     * is not positive.
     */
    public void parseAdCacheReservationMap(Map<String, Map<String, Integer>> countryMap) {
        if (countryMap == null || countryMap.isEmpty()) {
            return;
        }
        // The country comes from the application held by AppStatus, so this method takes no
        // Context parameter.
        String country = AbCenterUtil.getCountry(AppStatus.getInstance().getApplication());
        Map<String, Integer> map;
        for (String key : countryMap.keySet()) {
            map = countryMap.get(key);
            if (map == null || map.isEmpty()) {
                continue;
            }
            if (map.containsKey(country)) {
                Integer count = map.get(country);
                if (count > 0) {
                    adCacheReservationMap.put(key, map.get(country));
                    continue;
                }
            }

            // 兜底
            if (map.containsKey("default")) {
                Integer count = map.get("default");
                if (count > 0) {
                    adCacheReservationMap.put(key, map.get("default"));
                }
            }
        }
    }

    public String getAllStrategyInfo() {
        return allStrategyInfo;
    }

    public String getAllPlan() {
        return allPlan;
    }

    public String getAllBackupPlacement() {
        return allBackupPlacement;
    }

    public Map<String, Integer> getAdCacheReservationMap() {
        return adCacheReservationMap;
    }

    public void setTimeoutConfigMap(Map<String, TimeOutConfig> timeoutConfigMap) {
        this.timeoutConfigMap = timeoutConfigMap;
    }

    public Map<String, TimeOutConfig> getTimeoutConfigMap() {
        return timeoutConfigMap;
    }

    /**
     * Builds the result from a bundled asset config. The strategy list order follows
     * strategyMap.values(), which depends on the map type the caller passes. The summary setters
     * run after the list is stored and all read that same list.
     */
    public static AdConfigResult generate(
            AssetAdConfig adConfig,
            Map<String, StrategyResult> strategyMap,
            Map<String, String> domainMap) {
        AdConfigResult config = new AdConfigResult();

        // 标准结构
        config.setNetworkConfigMap(adConfig.getNetworkConfigMap());
        config.setNetworkMapping(adConfig.getNetworkMapping());
        config.updateConfigSourceMap(adConfig.getConfigSourceMap());

        // Copies the values into a new list so the result does not share the collection with
        // strategyMap; the StrategyResult objects themselves are shared.
        List<StrategyResult> strategyResultList = new ArrayList<>(strategyMap.values());
        config.setStrategyResultList(strategyResultList);

        // 埋点汇总数据
        config.setAllStrategyInfo(strategyResultList);
        config.setAllPlan(strategyResultList);
        config.setAllBackupPlacement(strategyResultList);
        config.setMediationIdAndMd5Set(strategyResultList);
        config.setFlowDomainData(domainMap);

        // 硬广设置超时时间
        config.setTimeoutConfigMap(adConfig.getTimeoutConfig());

        // 硬广缓存预占
        config.parseAdCacheReservationMap(adConfig.getAdCacheReservationConfig());

        // retryConfig
        config.setRetryConfigMap(adConfig.getRetryConfigMap());

        // loadMode
        config.setLoadModeConfig(adConfig.getLoadModeConfig());

        return config;
    }

    /**
     * Same steps as the asset variant, but reads a RemoteAdConfig, whose mapping getter is
     * getNetWorkMapping.
     */
    public static AdConfigResult generate(RemoteAdConfig adConfig,
                                          Map<String, StrategyResult> strategyMap,
                                          Map<String, String> domainMap) {
        AdConfigResult config = new AdConfigResult();

        // 标准结构
        config.setNetworkConfigMap(adConfig.getNetworkConfigMap());
        config.setNetworkMapping(adConfig.getNetWorkMapping());
        config.updateConfigSourceMap(adConfig.getConfigSourceMap());

        List<StrategyResult> strategyResultList = new ArrayList<>(strategyMap.values());
        config.setStrategyResultList(strategyResultList);

        // 埋点汇总数据
        config.setAllStrategyInfo(strategyResultList);
        config.setAllPlan(strategyResultList);
        config.setAllBackupPlacement(strategyResultList);
        config.setMediationIdAndMd5Set(strategyResultList);
        config.setFlowDomainData(domainMap);

        // 硬广设置超时时间
        config.setTimeoutConfigMap(adConfig.getTimeoutConfig());

        // 硬广缓存预占
        config.parseAdCacheReservationMap(adConfig.getAdCacheReservationConfig());

        // retryConfig
        config.setRetryConfigMap(adConfig.getRetryConfigMap());

        // loadMode
        config.setLoadModeConfig(adConfig.getLoadModeConfig());

        return config;
    }
}
