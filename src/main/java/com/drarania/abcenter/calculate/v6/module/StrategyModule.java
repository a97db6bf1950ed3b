/*
 * Turns the config's strategies into one result entry per key for the flow domains the user
 * reached. The priority sort and the containsKey check together decide which strategy owns a key.
 * Each entry is marked as a strategy result with UNKNOWN group status and the strategy's id as its
 * tag.
 */
package com.drarania.abcenter.calculate.v6.module;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.model.v6.AbStrategy;
import com.drarania.abcenter.util.CheckUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Strategy计算: the strategies of the flow domain nodes the user reached whose condition holds, by
 * ascending priority; the first to set a key keeps it. Each entry's extra info carries
 * ad_strategy_id (the strategy id) and domain_id (its flow domain id) unless the config gives them.
 */
public class StrategyModule extends BaseCalculateModule {

    public StrategyModule(Context context, boolean isDyeing, AbCenterHelper.From from, ConfigChecker configChecker) {
        super(context, isDyeing, from, configChecker);
    }

    public Map<String, AbResult.AbResultData> calculate(AbConfigV6 config, AbUserTagData abUserTagData,
                                                        List<AbResult.AbFlowDomainResult> flowDomainResultList) {
        // An empty map, not null, when the config has no strategies.
        Map<String, AbResult.AbResultData> result = new HashMap<>();
        List<AbStrategy> strategyList = config.getStrategyList();
        if (CheckUtil.isListNullOrEmpty(strategyList)) {
            return result;
        }
        ConfigChecker checker = getConfigChecker();
        List<String> flowDomainIdList = getAllFlowDomainIdList(flowDomainResultList);
        // Sorting a copy leaves the config's list in its own order; List.sort is stable, so equal
        // priorities keep config order. Example: A (priority 2) sets k=1 and B (priority 1) sets
        // k=2; B runs first, so k maps to 2 tagged with B's id, and A's k is skipped.
        List<AbStrategy> sorted = new ArrayList<>(strategyList);
        sorted.sort(Comparator.comparingInt(AbStrategy::getPriority));
        for (AbStrategy strategy : sorted) {
            // Both must hold: the strategy's flow domain was reached and its condition matches, as
            // judged by isConditionNotMatch in the base class.
            if (!flowDomainIdList.contains(strategy.getFlowDomainId())
                    || isConditionNotMatch(strategy.getCondition(), abUserTagData)) {
                continue;
            }
            for (AbStrategy.AbStrategyParam param : strategy.getParamList()) {
                // A param with an empty key or null value claims nothing, so a later strategy can
                // still set that key.
                if (checker.checkStringNullOrEmpty(param.getKey()) || checker.checkNull(param.getValue())
                        || result.containsKey(param.getKey())) {
                    continue;
                }
                // A fresh map per entry, so the config's own extra info is never written to.
                Map<String, Object> extraInfo = new HashMap<>();
                if (param.getExtraInfo() != null) extraInfo.putAll(param.getExtraInfo());
                // putIfAbsent lets ids already in the config's extra info win.
                extraInfo.putIfAbsent("ad_strategy_id", strategy.getId());
                extraInfo.putIfAbsent("domain_id", strategy.getFlowDomainId());
                AbResult.AbResultData data = new AbResult.AbResultData();
                data.setKey(param.getKey());
                data.setValue(param.getValue());
                data.setType(AbResult.AbResultType.STRATEGY);
                data.setGroupStatus(AbResult.AbGroupStatus.UNKNOWN);
                data.setTag(strategy.getId());
                data.setExtraInfo(extraInfo);
                result.put(param.getKey(), data);
            }
        }
        return result;
    }
}
