/*
 * Assigns a value to every node along each traffic-domain tree in the v6 config and persists the
 * resulting paths, one list per caller source, as JSON in shared preferences. calculate loads the
 * previous results keyed by root tag and runs one descent per root tree. The descent first decides
 * where to resume: the prefix of the old path up to the deepest node flagged keep-hitting is
 * copied unchanged, and computation restarts at that node's child; otherwise it starts at the
 * root. Each visited node takes the bucket at the index given by calculateIndex, and the child
 * registered for that value is visited next.
 */
package com.drarania.abcenter.calculate.v6.module;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbFlowDomainTree;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 包含子域的流量域分流模块
 */
public class FlowDomainModule extends BaseCalculateModule {

    public FlowDomainModule(Context context, boolean isDyeing, AbCenterHelper.From from, ConfigChecker checker) {
        super(context, isDyeing, from, checker);
    }

    /**
     * 1. 计算流量域分流
     * 2. 处理保存命中配置
     */
    public List<AbResult.AbFlowDomainResult> calculate(AbConfigV6 config) {
        // With no domain trees this returns null rather than an empty list, and nothing is saved,
        // so the previously stored results stay in place.
        List<AbFlowDomainTree> configAbFlowDomainList = config.getFlowDomainList();
        if (getConfigChecker().checkListNullOrEmpty(configAbFlowDomainList)) {
            return null;
        }

        AbCenterHelper.From from = getFrom();

        List<AbResult.AbFlowDomainResult> allAbFlowDomainResultList = new ArrayList<>();

        // 本地上次保存的结果
        Map<String, AbResult.AbFlowDomainResult> oldAbFlowDomainResultMap = getFlowDomainMapResult(from);

        for (AbFlowDomainTree configAbFlowDomain : configAbFlowDomainList) {
            // Old results are matched by root domain tag; null here means no history for this
            // tree, which makes the descent start at the root.
            AbResult.AbFlowDomainResult tempOldResult = oldAbFlowDomainResultMap.get(configAbFlowDomain.getDomainTag());

            // 本次重算的结果
            AbResult.AbFlowDomainResult newAbFlowDomainResult = new AbResult.AbFlowDomainResult();

            // Fills newAbFlowDomainResult in place, first with any kept prefix, then with freshly
            // computed nodes.
            calculateFlowDomain(configAbFlowDomain, tempOldResult, newAbFlowDomainResult);

            // 新的结果有数据才存入
            if (!newAbFlowDomainResult.isEmpty()) {
                allAbFlowDomainResultList.add(newAbFlowDomainResult);
            }
        }

        // 存入本地
        saveFlowDomainResult(allAbFlowDomainResultList, from);
        // If every tree produced nothing, the save above is skipped and the old stored JSON
        // survives, although null is not returned here.
        return allAbFlowDomainResultList;
    }

    /**
     * 计算流量域分流结果，逐层向下计算
     *
     * @param rootAbFlowDomainTree 最上层的流量域树根
     * @param oldAbFlowDomainResult 本地存储的上次分流的结果
     * @param newAbFlowDomainResult 本次分流结果，因为计算过程中没办法得知是否到达终拟合的流量域，所以先集中装到集合之后再自行判断是否可以上报
     */
    private void calculateFlowDomain(AbFlowDomainTree rootAbFlowDomainTree, AbResult.AbFlowDomainResult oldAbFlowDomainResult, AbResult.AbFlowDomainResult newAbFlowDomainResult) {
        // 重算的节点
        AbFlowDomainTree reCalculatorAbFlowDomainTree = getReCalculatorAbFlowDomainTree(rootAbFlowDomainTree, oldAbFlowDomainResult, newAbFlowDomainResult);

        // Descends one level per pass; the loop ends when the chosen value has no child tree, or
        // when the starting node is null.
        while (reCalculatorAbFlowDomainTree != null) {
            // 分流并存储新的流量域分流结果
            AbResult.AbFlowDomainResult.AbFlowDomainData newAbFlowDomainData = calculateFlowDomain(reCalculatorAbFlowDomainTree);
            // Null comes from a node missing its id or tag; the descent stops and keeps the nodes
            // gathered so far.
            if (newAbFlowDomainData == null) break;
            newAbFlowDomainResult.addAbFlowDomainData(newAbFlowDomainData);

            // 遍历下一个流量域
            reCalculatorAbFlowDomainTree = reCalculatorAbFlowDomainTree.getChildrenFlowDomain(newAbFlowDomainData.getDomainValue());
        }

    }

