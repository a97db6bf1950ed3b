/*
 * Turns the user's tag and each rule value into longs, plainly or as packed versions, then lets
 * LongConditionRule apply the op type.
 */
package com.drarania.abcenter.calculate.v6.module.rule;

import android.content.Context;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbCondition;
import com.drarania.abcenter.param.rule.LongConditionRule;
import com.drarania.abcenter.util.AbCenterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Numeric comparison (gt, gte, lt, lte, eq, neq, between [min, max] inclusive, in, not_in); with
 * value_type "version" dotted versions compare part by part ("1.10" > "1.9").
 */
public class RangeRuleMatcher extends BaseRuleMatcher {
    private static final String VALUE_TYPE_VERSION = "version";

    public RangeRuleMatcher(ConfigChecker configChecker) {
        super(configChecker);
    }

    @Override
    public boolean isRuleMatch(AbCondition.AbConditionGroup.AbConditionRule rule, AbUserTagData abUserTagData, Context context) {
        // Only the exact string "version" switches on version parsing.
        boolean version = VALUE_TYPE_VERSION.equals(rule.getValueType());
        Long actual = toLong(getTagValue(rule, abUserTagData), version);
        // A missing or unparsable tag fails the rule, whatever the op.
        if (actual == null) {
            return false;
        }
        List<Object> args = new ArrayList<>();
        for (Object value : valueList(rule.getValue())) {
            Long arg = toLong(value, version);
            // One unparsable value fails the whole rule rather than being skipped.
            if (arg == null) return false;
            args.add(arg);
        }
        return new LongConditionRule(getConfigChecker()).isRuleMatch(condition(rule.getOpType(), args), actual);
    }

    /**
     * Each version part takes four decimal digits: "1.10" packs to 1 0010 0000 0000 and "1.9" to 1
     * 0009 0000 0000, so the first is larger. The largest result, 9999 9999 9999 9999, fits in a
     * long.
     */
    private static Long toLong(Object value, boolean version) {
        if (!version) {
            return AbCenterUtil.object2Long(value);
        }
        if (value == null) {
            return null;
        }
        // Up to four parts of up to four digits: "1.2.3" -> 1 0002 0003 0000.
        String[] parts = String.valueOf(value).trim().split("\\.");
        // More than four parts cannot be packed.
        if (parts.length > 4) return null;
        long result = 0;
        for (int i = 0; i < 4; i++) {
            long part = 0;
            if (i < parts.length) {
                // Each part must be one to four digits: "1.2-beta", "1.10000" and "1..2" all give
                // null.
                if (!parts[i].matches("\\d{1,4}")) return null;
                part = Long.parseLong(parts[i]);
            }
            result = result * 10000 + part;
        }
        return result;
    }
}
