package com.drarania.abcenter.calculate.v6.module.rule;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbCondition;
import com.drarania.abcenter.model.v6.AbParamExcludeRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A condition rule matcher: the user's value is the tag named by the rule's key; the operations are
 * the param exclude rules' (eq, neq, in, not_in, gt, gte, lt, lte, between, like, start_with ...).
 */
public abstract class BaseRuleMatcher {
    private final ConfigChecker mConfigChecker;

    public BaseRuleMatcher(ConfigChecker configChecker) {
        mConfigChecker = configChecker;
    }

    protected ConfigChecker getConfigChecker() {
        return mConfigChecker;
    }

    public abstract boolean isRuleMatch(AbCondition.AbConditionGroup.AbConditionRule rule, AbUserTagData abUserTagData, Context context);

    protected String getTagValue(AbCondition.AbConditionGroup.AbConditionRule rule, AbUserTagData abUserTagData) {
        if (abUserTagData == null || abUserTagData.getAllTagData() == null) {
            return null;
        }
        return abUserTagData.getAllTagData().get(rule.getKey());
    }

    /**
     * The rule's value as a list: itself when it is one, else a list of one.
     */
    protected static List<Object> valueList(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        return value == null ? null : Collections.singletonList(value);
    }

    protected static AbParamExcludeRule.AbExcludeCondition condition(String opType, List<Object> args) {
        AbParamExcludeRule.AbExcludeCondition condition = new AbParamExcludeRule.AbExcludeCondition();
        condition.setFunc(opType);
        condition.setArgs(args);
        return condition;
    }
}
