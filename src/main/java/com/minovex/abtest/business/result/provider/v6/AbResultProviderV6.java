/*
 * Picks which v6 config processor computes the AB result for each lifecycle event. Local data is
 * used at init, stored data on a tag or group id change, and the fetched total config on a remote
 * change. After each computation that yields a config, updateCaches keeps that config's condition
 * tag keys and a copy of the user's tag data. onUserTagChange uses both to skip recomputing when
 * none of the changed tags is one the config depends on. Any throwable makes a method return null.
 */
package com.minovex.abtest.business.result.provider.v6;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.business.result.provider.BaseAbResultProvider;
import com.minovex.abtest.business.result.provider.v6.config.BaseConfigProcessorV6;
import com.minovex.abtest.business.result.provider.v6.config.LocalConfigProcessorV6;
import com.minovex.abtest.business.result.provider.v6.config.RemoteConfigProcessorV6;
import com.minovex.abtest.business.result.provider.v6.config.StorageConfigProcessorV6;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AbResultProviderV6 extends BaseAbResultProvider {

    // v6标签计算相关（用于在标签变化时判断是否需要重算）
    private Set<String> mComputedTagKeys;// 每次计算过标签的key



    /**
     * Both caches stay null until the first computation that produces a config, so until then
     * every tag change forces a full recompute.
     */
    private Map<String, String> mLastTagDataSnapshot;// 每次计算更新的上次标签列表

    public AbResultProviderV6(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);

    }

    /**
     * 初始化获取结果(本地数据)
     */
    @Override
    public AbResult init(AbUserTagData userTagData) {
        AbTestLog.log("v6 初始化获取参数集");
        try {
            LocalConfigProcessorV6 processor = new LocalConfigProcessorV6(getAbInitParams(), getAbCenterHelper());
            AbResult result = processor.calculateAbResult(userTagData);
            // Caches are refreshed only after calculateAbResult returns, so a throw keeps the
            // previous keys and snapshot.
            updateCaches(processor, userTagData);
            return result;
        } catch (Throwable e) {
            AbTestLog.log("v6 初始化获取参数集失败: " + e);
        }
        return null;
    }

    /**
     * 标签变化时获取结果
     */
    @Override
    public AbResult onUserTagChange(AbUserTagData userTagData) {
        AbTestLog.log("v6 标签变化时获取参数集");
        try {
            AbResult result = null;
            // With no earlier snapshot there is nothing to diff against, so control falls through
            // to a full recompute.
            if ( mLastTagDataSnapshot != null && mComputedTagKeys != null ){
                // The keys reported as changed between the snapshot and the current tag data are
                // tested against the keys the last config's conditions read.
                List<String> differentTag = AbCenterUtil.getChangedMapKeys(mLastTagDataSnapshot,userTagData.getAllTagData());
                boolean contains = AbCenterUtil.hasIntersection(differentTag,mComputedTagKeys);
                if ( !contains ){
                    //跳过重算
                    AbTestLog.log("v6 标签变化与配置无关，跳过重算");
                    // Skipping leaves both caches untouched, so the next change is still compared
                    // against the last computed snapshot, not the skipped one.
                    return result;
                }
            }
            StorageConfigProcessorV6 processor = new StorageConfigProcessorV6(getAbInitParams(), getAbCenterHelper());
            result = processor.calculateAbResult(userTagData);
            updateCaches(processor, userTagData);
            return result;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * AB测接口结果回调
     */
    @Override
    public AbResult onRemoteConfigChange(AbTotalConfig abTotalConfig, AbUserTagData userTagData) {
        AbTestLog.log("v6 AB测接口结果回调，获取参数集");
        try {
            RemoteConfigProcessorV6 processor = new RemoteConfigProcessorV6(getAbInitParams(), getAbCenterHelper());
            AbResult result = processor.calculateAbResult(abTotalConfig, userTagData);
            updateCaches(processor, userTagData);
            return result;
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * groupId变化时获取结果
     */
    @Override
    public AbResult onGroupIdChange(AbUserTagData userTagData) {
        AbTestLog.log("v6 groupId改变，获取参数集");
        try {
            StorageConfigProcessorV6 processor = new StorageConfigProcessorV6(getAbInitParams(), getAbCenterHelper());
            AbResult result = processor.calculateAbResult(userTagData);
            updateCaches(processor, userTagData);
            return result;
        } catch (Throwable e) {
        }
        return null;
    }

    private void updateCaches( BaseConfigProcessorV6 processor,AbUserTagData data){
        AbConfigV6 abConfigV6 = processor.getLastAbConfigV6();
        // When the processor kept no config, the old keys and snapshot stay in place.
        if ( abConfigV6 != null ){
            // New collections are built from the config's key list and the user's tag map, so
            // later edits to those sources do not alter the state used for the next diff.
            mComputedTagKeys = new HashSet<>(abConfigV6.getConditionTagKeys());
            mLastTagDataSnapshot = new HashMap<>(data.getAllTagData());
        }
    }
}
