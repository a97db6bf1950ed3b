package com.drarania.abcenter.model.v6;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.calculate.v6.module.FlowDomainModule;
import com.drarania.abcenter.calculate.v6.module.KeepHitExpModule;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

public class AbCacheData {

    private List<AbKeepHitExp> expKeepHitCache;
    private List<List<AbResult.AbFlowDomainResult.AbFlowDomainData>> flowDomainCache;

    public AbCacheData() {
    }

    /**
     * Loads both caches at construction. The no-arg constructor leaves them null, so both JSON
     * getters return null.
     */
    public AbCacheData(Context context, AbCenterHelper.From from) {
        initExpKeepHitCacheData(context, from);
        initFlowDomainCacheData(context, from);
    }

    /**
     * init keep hit exp cache data
     * @param context app context
     * @param from from
     */
    private void initExpKeepHitCacheData(Context context, AbCenterHelper.From from) {
        expKeepHitCache = KeepHitExpModule.getKeepHittingExpData(context, from);
    }

    /**
     * init flow domain cache data
     * @param context app context
     * @param from from
     */
    private void initFlowDomainCacheData(Context context, AbCenterHelper.From from) {
        List<AbResult.AbFlowDomainResult> flowDomainListResult = FlowDomainModule.getFlowDomainListResult(context, from);
        // On a null or empty result the cache stays null rather than becoming an empty list.
        if(!CheckUtil.isListNullOrEmpty(flowDomainListResult)) {
            flowDomainCache = new ArrayList<>();
            for(AbResult.AbFlowDomainResult flowDomainResult : flowDomainListResult) {
                // One inner list per flow domain result, in source order; a null data list is
                // added as is.
                flowDomainCache.add(flowDomainResult.getAbFlowDomainDataList());
            }
        }
    }

    /**
     * get current keep hit exp cache data
     * @return keep hit exp cache data json
     */
    public String getExpKeepHitCacheJson() {
        // Null or empty yields null, not "[]", so callers can tell that nothing is cached.
        if(CheckUtil.isListNullOrEmpty(expKeepHitCache)) {
            return null;
        }
        return AbCenterUtil.getGson().toJson(expKeepHitCache);
    }

    /**
     * get current  flow domain cache data
     * @return flow domain cache data json
     */
    public String getFlowDomainCacheJson() {
        if(CheckUtil.isListNullOrEmpty(flowDomainCache)) {
            return null;
        }
        return AbCenterUtil.getGson().toJson(flowDomainCache);
    }
}