    /**
     * 最后一次命中 并且 没有变动的最近一个节点，在你命中的位置切换过值或者变换了桶的配置
     *
     * @param rootAbFlowDomainTree  配置文件第一个开始的域树
     * @param oldAbFlowDomainResult 本地存储的上次分流的结果
     * @param newAbFlowDomainResult 本次分流结果，因为计算过程中没办法得知是否到达终拟合的流量域，所以先集中装到集合之后再自行判断是否可以上报
     * @return 重算的节点
     */
    private AbFlowDomainTree getReCalculatorAbFlowDomainTree(AbFlowDomainTree rootAbFlowDomainTree, AbResult.AbFlowDomainResult oldAbFlowDomainResult, AbResult.AbFlowDomainResult newAbFlowDomainResult) {
        // No stored path for this tree means a full recompute from the root.
        if (oldAbFlowDomainResult == null || oldAbFlowDomainResult.isEmpty()) {
            return rootAbFlowDomainTree;
        }

        // 换过桶最后一命中的节点
        AbFlowDomainTree lastBucketHittingTree = null;
        // 重算的根节点，有可能是桶变动节点，也有可能是域值最新的节点
        AbFlowDomainTree reCalculatorTree = rootAbFlowDomainTree;
        // 桶变动前的最后一个流量域索引
        int lastNoBucketFlowDomainIndex = -1;

        // Walks the stored path and the current tree side by side. Example: old path [R→a, C→b,
        // D→c] with only R keep-hitting gives index 0 and lastBucketHittingTree = child of R under
        // a = C. C→b and D→c are then walked but not kept, so R's entry is copied and the descent
        // restarts at C.
        for (int index = 0; index < oldAbFlowDomainResult.getAbFlowDomainDataList().size(); index++) {
            AbResult.AbFlowDomainResult.AbFlowDomainData oldAbFlowDomainData = oldAbFlowDomainResult.getAbFlowDomainDataList().get(index);
            if (oldAbFlowDomainData == null) break;

            // 记录之前命中的域值和域名称
            String oldDomainValue = oldAbFlowDomainData.getDomainValue();
            String oldDomainTag = oldAbFlowDomainData.getDomainTag();

            // A tag mismatch means the tree no longer matches the stored path from this depth, so
            // nothing at or below it can be kept.
            if (!AbCenterUtil.equals(reCalculatorTree.getDomainTag(), oldDomainTag)) {
                // 如果拟合的流量域和原来的流量域根节点不同
                break;
            }

            AbFlowDomainTree oldChildrenFlowDomain = reCalculatorTree.getChildrenFlowDomain(oldDomainValue);
            if (reCalculatorTree.isKeepHitting()) {
                lastNoBucketFlowDomainIndex = index;
                lastBucketHittingTree = oldChildrenFlowDomain;
            }
            // When the old value has no child, the pointer stays put, so the next stored entry is
            // compared against this same node's tag.
            if (oldChildrenFlowDomain != null) {
                reCalculatorTree = oldChildrenFlowDomain;
            }
        }

        // 如果在逻辑中没找到最后需要重算的节点，直接从最开始的流量域开始重算
        if (lastNoBucketFlowDomainIndex == -1) {
            return rootAbFlowDomainTree;
        } else {
            // Copies the kept prefix, entries 0 to lastNoBucketFlowDomainIndex, into the new
            // result, moving rootAbFlowDomainTree down the same path.
            for (int index = 0; index <= lastNoBucketFlowDomainIndex; index++) {
                // 补齐ID之后保存不需要重算的结果
                AbResult.AbFlowDomainResult.AbFlowDomainData abFlowDomainData = oldAbFlowDomainResult.getAbFlowDomainDataList().get(index);
                // 部分老数据ID为空，需要把ID补齐
                abFlowDomainData.setId(rootAbFlowDomainTree.getId());
                newAbFlowDomainResult.addAbFlowDomainData(abFlowDomainData);

                AbFlowDomainTree tempAbFlowDomainTree = rootAbFlowDomainTree.getChildrenFlowDomain(abFlowDomainData.getDomainValue());
                if (tempAbFlowDomainTree != null) {
                    // 找下一个流量域
                    rootAbFlowDomainTree = tempAbFlowDomainTree;
                }
            }

            // May be null when the keep-hitting node's old value has no child; the result then
            // holds only the copied prefix.
            return lastBucketHittingTree;
        }
    }

