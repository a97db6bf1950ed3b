/*
 * Process-wide singleton that fans tag events out to its registered tag processors. It forwards
 * experiment-tag queries to the one ExpTagProcessor it keeps a direct reference to. init must run
 * before any exp-tag method, because only init creates that processor, and only clearAllExpTag
 * checks it for null.
 */
package com.minovex.abtest.business.tag;

import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.model.AbTagData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @desc AbTest的标签处理管理类
 */
public class AbTagManager {

    private final List<BaseTagProcessor> mBaseTagProcessorList = new ArrayList<>();
    //实验参数的标签处理器（此处理器要单独引用）
    private ExpTagProcessor mExpTagProcessor;

    private AbTagManager() {
    }

    /**
     * 初始化时调用
     */
    public void init(AbInitParams initParams) {
        mExpTagProcessor = new ExpTagProcessor(initParams);
        // Each init call appends another processor, so dealTag then reaches every one of them
        // while the exp-tag methods use only the latest.
        mBaseTagProcessorList.add(mExpTagProcessor);
    }

    public void dealTag(String key) {
        // Every registered processor sees the key, in the order they were added.
        for (BaseTagProcessor baseTagProcessor : mBaseTagProcessorList) {
            baseTagProcessor.dealTag(key);
        }
    }

    public void dealTag(Map<String, Object> params) {
        for (BaseTagProcessor baseTagProcessor : mBaseTagProcessorList) {
            baseTagProcessor.dealTag(params);
        }
    }

    /**
     * 批量添加实验标签
     */
    public void addExpTags(Collection<String> tags) {
        mExpTagProcessor.addExpTags(tags);
    }

    /**
     * 单个添加实验标签
     */
    public void addExpTag(String tag) {
        mExpTagProcessor.addExpTag(tag);
    }

    /**
     * 获取所有实验标签
     */
    public Set<String> getAllExpTag() {
        return mExpTagProcessor.getAllExpTag();
    }

    /**
     * 清除所有实验标签
     */
    public void clearAllExpTag() {
        // The guard lets a clear run before init without failing.
        if (mExpTagProcessor != null) {
            mExpTagProcessor.clearAllExpTag();
        }
    }

    /**
     * 获取缓存的实验标签
     */
    public AbTagData getCacheDyeingTagData(String key) {
        return mExpTagProcessor.getCacheDyeingTagData(key);
    }

    public static AbTagManager get() {
        return AbTagManager.Holder.instance;
    }

    public void cacheLastDyeingTag(String key, String tag) {
        mExpTagProcessor.cacheLastDyeingTag(key, tag);
    }

    public String getLastDyeingTag(String key) {
        return mExpTagProcessor.getLastDyeingTag(key);
    }

    /**
     * The instance is created on first access to get, and class initialisation handles concurrent
     * first calls.
     */
    private static final class Holder {
        private static final AbTagManager instance = new AbTagManager();
    }
}
