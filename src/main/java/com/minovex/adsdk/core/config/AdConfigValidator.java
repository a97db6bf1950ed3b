/*
 * Validates ad configuration objects before use and throws IllegalArgumentException naming the
 * first rule that fails. checkAssetConfig runs three passes in order: A/B test parameters,
 * structural checks on placements, networks and plans, then cross-references. The cross-reference
 * pass requires every default placement plan id to exist in the plan list and every network a plan
 * uses to have a networkConfigMap entry. checkRemoteConfig runs the same structural and
 * cross-reference passes on the remote config, which carries per-placement calculated results and
 * a config-source map instead. Later passes dereference maps and lists without null checks, so
 * they depend on the earlier passes having run.
 */
package com.minovex.adsdk.core.config;

import android.text.TextUtils;

import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbFlowDomainTree;
import com.minovex.adsdk.common.AdLoadType;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.AssetAdConfig;
import com.minovex.adsdk.core.config.model.AttachNetwork;
import com.minovex.adsdk.core.config.model.NetworkConfig;
import com.minovex.adsdk.core.config.model.OptionMediationUnit;
import com.minovex.adsdk.core.config.model.Plan;
import com.minovex.adsdk.core.config.model.RemoteAdConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigValidator {

    public static final int SDK_INIT_ERROR_PARSE_CONFIG = 1;

    /**
     * Check plans in result
     */
    public static boolean isPlanResultError(Set<String> planIds,
                                            Map<String, AdConfigResult.StrategyResult> planResultMap) {
        // Returns true when the map is null or any id has no non-null result, and false only when
        // every id resolves. For example, planIds {"a","b"} with a map holding only "a" gives
        // true. An empty planIds set with a non-null map gives false.
        if (planResultMap != null) {
            for (String planId : planIds) {
                AdConfigResult.StrategyResult strategyResult = planResultMap.get(planId);
                if (strategyResult == null) {
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    public static void checkAssetConfig(AssetAdConfig assetAdConfig) {
        // The order matters: checkGlobal iterates placementDefaultConf, planList and
        // networkConfigMap without null checks, so checkAssetAdConfig must have passed first.
        checkNull(assetAdConfig, "assetAdConfig");

        checkAbConfig(assetAdConfig);

        checkAssetAdConfig(assetAdConfig);

        checkGlobal(assetAdConfig);

    }

    public static void checkRemoteConfig(RemoteAdConfig remoteAdConfig) {
        // Must run before checkCalcResult, which iterates the calc-result map and plan list
        // assuming they are non-null and non-empty.
        checkNullRemoteAdConfig(remoteAdConfig);

        checkCalcResult(remoteAdConfig);

    }

    private static void checkAbConfig(AssetAdConfig assetAdConfig) {
        AbConfigV6 abTestParams = assetAdConfig.getAbTestParams();
        checkNull(abTestParams, "abTestParams");
        checkListNullOrEmpty(abTestParams.getStrategyList(), "v6_strategy");
        checkListNullOrEmpty(abTestParams.getFlowDomainList(), "flow_domain");
        for (AbFlowDomainTree abFlowDomainTree : abTestParams.getFlowDomainList()) {
            checkNull(abFlowDomainTree.getId(), "flow_domain");
            checkNull(abFlowDomainTree.getDomainTag(), "domain_tag");
            checkListNullOrEmpty(abFlowDomainTree.getFlowDomainBucketList(), "flow_domain_buckets");
        }
    }

    private static void checkAssetAdConfig(AssetAdConfig assetAdConfig) {
        checkMapNullOrEmpty(assetAdConfig.getPlacementDefaultConf(), "placementDefaultConf");
        // Both keys and values must be non-blank. A whitespace-only string fails because
        // checkStringNullOrEmpty trims before testing.
        for (String placement : assetAdConfig.getPlacementDefaultConf().keySet()) {
            checkStringNullOrEmpty(placement, "defPlanIdKey");
            checkStringNullOrEmpty(assetAdConfig.getPlacementDefaultConf().get(placement), "defPlanIdValue");
        }

        checkListNullOrEmpty(assetAdConfig.getPlanList(), "planList");
        checkMapNullOrEmpty(assetAdConfig.getNetworkConfigMap(), "networkConfigMap");

        // Each network entry needs a non-blank key and a non-null config. Every key except the
        // in-house one also needs a non-blank appId.
        for (Map.Entry<String, NetworkConfig> entry :
                assetAdConfig.getNetworkConfigMap().entrySet()) {
            String adPlatformString = entry.getKey();
            NetworkConfig networkConfig = entry.getValue();
            checkStringNullOrEmpty(adPlatformString, "networkConfigMapKey");
            checkNull(networkConfig, "networkConfig: " + adPlatformString);
            // This uses an exact, case-sensitive match on "inhouse" to skip the appId requirement.
            // The remote check in checkNullRemoteAdConfig matches case-insensitively.
            if (!"inhouse".equals(adPlatformString)) {
                checkStringNullOrEmpty(networkConfig.getAppId(), adPlatformString + " appId");
            }
        }

        // Each plan must have an id, a non-empty unit list whose units all pass
        // checkMediationUnit, the plan-level admob rule, and a placement name and type. Duplicate
        // plan ids are not rejected here.
        for (Plan plan : assetAdConfig.getPlanList()) {
            checkStringNullOrEmpty(plan.getPlanId(), "planId");
            checkListNullOrEmpty(plan.getOptionMediationUnits(), "optionMediationUnits");
            for (OptionMediationUnit mediationUnit : plan.getOptionMediationUnits()) {
                checkMediationUnit(mediationUnit);
            }
            // This runs after every unit in the plan has passed, so each admobmediation unit's
            // rmGoogle is already known to be 0 or 1.
            checkAdmobMediationPlan(plan.getOptionMediationUnits());
            checkStringNullOrEmpty(plan.getPlacementName(), "placementName");
            checkStringNullOrEmpty(plan.getPlacementType(), "placementType");
        }
    }

    private static void checkMediationUnit(OptionMediationUnit mediationUnit) {
        checkNull(mediationUnit, "mediationUnit");
        // In-house units must list request networks and carry valid subIds JSON. Every other unit
        // must have an adType. A null mediation falls to the else branch and then fails the
        // "mediation" check.
        if (TextUtils.equals(Mediation.IN_HOUSE.name, mediationUnit.getMediation())) {
            checkSetNullOrEmpty(mediationUnit.getRequestNetWorkSet(), "subIds");
            checkSubIds(mediationUnit);
        } else {
            checkStringNullOrEmpty(mediationUnit.getAdType(), "adType");
        }
        // These checks run after the branch above, so an in-house unit with bad subIds is rejected
        // before its mediationId is looked at.
        checkStringNullOrEmpty(mediationUnit.getMediationId(), "optionMediationUnit");
        checkStringNullOrEmpty(mediationUnit.getMediation(), "mediation");
        checkAttachNetworks(mediationUnit.getAttachNetwork());
        // Only admobmediation units get the extra loadType and rmGoogle rules.
        if (TextUtils.equals(Mediation.ADMOBMEDIATION.name, mediationUnit.getMediation())) {
            checkAdmobMediationUnit(mediationUnit);
        }
    }

    private static void checkGlobal(AssetAdConfig assetAdConfig) {
        //check placementDefaultConf
        for (String key : assetAdConfig.getPlacementDefaultConf().keySet()) {
            checkNull(assetAdConfig.getPlacementDefaultConf().get(key), "placementDefaultConf");
            checkPlanIdInPlanList(assetAdConfig.getPlanList(), assetAdConfig.getPlacementDefaultConf().get(key));
        }

        //check plans networks in networkConfigMap
        Set<String> planNetWorks = new HashSet<>();
        // Collects every network name the plans depend on. In-house units contribute each name in
        // their request network set, and other units contribute their mediation string. For
        // example, an in-house unit requesting {x,y} plus a unit with mediation z yields {x,y,z},
        // and each must be a networkConfigMap key.
        for (Plan plan : assetAdConfig.getPlanList()) {
            for (OptionMediationUnit optionMediationUnit : plan.getOptionMediationUnits()) {
                if (Mediation.IN_HOUSE.name.equals(optionMediationUnit.getMediation())) {
                    planNetWorks.addAll(optionMediationUnit.getRequestNetWorkSet());
                } else {
                    planNetWorks.add(optionMediationUnit.getMediation());
                }
            }
        }

        // The comparison uses exact, case-sensitive string matching against the map's keys.
        checkContainsStringSet(new HashSet<>(assetAdConfig.getNetworkConfigMap().keySet()), planNetWorks);
    }

    private static void checkCalcResult(RemoteAdConfig remoteAdConfig) {
        //check placementCalcResultMap
        for (String placement : remoteAdConfig.getPlacementCalcResultMap().keySet()) {
            checkNull(remoteAdConfig.getPlacementCalcResultMap().get(placement), "placementCalcResult");
            checkPlanIdInPlanList(remoteAdConfig.getPlanList(), remoteAdConfig.getPlacementCalcResultMap().get(placement).getPlanId());
        }

        //check plans networks in networkConfigMap
        Set<String> planNetWorks = new HashSet<>();
        // Builds the same network-name set as checkGlobal, but over the remote plans, and requires
        // each name in it to be configured.
        for (Plan plan : remoteAdConfig.getPlanList()) {
            for (OptionMediationUnit optionMediationUnit : plan.getOptionMediationUnits()) {
                if (Mediation.IN_HOUSE.name.equals(optionMediationUnit.getMediation())) {
                    planNetWorks.addAll(optionMediationUnit.getRequestNetWorkSet());
                } else {
                    planNetWorks.add(optionMediationUnit.getMediation());
                }
            }
        }

        checkContainsStringSet(new HashSet<>(remoteAdConfig.getNetworkConfigMap().keySet()), planNetWorks);
    }

    /**
     * Parses subIds as a JSON array of objects, checks each one, then stores the re-serialized
     * array back on the unit. Any JSONException, such as malformed text or an element that is not
     * an object, is swallowed and then reported as "subIds is null". The IllegalArgumentExceptions
     * thrown by the field checks are not caught, so they propagate with their own message.
     */
    private static void checkSubIds(OptionMediationUnit mediationUnit) {
        JSONArray jsonArray = null;
        String subIds = mediationUnit.getSubIds();
        try {
            jsonArray = new JSONArray(subIds);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject unit = jsonArray.getJSONObject(i);
                checkNull(unit, "adUnit");
                // Each field is read with optTrimString and must be non-blank.
                checkStringNullOrEmpty(AdConfigUtils.optTrimString(unit, "adUnitId"), "adUnitId");
                checkStringNullOrEmpty(AdConfigUtils.optTrimString(unit, "adType"), "subIdsAdType");
                checkStringNullOrEmpty(AdConfigUtils.optTrimString(unit, "idType"), "subIdsIdType");
                checkStringNullOrEmpty(AdConfigUtils.optTrimString(unit, "requestNetwork"), "subIdsRequestNetwork");
                // optDouble yields NaN for a missing price, and checkDouble's !(d > 0) rejects NaN
                // as well as zero and negative values.
                checkDouble(unit.optDouble("price"), "subIdsPrice");
            }
        } catch (JSONException ignored) {
            jsonArray = null;
        }
        // If parsing threw, jsonArray is null, so unparseable subIds fail here.
        checkNull(jsonArray, "subIds");
        // The unit ends up holding the compact serialized form of the parsed array. An empty array
        // "[]" passes the loop and is stored as-is.
        mediationUnit.setSubIds(jsonArray.toString());
    }

    private static void checkNullRemoteAdConfig(RemoteAdConfig remoteAdConfig) {
        checkNull(remoteAdConfig, "remoteCacheAdConfig");
        //remoteCacheAdConfig check
        checkStringMapKV(remoteAdConfig.getConfigSourceMap(), "configSource");

        checkMapNullOrEmpty(remoteAdConfig.getPlacementCalcResultMap(), "placementCalcResult");
        // Each placement key must be non-blank, and its result needs a non-blank plan id, strategy
        // id and domain id.
        for (String key : remoteAdConfig.getPlacementCalcResultMap().keySet()) {
            checkStringNullOrEmpty(key, "calcResultPlacementKey");
            checkPlacementCalcResult(remoteAdConfig.getPlacementCalcResultMap().get(key));
        }

        checkMapNullOrEmpty(remoteAdConfig.getNetworkConfigMap(), "networkConfigMap");

        for (Map.Entry<String, NetworkConfig> entry :
                remoteAdConfig.getNetworkConfigMap().entrySet()) {
            String adPlatformString = entry.getKey();
            NetworkConfig networkConfig = entry.getValue();
            checkStringNullOrEmpty(adPlatformString, "networkConfigMapKey");
            checkNull(networkConfig, "networkConfig: " + adPlatformString);
            // Every key except the in-house one must carry a non-blank appId.
            if (!Mediation.IN_HOUSE.name.equalsIgnoreCase(adPlatformString)) {
                checkStringNullOrEmpty(networkConfig.getAppId(), adPlatformString + " appId");
            }
        }

        checkListNullOrEmpty(remoteAdConfig.getPlanList(), "planList");
        for (Plan plan : remoteAdConfig.getPlanList()) {
            checkStringNullOrEmpty(plan.getPlanId(), "planId");
            checkListNullOrEmpty(plan.getOptionMediationUnits(), "optionMediationUnits");

            // Applies the same per-unit rules as checkMediationUnit, written inline, but a null
            // unit is reported as "optionMediationUnit is null". Changes to either copy need to be
            // mirrored in the other.
            for (OptionMediationUnit mediationUnit : plan.getOptionMediationUnits()) {
                checkNull(mediationUnit, "optionMediationUnit");
                if (TextUtils.equals(Mediation.IN_HOUSE.name, mediationUnit.getMediation())) {
                    checkSetNullOrEmpty(mediationUnit.getRequestNetWorkSet(), "subIds");
                    checkSubIds(mediationUnit);
                } else {
                    checkStringNullOrEmpty(mediationUnit.getAdType(), "adType");
                }
                checkStringNullOrEmpty(mediationUnit.getMediationId(), "optionMediationUnit");
                checkStringNullOrEmpty(mediationUnit.getMediation(), "mediation");

                checkAttachNetworks(mediationUnit.getAttachNetwork());
                if (TextUtils.equals(Mediation.ADMOBMEDIATION.name, mediationUnit.getMediation())) {
                    checkAdmobMediationUnit(mediationUnit);
                }
            }
            checkAdmobMediationPlan(plan.getOptionMediationUnits());
            checkStringNullOrEmpty(plan.getPlacementName(), "placementName");
            checkStringNullOrEmpty(plan.getPlacementType(), "placementType");
        }

    }

    private static void checkAdmobMediationUnit(OptionMediationUnit unit) {
        // AdLoadType.fromStr returning null means the load type string is not recognized.
        if (AdLoadType.fromStr(unit.getLoadType()) == null) {
            throw new IllegalArgumentException("admobmediation loadType is invalid: " + unit.getLoadType());
        }
        int rmGoogle = unit.getRmGoogle();
        if (rmGoogle != 0 && rmGoogle != 1) {
            throw new IllegalArgumentException("admobmediation rmGoogle must be 0 or 1, got: " + rmGoogle);
        }
    }

    /**
     * A plan with at least one admobmediation unit must have exactly one of them with rmGoogle 0.
     * Units 1,0,1 pass; units 0,0 fail with a count of 2; units 1,1 fail with a count of 0. Plans
     * without admobmediation units are not checked.
     */
    private static void checkAdmobMediationPlan(List<OptionMediationUnit> units) {
        boolean hasAdmobmediation = false;
        int rmGoogleZeroCount = 0;
        for (OptionMediationUnit unit : units) {
            if (TextUtils.equals(Mediation.ADMOBMEDIATION.name, unit.getMediation())) {
                hasAdmobmediation = true;
                if (unit.getRmGoogle() == 0) {
                    rmGoogleZeroCount++;
                }
            }
        }
        if (hasAdmobmediation && rmGoogleZeroCount != 1) {
            throw new IllegalArgumentException(
                    "admobmediation plan must have exactly 1 unit with rmGoogle=0, found: " + rmGoogleZeroCount);
        }
    }

    private static void checkPlacementCalcResult(RemoteAdConfig.PlacementCalcResult result) {
        checkNull(result, "calcResultPlacementValue");
        checkStringNullOrEmpty(result.getPlanId(), "calcResultPlanId");
        checkStringNullOrEmpty(result.getAdStrategyId(), "calcResultAdStrategyId");
        checkStringNullOrEmpty(result.getDomainId(), "calcResultDomainId");
    }

    /**
     * Linear scan by exact id match. Both callers pass an id that has already been checked as
     * non-blank, so planId.equals does not see null.
     */
    private static void checkPlanIdInPlanList(List<Plan> planList, String planId) {
        for (Plan plan : planList) {
            if (planId.equals(plan.getPlanId())) {
                return;
            }
        }
        throw new IllegalArgumentException(planId + " is not in PlanList");
    }

    private static void checkAttachNetworks(List<AttachNetwork> attachNetworks) {
        // Attach networks are optional, so a null or empty list passes. Each listed entry must be
        // non-null with a non-blank ad unit id, app id and network name.
        if (attachNetworks != null && !attachNetworks.isEmpty()) {
            for (AttachNetwork network : attachNetworks) {
                checkNull(network, "attachNetwork");
                checkStringNullOrEmpty(network.getAdUnitId(), "attachNetwork adUnitId");
                checkStringNullOrEmpty(network.getAppId(), "attachNetwork appId");
                checkStringNullOrEmpty(network.getNetworkName(), "attachNetwork networkName");
            }
        }
    }

    private static void checkContainsStringSet(Set<String> totalSet, Set<String> subSet) {
        // Throws on the first missing name in subSet's iteration order. Because that is a HashSet,
        // the name reported may vary when several are missing.
        for (String subStr : subSet) {
            if (!totalSet.contains(subStr)) {
                throw new IllegalArgumentException(subStr + " is not contains");
            }
        }
    }

    private static void checkListNullOrEmpty(List<?> list, String desc) {
        if (list == null || list.isEmpty()) {
            throw new IllegalArgumentException(desc + " is null or empty");
        }
    }

    private static void checkSetNullOrEmpty(Set<?> set, String desc) {
        if (set == null || set.isEmpty()) {
            throw new IllegalArgumentException(desc + " is null or empty");
        }
    }

    private static void checkMapNullOrEmpty(Map<?, ?> map, String desc) {
        if (map == null || map.isEmpty()) {
            throw new IllegalArgumentException(desc + " is null or empty");
        }
    }

    private static void checkStringMapKV(Map<String, String> map, String desc) {
        if (map == null || map.isEmpty()) {
            throw new IllegalArgumentException(desc + " is null or empty");
        }
        for (String key : map.keySet()) {
            checkStringNullOrEmpty(key, desc + "-key:" + key);
            checkStringNullOrEmpty(map.get(key), desc + "-value:" + key);
        }
    }

    private static void checkNull(Object obj, String desc) {
        if (obj == null) {
            throw new IllegalArgumentException(desc + " is null");
        }
    }

    private static void checkStringNullOrEmpty(String str, String desc) {
        // The trim makes whitespace-only input fail as well. For example, "  " trims to "" and
        // throws.
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())) {
            throw new IllegalArgumentException(desc + " is null or empty");
        }
    }

    private static void checkInt(int i, String desc) {
        if (i <= 0) {
            throw new IllegalArgumentException(desc + " is <= 0");
        }
    }

    private static void checkDouble(double d, String desc) {
        // Written as !(d > 0) so that NaN, for which every comparison is false, is rejected too.
        if (!(d > 0)) {
            throw new IllegalArgumentException(desc + " is <= 0");
        }
    }

    public static boolean isListValid(List<?> list) {
        // Returns true only for a non-null list with at least one element.
        return list != null && !list.isEmpty();
    }

    private static long string2Long(String s) {
        // Returns 0 for null, non-numeric or out-of-range input, so a failed parse cannot be told
        // apart from the string "0".
        long value = 0;
        try {
            value = Long.parseLong(s);
        } catch (Throwable throwable) {
        }
        return value;
    }

}