    /**
     * 计算流量域分流
     */
    private AbResult.AbFlowDomainResult.AbFlowDomainData calculateFlowDomain(AbFlowDomainTree abFlowDomainTree) {
        ConfigChecker configChecker = getConfigChecker();
        if (configChecker.checkNull(abFlowDomainTree)) {
            return null;
        }

        String id = abFlowDomainTree.getId();
        String abFlowDomainTag = abFlowDomainTree.getDomainTag();

        // A node without id or tag produces no entry, which also ends the descent in the caller.
        if (configChecker.checkStringNullOrEmpty(id)
                || configChecker.checkStringNullOrEmpty(abFlowDomainTag)) {
            return null;
        }

        AbResult.AbFlowDomainResult.AbFlowDomainData abFlowDomainData = new AbResult.AbFlowDomainResult.AbFlowDomainData();
        abFlowDomainData.setId(id);
        abFlowDomainData.setDomainTag(abFlowDomainTag);
        // The value may be "" when the node has no usable bucket.
        abFlowDomainData.setDomainValue(getFlowDomainValue(abFlowDomainTree));

        return abFlowDomainData;
    }


    /**
     * 获取流量域分流结果的值
     * 例如地区域：北美得出的结果可以是“美国”、“加拿大”
     */
    private String getFlowDomainValue(AbFlowDomainTree abFlowDomainTree) {
        ConfigChecker configChecker = getConfigChecker();
        // 流量域的桶配置
        List<String> flowDomainBucketList = abFlowDomainTree.getFlowDomainBucketList();
        if (CheckUtil.isListNullOrEmpty(flowDomainBucketList)) {
            return "";
        }

        // calculateIndex (base module) gets the node id and the bucket count; the result is
        // bounds-checked before use.
        int hitIndex = calculateIndex(abFlowDomainTree.getId(), flowDomainBucketList.size());
        // 如果哈希值大于维度值列表的size，那么跳过此分流
        if (configChecker.checkIndexOfBounds(flowDomainBucketList, hitIndex)) {
            return "";
        }

        String domainValue = flowDomainBucketList.get(hitIndex);
        if (TextUtils.isEmpty(domainValue)) {
            return "";
        }

        return domainValue;
    }

    /**
     * 保存流量域分流结果
     */
    private void saveFlowDomainResult(List<AbResult.AbFlowDomainResult> flowDomainResultList, AbCenterHelper.From from) {
        // An empty list is not written, so earlier stored results are never cleared by this path.
        if (CheckUtil.isListNullOrEmpty(flowDomainResultList)) {
            // 新的结果为空时不保存
            return;
        }
        String jsonString = AbCenterUtil.getGson().toJson(flowDomainResultList);
        AbCenterSharedUtil.setStringValue(getContext(), getFlowDomainDataKey(from), jsonString);
    }

    /**
     * 获取流量域分流结果
     */
    public static List<AbResult.AbFlowDomainResult> getFlowDomainListResult(Context context, AbCenterHelper.From from) {
        List<AbResult.AbFlowDomainResult> abFlowDomainResultList;
        try {
            String json = AbCenterSharedUtil.getStringValue(context, getFlowDomainDataKey(from));
            // Any read or parse failure yields null, which callers treat as no history.
            abFlowDomainResultList = AbCenterUtil.getGson().fromJson(json, new TypeToken<List<AbResult.AbFlowDomainResult>>() {
            }.getType());
        } catch (Throwable throwable) {
            return null;
        }
        return abFlowDomainResultList;
    }

    /**
     * Builds a map from root domain tag to stored result. Null entries and entries with an empty
     * root tag are skipped; for a duplicate tag the later entry wins.
     */
    private Map<String, AbResult.AbFlowDomainResult> getFlowDomainMapResult(AbCenterHelper.From from) {
        Map<String, AbResult.AbFlowDomainResult> map = new HashMap<>();
        List<AbResult.AbFlowDomainResult> flowDomainResultList = getFlowDomainListResult(getContext(), from);
        if (CheckUtil.isListNullOrEmpty(flowDomainResultList)) return map;
        for (AbResult.AbFlowDomainResult abFlowDomainResult : flowDomainResultList) {
            if (abFlowDomainResult == null) continue;

            String rootAbFlowDomainTag = abFlowDomainResult.getRootAbFlowDomainTag();
            if (TextUtils.isEmpty(rootAbFlowDomainTag)) continue;
            map.put(rootAbFlowDomainTag, abFlowDomainResult);
        }
        return map;
    }

    /**
     * AD_SDK gets its own key; null and every other source share the PM key.
     */
    private static String getFlowDomainDataKey(AbCenterHelper.From from) {
        if (from == null) {
            return "abtest-flow-domain-pm-v6";
        }
        switch (from) {
            case AD_SDK:
                return "abtest-flow-domain-ad-v6";
            default:
                return "abtest-flow-domain-pm-v6";
        }
    }
}
