/*
 * Decides whether one exclude condition matches a target value of type T.
 */
package com.drarania.abcenter.param.rule;

import com.drarania.abcenter.model.v6.AbParamExcludeRule;

public interface IConditionRule<T> {
    boolean isRuleMatch(AbParamExcludeRule.AbExcludeCondition excludeCondition, T targetValue);
}
