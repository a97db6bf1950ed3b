/*
 * Turns ad configuration JSON into an AdConfigResult that maps each placement to a chosen Plan
 * with strategy, domain and plan-group ids. There are two inputs: bundled asset JSON, which is
 * resolved through the A/B helper with a fallback to each placement's default plan, and
 * remote-format JSON, whose plan choices are already computed per placement. Subclasses choose
 * where the JSON comes from and call the protected helpers below. The local cache file path is
 * shared by saveLocalConfig and getLocalConfig, so a config written by one processor can later be
 * read back by LocalConfigProcessor.
 */
package com.minovex.adsdk.core.config.processor;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.adsdk.AdInitParameter;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.config.AdConfigValidator;
import com.minovex.adsdk.core.config.Options;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.AssetAdConfig;
import com.minovex.adsdk.core.config.model.Plan;
import com.minovex.adsdk.core.config.model.RemoteAdConfig;
import com.minovex.adsdk.debug.AdDebugManager;
import com.minovex.adsdk.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class AbsConfigProcessor implements IConfigProcessor {

    /**
     * Public instance tag. LocalConfigProcessor declares its own static TAG that hides this one,
     * while RemoteConfigProcessor logs with this one.
     */
    public final String TAG = "ADSDK_ConfigProcessor";
    private final AdInitParameter initParameter;
    private final AbCenterHelper abCenterHelper;
    /**
     * Appended to the app's files directory, giving for example
     * <filesDir>/learnings_ad_config/v7.1/ad_config.json.
     */
    private final String mConfigPathSuffix = "/learnings_ad_config/v7.1/ad_config.json";
    /**
     * Stays null until withOptions is called. RemoteConfigProcessor dereferences it, so it must be
     * set before getAdConfigResult runs there.
     */
    protected Options options;

    public AbsConfigProcessor(AdInitParameter initParameter, AbCenterHelper helper) {
        this.initParameter = initParameter;
        abCenterHelper = helper;
    }

    public AdInitParameter getInitParameter() {
        return initParameter;
    }

    /**
     * Builds both a pure-default result and an A/B-calculated result from the same asset config.
     * Each of the two calls its own calculateAbResult with the same params and tag data.
     */
    protected AdConfigResult getAssetsAdConfigResult(AbUserTagData data, String json) {
        LogUtil.i(TAG, "use assets config");
        AssetAdConfig config = AssetAdConfig.getFromJson(json);
        AdConfigValidator.checkAssetConfig(config);
        AdConfigResult defaultStrategyConfig = getGlobalAdConfigResult(config, data);
        AdConfigResult calculateStrategyConfig = getCalculateAdConfigResult(config, data);
        // AB计算结果优先，没有时使用默认配置
        return calculateStrategyConfig != null ? calculateStrategyConfig : defaultStrategyConfig;
    }

    protected AdConfigResult getRemoteConfigResult(String json) {
        LogUtil.i(TAG, "use remote config");
        RemoteAdConfig config = getRemoteConfig(json);
        // A JSON string that fails parsing or validation yields null here rather than an
        // exception.
        return config != null ? getRemoteConfigResult(config) : null;
    }

    /**
     * Any Throwable from parsing or checkRemoteConfig is swallowed and turned into null, so
     * callers only see a missing config.
     */
    protected RemoteAdConfig getRemoteConfig(String json) {
        try {
            RemoteAdConfig config = RemoteAdConfig.getFromJson(json);
            AdConfigValidator.checkRemoteConfig(config);
            return config;
        } catch (Throwable ignore) {

        }

        return null;
    }

    protected AdConfigResult getGlobalAdConfigResult(AssetAdConfig config, AbUserTagData data) {
        // 只是要拿到domian的值
        AbResult abResult = abCenterHelper.calculateAbResult(config.getAbTestParams(), data);
        // Every placement key in the default map gets its default plan. The A/B result is used
        // only for its flow domain data.
        Map<String, AdConfigResult.StrategyResult> strategyResultMap = new HashMap<>();

        for (String placement : config.getPlacementDefaultConf().keySet()) {
            strategyResultMap.put(placement, getDefaultStrategyResult(config, placement));
        }
        return AdConfigResult.generate(config, strategyResultMap, abResult.getFlowDomainData());
    }

    /**
     * Returns null when the A/B helper yields no data or when the validator rejects the
     * per-placement map. getAssetsAdConfigResult then falls back to the default-only result.
     */
    protected AdConfigResult getCalculateAdConfigResult(AssetAdConfig config, AbUserTagData data) {
        AbResult abResult = abCenterHelper.calculateAbResult(config.getAbTestParams(), data);
        Map<String, AbResult.AbResultData> abResultDataMap = abResult.getAllDataMap();
        if (abResultDataMap == null || abResultDataMap.isEmpty()) {
            return null;
        }
        Map<String, String> defaultConfigMap = config.getPlacementDefaultConf();
        Map<String, AdConfigResult.StrategyResult> strategyResultMap = new HashMap<>();

        // Placements are taken from the default map, not from the A/B data. For example, defaults
        // {banner:"1", inter:"2"} with A/B data only for banner=5 give banner plan "5" if such a
        // plan exists, else "1", and give inter the default "2".
        for (String placement : defaultConfigMap.keySet()) {
            AdConfigResult.StrategyResult strategyResult = getCalculateStrategyResult(config, abResultDataMap.get(placement));
            if (strategyResult != null) {
                strategyResultMap.put(placement, strategyResult);
            } else {
                strategyResultMap.put(placement, getDefaultStrategyResult(config, placement));
            }
        }
        // The check is made against the default placement keys, so every placement the asset
        // config declares is part of what is validated.
        if (AdConfigValidator.isPlanResultError(config.getPlacementDefaultConf().keySet(), strategyResultMap)) {
            LogUtil.i(TAG, "abResult is wrong, just return");
            return null;
        }
        return AdConfigResult.generate(config, strategyResultMap, abResult.getFlowDomainData());
    }

    /**
     * Placements whose calc entry is null or whose plan id matches no plan are simply left out of
     * the map, and the validator then judges the map against all calc keys. The flow domain comes
     * from DataRepository, which RemoteConfigProcessor.setDomainData fills from response headers,
     * rather than from an A/B calculation.
     */
    protected AdConfigResult getRemoteConfigResult(RemoteAdConfig config) {
        Map<String, RemoteAdConfig.PlacementCalcResult> allCalcMap = config.getPlacementCalcResultMap();
        Map<String, AdConfigResult.StrategyResult> strategyResultMap = new HashMap<>();
        for (String placement : allCalcMap.keySet()) {
            RemoteAdConfig.PlacementCalcResult calcResult = allCalcMap.get(placement);
            if (calcResult == null) continue;
            AdConfigResult.StrategyResult strategyResult = getRemoteStrategyResult(config, calcResult);
            if (strategyResult != null) {
                strategyResultMap.put(placement, strategyResult);
            }
        }
        if (AdConfigValidator.isPlanResultError(config.getPlacementCalcResultMap().keySet(), strategyResultMap)) {
            LogUtil.i(TAG, "StrategyResult is wrong, just return");
            return null;
        }

        return AdConfigResult.generate(config, strategyResultMap,  DataRepository.get().getFlowDomainData());
    }

    private AdConfigResult.StrategyResult getCalculateStrategyResult(AssetAdConfig config, AbResult.AbResultData resultData) {
        if (resultData == null) {
            return null;
        }
        // The A/B value is stringified to match plan ids. For example, an Integer 3 becomes "3"
        // and is then looked up in the plan list.
        String planId = String.valueOf(resultData.getValue());
        Plan plan = getPlanById(config, planId);
        if (plan == null) {
            return null;
        }
        AdConfigResult.StrategyResult result = new AdConfigResult.StrategyResult();
        Object strategy = resultData.getExtraInfo().get("ad_strategy_id");
        Object domain = resultData.getExtraInfo().get("domain_id");
        // Missing extra-info entries are recorded as the literal "void", the placeholder used
        // throughout for an absent id.
        String strategyId = strategy == null ? "void" : String.valueOf(strategy);
        String domainId = domain == null ? "void" : String.valueOf(domain);
        result.setPlan(plan);
        result.setPlanId(planId);
        result.setStrategyId(strategyId);
        result.setDomainId(domainId);

        // A/B-calculated results carry no plan group, so both group ids are the "void"
        // placeholder.
        result.setPlanGroupId("void");
        result.setPlanGroupConditionId("void");

        return result;
    }

    private AdConfigResult.StrategyResult getRemoteStrategyResult(RemoteAdConfig config, RemoteAdConfig.PlacementCalcResult calcResult) {
        if (calcResult == null) {
            return null;
        }
        String planId = calcResult.getPlanId();
        Plan plan = getPlanById(config, planId);
        if (plan == null) {
            return null;
        }
        AdConfigResult.StrategyResult result = new AdConfigResult.StrategyResult();
        // Both null and empty ids become "void", since TextUtils.isEmpty covers both.
        String strategyId = TextUtils.isEmpty(calcResult.getAdStrategyId()) ? "void" : calcResult.getAdStrategyId();
        String domainId = TextUtils.isEmpty(calcResult.getDomainId()) ? "void" : calcResult.getDomainId();
        result.setPlan(plan);
        result.setPlanId(planId);
        result.setStrategyId(strategyId);
        result.setDomainId(domainId);
        // Unlike the asset paths, plan group ids are copied exactly as the server sent them, with
        // no "void" substitution.
        result.setPlanGroupId(calcResult.getPlanGroupId());
        result.setPlanGroupConditionId(calcResult.getPlanGroupConditionId());

        return result;
    }

    /**
     * Always returns a result object, even when no plan has the default id, in which case the plan
     * is set to null.
     */
    private AdConfigResult.StrategyResult getDefaultStrategyResult(AssetAdConfig config, String placement) {
        AdConfigResult.StrategyResult result = new AdConfigResult.StrategyResult();
        String defaultPlanId = String.valueOf(config.getPlacementDefaultConf().get(placement));
        Plan plan = getPlanById(config, defaultPlanId);
        result.setPlan(plan);
        result.setPlanId(defaultPlanId);
        result.setStrategyId("void");
        result.setDomainId("void");
        // Only default results record the placement as a backup placement. A/B and remote results
        // leave it unset.
        result.setBackupPlacement(placement);

        result.setPlanGroupId("void");
        result.setPlanGroupConditionId("void");
        return result;
    }

    /**
     * Linear scan that returns the first plan whose id equals planId, or null. The RemoteAdConfig
     * overload below does the same over the remote plan list.
     */
    private Plan getPlanById(AssetAdConfig config, String planId) {
        for (Plan plan : config.getPlanList()) {
            if (plan.getPlanId().equals(planId)) {
                return plan;
            }
        }
        return null;
    }

    private Plan getPlanById(RemoteAdConfig config, String planId) {
        for (Plan plan : config.getPlanList()) {
            if (plan.getPlanId().equals(planId)) {
                return plan;
            }
        }
        return null;
    }

    /**
     * Uses the default asset file name unless the debug manager's test-config switch is on, in
     * which case it reads the named test asset instead.
     */
    protected String getTestConfig() {
        String configName = initParameter.getDefaultConfigFileName();
        if (AdDebugManager.get().isTestAdConfig()) {
            configName = AdDebugManager.get().getTestAdConfigName();
        }
        return FileUtils.readAssetFileContent(initParameter.getContext(), configName);
    }

    protected String getAssetsConfig() {
        String configName = initParameter.getDefaultConfigFileName();
        return FileUtils.readAssetFileContent(initParameter.getContext(), configName);
    }

    protected String getLocalConfig() {
        File file = getLocalFile();
        return FileUtils.readLocalFileContent(file);
    }

    protected void saveLocalConfig(String json) {
        FileUtils.saveLocalFile(getLocalFile(), json);
    }

    /**
     * Rebuilt on each call from the context's files directory and the fixed suffix.
     */
    public File getLocalFile() {
        return new File(initParameter.getContext().getFilesDir() + mConfigPathSuffix);
    }


    /**
     * Returns this so that construction and options can be chained.
     */
    @Override
    public IConfigProcessor withOptions(Options options) {
        this.options = options;
        return this;
    }

    public Options getOptions() {
        return options;
    }
}
