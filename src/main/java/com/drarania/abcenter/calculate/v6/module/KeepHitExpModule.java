/*
 * Keeps a persisted list of retained ("keep-hit") experiment hits per caller source and turns it
 * into an intermediate hit result. addKeepHittingData records the experiment id and the hit
 * group's tag and index when a retained experiment is hit. markKeepHittingDyeing first runs a
 * one-time migration of old-format data, then flags undyed records whose hit tags appear among the
 * dyeing tags. calculate first prunes records whose experiments are gone from the config. It then
 * collects experiment ids, layer ids, keys and groups for each dyed record into KeepHitExpResult.
 * All state is one JSON list in shared preferences under a per-source key, read whole and
 * rewritten whole on each change.
 */
package com.drarania.abcenter.calculate.v6.module;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbExp;
import com.drarania.abcenter.model.v6.AbExpGroup;
import com.drarania.abcenter.model.v6.AbKeepHitExp;
import com.drarania.abcenter.model.v6.AbKeepHitExpOld;
import com.drarania.abcenter.util.AbCenterLogUtil;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 存活实验计算模块
 * 1. 实验/层是否分流
 * 2. 获取是否符合命中条件
 */
public class KeepHitExpModule extends BaseCalculateModule {

    public KeepHitExpModule(Context context, boolean isDyeing, AbCenterHelper.From from, ConfigChecker checker) {
        super(context, isDyeing, from, checker);
    }

    /**
     * 重算实验不符合分流的结果
     * 存活实验计算
     */
    public KeepHitExpResult calculate(AbConfigV6 abConfigV6) {
        // 先进最新配置重算一下存活的实验哪些没用了
        resetKeepHittingData(abConfigV6);

        // 再进行存活实验计算
        return calculateKeepHittingExp(abConfigV6);
    }

    /**
     * 根据上次存储的存活实验命中数据计算命中结果
     */
    private KeepHitExpResult calculateKeepHittingExp(AbConfigV6 abConfigV6) {
        Context context = getContext();
        AbCenterHelper.From from = getFrom();
        ConfigChecker checker = getConfigChecker();

        // This reads storage again after pruning; no stored data returns null, not an empty
        // result.
        List<AbKeepHitExp> currentKeepHittingData = getKeepHittingExpData(context, from);
        if (CheckUtil.isListNullOrEmpty(currentKeepHittingData)) {
            return null;
        }

        KeepHitExpResult keepHitExpResult = new KeepHitExpResult();

        for (AbKeepHitExp abKeepHitExp : currentKeepHittingData) {
            // Undyed records stay dormant until markKeepHittingDyeing, or a non-dyeing add, sets
            // the flag.
            if (!abKeepHitExp.isDyeing()) continue;
            AbExp exp = abConfigV6.getExp(abKeepHitExp.getId());
            if (checker.checkNull(exp)) continue;

            // 符合命中
            AbExpGroup abExpGroup = exp.getAbExpGroup(abKeepHitExp.getIndex());
            // The record is skipped entirely if the group is missing, empty or untagged, so no
            // partial entry reaches the result.
            if (checker.checkNull(abExpGroup)
                    || checker.checkMapNullOrEmpty(abExpGroup.getGroupData())
                    || checker.checkStringNullOrEmpty(abExpGroup.getGroupTag())) {
                continue;
            }

            keepHitExpResult.addExpId(exp.getId());

            // A cross-layer experiment contributes all of its layer ids; otherwise only its own
            // layer id is added.
            if (exp.isCrossLayer()) {
                // 添加跨层ID
                keepHitExpResult.addLayerId(exp.getCrossLayerIdList());
            } else {
                keepHitExpResult.addLayerId(exp.getLayerId());
            }

            keepHitExpResult.addKeyList(exp.getKeyList());

            keepHitExpResult.addAbExpGroupData(abExpGroup);
        }
        return keepHitExpResult;
    }

