/*
 * Matches a rule against a list-valued user tag. The raw tag is looked up by the rule's key, the
 * rule's values are searched in it, and the op type turns "found any" into the result. A user
 * lacking the tag, or holding a non-collection value under the key, fails the rule for every op,
 * "not_in" included.
 */
package com.drarania.abcenter.calculate.v6.module.rule;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbCondition;

import java.util.Collection;
import java.util.List;

/**
 * For the user's list-valued tags (local and remote list tags): op "in" holds when the list holds one
 * of the values, "not_in" when it holds none.
 */
public class UserTagRuleMatcher extends BaseRuleMatcher {

    public UserTagRuleMatcher(ConfigChecker configChecker) {
        super(configChecker);
    }

    @Override
    public boolean isRuleMatch(AbCondition.AbConditionGroup.AbConditionRule rule, AbUserTagData abUserTagData, Context context) {
        Object tag = abUserTagData == null || abUserTagData.getOriginAllTagData() == null ? null
                : abUserTagData.getOriginAllTagData().get(rule.getKey());
        if (!(tag instanceof Collection)) {
            return false;
        }
        boolean contains = false;
        List<Object> values = valueList(rule.getValue());
        for (Object value : values) {
            // Each value is compared as its String.valueOf text, so only string elements of the
            // tag can match. The loop stops at the first hit.
            if (((Collection<?>) tag).contains(String.valueOf(value))) {
                contains = true;
                break;
            }
        }
        switch (rule.getOpType()) {
            case "in":
                return contains;
            case "not_in":
                return !contains;
            default:
                return false;
        }
    }
}
