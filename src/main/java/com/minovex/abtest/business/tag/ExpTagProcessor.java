/*
 * When dyeing is enabled, records which experiment tag data each parameter key carried when it was
 * read. It also holds a concurrent set of every experiment tag added in this process and a per-key
 * record of the tag last dyed. dealTag looks the key up in AbDataManager and stores the result
 * through a task posted to the UI thread. getCacheDyeingTagData therefore reflects a read only
 * after that task has run.
 */
package com.minovex.abtest.business.tag;

import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;
import com.minovex.abtest.business.AbDataManager;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.model.AbTagData;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbThreadUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * @desc 实验的tag处理器，主要是用于在调用参数值时根据key获取当前的tag
 */
public class ExpTagProcessor extends BaseTagProcessor {
    //当前进程处理过的所有tag
    private final Set<String> mAllTagSet = new ConcurrentSkipListSet<>();
    //实验key和实验标签的映射key=实验key，tag 实验标签
    private final Map<String, AbTagData> mKeyTagMap = new HashMap<>();
    //记录实验key上次染色的标签
    private final Map<String, String> mLastDyeingKeyTagMap = new HashMap<>();

    public ExpTagProcessor(AbInitParams initParams) {
        super(initParams);
    }

    @Override
    public void dealTag(String key) {
        // With dyeing off nothing is cached, so getCacheDyeingTagData returns null for keys not
        // cached before.
        if (getAbInitParams().isDyeing()) {
            AbTagData abTagData = AbDataManager.get().getTagData(key, AbResult.AbResultType.EXP);
            // Keys without experiment tag data are not stored and leave any earlier entry for that
            // key in place.
            if (abTagData != null) {
                AbThreadUtil.runOnUiThread(() -> {
                    //获取过的实验标签全部缓存下来
                    mKeyTagMap.put(key, abTagData);
                    if (AbTestLog.isShowLog()) {
                        AbTestLog.log("取实验参数，key: " + key + " , tag: " + abTagData);
                        AbTestLog.log("当前已缓存实验tag: " + AbCenterUtil.toJsonString(mKeyTagMap));
                    }
                });
            }
        }
    }

    @Override
    public void dealTag(Map<String, Object> params) {
        if (getAbInitParams().isDyeing() && !CheckUtil.isMapNullOrEmpty(params)) {
            Set<String> keys = params.keySet();
            // Only the keys matter; each one goes through the single-key path, which repeats the
            // dyeing check.
            for (String key : keys) {
                dealTag(key);
            }
        }
    }

    public void addExpTags(Collection<String> tags) {
        mAllTagSet.addAll(tags);
    }

    public void addExpTag(String tag) {
        mAllTagSet.add(tag);
    }

    public Set<String> getAllExpTag() {
        // The field itself is returned, so callers see later additions and clears.
        return mAllTagSet;
    }

    public void clearAllExpTag() {
        mAllTagSet.clear();
    }

    /**
     * 获取缓存的实验标签
     */
    public AbTagData getCacheDyeingTagData(String key) {
        return mKeyTagMap.get(key);
    }

    //缓存实验key上一次染色的标签
    public void cacheLastDyeingTag(final String key,final String tag){
        mLastDyeingKeyTagMap.put(key,tag);
    }

    //获取实验上次染色的标签
    public String getLastDyeingTag(String key){
        return mLastDyeingKeyTagMap.get(key);
    }
}