    /**
     * 移除最新配置中已不存在的存活实验数据
     *
     * @param abConfigV6 最新配置
     */
    private void resetKeepHittingData(AbConfigV6 abConfigV6) {
        Context context = getContext();
        Map<String, AbExp> expMap = abConfigV6.getExpMap();
        // An empty experiment map skips pruning, so a config without experiments does not wipe
        // every stored record.
        if (CheckUtil.isMapNullOrEmpty(expMap)) {// 缺实验配置不在重算
            return;
        }
        AbCenterHelper.From from = getFrom();

        List<AbKeepHitExp> currentKeepHittingData = getKeepHittingExpData(context, from);
        if (CheckUtil.isListNullOrEmpty(currentKeepHittingData)) {
            return;
        }
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 currentKeepHittingData: " + AbCenterUtil.toJsonString(currentKeepHittingData));
        }

        boolean isNeedUpdate = false;
        // Removal goes through the iterator so the list can shrink while being walked.
        Iterator<AbKeepHitExp> iterator = currentKeepHittingData.iterator();
        while (iterator.hasNext()) {
            AbKeepHitExp next = iterator.next();
            if (!expMap.containsKey(next.getId())) {
                iterator.remove();
                if (AbCenterLogUtil.isShowLog()) {
                    AbCenterLogUtil.log("v6 removeKeepHittingData: " + next.getId());
                }
                isNeedUpdate = true;
            }
        }

