/*
 * Keeps process-lifetime caches of A/B experiment tags: a sorted set of all experiment tags, a
 * per-key map of tag data fetched from LocSerAbResultManager, and the last dyeing tag recorded per
 * key. One shared instance is reached through get(). dealTag looks up each key's tag data and,
 * when there is some, hands the cache write to AbThreadUtil.runOnUiThread. getCacheTagData then
 * reads that map.
 */
package com.minovex.abtest.locser;

import android.text.TextUtils;

import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;
import com.minovex.abtest.model.AbTagData;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbThreadUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;

public class LocSerAbTagManager {
    // 缓存实验tag，进程停止时失效
    private final SortedSet<String> mAllExpTagSet = new ConcurrentSkipListSet<>();
    // 缓存key、tag，这里只缓存有实验的key
    private final Map<String, AbTagData> mKeyTagMap = new HashMap<>();
    // 记录最近一次染色的key、tag
    private final Map<String, String> mLastDyeingKeyTagMap = new HashMap<>();

    private LocSerAbTagManager() {

    }

    /**
     * A null result means the key has no experiment, so nothing is cached and any earlier entry
     * for the key stays.
     */
    public void dealTag(String key) {
        AbTagData tagData = LocSerAbResultManager.get().getTagData(key);
        if (tagData == null) {
            return;
        }
        AbThreadUtil.runOnUiThread(() -> {
            mKeyTagMap.put(key, tagData);
            if (AbTestLog.isShowLog()) {
                AbTestLog.log("服务端分流，取服务端分流实验参数，key: " + key + " , tag: " + tagData);
                AbTestLog.log("服务端分流，当前已缓存服务端分流实验tag: " + AbCenterUtil.toJsonString(mKeyTagMap));
            }
        });
    }

    /**
     * Only the map's keys are used, each going through dealTag(String); the values are ignored.
     */
    public void dealTag(Map<String, Object> pram) {
        if (CheckUtil.isMapNullOrEmpty(pram)) {
            return;
        }
        for(String key: pram.keySet()){
            dealTag(key);
        }
    }

    public void addExpTag(List<String> tagList) {
        if (CheckUtil.isCollectionNullOrEmpty(tagList)) {
            return;
        }
        for (String t : tagList) {
            if (TextUtils.isEmpty(t)){
                continue;
            }
            mAllExpTagSet.add(t);
        }
    }

    /**
     * Returns the live set, so callers see later additions and the effect of clearAllExpTag.
     */
    public SortedSet<String> getAllExpTag() {
        return mAllExpTagSet;
    }

    public void clearAllExpTag() {
        mAllExpTagSet.clear();
    }

    public AbTagData getCacheTagData(String key) {
        return mKeyTagMap.get(key);
    }

    public void cacheLastDyeingTag(String key, String tag) {
        mLastDyeingKeyTagMap.put(key, tag);
    }

    public String getLastDyeingTag(String key) {
        return mLastDyeingKeyTagMap.get(key);
    }

    public static LocSerAbTagManager get() {
        return LocSerAbTagManager.Holder.instance;
    }

    /**
     * Holder idiom: the instance is created on the first get(), and JVM class initialization makes
     * that creation happen once.
     */
    private static final class Holder {
        private static final LocSerAbTagManager instance = new LocSerAbTagManager();
    }
}
