/*
 * Evaluates one numeric exclude condition against a parameter value already converted to Long. The
 * arguments go through getLongList, so one bad argument leaves the list, arg0 and arg1 null and
 * the condition false. eq, neq and the comparisons use only the first argument, in and not_in use
 * the whole list, and between uses the first two.
 */
package com.drarania.abcenter.param.rule;

import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbParamExcludeRule;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.util.List;

public class LongConditionRule extends BaseConditionRule<Long> {

    private final String FUNC_EQ = "eq";
    private final String FUNC_NEQ = "neq";
    private final String FUNC_IN = "in";
    private final String FUNC_NOT_IN = "not_in";
    private final String FUNC_GTE = "gte";
    private final String FUNC_GT = "gt";
    private final String FUNC_LTE = "lte";
    private final String FUNC_LT = "lt";
    private final String FUNC_BETWEEN = "between";

    public LongConditionRule(ConfigChecker mConfigChecker) {
        super(mConfigChecker);
    }

    @Override
    public boolean isRuleMatch(AbParamExcludeRule.AbExcludeCondition excludeCondition, Long targetValue) {
        // Even negated functions such as neq and not_in return false when their argument is
        // missing, so a rule with broken args never matches. Unknown functions, including string
        // ones such as like, also return false.
        List<Long> longList = getLongList(excludeCondition.getArgs());
        Long arg0 = getValue(longList, 0);
        Long arg1 = getValue(longList, 1);
        String func = excludeCondition.getFunc();
        switch (func) {
            case FUNC_EQ:
                return arg0 != null && AbCenterUtil.equals(targetValue, arg0);
            case FUNC_NEQ:
                return arg0 != null && !AbCenterUtil.equals(targetValue, arg0);
            case FUNC_IN:
                return !CheckUtil.isListNullOrEmpty(longList) && AbCenterUtil.contains(longList, targetValue);
            case FUNC_NOT_IN:
                return !CheckUtil.isListNullOrEmpty(longList) && !AbCenterUtil.contains(longList, targetValue);
            case FUNC_GT:
                return arg0 != null && targetValue > arg0;
            case FUNC_GTE:
                return arg0 != null && targetValue >= arg0;
            case FUNC_LT:
                return arg0 != null && targetValue < arg0;
            case FUNC_LTE:
                return arg0 != null && targetValue <= arg0;
            case FUNC_BETWEEN:
                // Both bounds are inclusive: with args [10, 20], values 10 and 20 match and 21
                // does not. If the first bound exceeds the second, nothing matches.
                return arg0 != null && arg1 != null && targetValue >= arg0 && targetValue <= arg1;
            default:
                return false;
        }
    }
}
