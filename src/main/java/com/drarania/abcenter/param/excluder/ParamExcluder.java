/*
 * Deletes parameter keys from the result map for one exclude rule, chosen by the rule's effect
 * type. "in" removes each listed key exactly. start_with, like and end_with take the first listed
 * key as a pattern and remove every map key that begins with, contains or ends with it.
 */
package com.drarania.abcenter.param.excluder;

import android.text.TextUtils;

import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbParamExcludeRule;
import com.drarania.abcenter.model.v6.AbResult;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ParamExcluder {

    /**
     * These are compared against the rule's effect type, and any other type removes nothing.
     */
    private final String EFFECT_TYPE_IN = "in";
    private final String EFFECT_TYPE_LIKE = "like";
    private final String EFFECT_TYPE_START_WITH = "start_with";
    private final String EFFECT_TYPE_END_WITH = "end_with";

    private final ConfigChecker mConfigChecker;

    public ParamExcluder(ConfigChecker configChecker) {
        this.mConfigChecker = configChecker;
    }

    public void exclude(AbParamExcludeRule.AbExcludeInfo excludeInfo, Map<String, AbResult.AbResultData> allDataMap){
        List<String> effectParamKeyList = excludeInfo.getEffectParamKeyList();
        String effectType = excludeInfo.getEffectType();
        // Blank entries are skipped, so the rest of the list still applies.
        if (TextUtils.equals(EFFECT_TYPE_IN, effectType)) {
            for (String paramKey : effectParamKeyList) {
                if (mConfigChecker.checkStringNullOrEmpty(paramKey)) {
                    continue;
                }
                allDataMap.remove(paramKey);
            }
            return;
        }
        // pattern-based types only use the first key
        String paramKey = effectParamKeyList.get(0);
        if (mConfigChecker.checkStringNullOrEmpty(paramKey)) {
            return;
        }
        // Removal goes through the iterator so the map can shrink during the scan. Example: with
        // start_with and "exp_", keys "exp_a" and "exp_b" go while "my_exp_a" stays, and like
        // would remove it too.
        Iterator<Map.Entry<String, AbResult.AbResultData>> iterator = allDataMap.entrySet().iterator();
        while (iterator.hasNext()) {
            String allDataKey = iterator.next().getKey();
            boolean match;
            switch (effectType) {
                case EFFECT_TYPE_START_WITH:
                    match = allDataKey.startsWith(paramKey);
                    break;
                case EFFECT_TYPE_LIKE:
                    match = allDataKey.contains(paramKey);
                    break;
                case EFFECT_TYPE_END_WITH:
                    match = allDataKey.endsWith(paramKey);
                    break;
                default:
                    match = false;
            }
            if (match) {
                iterator.remove();
            }
        }
    }
}
