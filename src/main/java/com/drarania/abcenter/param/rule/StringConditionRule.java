/*
 * Evaluates one string exclude condition against a parameter value in string form, used when the
 * value did not convert to Long. Only the first argument is used, except by in and not_in, which
 * test membership in the whole list. All comparisons are case-sensitive.
 */
package com.drarania.abcenter.param.rule;

import android.text.TextUtils;

import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbParamExcludeRule;
import com.drarania.abcenter.util.CheckUtil;

import java.util.List;

public class StringConditionRule extends BaseConditionRule<String> {


    /**
     * The condition's func must equal one of these names exactly. Any other name, including
     * numeric ones such as gt, gives false.
     */
    private final String FUNC_EQ = "eq";
    private final String FUNC_NEQ = "neq";
    private final String FUNC_IN = "in";
    private final String FUNC_NOT_IN = "not_in";
    private final String FUNC_LIKE = "like";
    private final String FUNC_NOT_LIKE = "not_like";
    private final String FUNC_START_WITH = "start_with";
    private final String FUNC_NOT_START_WITH = "not_start_with";
    private final String FUNC_END_WITH = "end_with";
    private final String FUNC_NOT_END_WITH = "not_end_with";

    public StringConditionRule(ConfigChecker mConfigChecker) {
        super(mConfigChecker);
    }

    @Override
    public boolean isRuleMatch(AbParamExcludeRule.AbExcludeCondition excludeCondition, String targetValue) {
        // An empty or unconvertible argument nulls the whole list, so arg0 is null and every
        // function, negated ones included, returns false.
        List<String> stringList = getStringList(excludeCondition.getArgs());
        String arg0 = getValue(stringList, 0);
        String func = excludeCondition.getFunc();
        switch (func) {
            case FUNC_EQ:
                return arg0 != null && TextUtils.equals(targetValue, arg0);
            case FUNC_NEQ:
                return arg0 != null && !TextUtils.equals(targetValue, arg0);
            case FUNC_IN:
                return !CheckUtil.isListNullOrEmpty(stringList) && stringList.contains(targetValue);
            case FUNC_NOT_IN:
                return !CheckUtil.isListNullOrEmpty(stringList) && !stringList.contains(targetValue);
            // The value is the string searched. like with "beta" matches "ios_beta_1", and
            // not_start_with with "ios" matches "android_1" but not "ios_2".
            case FUNC_LIKE:
                return arg0 != null && targetValue.contains(arg0);
            case FUNC_NOT_LIKE:
                return arg0 != null && !targetValue.contains(arg0);
            case FUNC_START_WITH:
                return arg0 != null && targetValue.startsWith(arg0);
            case FUNC_NOT_START_WITH:
                return arg0 != null && !targetValue.startsWith(arg0);
            case FUNC_END_WITH:
                return arg0 != null && targetValue.endsWith(arg0);
            case FUNC_NOT_END_WITH:
                return arg0 != null && !targetValue.endsWith(arg0);
            default:
                return false;
        }
    }
}
