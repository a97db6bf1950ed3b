/*
 * Removes entries from an AB result's parameter map according to the result's exclude rules.
 * excludeParam sorts the rules by priority and skips malformed ones. It asks needExclude whether a
 * rule's conditions hold against the current map, and hands matching rules to ParamExcluder, which
 * deletes keys in place. needExclude combines verdicts from isConditionRuleMatch, which reads the
 * condition's parameter from the same map and dispatches to a null check, a LongConditionRule or a
 * StringConditionRule. The map changes between rules, so a key removed by an earlier rule reads as
 * absent to the conditions of every later rule.
 */
package com.drarania.abcenter.param;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.calculate.v6.module.BaseCalculateModule;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbParamExcludeRule;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.param.excluder.ParamExcluder;
import com.drarania.abcenter.param.rule.BaseConditionRule;
import com.drarania.abcenter.param.rule.LongConditionRule;
import com.drarania.abcenter.param.rule.StringConditionRule;
import com.drarania.abcenter.util.AbCenterLogUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParamExcludeModule extends BaseCalculateModule {

    public ParamExcludeModule(Context context, boolean isDyeing, AbCenterHelper.From from, ConfigChecker configChecker) {
        super(context, isDyeing, from, configChecker);
    }

    /**
     * Changes abResult's own map and sorts its own rule list in place, returning nothing. Stops
     * early when the checker flags the result, or when the map or the rule list is null or empty.
     */
    public void excludeParam(final AbResult abResult){
        ConfigChecker configChecker = getConfigChecker();
        if (configChecker.checkNull(abResult)) {
            return;
        }
        Map<String, AbResult.AbResultData> allDataMap = abResult.getAllDataMap();
        if (CheckUtil.isMapNullOrEmpty(allDataMap)) {
            return;
        }
        List<AbParamExcludeRule> paramExcludeRuleList = abResult.getParamExcludeRuleList();
        if (CheckUtil.isListNullOrEmpty(paramExcludeRuleList)) {
            return;
        }
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("before exclude allDataMap: " + AbCenterUtil.toJsonString(allDataMap));
        }
        // Lower priority values run first. For example, priorities 5, 1 and 3 run in the order 1,
        // 3, 5. nullsLast moves null rule entries to the end, ahead of the loop's null check.
        paramExcludeRuleList.sort(Comparator.nullsLast(Comparator.comparingInt(AbParamExcludeRule::getPriority)));
        ParamExcluder paramExcluder = new ParamExcluder(configChecker);
        // Each check below drops a rule that the matcher or excluder could not use: no exclude
        // info, no conditions, no effect type or no effect keys.
        for (AbParamExcludeRule paramExcludeRule : paramExcludeRuleList) {
            if (configChecker.checkNull(paramExcludeRule)) {
                continue;
            }
            if (configChecker.checkNull(paramExcludeRule.getExcludeInfo())) {
                continue;
            }
			if (configChecker.checkListNullOrEmpty(paramExcludeRule.getExcludeConditionList())) {
                continue;
            }
            if (configChecker.checkStringNullOrEmpty(paramExcludeRule.getExcludeInfo().getEffectType())) {
                continue;
            }
            if (configChecker.checkListNullOrEmpty(paramExcludeRule.getExcludeInfo().getEffectParamKeyList())) {
                continue;
            }
            if (needExclude(paramExcludeRule, allDataMap)) {
                paramExcluder.exclude(paramExcludeRule.getExcludeInfo(), allDataMap);
            }
        }
        if (AbCenterLogUtil.isShowLog()) {
            Set<String> keys = allDataMap.keySet();
            AbCenterLogUtil.log("after exclude paramKeys: " + AbCenterUtil.toJsonString(keys));
        }
    }

    /**
     * An AND rule needs every condition to match and stops at the first miss. Any other logic
     * value is treated as OR and stops at the first hit. The condition list is never empty here,
     * because excludeParam skips such rules.
     */
    private boolean needExclude(AbParamExcludeRule paramExcludeRule, Map<String, AbResult.AbResultData> allDataMap) {
        if (isAnd(paramExcludeRule.getLogic())) {
            for (AbParamExcludeRule.AbExcludeCondition excludeCondition : paramExcludeRule.getExcludeConditionList()) {
                if (!isConditionRuleMatch(excludeCondition, allDataMap)) {
                   return false;
                }
            }
        }else{
            for (AbParamExcludeRule.AbExcludeCondition excludeCondition : paramExcludeRule.getExcludeConditionList()) {
                if (isConditionRuleMatch(excludeCondition, allDataMap)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * A condition with no param or func never matches. A parameter missing from the map, or
     * present with no data, gives a null target value, so is_null matches it and not_null does
     * not.
     */
    private boolean isConditionRuleMatch(AbParamExcludeRule.AbExcludeCondition excludeCondition, Map<String, AbResult.AbResultData> allDataMap) {
        ConfigChecker configChecker = getConfigChecker();
        if (configChecker.checkNull(excludeCondition)
                || configChecker.checkStringNullOrEmpty(excludeCondition.getParam())
                || configChecker.checkStringNullOrEmpty(excludeCondition.getFunc())) {
            return false;
        }
        AbResult.AbResultData abResultData = allDataMap.get(excludeCondition.getParam());
        Object targetValue = null;
        if (abResultData != null) {
            targetValue = abResultData.getValue();
        }
        String func = excludeCondition.getFunc();
        switch (func) {
            case BaseConditionRule.FUNC_IS_NULL:
                return targetValue == null;
            case BaseConditionRule.FUNC_NOT_NULL:
                return targetValue != null;
            default:
                break;
        }
        // Other functions try a numeric comparison first. They fall back to a string comparison
        // only when the value does not convert to Long, and the condition fails if neither
        // conversion yields a value.
        Long longValue = AbCenterUtil.object2Long(targetValue);
        if (longValue != null) {
            return new LongConditionRule(configChecker).isRuleMatch(excludeCondition, longValue);
        }
        String stringValue = AbCenterUtil.object2String(targetValue);
        if (stringValue != null) {
            return new StringConditionRule(configChecker).isRuleMatch(excludeCondition, stringValue);
        }
        return false;
    }
}
