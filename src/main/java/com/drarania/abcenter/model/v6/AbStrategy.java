/*
 * Parses one strategy from JSON: its ids, a priority, a condition and its list of key-value
 * params. Any exception during parsing yields null for the whole strategy rather than a partial
 * one.
 */
package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A strategy: params given to the users of one flow domain node who meet its condition; the lower
 * priority value wins a key.
 */
public class AbStrategy {
    private String id;
    private String flowDomainId;
    private int priority;
    private AbCondition condition;
    private List<AbStrategyParam> paramList;

    public String getId() {
        return id;
    }

    public String getFlowDomainId() {
        return flowDomainId;
    }

    public int getPriority() {
        return priority;
    }

    public AbCondition getCondition() {
        return condition;
    }

    public List<AbStrategyParam> getParamList() {
        return paramList;
    }

    public static AbStrategy getFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            AbStrategy strategy = new AbStrategy();
            strategy.id = AbCenterUtil.optString(json, AbConfigKeys.ID);
            strategy.flowDomainId = AbCenterUtil.optString(json, AbConfigKeys.FLOW_DOMAIN_ID);
            // An absent or non-numeric priority reads as 0.
            strategy.priority = json.optInt(AbConfigKeys.PRIORITY);
            strategy.condition = AbCondition.getFromJson(json.optJSONObject(AbConfigKeys.CONDITION));
            strategy.paramList = new ArrayList<>();
            JSONArray params = json.optJSONArray(AbConfigKeys.PARAMS);
            // Params keep their JSON order; an entry that is not an object is skipped, so
            // positions in paramList need not match the array, and a repeated key gives two
            // params.
            for (int i = 0; params != null && i < params.length(); i++) {
                JSONObject param = params.optJSONObject(i);
                if (param == null) continue;
                // The key is null when absent; the value and the extra info are both read from the
                // same param object by AbValue.
                strategy.paramList.add(new AbStrategyParam(AbCenterUtil.optString(param, AbConfigKeys.KEY),
                        AbValue.getValue(param), AbValue.getExtraInfo(param)));
            }
            return strategy;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Immutable once built, and created only inside this package because the constructor is
     * package-private.
     */
    public static class AbStrategyParam {
        private final String key;
        private final Object value;
        private final Map<String, Object> extraInfo;

        AbStrategyParam(String key, Object value, Map<String, Object> extraInfo) {
            this.key = key;
            this.value = value;
            this.extraInfo = extraInfo;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

        public Map<String, Object> getExtraInfo() {
            return extraInfo;
        }
    }
}
