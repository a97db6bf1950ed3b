/*
 * Reads the user's tag as text and hands the op type, with the rule's value wrapped as a list, to
 * StringConditionRule.
 */
package com.drarania.abcenter.calculate.v6.module.rule;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbCondition;
import com.drarania.abcenter.param.rule.StringConditionRule;

/**
 * Whether the user's tag is (in) or is not (not_in) one of the listed values.
 */
public class ListRuleMatcher extends BaseRuleMatcher {

    public ListRuleMatcher(ConfigChecker configChecker) {
        super(configChecker);
    }

    @Override
    public boolean isRuleMatch(AbCondition.AbConditionGroup.AbConditionRule rule, AbUserTagData abUserTagData, Context context) {
        String actual = getTagValue(rule, abUserTagData);
        // A user without the tag never matches, not even for not_in.
        if (actual == null) {
            return false;
        }
        return new StringConditionRule(getConfigChecker()).isRuleMatch(condition(rule.getOpType(), valueList(rule.getValue())), actual);
    }
}
