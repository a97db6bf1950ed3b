/*
 * Parses the v6 config JSON into lists of flow domain trees, strategies, experiments, layers,
 * combined layers, experiment dependencies and param exclude rules. The list helper builds each
 * list with its entry class's getFromJson. Parsing returns null for the whole config when the text
 * is not a JSON object or any entry parser throws, while entries that parse to null are simply
 * dropped. Beyond the getters, it offers an experiment lookup by id and the set of user tag keys
 * that experiment and strategy conditions read.
 */
package com.drarania.abcenter.model.v6;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The v6 config: flow domains, layers, experiments, dependencies, strategies and param exclude rules.
 */
public class AbConfigV6 {
    /**
     * 0 when version_code is absent, unlike the v5 parser's -1.
     */
    private long versionCode;
    private List<AbFlowDomainTree> flowDomainList;
    private List<AbStrategy> strategyList;
    private List<AbExp> expList;
    private List<AbLayer> layerList;
    private List<AbCombinedLayer> combinedLayerList;
    private List<AbExpDependency> expDependencyList;
    private List<AbParamExcludeRule> paramExcludeRuleList;

    public long getVersionCode() {
        return versionCode;
    }

    public List<AbFlowDomainTree> getFlowDomainList() {
        return flowDomainList;
    }

    public List<AbStrategy> getStrategyList() {
        return strategyList;
    }

    public List<AbExp> getExpList() {
        return expList;
    }

    public Map<String, AbExp> getExpMap() {
        // Rebuilt on every call, so each getExp call scans the whole list. Experiments without an
        // id are left out, and a repeated id keeps the last one.
        Map<String, AbExp> map = new HashMap<>();
        if (expList != null) {
            for (AbExp exp : expList) {
                if (exp != null && !TextUtils.isEmpty(exp.getId())) map.put(exp.getId(), exp);
            }
        }
        return map;
    }

    public AbExp getExp(String id) {
        return getExpMap().get(id);
    }

    public List<AbLayer> getLayerList() {
        return layerList;
    }

    public List<AbCombinedLayer> getCombinedLayerList() {
        return combinedLayerList;
    }

    public List<AbExpDependency> getExpDependencyList() {
        return expDependencyList;
    }

    public List<AbParamExcludeRule> getParamExcludeRuleList() {
        return paramExcludeRuleList;
    }

    /**
     * Every user tag key that an experiment or strategy condition reads.
     */
    public Collection<String> getConditionTagKeys() {
        List<String> keys = new ArrayList<>();
        if (expList != null) {
            for (AbExp exp : expList) {
                if (exp != null && exp.getExpCondition() != null) exp.getExpCondition().collectTagKeys(keys);
            }
        }
        if (strategyList != null) {
            for (AbStrategy strategy : strategyList) {
                if (strategy != null && strategy.getCondition() != null) strategy.getCondition().collectTagKeys(keys);
            }
        }
        // The LinkedHashSet drops duplicate keys but keeps first-seen order, with experiment keys
        // before strategy keys.
        return new LinkedHashSet<>(keys);
    }

    public static AbConfigV6 getFromJson(String json) {
        try {
            // Empty text and invalid JSON both give null.
            return TextUtils.isEmpty(json) ? null : getFromJson(new JSONObject(json));
        } catch (Throwable e) {
            return null;
        }
    }

    public static AbConfigV6 getFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            AbConfigV6 config = new AbConfigV6();
            config.versionCode = json.optLong(AbConfigKeys.VERSION_CODE);
            config.flowDomainList = list(json.optJSONArray(AbConfigKeys.FLOW_DOMAIN), AbFlowDomainTree::getFromJson);
            config.strategyList = list(json.optJSONArray(AbConfigKeys.STRATEGY), AbStrategy::getFromJson);
            config.expList = list(json.optJSONArray(AbConfigKeys.EXP), AbExp::getFromJson);
            config.layerList = list(json.optJSONArray(AbConfigKeys.LAYER), AbLayer::getFromJson);
            config.combinedLayerList = list(json.optJSONArray(AbConfigKeys.COMBINED_LAYER), AbCombinedLayer::getFromJson);
            config.expDependencyList = list(json.optJSONArray(AbConfigKeys.EXP_DEPENDENCY), AbExpDependency::getFromJson);
            config.paramExcludeRuleList = list(json.optJSONArray(AbConfigKeys.PARAM_EXCLUDE_RULE), AbParamExcludeRule::getFromJson);
            return config;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Lets each entry class's static getFromJson be passed to list as a method reference.
     */
    private interface Parser<T> {
        T parse(JSONObject json);
    }

    /**
     * Null for an absent array; entries that fail to parse are left out.
     */
    private static <T> List<T> list(JSONArray array, Parser<T> parser) {
        // An absent array gives null while an empty array gives an empty list, so callers must
        // handle both.
        if (array == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // A non-object entry reaches the parser as null.
            T item = parser.parse(array.optJSONObject(i));
            if (item != null) list.add(item);
        }
        return list;
    }
}
