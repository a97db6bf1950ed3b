/*
 * Holds the parsed ad configuration as one process-wide instance and answers lookups from it. init
 * reads an AdConfigResult, registers each configured mediation with AdapterRepository, then builds
 * per-placement units, keeping a mediation unit only when a load adapter exists for it.
 * updateConfig always refreshes the global settings. It rebuilds units only when the plan string
 * or the mediation MD5/ID sets differ; otherwise it just rewrites strategy and plan identifiers on
 * the units already held. Mediation units live in one map keyed by mediation ID and shared across
 * placements, while placement units are keyed by placement name. Banner sizes, layout resources,
 * flags, the AB tag, the trace ID and flow domains are plain settable state, some of it read back
 * from SharedProxy storage when unset.
 */
package com.minovex.adsdk.core;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.minovex.adsdk.MinovexAd;
import com.minovex.adsdk.common.AdLoadType;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.AdConfigResult.StrategyResult;
import com.minovex.adsdk.core.config.model.AttachNetwork;
import com.minovex.adsdk.core.config.model.LoadModeConfig;
import com.minovex.adsdk.core.config.model.NetworkConfig;
import com.minovex.adsdk.core.config.model.OptionMediationUnit;
import com.minovex.adsdk.core.config.model.Plan;
import com.minovex.adsdk.core.config.model.RetryConfig;
import com.minovex.adsdk.core.config.model.Segment;
import com.minovex.adsdk.core.config.model.TimeOutConfig;
import com.minovex.adsdk.repository.AdapterRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataRepository {
    private static final String TAG = "ADSDK_DataRepository";

    /**
     * Keyed by placement name. Only parseConfig adds entries; updateConfig changes existing
     * entries and never adds a placement.
     */
    private final Map<String, PlacementAdUnit> mPlacementAdUnitMap;
    /**
     * Keyed by the network string from the config. updateConfig adds only keys not already
     * present, so an existing network's config is never replaced there.
     */
    private final Map<String, NetworkConfig> mNetworkConfigMap;
    /**
     * Filled by putAll on every parse and update, so entries accumulate and are never removed.
     */
    private final Map<String, String> mNetworkMapping;
    /**
     * Keyed by mediation ID and shared by all placements, so one ID maps to exactly one
     * MediationUnit instance whatever placement lists it.
     */
    private final Map<String, MediationUnit> mediationUnitMap;

    /**
     * Mediation 策略信息
     */
    private String mAllStrategyInfo;

    /**
     * 保存banner大小信息
     */
    private Map<String, BannerSize> mBannerSizeMap;

    /**
     * 存储广告元素布局资源id
     */
    private final Map<String, Integer> mLayoutResIdMap;
    /**
     * 加载模式配置
     */
    private LoadModeConfig loadModeConfig;
    /**
     * 超时配置
     */
    private Map<String, TimeOutConfig> mTimeoutConfigMap;

    /**
     * 重试策略配置
     */
    private Map<String, RetryConfig> retryConfigMap = new HashMap<>();

    /**
     * adapter配置CACHE_RESERVATION
     */
    private final Map<String, Integer> mAdCacheReservationMap;

    /**
     * 当前正在使用的策略信息
     */
    private String mAllPlan;

    /**
     * 所有的兜底占位
     */
    private String mAllBackupPlacement;

    /**
     * Compared with the incoming set in updateConfig; any difference forces a full rebuild of the
     * units.
     */
    private Set<String> mMediationMd5Set;

    /**
     * Compared like mMediationMd5Set; a change in the ID set alone also triggers a rebuild.
     */
    private Set<String> mMediationIdSet;

    private boolean isTestMode;
    private boolean isDebug;

    private Map<String, String> mConfigSourceMap;
    /**
     * 配置结果的来源
     */
    private String initSource = "";

    /**
     * In-memory cache; getABTestTag fills it from storage when it is empty.
     */
    private String mABTestTag;

    /**
     * May hold the literal "void", which getLastResponseTraceId reports as an empty string.
     */
    private String lastResponseTraceId;

    /**
     * Stays null until setFlowDomainData receives non-empty, parseable input.
     */
    private Map<String, String> flowDomainData;

    /**
     * Holder is initialized by the JVM on the first call, which gives lazy, thread-safe creation
     * of the single instance without locking.
     */
    public static DataRepository get() {
        return Holder.singleton;
    }

    /**
     * The final maps are created once here. Later config calls fill them with put or putAll and
     * never swap them out, so references returned by the getters stay live.
     */
    private DataRepository() {
        mPlacementAdUnitMap = new HashMap<>(8);
        mNetworkConfigMap = new HashMap<>();
        mNetworkMapping = new HashMap<>();
        mediationUnitMap = new HashMap<>();
        mLayoutResIdMap = new HashMap<>();
        mAdCacheReservationMap = new HashMap<>();
    }

    /**
     * Any RuntimeException thrown in parseConfig for a duplicate mediation ID reaches the caller
     * through this method.
     */
    public void init(AdConfigResult result) throws Exception {
        parseConfig(result);
    }

    public PlacementAdUnit getPlacementAdUnit(String placementName) {
        return mPlacementAdUnitMap.get(placementName);
    }

    public NetworkConfig getNetworkConfig(String network) {
        return mNetworkConfigMap.get(network);
    }

    public Map<String, NetworkConfig> getNetworkConfigMap() {
        return mNetworkConfigMap;
    }

    public Map<String, String> getNetworkMapping() {
        return mNetworkMapping;
    }

    public MediationUnit getMediationUnit(String mediationId) {
        return mediationUnitMap.get(mediationId);
    }

    public String getInitSource() {
        return initSource;
    }

    /**
     * Collects the IDs of every unit that uses the given mediation, plus the segment pairs of
     * those units. A unit without a segment adds its ID but no pair, so the two lists can differ
     * in length and are not index-aligned. The order follows HashMap iteration.
     */
    public Pair<List<String>, List<Pair<Integer, List<Integer>>>> getAllMediationIdsAndSegments(Mediation mediation) {
        List<String> mediationIds = new ArrayList<>();
        List<Pair<Integer, List<Integer>>> segments = new ArrayList<>();
        for (String mediationId : mediationUnitMap.keySet()) {
            MediationUnit mediationUnit = mediationUnitMap.get(mediationId);
            if (mediationUnit != null && mediationUnit.getMediation() == mediation) {
                mediationIds.add(mediationId);
                Segment segment = mediationUnit.getMaxSgment();
                if(segment == null){
                    continue;
                }
                segments.add(segment.toPair());
            }
        }
        return new Pair<>(mediationIds, segments);
    }

    public void setBannerSize(String placementName, BannerSize size) {

        // The map is created only on the first call and starts small.
        if (mBannerSizeMap == null) {
            mBannerSizeMap = new HashMap<>(2);
        }
        mBannerSizeMap.put(placementName, size);
    }

    public void setLastResponseTraceId(String requestTraceId) {
        lastResponseTraceId = requestTraceId;
    }

    public BannerSize getBannerSize(String placementName) {
        BannerSize bannerSize = BannerSize.getDefault();
        // Unset placements get BannerSize.getDefault(). A placement explicitly stored with null
        // returns null, because containsKey is true.
        if (mBannerSizeMap != null && mBannerSizeMap.containsKey(placementName)) {
            bannerSize = mBannerSizeMap.get(placementName);
        }
        return bannerSize;
    }

    private String getLayoutResKey(String placementName, Platform platform) {
        // Plain concatenation, e.g. placement "feed" with a platform named "x" gives "feedx".
        return placementName + platform.getName();
    }

    public int getLayoutResId(String placementName, Platform platform) {
        String key = getLayoutResKey(placementName, platform);
        // Returns 0 when nothing was registered for this placement and platform.
        return mLayoutResIdMap.containsKey(key) ? mLayoutResIdMap.get(key) : 0;
    }

    public void setLayoutResId(String placementName, Platform platform, int resId) {
        String key = getLayoutResKey(placementName, platform);
        mLayoutResIdMap.put(key, resId);
    }


    public void setTestMode(boolean isTestMode) {
        this.isTestMode = isTestMode;
    }

    public boolean isTestMode() {
        return isTestMode;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public Map<String, String> getConfigSourceMap() {
        return mConfigSourceMap;
    }

    /**
     * Scalar fields and references are replaced, but network mapping, cache reservations and
     * network configs are merged into the existing maps.
     */
    private void parseConfig(AdConfigResult result) {
        mAllStrategyInfo = result.getAllStrategyInfo();
        mAllPlan = result.getAllPlan();
        mAllBackupPlacement = result.getAllBackupPlacement();
        mNetworkMapping.putAll(result.getNetworkMapping());
        mTimeoutConfigMap = result.getTimeoutConfigMap();
        mMediationMd5Set = result.getMediationMd5Set();
        mMediationIdSet = result.getMediationIdSet();
        mConfigSourceMap = result.getConfigSourceMap();
        initSource = result.getInitSource();
        mAdCacheReservationMap.putAll(result.getAdCacheReservationMap());
        // retryConfigMap starts as an empty map and is only replaced by a non-null value, so
        // getRetryConfig never calls get on null.
        if (result.getRetryConfigMap() != null) {
            retryConfigMap = result.getRetryConfigMap();
        }
        loadModeConfig = result.getLoadModeConfig();
        mNetworkConfigMap.putAll(result.getNetworkConfigMap());
        // Each network key becomes a supported mediation before initAdapters runs. The
        // getLoadAdapter checks below depend on this order.
        for (String platformString : result.getNetworkConfigMap().keySet()) {
            Mediation mediation = Mediation.fromStr(platformString);
            AdapterRepository.get().addSupportMediation(mediation);
            mNetworkConfigMap.put(platformString, result.getNetworkConfigMap().get(platformString));
        }
        AdapterRepository.get().initAdapters();
        for (StrategyResult strategyResult : result.getStrategyResultList()) {
            Plan plan = strategyResult.getPlan();
            AdType adType = AdType.fromStr(plan.getPlacementType());
            // Plans with an unrecognized placement type are skipped whole.
            if (!adType.valid()) {
                LogUtil.e(TAG, "unknown ad type: " + plan.getPlacementType());
                continue;
            }

            String placementName = plan.getPlacementName();
            // Counted from every option unit, including ones dropped below for lacking an adapter.
            String configInfo = computeConfigInfo(plan.getOptionMediationUnits());
            LogUtil.d(TAG, "parse config placement: " + placementName + ", result: " + configInfo);

            List<MediationUnit> mediationUnits = new ArrayList<>();
            for (OptionMediationUnit unit : plan.getOptionMediationUnits()) {
                Mediation mediation = Mediation.fromStr(unit.getMediation());
                if (!mediation.valid()) {
                    LogUtil.e(TAG, "unknown platform: " + unit.getMediation());
                    continue;
                }

                // Units whose mediation has no load adapter are skipped, so they never enter
                // mediationUnitMap.
                if (AdapterRepository.get().getLoadAdapter(mediation) == null) {
                    Log.e(TAG, "not support mediation :" + mediation + " please check config");
                    continue;
                }
                AdapterRepository.get().addActiveMediation(mediation);
                String mediationId = unit.getMediationId();
                MediationUnit mediationUnit = mediationUnitMap.get(mediationId);
                if (mediationUnit == null) {
                    AdType OptionMediationAdType;
                    // A valid, non-empty ad type on the unit wins. Otherwise the unit inherits the
                    // placement's type, e.g. an empty unit type falls back to the plan's placement
                    // type.
                    if (!TextUtils.isEmpty(unit.getAdType()) && AdType.fromStr(unit.getAdType()).valid()) {
                        OptionMediationAdType = AdType.fromStr(unit.getAdType());
                    } else {
                        OptionMediationAdType = adType;
                    }

                    List<RequestAttachNetworkInfo> networkInfoList = new ArrayList<>();
                    List<AttachNetwork> attachNetworkList = unit.getAttachNetwork();
                    if (attachNetworkList != null) {
                        for (AttachNetwork attachNetwork : attachNetworkList) {
                            networkInfoList.add(RequestAttachNetworkInfo.toRequestAttachNetworkInfo(attachNetwork));
                        }
                    }

                    mediationUnit = new MediationUnit();
                    mediationUnit.setPlacementName(placementName);
                    mediationUnit.setPlacementAdType(adType);
                    mediationUnit.setMediationId(unit.getMediationId());
                    mediationUnit.setMediation(unit.getMediation());
                    mediationUnit.setMediationMD5(unit.getMediationMD5());
                    mediationUnit.setSubIds(unit.getSubIds());
                    mediationUnit.setAdType(OptionMediationAdType);
                    mediationUnit.setMaxRetryType(unit.getMaxRetryType());
                    mediationUnit.setAttachNetWorkConfigs(networkInfoList);
                    mediationUnit.setMaxSgment(unit.getMaxSgment());
                    mediationUnit.setRmGoogle(unit.getRmGoogle());
                    mediationUnit.setLoadType(AdLoadType.fromStr(unit.getLoadType()));
                    mediationUnit.setPreloadNum(unit.getPreloadNum());
                    mediationUnit.setStrategyId(strategyResult.getStrategyId());
                    mediationUnit.setDomainId(strategyResult.getDomainId());
                    mediationUnit.setPlanId(strategyResult.getPlanId());
                    mediationUnit.setPlanGroupId(strategyResult.getPlanGroupId());
                    mediationUnit.setPlanGroupConditionId(strategyResult.getPlanGroupConditionId());
                    mediationUnit.setConfigInfo(configInfo);
                    mediationUnitMap.put(mediationId, mediationUnit);
                } else {
                    LogUtil.e(TAG, "found duplicate mediationUnit:" + mediationId);
                    if (MinovexAd.isShowLog()){
                        throw new RuntimeException("duplicate mediationUnit:" + mediationId);
                    }

                }

                // Prevents the same unit from appearing twice in one placement's list.
                if (!mediationUnits.contains(mediationUnit)) {
                    mediationUnits.add(mediationUnit);
                }
            }

            // A placement with no usable unit is not stored, so getPlacementAdUnit returns null
            // for it.
            if (mediationUnits.isEmpty()) {
                LogUtil.e(TAG, "mediationUnits is empty: " + placementName);
                continue;
            }
            PlacementAdUnit placementAdUnit = new PlacementAdUnit(
                    strategyResult,
                    mediationUnits);
            if (LogUtil.isShowLog()) {
                LogUtil.i(TAG, "parseConfig placementName :" + placementName + "  mediationUnits :" + mediationUnits.size());
            }
            // A later strategy with the same placement name overwrites the earlier entry.
            mPlacementAdUnitMap.put(placementName, placementAdUnit);

        }
    }


    private boolean isSameSet(Set<String> current, Set<String> updated) {
        // Objects.equals treats two nulls as equal and null versus non-null as different.
        return Objects.equals(current, updated);
    }

    private boolean isSameTimeoutConfig(Map<String, TimeOutConfig> current, Map<String, TimeOutConfig> updated) {
        return Objects.equals(current, updated);
    }

    /**
     * Returns true when units were rebuilt and false when only domain and strategy IDs were
     * refreshed. Global settings are applied first in both cases.
     */
    public boolean updateConfig(AdConfigResult result) {
        updateGlobalConfig(result);
        // A rebuild happens when the plan string, the MD5 set or the ID set differs from what is
        // stored.
        if (!TextUtils.equals(mAllPlan, result.getAllPlan()) || !isSameSet(mMediationMd5Set, result.getMediationMd5Set()) || !isSameSet(mMediationIdSet, result.getMediationIdSet())) {
            mAllStrategyInfo = result.getAllStrategyInfo();
            mAllPlan = result.getAllPlan();
            mAllBackupPlacement = result.getAllBackupPlacement();
            mConfigSourceMap = result.getConfigSourceMap();
            mMediationMd5Set = result.getMediationMd5Set();
            mMediationIdSet = result.getMediationIdSet();
            for (String platformString : result.getNetworkConfigMap().keySet()) {
                // Networks already known keep their stored config and are not re-registered.
                if (mNetworkConfigMap.containsKey(platformString)) {
                    continue;
                }
                Mediation mediation = Mediation.fromStr(platformString);
                AdapterRepository.get().addSupportMediation(mediation);
                mNetworkConfigMap.put(platformString, result.getNetworkConfigMap().get(platformString));
            }
            AdapterRepository.get().initAdapters();
            for (StrategyResult strategyResult : result.getStrategyResultList()) {
                Plan plan = strategyResult.getPlan();
                AdType adType = AdType.fromStr(plan.getPlacementType());
                if (!adType.valid()) {
                    LogUtil.e(TAG, "unknown ad type: " + plan.getPlacementType());
                    continue;
                }
                String placementName = plan.getPlacementName();
                PlacementAdUnit placementAdUnit = getPlacementAdUnit(placementName);
                // Placements not created by parseConfig are ignored, so an update can never add a
                // placement.
                if (placementAdUnit == null) {
                    continue;
                }
                List<MediationUnit> mediationUnits = new ArrayList<>();
                for (OptionMediationUnit unit : plan.getOptionMediationUnits()) {
                    Mediation mediation = Mediation.fromStr(unit.getMediation());
                    if (!mediation.valid()) {
                        LogUtil.e(TAG, "unknown mediation: " + unit.getMediation());
                        continue;
                    }

                    if (AdapterRepository.get().getLoadAdapter(mediation) == null) {
                        Log.e(TAG, "not support mediation :" + mediation + " please check config");
                        continue;
                    }
                    AdapterRepository.get().addActiveMediation(mediation);
                    String mediationId = unit.getMediationId();

                    // An existing unit is modified in place, so every placement and caller holding
                    // it sees the new values. A new ID gets a blank unit. rmGoogle, load type,
                    // preload count and config info are not set here, so they keep earlier values
                    // or stay at their defaults.
                    MediationUnit mediationUnit = mediationUnitMap.computeIfAbsent(mediationId, r -> new MediationUnit());
                    AdType OptionMediationAdType;
                    if (!TextUtils.isEmpty(unit.getAdType()) && AdType.fromStr(unit.getAdType()).valid()) {
                        OptionMediationAdType = AdType.fromStr(unit.getAdType());
                    } else {
                        OptionMediationAdType = adType;
                    }
                    List<RequestAttachNetworkInfo> networkInfoList = new ArrayList<>();
                    List<AttachNetwork> attachNetworkList = unit.getAttachNetwork();
                    if (attachNetworkList != null) {
                        for (AttachNetwork attachNetwork : attachNetworkList) {
                            networkInfoList.add(RequestAttachNetworkInfo.toRequestAttachNetworkInfo(attachNetwork));
                        }
                    }
                    mediationUnit.setPlacementName(placementName);
                    mediationUnit.setPlacementAdType(adType);
                    mediationUnit.setMediationId(unit.getMediationId());
                    mediationUnit.setSubIds(unit.getSubIds());
                    mediationUnit.setMediation(unit.getMediation());
                    mediationUnit.setAdType(OptionMediationAdType);
                    mediationUnit.setMaxRetryType(unit.getMaxRetryType());
                    mediationUnit.setMediationMD5(unit.getMediationMD5());
                    mediationUnit.setAttachNetWorkConfigs(networkInfoList);
                    mediationUnit.setMaxSgment(unit.getMaxSgment());
                    mediationUnit.setStrategyId(strategyResult.getStrategyId());
                    mediationUnit.setDomainId(strategyResult.getDomainId());
                    mediationUnit.setPlanId(strategyResult.getPlanId());
                    mediationUnit.setPlanGroupId(strategyResult.getPlanGroupId());
                    mediationUnit.setPlanGroupConditionId(strategyResult.getPlanGroupConditionId());
                    mediationUnitMap.put(mediationId, mediationUnit);
                    if (!mediationUnits.contains(mediationUnit)) {
                        mediationUnits.add(mediationUnit);
                    }
                }

                // When nothing usable remains, the placement keeps its previous units unchanged.
                if (mediationUnits.isEmpty()) {
                    LogUtil.e(TAG, "update config placementName is empty: " + placementName);
                    continue;
                }
                placementAdUnit.update(strategyResult, mediationUnits);

            }
            return true;
        }
        updateDomainInfo(result);
        return false;

    }

    private void updateGlobalConfig(AdConfigResult result) {
        // Load mode and timeouts are replaced even with null. Cache reservations and network
        // mapping are only merged.
        loadModeConfig = result.getLoadModeConfig();
        mTimeoutConfigMap = result.getTimeoutConfigMap();
        mAdCacheReservationMap.putAll(result.getAdCacheReservationMap());
        if (result.getRetryConfigMap() != null) {
            retryConfigMap = result.getRetryConfigMap();
        }
        mNetworkMapping.putAll(result.getNetworkMapping());
    }

    /**
     * Compares the stored timeouts with the incoming ones. It must run before updateConfig, which
     * overwrites mTimeoutConfigMap and would make the two always equal.
     */
    public boolean needUpdateInHouseConfig(AdConfigResult result) {
        return !isSameTimeoutConfig(mTimeoutConfigMap, result.getTimeoutConfigMap());
    }

    /**
     * 更新域名策略信息
     */
    private boolean updateDomainInfo(AdConfigResult result) {
        mAllStrategyInfo = result.getAllStrategyInfo();
        for (StrategyResult strategyResult : result.getStrategyResultList()) {
            Plan plan = strategyResult.getPlan();
            for (OptionMediationUnit unit : plan.getOptionMediationUnits()){
                String mediationId = unit.getMediationId();
                MediationUnit mediationUnit = mediationUnitMap.get(mediationId);
                if (mediationUnit == null) {
                    continue;
                }
                mediationUnit.setStrategyId(strategyResult.getStrategyId());
                mediationUnit.setDomainId(strategyResult.getDomainId());
                mediationUnit.setPlanId(strategyResult.getPlanId());
                mediationUnit.setPlanGroupId(strategyResult.getPlanGroupId());
                mediationUnit.setPlanGroupConditionId(strategyResult.getPlanGroupConditionId());
            }

        }
        return true;
    }

    public String getAllStrategyInfo() {
        return mAllStrategyInfo;
    }

    /**
     * Builds the same counts as computeConfigInfo, but from the units currently held. It returns
     * "{}" for an unknown placement or on any error.
     */
    String getPlacementConfigInfo(String placementName) {
        PlacementAdUnit unit = mPlacementAdUnitMap.get(placementName);
        if (unit == null || unit.getMediationUnits() == null) {
            return "{}";
        }
        try{
            JSONObject configInfoJson = new JSONObject();
            for(MediationUnit mediationUnit:unit.getMediationUnits()){
                Mediation mediation = mediationUnit.getMediation();
                if(mediation == null || mediation == Mediation.UNKNOWN){
                    continue;
                }
                countIntoJson(configInfoJson, mediation, mediationUnit.getSubIds());
            }
            return configInfoJson.toString();
        }catch (Throwable e){
            return "{}";
        }
    }

    /**
     * Counts units per mediation from the raw plan entries. Names that parse to UNKNOWN are left
     * out, and a null list or any error gives "{}".
     */
    private String computeConfigInfo(List<OptionMediationUnit> optionMediationUnits){
        if (optionMediationUnits == null) {
            return "{}";
        }
        try{
            JSONObject configInfoJson = new JSONObject();
            for(OptionMediationUnit unit: optionMediationUnits){
                Mediation mediation = Mediation.fromStr(unit.getMediation());
                if(mediation == null || mediation == Mediation.UNKNOWN){
                    continue;
                }
                countIntoJson(configInfoJson, mediation, unit.getSubIds());
            }
            return configInfoJson.toString();
        }catch (Throwable e){
            return "{}";
        }
    }

    /**
     * Non-in-house units add one under the mediation's name. In-house units parse subIds as a JSON
     * array and count each "bidding" entry under inhouse_bidding and each "fixedPrice" entry under
     * inhouse_wf; other idTypes are ignored. For example, two units of one mediation M plus an
     * in-house unit with subIds
     * [{"idType":"bidding"},{"idType":"fixedPrice"},{"idType":"bidding"}] give
     * {"M":2,"inhouse_bidding":2,"inhouse_wf":1}.
     */
    private void countIntoJson(JSONObject configInfoJson, Mediation mediation, String subIds) {
        if (mediation != Mediation.IN_HOUSE) {
            try {
                configInfoJson.put(mediation.name, configInfoJson.optInt(mediation.name) + 1);
            } catch (Throwable e) {
                LogUtil.w(TAG, "computeConfigInfo: put error for " + mediation.name);
            }
        } else {
            try {
                // If parsing fails partway, counts already added for earlier entries remain in the
                // object.
                JSONArray subIdArray = new JSONArray(subIds);
                for (int i = 0; i < subIdArray.length(); i++) {
                    JSONObject subIdJson = subIdArray.optJSONObject(i);
                    if (subIdJson != null) {
                        String idType = subIdJson.optString("idType", "");
                        if ("bidding".equals(idType)) {
                            configInfoJson.put("inhouse_bidding", configInfoJson.optInt("inhouse_bidding") + 1);
                        } else if ("fixedPrice".equals(idType)) {
                            configInfoJson.put("inhouse_wf", configInfoJson.optInt("inhouse_wf") + 1);
                        }
                    }
                }
            } catch (Throwable e) {
                LogUtil.w(TAG, "computeConfigInfo: subIds parse error");
            }
        }
    }

    /**
     * Returns the app ID from the first unit that has attach info for the platform, or "" when
     * none does. When several units qualify, the one chosen follows HashMap order.
     */
    public String getAttachPlatformAppId(Platform platform) {
        for (String mediationId : mediationUnitMap.keySet()) {
            MediationUnit mediationUnit = mediationUnitMap.get(mediationId);
            if (mediationUnit == null) {
                continue;
            }
            RequestAttachNetworkInfo requestAttachNetworkInfo = mediationUnit.getRequestAttachNetWorkInfo(platform);
            if (requestAttachNetworkInfo != null) {
                return requestAttachNetworkInfo.getAppId();
            }
        }
        return "";
    }

    public void setABTestTag(String abTestTag) {
        mABTestTag = abTestTag;
    }

    /**
     * "void", in any case, sets an empty map. Otherwise the input must be a JSON array of
     * two-element [domain, appId] arrays; other lengths and empty domains are skipped, and a
     * repeated domain keeps its last appId. For example [["d1","7"],["d2"]] gives {d1=7}. Empty
     * input or a parse error leaves the previous map in place.
     */
    public void setFlowDomainData(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                if ("void".equalsIgnoreCase(data)) {
                    setFlowdomainData(new HashMap<String, String>());
                } else {
                    Map<String, String> flowMap = new HashMap<>();
                    JSONArray arr = new JSONArray(data);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONArray oneJSONData = arr.optJSONArray(i);
                        if (oneJSONData == null || oneJSONData.length() != 2) {
                            continue;
                        }
                        String domain = oneJSONData.optString(0);
                        String appId = oneJSONData.optString(1);
                        if (!TextUtils.isEmpty(domain)) {
                            flowMap.put(domain, appId);
                        }
                    }
                    setFlowdomainData(flowMap);
                }

            }
        } catch (Exception e) {

        }
    }

    private void setFlowdomainData(Map<String, String> flowDomainData) {
        this.flowDomainData = flowDomainData;
    }

    public Map<String, String> getFlowDomainData() {
        return flowDomainData;
    }

    public String getABTestTag() {
        if (TextUtils.isEmpty(mABTestTag)) {
            // The stored default "void" is cached, so later calls do not read storage again.
            mABTestTag = SharedProxy.getAdSdkSharedProxy(AppStatus.getInstance().getApplication()).getString("abTestTag","void");
        }
        // "void", in any case, means no tag and is reported as "".
        if ("void".equalsIgnoreCase(mABTestTag)) {
            return "";
        } else {
            return mABTestTag;
        }
    }

    public String getAllBackupPlacement() {
        return mAllBackupPlacement;
    }

    public List<PlacementAdUnit> getPlacementAdUnitByType(AdType adType) {
        List<PlacementAdUnit> placementAdUnits = new ArrayList<>();
        for (PlacementAdUnit placementAdUnit : mPlacementAdUnitMap.values()) {
            if (placementAdUnit.getAdType() == adType) {
                placementAdUnits.add(placementAdUnit);
            }
        }
        return placementAdUnits;
    }

    /**
     * Looked up by mediation name; returns null when no retry config exists for it.
     */
    public RetryConfig getRetryConfig(Mediation mediation) {
        return retryConfigMap.get(mediation.name);
    }

    public Map<String, TimeOutConfig> getTimeoutConfigMap() {
        return mTimeoutConfigMap;
    }

    /**
     * Falls back to 5 when the map is empty, the name is empty, or the stored value is missing or
     * not positive. For example {"p":0} gives 5 for "p", and {"p":3} gives 3.
     */
    public int getAdCacheReservation(String placementName) {
        if (mAdCacheReservationMap.isEmpty() || TextUtils.isEmpty(placementName)) {
            return 5;
        }
        Integer adNum = mAdCacheReservationMap.get(placementName);
        if (adNum == null || adNum <= 0) {
            return 5;
        }
        return adNum;
    }

    public String getLastResponseTraceId() {
        // This check matches "void" exactly; the check after the storage read ignores case.
        if ("void".equals(lastResponseTraceId)) {
            return "";
        }
        if (!TextUtils.isEmpty(lastResponseTraceId)) {
            return lastResponseTraceId;
        }
        // The value read from storage, including "void", is cached, so storage is read only while
        // the field is null or empty.
        lastResponseTraceId = SharedProxy.getAdSdkSharedProxy(AppStatus.getInstance().getApplication()).getString("responseTraceId","void");
        if ("void".equalsIgnoreCase(lastResponseTraceId)) {
            return "";
        }
        return lastResponseTraceId;
    }

    /**
     * 返回inhouse mediationUnit集合
     */
    public List<MediationUnit> getInHouseMediationSet() {
        // Per placement, takes the units of the last mode of its IN_HOUSE group. Placements
        // without such a group or mode add nothing.
        if(mPlacementAdUnitMap.isEmpty()){
            return new ArrayList<>();
        }
        List<MediationUnit> mediationUnits = new ArrayList<>();
        for(PlacementAdUnit placementAdUnit : mPlacementAdUnitMap.values()){
            Map<Mediation , MediationGroup> mediationModeMap = placementAdUnit.getMediationModeMap();
            if(mediationModeMap == null || mediationModeMap.isEmpty()){
                continue;
            }
            MediationGroup mediationGroup = mediationModeMap.get(Mediation.IN_HOUSE);
            if(mediationGroup == null ){
                continue;
            }
            MediationGroup lastMode = mediationGroup.getLastMode();

            if(lastMode == null){
                continue;
            }
            List<MediationUnit> inHouseList = lastMode.getMediationUnits();
            mediationUnits.addAll(inHouseList);
        }
        return mediationUnits;
    }

    /**
     * inHouseRetryMode 不为 2 或未配置时强制 inhouse 加载
     */
    public boolean forceInHouseLoad() {
        // Only an inHouseRetryMode of exactly 2 turns the forced load off.
        if(loadModeConfig != null){
            return loadModeConfig.getInHouseRetryMode() != 2;
        }else {
            return true;
        }
    }


    /**
     * Not loaded until get() first touches it.
     */
    private static class Holder {
        private final static DataRepository singleton = new DataRepository();
    }

}