        // Storage is rewritten only when at least one record was removed.
        if (isNeedUpdate) {
            String newKeepHittingStr = AbCenterUtil.getGson().toJson(currentKeepHittingData);
            if (AbCenterLogUtil.isShowLog()) {
                AbCenterLogUtil.log("v6 newKeepHittingData: " + newKeepHittingStr);
            }
            saveKeepHittingExpData(context, newKeepHittingStr, from);
        }
    }

    /**
     * 把旧结构的不出组数据迁移到新结构，只会执行一次
     */
    private void dataMigrate() {
        AbCenterHelper.From from = getFrom();
        // Only the ABTEST_SDK source migrates; AD_SDK data is never converted.
        if (from != AbCenterHelper.From.ABTEST_SDK) {
            return;
        }

        Context context = getContext();

        String migrateFlag = AbCenterSharedUtil.getStringValue(context, "abtest-keep-hitting-pm-exp-v6-data-migrate");
        if (!TextUtils.isEmpty(migrateFlag)) {
            return;
        }

        // The flag is written before the old data is read, so migration runs at most once even
        // when the stored list is empty or cannot be parsed.
        AbCenterSharedUtil.setStringValue(context, "abtest-keep-hitting-pm-exp-v6-data-migrate", "1");

        // The same storage key as the new format is parsed with the old structure.
        List<AbKeepHitExpOld> oldKeepHittingData = getOldKeepHittingExpData(context, from);
        if (CheckUtil.isListNullOrEmpty(oldKeepHittingData)) {
            return;
        }

        AbCenterLogUtil.log("v6 不出组跳组数据修复");

        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 旧不出组数据: " + AbCenterUtil.getGson().toJson(oldKeepHittingData));
        }

        List<AbKeepHitExp> newKeepData = new ArrayList<>();
        // Each old record becomes a new one with a single hit-group entry (old tag and index),
        // keeping its id, dyeing flag and index.
        for (AbKeepHitExpOld oldBean : oldKeepHittingData) {
            AbKeepHitExp abKeepHitExp = new AbKeepHitExp();
            abKeepHitExp.setId(oldBean.getId());
            abKeepHitExp.setDyeing(oldBean.isDyeing());
            abKeepHitExp.addHitGroupData(oldBean.getTag(), oldBean.getIndex());
            abKeepHitExp.setIndex(oldBean.getIndex());
            newKeepData.add(abKeepHitExp);
        }
        String keepDataJson = AbCenterUtil.getGson().toJson(newKeepData);

        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 新不出组数据: " + keepDataJson);
        }

        // Overwrites the old-format JSON under the same key.
        saveKeepHittingExpData(context, keepDataJson, from);
    }

    /**
     * 把命中染色标签的存活实验标记为dyeing状态，使其生效存活实验。
     *
     * @param dyeingTagList 用于染色的实验组tag列表
     */
    public void markKeepHittingDyeing(List<String> dyeingTagList) {
        // 先迁移旧数据
        dataMigrate();

        // Migration above still runs when the tag list is empty.
        if (CheckUtil.isListNullOrEmpty(dyeingTagList)) return;

        Context context = getContext();
        AbCenterHelper.From from = getFrom();
        List<AbKeepHitExp> currentKeepHittingData = getKeepHittingExpData(context, from);
        if (CheckUtil.isListNullOrEmpty(currentKeepHittingData)) return;

        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 before markKeepHittingDyeing dyeingTagList: " + AbCenterUtil.toJsonString(dyeingTagList));
            AbCenterLogUtil.log("v6 before markKeepHittingDyeing KeepHittingData: " + AbCenterUtil.toJsonString(currentKeepHittingData));
        }

        boolean isNeedUpdate = false;
        for (AbKeepHitExp abKeepHitExp : currentKeepHittingData) {
            if (abKeepHitExp.isDyeing()) {
                // 存活实验已经标记过了
                continue;
            }

            // Records for which getFirstHitGroupTag finds no tag from the dyeing list stay undyed.
            String firstDyeingTag = abKeepHitExp.getFirstHitGroupTag(dyeingTagList);
            if (TextUtils.isEmpty(firstDyeingTag)) continue;

            isNeedUpdate = true;
            abKeepHitExp.setDyeing(true);
            // The index switches to the one stored for the dyeing tag, so calculate later resolves
            // that group rather than the most recent hit.
            abKeepHitExp.setIndex(abKeepHitExp.getHitGroupIndex(firstDyeingTag));

            if (AbCenterLogUtil.isShowLog()) {
                AbCenterLogUtil.log("v6 markKeepHittingDyeing expId: " + abKeepHitExp.getId() + " , expTag: " + firstDyeingTag);
            }
        }

        if (isNeedUpdate) {
            String newKeepHittingStr = AbCenterUtil.getGson().toJson(currentKeepHittingData);
            if (AbCenterLogUtil.isShowLog()) {
                AbCenterLogUtil.log("v6 after markKeepHittingDyeing KeepHittingData: " + AbCenterUtil.toJsonString(currentKeepHittingData));
            }
            saveKeepHittingExpData(context, newKeepHittingStr, from);
        }
    }


    /**
     * 加入新的存活实验命中数据
     *
     * @param abConfigExp      命中的实验配置
     * @param abConfigExpGroup 命中的实验组配置
     * @param from             调用来源
     */
    public void addKeepHittingData(AbExp abConfigExp, AbExpGroup abConfigExpGroup, AbCenterHelper.From from) {
        Context context = getContext();
        ConfigChecker checker = getConfigChecker();

        // Only retained experiments with an id and a tagged, non-empty group are recorded; any
        // other input returns without touching storage.
        if (checker.checkNull(abConfigExp)
                || checker.checkStringNullOrEmpty(abConfigExp.getId())
                || checker.checkNull(abConfigExpGroup)
                || checker.checkMapNullOrEmpty(abConfigExpGroup.getGroupData())
                || checker.checkStringNullOrEmpty(abConfigExpGroup.getGroupTag())
                || !abConfigExp.isRetainExperimentHit()) {// 不是存活实验
            return;
        }

        // 之前存过的
        List<AbKeepHitExp> keepHittingExpData = getKeepHittingExpData(context, from);
        // Null covers both nothing stored and a parse failure; either way a new list is started
        // and the save below replaces what was stored.
        if (keepHittingExpData == null) {
            keepHittingExpData = new ArrayList<>();
        }

        AbKeepHitExp oldKeepExp = null;
        // At most one record per experiment id is updated; a new record is appended when none
        // matches.
        for (AbKeepHitExp abKeepHitExp : keepHittingExpData) {
            if (TextUtils.equals(abKeepHitExp.getId(), abConfigExp.getId())) {
                oldKeepExp = abKeepHitExp;
                break;
            }
        }

        if (oldKeepExp == null) {
            oldKeepExp = new AbKeepHitExp();
            keepHittingExpData.add(oldKeepExp);
        }

        oldKeepExp.setId(abConfigExp.getId());

        int index = abConfigExpGroup.getGroupIndex();
        // The index always moves to the latest hit group, while hit-group data accumulates one
        // tag-to-index entry per hit.
        oldKeepExp.setIndex(index);
        oldKeepExp.addHitGroupData(abConfigExpGroup.getGroupTag(), index);

        // Outside dyeing mode the record is active at once. In dyeing mode a new record stays
        // undyed until markKeepHittingDyeing, while an existing dyed record keeps its flag.
        if (!isDyeing()) {
            oldKeepExp.setDyeing(true);
        }

        String newKeepHittingStr = AbCenterUtil.getGson().toJson(keepHittingExpData);
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 addKeepHittingData: " + newKeepHittingStr);
        }
        saveKeepHittingExpData(context, newKeepHittingStr, from);
    }

    private static void saveKeepHittingExpData(Context context, String keepHittingStr, AbCenterHelper.From from) {
        AbCenterSharedUtil.setStringValue(context, getKeepHittingDataKey(from), keepHittingStr);
    }

    /**
     * A read or parse failure returns null instead of throwing.
     */
    public static List<AbKeepHitExp> getKeepHittingExpData(Context context, AbCenterHelper.From from) {
        List<AbKeepHitExp> abKeepHitExpList;
        try {
            String json = AbCenterSharedUtil.getStringValue(context, getKeepHittingDataKey(from));
            abKeepHitExpList = AbCenterUtil.getGson().fromJson(json, new TypeToken<List<AbKeepHitExp>>() {
            }.getType());
        } catch (Throwable t) {
            return null;
        }
        return abKeepHitExpList;
    }

    private static List<AbKeepHitExpOld> getOldKeepHittingExpData(Context context, AbCenterHelper.From from) {
        List<AbKeepHitExpOld> abKeepHitExpList;
        try {
            String json = AbCenterSharedUtil.getStringValue(context, getKeepHittingDataKey(from));
            abKeepHitExpList = AbCenterUtil.getGson().fromJson(json, new TypeToken<List<AbKeepHitExpOld>>() {
            }.getType());
        } catch (Throwable t) {
            return null;
        }
        return abKeepHitExpList;
    }

    /**
     * AD_SDK uses its own key; null and every other source share the PM key.
     */
    private static String getKeepHittingDataKey(AbCenterHelper.From from) {
        if (from == null) {
            return "abtest-keep-hitting-pm-exp-v6";
        }
        switch (from) {
            case AD_SDK:
                return "abtest-keep-hitting-ad-exp-v6";
            default:
                return "abtest-keep-hitting-pm-exp-v6";
        }
    }

    /**
     * 中间态命中结果
     */
    public static class KeepHitExpResult {

        /**
         * Every collection starts null and is created on the first add, so the getters can return
         * null when nothing was added.
         */
        private Set<String> mExpIdSet;//实验id集合
        private Set<String> mLayerIdSet;//层id集合
        private Set<String> mKeySet;//key集合
        private Map<String, AbExpGroup> mAbExpGroupData;//实验组集合,key=组的tag，values:组的详细内容

        public Set<String> getExpIdSet() {
            return mExpIdSet;
        }

        public Set<String> getLayerIdSet() {
            return mLayerIdSet;
        }

        public void addExpId(String id) {
            if (TextUtils.isEmpty(id)) return;
            if (mExpIdSet == null) {
                mExpIdSet = new HashSet<>();
            }
            mExpIdSet.add(id);
        }

        /**
         * Returns false when no experiment id was ever added.
         */
        public boolean containsExp(String expId) {
            if (CheckUtil.isCollectionNullOrEmpty(mExpIdSet)) return false;
            return mExpIdSet.contains(expId);
        }

        public void addLayerId(String id) {
            if (TextUtils.isEmpty(id)) return;
            if (mLayerIdSet == null) {
                mLayerIdSet = new HashSet<>();
            }
            mLayerIdSet.add(id);
        }

        /**
         * Unlike the single-id overload, this adds every list element as is, including empty
         * strings.
         */
        public void addLayerId(List<String> idList) {
            if (CheckUtil.isCollectionNullOrEmpty(idList)) return;
            if (mLayerIdSet == null) {
                mLayerIdSet = new HashSet<>();
            }
            mLayerIdSet.addAll(idList);
        }

        public boolean containsLayer(String layerId) {
            if (CheckUtil.isCollectionNullOrEmpty(mLayerIdSet)) return false;
            return mLayerIdSet.contains(layerId);
        }


        public void addKeyList(List<String> keyList) {
            if (CheckUtil.isListNullOrEmpty(keyList)) return;
            if (mKeySet == null) {
                mKeySet = new HashSet<>();
            }
            mKeySet.addAll(keyList);
        }

        public Set<String> getKeySet() {
            return mKeySet;
        }

        /**
         * Groups are keyed by tag, so a later group with the same tag from another experiment
         * replaces the earlier one.
         */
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
