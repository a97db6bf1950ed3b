/*
 * Matches one string rule: the user's tag value for the rule's key is compared by
 * StringConditionRule against the rule's values under its op type. A user without the tag fails
 * the rule whatever the op, so even "neq" does not hold for them.
 */
package com.drarania.abcenter.calculate.v6.module.rule;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbCondition;
import com.drarania.abcenter.param.rule.StringConditionRule;

/**
 * Text comparison of the user's tag with the value (eq, neq, like, not_like, start_with, end_with ...).
 */
public class StringRuleMatcher extends BaseRuleMatcher {

    public StringRuleMatcher(ConfigChecker configChecker) {
        super(configChecker);
    }

    @Override
    public boolean isRuleMatch(AbCondition.AbConditionGroup.AbConditionRule rule, AbUserTagData abUserTagData, Context context) {
        String actual = getTagValue(rule, abUserTagData);
        if (actual == null) {
            return false;
        }
        // A new StringConditionRule is built for each call and given this matcher's config
        // checker, so its check failures feed the same first-error record.
        return new StringConditionRule(getConfigChecker()).isRuleMatch(condition(rule.getOpType(), valueList(rule.getValue())), actual);
    }
}
