/*
 * Parses a v6 condition tree from JSON: a condition holds groups, a group holds rules, and each
 * rule carries a tag key, rule type, op type, value type and a value read by AbValue. Each list is
 * null when its array is absent but empty when the array is present and empty, and it keeps a null
 * slot for every entry that is not a JSON object, so readers must check for both. collectTagKeys
 * walks the tree to gather the tag keys that AbConfigV6 reports.
 */
package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Groups of rules joined by condition_group_type ("and", else or); the rules of a group joined by its
 * condition_type.
 */
public class AbCondition {
    private String conditionGroupType;
    private List<AbConditionGroup> conditionGroupList;

    public String getConditionGroupType() {
        return conditionGroupType;
    }

    public List<AbConditionGroup> getConditionGroupList() {
        return conditionGroupList;
    }

    /**
     * Adds every rule key to keys.
     */
    void collectTagKeys(List<String> keys) {
        // Nulls left by parsing are skipped here. Duplicates are kept and later removed by
        // AbConfigV6.getConditionTagKeys.
        if (conditionGroupList == null) return;
        for (AbConditionGroup group : conditionGroupList) {
            if (group == null || group.conditionRuleList == null) continue;
            for (AbConditionGroup.AbConditionRule rule : group.conditionRuleList) {
                if (rule != null && rule.key != null) keys.add(rule.key);
            }
        }
    }

    public static AbCondition getFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Only this level catches exceptions, so a throw while parsing any group or rule makes the
        // whole condition null.
        try {
            AbCondition condition = new AbCondition();
            condition.conditionGroupType = AbCenterUtil.optString(json, AbConfigKeys.CONDITION_GROUP_TYPE);
            JSONArray groups = json.optJSONArray(AbConfigKeys.CONDITION_GROUPS);
            if (groups != null) {
                condition.conditionGroupList = new ArrayList<>();
                for (int i = 0; i < groups.length(); i++) {
                    // A non-object entry becomes a null group, keeping positions aligned with the
                    // JSON array.
                    condition.conditionGroupList.add(AbConditionGroup.getFromJson(groups.optJSONObject(i)));
                }
            }
            return condition;
        } catch (Throwable e) {
            return null;
        }
    }

    public static class AbConditionGroup {
        private String conditionType;
        private List<AbConditionRule> conditionRuleList;

        public String getConditionType() {
            return conditionType;
        }

        public List<AbConditionRule> getConditionRuleList() {
            return conditionRuleList;
        }

        public static AbConditionGroup getFromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            AbConditionGroup group = new AbConditionGroup();
            group.conditionType = AbCenterUtil.optString(json, AbConfigKeys.CONDITION_TYPE);
            JSONArray rules = json.optJSONArray(AbConfigKeys.CONDITION_RULES);
            if (rules != null) {
                group.conditionRuleList = new ArrayList<>();
                for (int i = 0; i < rules.length(); i++) {
                    // As with groups, a non-object entry adds a null rule.
                    group.conditionRuleList.add(AbConditionRule.getFromJson(rules.optJSONObject(i)));
                }
            }
            return group;
        }

        /**
         * One rule: rule_type range|string|list|custom, op_type the operation, value_type the value's
         * kind (number, version, string, user_tag), value a scalar or a list.
         */
        public static class AbConditionRule {
            /**
             * Key of the user tag the rule tests; collectTagKeys skips rules where it is null.
             */
            private String key;
            private String ruleType;
            private String opType;
            private String valueType;
            /**
             * Holds whatever AbValue.getValue returns; rule matchers pass it through valueList.
             */
            private Object value;

            public String getKey() {
                return key;
            }

            public String getRuleType() {
                return ruleType;
            }

            public String getOpType() {
                return opType;
            }

            public String getValueType() {
                return valueType;
            }

            public Object getValue() {
                return value;
            }

            public static AbConditionRule getFromJson(JSONObject json) {
                if (json == null) {
                    return null;
                }
                AbConditionRule rule = new AbConditionRule();
                rule.key = AbCenterUtil.optString(json, AbConfigKeys.KEY);
                rule.ruleType = AbCenterUtil.optString(json, AbConfigKeys.RULE_TYPE);
                rule.opType = AbCenterUtil.optString(json, AbConfigKeys.OP_TYPE);
                rule.valueType = AbCenterUtil.optString(json, AbConfigKeys.VALUE_TYPE);
                rule.value = AbValue.getValue(json);
                return rule;
            }
        }
    }
}
