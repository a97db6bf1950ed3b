/*
 * Chooses the normal experiments that apply in this call and assigns each one a group by hashing.
 * The config's experiment list is first filtered against the layer step's experiment tags and
 * against keep-hit state, covering both the dyeing keep-hitting keys and the keep-hit result
 * passed in. Each remaining experiment has its condition checked against the user tags, and its id
 * is hashed into its bucket list to pick a group tag. The hit group is then either recorded as an
 * empty-run tag or added to ExpResult. Hits from experiments that retain their hit are also
 * registered on the KeepHitExpModule shared with the calculator.
 */
package com.drarania.abcenter.calculate.v6.module;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v5.AbKeepHittingData;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbExp;
import com.drarania.abcenter.model.v6.AbExpGroup;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 实验计算
 */
public class ExpModule extends BaseCalculateModule {
    /**
     * Shared with the calculator's keep-hit step; calculateExp hands retained hits to it.
     */
    private final KeepHitExpModule mKeepHitExpModule;

    public ExpModule(Context context, boolean isDyeing, AbCenterHelper.From from, ConfigChecker configChecker, KeepHitExpModule keepHitExpModule) {
        super(context, isDyeing, from, configChecker);
        this.mKeepHitExpModule = keepHitExpModule;
    }

    /**
     * Returns null when the layer step gave no tags or no experiment survives filtering. Otherwise
     * it returns an ExpResult whose collections may still be null.
     */
    public ExpResult calculate(AbConfigV6 config, AbUserTagData abUserTagData, List<String> expTagResult, KeepHitExpModule.KeepHitExpResult keepHitExpResult) {
        if (CheckUtil.isListNullOrEmpty(expTagResult)) {
            return null;
        }

        List<AbExp> calculateAbExpList = getCalculateAbExpList(config, expTagResult, keepHitExpResult);
        if (CheckUtil.isListNullOrEmpty(calculateAbExpList)) {
            return null;
        }

        return calculateExp(abUserTagData, calculateAbExpList);
    }

    private ExpResult calculateExp(AbUserTagData abUserTagData, List<AbExp> calculateAbExpList) {
        ConfigChecker configChecker = getConfigChecker();
        ExpResult expResult = new ExpResult();
        for (AbExp abExp : calculateAbExpList) {
            if (configChecker.checkNull(abExp)) {
                continue;
            }
            final String id = abExp.getId();
            final List<String> expBucketList = abExp.getExpBucketList();
            if (configChecker.checkStringNullOrEmpty(id) ||
                    configChecker.checkListNullOrEmpty(expBucketList)) {
                continue;
            }

            // 1 判断是否满足命中条件
            if (isConditionNotMatch(abExp.getExpCondition(), abUserTagData)) {
                continue;
            }

            // 2 命中
            int hitIndex = calculateIndex(id, expBucketList.size());
            if (configChecker.checkIndexOfBounds(expBucketList, hitIndex)) {
                continue;
            }
            String hitExpTag = expBucketList.get(hitIndex);
            if (configChecker.checkStringNullOrEmpty(hitExpTag)) {
                continue;
            }

            // 3 组
            AbExpGroup hitAbExpGroup = abExp.getAbExpGroup(hitExpTag);
            if (configChecker.checkNull(hitAbExpGroup)) {
                continue;
            }
            // Empty-run experiments only record the hit tag. No group data is needed, nothing is
            // added to the result and nothing is retained, because this check comes before the
            // data checks and the retention step.
            if (abExp.isEmptyRunningExp()) {
                // 空跑实验
                expResult.addEmptyTag(hitExpTag);
                continue;
            }
            if (configChecker.checkMapNullOrEmpty(hitAbExpGroup.getGroupData()) ||
                    configChecker.checkStringNullOrEmpty(hitAbExpGroup.getGroupTag())) {
                continue;
            }

            // 4 缓存保留实验命中的KeepHittingData
            if (abExp.isRetainExperimentHit()) {
                mKeepHitExpModule.addKeepHittingData(abExp, hitAbExpGroup, getFrom());
            }

            // 5 添加结果
            expResult.addAbExpGroupData(hitAbExpGroup);
        }
        return expResult;
    }

    private List<AbExp> getCalculateAbExpList(AbConfigV6 config, List<String> expTagResult, KeepHitExpModule.KeepHitExpResult keepHitExpResult) {
        List<AbExp> expList = config.getExpList();
        if (CheckUtil.isListNullOrEmpty(expList)) {
            return null;
        }

        // 过滤实验
        ConfigChecker configChecker = getConfigChecker();
        List<AbExp> calculateExpList = new ArrayList<>();

        Context context = getContext();
        // Loaded once per call and checked against every experiment's key list.
        List<String> dyeingKeepHittingKeyList = AbKeepHittingData.getDyeingKeepHittingKeyList(context, getFrom());
        for (AbExp abExp : expList) {
            if (configChecker.checkNull(abExp)) {
                continue;
            }
            if (configChecker.checkStringNullOrEmpty(abExp.getExpTag())) {
                continue;
            }
            // Drops experiments for which isCollectionMixed holds between the dyeing keep-hitting
            // keys and the experiment's keys.
            if (AbCenterUtil.isCollectionMixed(dyeingKeepHittingKeyList, abExp.getKeyList())) {
                continue;
            }
            // With no keep-hit result, only the dyeing and tag filters apply. Otherwise,
            // experiments already held by id, or for which isCollectionMixed holds against the
            // keep-hit key set, are skipped.
            if (keepHitExpResult != null) {
                if (keepHitExpResult.containsExp(abExp.getId())) {
                    continue;
                }
                if (AbCenterUtil.isCollectionMixed(keepHitExpResult.getKeySet(), abExp.getKeyList())) {
                    continue;
                }
            }
            // Exact string match against the layer step's tags.
            if (!expTagResult.contains(abExp.getExpTag())) {
                continue;
            }
            calculateExpList.add(abExp);
        }
        return calculateExpList;
    }

    /**
     * Both collections are created on first add, so the getters return null when nothing was
     * added. Empty tags go into a TreeSet, which keeps them sorted and unique. Groups are keyed by
     * group tag, so a later group with the same tag replaces the earlier one. calculateExp checks
     * that the tag is non-empty before adding.
     */
    public static class ExpResult {
        private Map<String, AbExpGroup> mAbExpGroupData;
        private Set<String> mEmptyTagSet;

        public Set<String> getEmptyTagSet() {
            return mEmptyTagSet;
        }

        public void addEmptyTag(String emptyTag) {
            if (TextUtils.isEmpty(emptyTag)) {
                return;
            }
            if (mEmptyTagSet == null) {
                mEmptyTagSet = new TreeSet<>();
            }
            mEmptyTagSet.add(emptyTag);
        }

        public void addAbExpGroupData(AbExpGroup abExpGroup) {
            if (mAbExpGroupData == null) {
                mAbExpGroupData = new HashMap<>();
            }
            mAbExpGroupData.put(abExpGroup.getGroupTag(), abExpGroup);
        }

        public Map<String, AbExpGroup> getAbExpGroupData() {
            return mAbExpGroupData;
        }
    }
}
