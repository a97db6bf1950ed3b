/*
 * Merges keep-hit and normal experiment hits into one key-to-entry map, after exclusion rules have
 * had a chance to drop normal hits. Exclusion runs first and works on the normal group map in
 * place. The merge then builds result entries from both maps, with keep-hit entries written last.
 */
package com.drarania.abcenter.calculate.v6.module;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbExpDependency;
import com.drarania.abcenter.model.v6.AbExpGroup;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实验依赖/互斥
 */
public class ExpDependencyModule extends BaseCalculateModule {

    public ExpDependencyModule(Context context, boolean isDyeing, AbCenterHelper.From from, ConfigChecker configChecker) {
        super(context, isDyeing, from, configChecker);
    }

    /**
     * Returns null only when both hit maps are null or empty; otherwise it returns a map, which
     * may be empty.
     */
    public Map<String, AbResult.AbResultData> calculate(AbConfigV6 config, KeepHitExpModule.KeepHitExpResult keepHitExpResult, ExpModule.ExpResult normalExpResult) {
        // 实验组
        Map<String, AbExpGroup> keepHitExpGroupData = keepHitExpResult == null ? null : keepHitExpResult.getAbExpGroupData();
        Map<String, AbExpGroup> normalExpGroupData = normalExpResult == null ? null : normalExpResult.getAbExpGroupData();
        if (CheckUtil.isMapNullOrEmpty(keepHitExpGroupData) && CheckUtil.isMapNullOrEmpty(normalExpGroupData)) {
            return null;
        }

        // 0 实验依赖
        excludeExp(config, keepHitExpGroupData, normalExpGroupData);

        // 1 合并保留实验命中，正常实验命中
        return mergeExp(keepHitExpGroupData, normalExpGroupData);
    }

    private void excludeExp(AbConfigV6 config, Map<String, AbExpGroup> keepHitExpGroupData, Map<String, AbExpGroup> normalExpGroupData) {
        List<AbExpDependency> expDependencyList = config.getExpDependencyList();
        if (CheckUtil.isListNullOrEmpty(expDependencyList)) {
            return;
        }

        // Sorts the dependency list from the config in place, by ascending priority. Order matters
        // because each removal changes the normal map, and later rules test that changed map.
        expDependencyList.sort(Comparator.comparingInt(AbExpDependency::getPriority));
        for (AbExpDependency abExpDependency : expDependencyList) {
            String excludedGroupTag = abExpDependency.getExcludedGroupTag();
            // A rule acts only when contains finds its excluded tag in the normal map and
            // isListMapMixed holds for hitGroupTagList against either map. remove is applied to
            // the normal map alone, so keep-hit groups are never dropped here.
            if (!AbCenterUtil.contains(excludedGroupTag, normalExpGroupData)) {
                continue;
            }
            List<String> hitGroupTagList = abExpDependency.getHitGroupTagList();
            if (!AbCenterUtil.isListMapMixed(hitGroupTagList, keepHitExpGroupData)
                    && !AbCenterUtil.isListMapMixed(hitGroupTagList, normalExpGroupData)) {
                continue;
            }
            AbCenterUtil.remove(excludedGroupTag, normalExpGroupData);
        }
    }

    private Map<String, AbResult.AbResultData> mergeExp(Map<String, AbExpGroup> keepHitExpGroupData, Map<String, AbExpGroup> normalExpGroupData) {
        HashMap<String, AbResult.AbResultData> allExpResult = new HashMap<>();
        ConfigChecker configChecker = getConfigChecker();
        // Normal entries go in first and keep-hit entries second, so on a shared key the keep-hit
        // entry wins. For example, if both set key "color", the keep-hit value is kept.
        addAbResult(allExpResult, getExpAbResult(normalExpGroupData, configChecker));
        addAbResult(allExpResult, getExpAbResult(keepHitExpGroupData, configChecker));
        return allExpResult;
    }

    /**
     * Later puts overwrite earlier entries with the same key; null entries and empty keys are
     * skipped.
     */
    private void addAbResult(HashMap<String, AbResult.AbResultData> abResultMap, List<AbResult.AbResultData> abResultDataList) {
        if (CheckUtil.isListNullOrEmpty(abResultDataList)) {
            return;
        }
        for (AbResult.AbResultData abResultData : abResultDataList) {
            if (abResultData == null) {
                continue;
            }
            String key = abResultData.getKey();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            abResultMap.put(key, abResultData);
        }
    }
}
