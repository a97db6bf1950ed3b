/*
 * Computes the A/B result for one v6 config by running six modules in a fixed order: keep-hit
 * experiments, flow domains, layers, normal experiments, experiment dependency, then strategies.
 * Each module is built fresh for every call with the same context, dyeing flag and source, plus
 * one ConfigChecker made from the config's version code. Later steps use earlier outputs. The
 * keep-hit result feeds the layer, experiment and dependency steps, the flow-domain list feeds the
 * layer and strategy steps, and the layer's tag list decides which normal experiments run. The
 * KeepHitExpModule instance is passed on to ExpModule, so retained normal hits are recorded on the
 * same object.
 */
package com.drarania.abcenter.calculate.v6;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.calculate.BaseAbCalculator;
import com.drarania.abcenter.calculate.v6.module.ExpDependencyModule;
import com.drarania.abcenter.calculate.v6.module.ExpModule;
import com.drarania.abcenter.calculate.v6.module.FlowDomainModule;
import com.drarania.abcenter.calculate.v6.module.KeepHitExpModule;
import com.drarania.abcenter.calculate.v6.module.LayerModule;
import com.drarania.abcenter.calculate.v6.module.StrategyModule;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbCacheData;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterLogUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbCalculatorV6 extends BaseAbCalculator {

    public AbCalculatorV6(Context context, AbCenterHelper.From from, boolean isDyeing) {
        super(context, from, isDyeing);
    }

    @Override
    public AbResult calculateAbResult(AbConfigV6 abConfigV6, AbUserTagData abUserTagData) {
        // Same calculation, with no hit tags handed to markKeepHittingDyeing before the keep-hit
        // step.
        return calculateAbResult(abConfigV6, abUserTagData, null);
    }

    @Override
    public AbResult calculateAbResult(AbConfigV6 abConfigV6, AbUserTagData abUserTagData, List<String> hitTags) {
        // Created before the null check, so a null config still yields an empty AbResult and never
        // null.
        AbResult finalAbResult = new AbResult();
        if (abConfigV6 == null) {
            return finalAbResult;
        }
        AbCenterHelper.From from = getFrom();
        Context context = getContext();
        // One checker for the whole call, shared by every module built below.
        ConfigChecker configChecker = new ConfigChecker(abConfigV6.getVersionCode(), getFrom());

        KeepHitExpModule keepHitExpModule = new KeepHitExpModule(context, isDyeing(), from, configChecker);
        // Marking runs before any module calculates, so whatever it records is in place when the
        // keep-hit experiments are computed next.
        keepHitExpModule.markKeepHittingDyeing(hitTags);
        finalAbResult.setAbCacheData(new AbCacheData(context, from));

        // 1 保留实验命中
        KeepHitExpModule.KeepHitExpResult keepHitExpResult = keepHitExpModule.calculate(abConfigV6);
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 keepHitExpIds: " + (keepHitExpResult == null ? null : AbCenterUtil.toJsonString(keepHitExpResult.getExpIdSet())));
            AbCenterLogUtil.log("v6 keepHitExpLayerIds: " + (keepHitExpResult == null ? null : AbCenterUtil.toJsonString(keepHitExpResult.getLayerIdSet())));
            AbCenterLogUtil.log("v6 keepHitExpGroupData: " + (keepHitExpResult == null ? null : AbCenterUtil.toJsonString(keepHitExpResult.getAbExpGroupData())));
        }

        // 2 流量域作用域计算
        FlowDomainModule flowDomainModule = new FlowDomainModule(context, isDyeing(), from, configChecker);
        List<AbResult.AbFlowDomainResult> flowDomainResultList = flowDomainModule.calculate(abConfigV6);
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 flowDomainResult: " + AbCenterUtil.toJsonString(flowDomainResultList));
        }

        // 3 流量层级计算
        LayerModule layerModule = new LayerModule(context, isDyeing(), from, configChecker);
        // Needs both earlier outputs, so the keep-hit and flow-domain steps must run first. The
        // returned experiment tags decide which normal experiments step 4 evaluates.
        List<String> expTagResult = layerModule.calculate(abConfigV6, flowDomainResultList, keepHitExpResult);
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 expTagResult: " + AbCenterUtil.toJsonString(expTagResult));
        }

        // 4 普通实验计算
        ExpModule expModule = new ExpModule(context, isDyeing(), from, configChecker, keepHitExpModule);
        // Receives the keep-hit result so that experiments already held from earlier hits are
        // filtered out before bucketing.
        ExpModule.ExpResult normalExpResult = expModule.calculate(abConfigV6, abUserTagData, expTagResult, keepHitExpResult);
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 normalExpGroupData: " + (normalExpResult == null ? null : AbCenterUtil.toJsonString(normalExpResult.getAbExpGroupData())));
            AbCenterLogUtil.log("v6 emptyExpResult: " + (normalExpResult == null ? null : AbCenterUtil.toJsonString(normalExpResult.getEmptyTagSet())));
        }

        // 5 实验互斥/依赖 计算
        ExpDependencyModule expDependencyModule = new ExpDependencyModule(context, isDyeing(), from, configChecker);
        // Combines keep-hit and normal groups after applying exclusion rules; returns null when
        // neither side has any group.
        Map<String, AbResult.AbResultData> allExpResult = expDependencyModule.calculate(abConfigV6, keepHitExpResult, normalExpResult);
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 allExpResult: " + AbCenterUtil.toJsonString(allExpResult));
        }

        // 6 Strategy计算
        StrategyModule strategyModule = new StrategyModule(context, isDyeing(), from, configChecker);
        // Independent of the experiment steps: only the user tags and the flow-domain list feed
        // it.
        Map<String, AbResult.AbResultData> strategyResult = strategyModule.calculate(abConfigV6, abUserTagData, flowDomainResultList);
        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 strategyResult: " + AbCenterUtil.toJsonString(strategyResult));
        }

        // 返回结果
        {
            finalAbResult.setVersionCode(abConfigV6.getVersionCode());
            finalAbResult.setFlowDomainResultList(flowDomainResultList);
            finalAbResult.setParamExcludeRuleList(abConfigV6.getParamExcludeRuleList());
            // Without normal hits, the empty-tag set keeps whatever default AbResult has.
            if (normalExpResult != null) {
                finalAbResult.setEmptyExpTagSet(normalExpResult.getEmptyTagSet());
            }
            HashMap<String, AbResult.AbResultData> abResultDataMap = new HashMap<>();
            // Strategy entries go in first and experiment entries second, so on a shared key the
            // experiment entry replaces the strategy one. For example, if both define key "color",
            // the experiment's value is kept.
            addAbResult(abResultDataMap, strategyResult);
            addAbResult(abResultDataMap, allExpResult);
            finalAbResult.setAllDataMap(abResultDataMap);
        }

        if (AbCenterLogUtil.isShowLog()) {
            AbCenterLogUtil.log("v6 finalAbResult: " + AbCenterUtil.toJsonString(finalAbResult));
        }
        return finalAbResult;
    }

    /**
     * Copies entries into abResultDataMap, skipping empty keys and null values. An existing key is
     * overwritten, which gives the later call precedence.
     */
    private void addAbResult(Map<String, AbResult.AbResultData> abResultDataMap, Map<String, AbResult.AbResultData> valueMap) {
        if (CheckUtil.isMapNullOrEmpty(valueMap)) {
            return;
        }
        for (String key : valueMap.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            AbResult.AbResultData value = valueMap.get(key);
            if (value == null) {
                continue;
            }
            abResultDataMap.put(key, value);
        }
    }
}
