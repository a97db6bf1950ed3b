/*
 * Shared base for the v6 calculation modules: it holds the per-call context, dyeing flag, source
 * and ConfigChecker, and offers the helpers the modules build on. calculateIndex hashes a string
 * together with the context's group id into a stable bucket index, and getAllFlowDomainIdList
 * flattens flow-domain results into their ids. isConditionNotMatch evaluates a condition tree of
 * groups and rules against user tags. It resolves top-down, from condition to groups to rules; an
 * absent or empty condition or group counts as a match, but an incomplete rule counts as a miss.
 * getExpAbResult turns hit experiment groups into one EXP result entry per group-data key.
 */
package com.drarania.abcenter.calculate.v6.module;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.calculate.v6.module.rule.ListRuleMatcher;
import com.drarania.abcenter.calculate.v6.module.rule.RangeRuleMatcher;
import com.drarania.abcenter.calculate.v6.module.rule.StringRuleMatcher;
import com.drarania.abcenter.calculate.v6.module.rule.UserTagRuleMatcher;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbCondition;
import com.drarania.abcenter.model.v6.AbExpGroup;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseCalculateModule {
    private final Context mContext;
    private final boolean isDyeing;
    private final AbCenterHelper.From mFrom;
    private final ConfigChecker mConfigChecker;

    public BaseCalculateModule(Context context, boolean isDyeing, AbCenterHelper.From from, ConfigChecker configChecker) {
        this.mContext = context;
        this.isDyeing = isDyeing;
        this.mFrom = from;
        this.mConfigChecker = configChecker;
    }

    public Context getContext() {
        return mContext;
    }

    public AbCenterHelper.From getFrom() {
        return mFrom;
    }

    public boolean isDyeing() {
        return isDyeing;
    }

    public ConfigChecker getConfigChecker() {
        return mConfigChecker;
    }

    /**
     * Maps src plus the group id to a stable bucket in [0, bucketCount). The same inputs always give the
     * same index. bucketCount must be positive, because BigInteger.mod throws ArithmeticException for
     * zero or a negative modulus.
     */
    protected final int calculateIndex(String src, int bucketCount) {
        // The group id from the context is part of the hash input, so the same src can land in a
        // different bucket under another group id. Only the characters from index 16 onward are
        // parsed as hex below.
        String md5 = AbCenterUtil.md5(src + AbCenterUtil.getGroupId(mContext)).substring(16);
        // The decimal round trip leaves the value unchanged. For example, the hex tail
        // "000000000000000a" is 10, and with bucketCount 4 the index is 2.
        BigInteger hashValue = new BigInteger(new BigInteger(md5, 16).toString(10));
        BigInteger modulus = new BigInteger(String.valueOf(bucketCount), 10);
        // BigInteger.mod always returns a value in [0, bucketCount), so intValue never truncates
        // here.
        return hashValue.mod(modulus).intValue();
    }

    /**
     * Returns ids in result order with duplicates kept, skipping null results, null data and empty
     * ids. A null or empty input gives an empty list, never null.
     */
    protected List<String> getAllFlowDomainIdList(List<AbResult.AbFlowDomainResult> flowDomainResultList) {
        ConfigChecker configChecker = getConfigChecker();
        List<String> flowDomainKeyList = new ArrayList<>();
        if (!CheckUtil.isListNullOrEmpty(flowDomainResultList)) {
            for (AbResult.AbFlowDomainResult abFlowDomainResult : flowDomainResultList) {
                if (configChecker.checkNull(abFlowDomainResult)) {
                    continue;
                }
                List<AbResult.AbFlowDomainResult.AbFlowDomainData> abFlowDomainDataList = abFlowDomainResult.getAbFlowDomainDataList();
                for (AbResult.AbFlowDomainResult.AbFlowDomainData abFlowDomainData : abFlowDomainDataList) {
                    if (configChecker.checkNull(abFlowDomainData) || configChecker.checkStringNullOrEmpty(abFlowDomainData.getId())) {
                        continue;
                    }
                    flowDomainKeyList.add(abFlowDomainData.getId());
                }
            }
        }
        return flowDomainKeyList;
    }

    /**
     * Negated form of the condition check, for callers that skip an item on a miss.
     */
    protected final boolean isConditionNotMatch(AbCondition abExpCondition, AbUserTagData abUserTagData) {
        return !isConditionMatch(abExpCondition, abUserTagData);
    }

    /**
     * Group results are combined by conditionGroupType: only the exact value "and" requires every
     * group to match, and any other value, null included, acts as or. Both loops stop at the first
     * group that decides the result. For example, with groups [match, miss], "and" returns false
     * at the second group and "or" returns true at the first.
     */
    private boolean isConditionMatch(AbCondition abExpCondition, AbUserTagData abUserTagData) {
        if (abExpCondition == null) {
            // 空满足任意条件
            return true;
        }
        List<AbCondition.AbConditionGroup> abConditionGroupList = abExpCondition.getConditionGroupList();
        if (mConfigChecker.checkListNullOrEmpty(abConditionGroupList)) {
            // 空满足任意条件
            return true;
        }
        if (isAnd(abExpCondition.getConditionGroupType())) {
            // and，任意一组条件不满足即不满足，即所有条件满足才满足
            for (AbCondition.AbConditionGroup abConditionGroup : abConditionGroupList) {
                if (!isConditionGroupMatch(abConditionGroup, abUserTagData)) {
                    return false;
                }
            }
            return true;
        } else {
            // or，任意一组条件满足就满足，即所有条件不满足才不满足
            for (AbCondition.AbConditionGroup abConditionGroup : abConditionGroupList) {
                if (isConditionGroupMatch(abConditionGroup, abUserTagData)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Same and/or rule one level down, combining the group's rules by conditionType; a null group
     * or a group with no rules matches.
     */
    private boolean isConditionGroupMatch(AbCondition.AbConditionGroup abConditionGroup, AbUserTagData abUserTagData) {
        if (mConfigChecker.checkNull(abConditionGroup)) {
            // 空满足任意条件
            return true;
        }
        List<AbCondition.AbConditionGroup.AbConditionRule> abConditionRuleList = abConditionGroup.getConditionRuleList();
        if (mConfigChecker.checkListNullOrEmpty(abConditionRuleList)) {
            // 空满足任意条件
            return true;
        }
        if (isAnd(abConditionGroup.getConditionType())) {
            for (AbCondition.AbConditionGroup.AbConditionRule abConditionRule : abConditionRuleList) {
                if (!isConditionRuleMatch(abConditionRule, abUserTagData)) {
                    return false;
                }
            }
            return true;
        } else {
            for (AbCondition.AbConditionGroup.AbConditionRule abConditionRule : abConditionRuleList) {
                if (isConditionRuleMatch(abConditionRule, abUserTagData)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Unlike an empty group, a rule missing its key, rule type, op type, value type or value never
     * matches, so an or-group made only of such rules fails. Dispatch is on ruleType: "range",
     * "string" and "list" use their own matchers, and "custom" is handled only with value type
     * "user_tag". Any other rule type or custom value type falls through to false. A new matcher
     * is built for each rule.
     */
    private boolean isConditionRuleMatch(AbCondition.AbConditionGroup.AbConditionRule abConditionRule, AbUserTagData abUserTagData) {
        if (mConfigChecker.checkNull(abConditionRule) ||
                mConfigChecker.checkStringNullOrEmpty(abConditionRule.getKey()) ||
                mConfigChecker.checkStringNullOrEmpty(abConditionRule.getRuleType()) ||
                mConfigChecker.checkStringNullOrEmpty(abConditionRule.getOpType()) ||
                mConfigChecker.checkStringNullOrEmpty(abConditionRule.getValueType()) ||
                mConfigChecker.checkNull(abConditionRule.getValue())) {
            return false;
        }
        switch (abConditionRule.getRuleType()) {
            case "range":
                return new RangeRuleMatcher(mConfigChecker).isRuleMatch(abConditionRule, abUserTagData, mContext);
            case "string":
                return new StringRuleMatcher(mConfigChecker).isRuleMatch(abConditionRule, abUserTagData, mContext);
            case "list":
                return new ListRuleMatcher(mConfigChecker).isRuleMatch(abConditionRule, abUserTagData, mContext);
            case "custom":
                if (AbCenterUtil.equals("user_tag", abConditionRule.getValueType())) {
                    return new UserTagRuleMatcher(mConfigChecker).isRuleMatch(abConditionRule, abUserTagData, mContext);
                }
                break;
        }
        return false;
    }

    /**
     * Only "and" selects and-logic; every other value is treated as or by the callers above.
     */
    protected boolean isAnd(String andOr) {
        return AbCenterUtil.equals(andOr, "and");
    }

    /**
     * Flattens every group's entries into one list, in the map's value iteration order. A null or
     * empty map returns null, while a non-empty map whose groups yield nothing returns an empty
     * list.
     */
    protected List<AbResult.AbResultData> getExpAbResult(Map<String, AbExpGroup> expGroupMap, ConfigChecker configChecker) {
        if (CheckUtil.isMapNullOrEmpty(expGroupMap)) {
            return null;
        }
        List<AbResult.AbResultData> result = new ArrayList<>();
        for (AbExpGroup abExpGroup : expGroupMap.values()) {
            List<AbResult.AbResultData> abResultDataList = getExpAbResult(abExpGroup, configChecker);
            if (CheckUtil.isListNullOrEmpty(abResultDataList)) {
                continue;
            }
            result.addAll(abResultDataList);
        }
        return result;
    }

    /**
     * Needs a non-null group with group data and a tag, or it returns null. Each non-empty key
     * with a non-null value becomes one EXP entry carrying the group's tag, dyeing time and extra
     * info. For example, group data {a:1, b:null} yields a single entry, for a.
     */
    private List<AbResult.AbResultData> getExpAbResult(AbExpGroup abExpGroup, ConfigChecker configChecker) {
        if (configChecker.checkNull(abExpGroup) ||
                configChecker.checkMapNullOrEmpty(abExpGroup.getGroupData()) ||
                configChecker.checkStringNullOrEmpty(abExpGroup.getGroupTag())) {
            return null;
        }
        List<AbResult.AbResultData> result = new ArrayList<>();
        Map<String, Object> groupData = abExpGroup.getGroupData();
        for (String key : groupData.keySet()) {
            if (configChecker.checkStringNullOrEmpty(key)) {
                continue;
            }
            Object value = groupData.get(key);
            if (configChecker.checkNull(value)) {
                continue;
            }
            // 已关闭的实验组标记为INVALID
            AbResult.AbGroupStatus abGroupStatus = abExpGroup.isClosed() ? AbResult.AbGroupStatus.INVALID : AbResult.AbGroupStatus.VALID;
            AbResult.AbResultData abResultData = new AbResult.AbResultData();
            abResultData.setDyeingTime(abExpGroup.getDyeingTime());
            abResultData.setGroupStatus(abGroupStatus);
            abResultData.setKey(key);
            abResultData.setType(AbResult.AbResultType.EXP);
            abResultData.setValue(value);
            abResultData.setTag(abExpGroup.getGroupTag());
            abResultData.setExtraInfo(abExpGroup.getExtraInfo());
            result.add(abResultData);
        }
        return result;
    }
}
