/*
 * Singleton that owns the current LocSerAbResult and keeps the saved dyeing tags and two event
 * properties in step with it. getLocalResult loads local default data on the calling thread.
 * getRemoteResult fetches on the loc-ser thread, sending the user's tag data and stored dyeing
 * tags. Both paths hand the data to updateResult, which builds the result on the UI thread, saves
 * its dyeing tags and sets both properties. init must come first, or getRemoteResult reports
 * failure. dyeingTag adds a key's tag, drops the tag last dyed for that key, then reports and
 * saves the change.
 */
package com.minovex.abtest.locser;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.AbTestManager;
import com.minovex.abtest.business.AbEventManager;
import com.minovex.abtest.locser.provider.LocalLocSerDataProvider;
import com.minovex.abtest.locser.provider.RemoteLocSerDataProvider;
import com.minovex.abtest.locser.remote.LocSerData;
import com.minovex.abtest.locser.remote.LocSerDataLoader;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.model.AbTagData;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbThreadUtil;
import com.minovex.abtest.util.AbUtil;

import java.util.List;
import java.util.Map;

/**
 * @desc 服务端参数管理
 */
public class LocSerAbResultManager {

    //========================================== 变量区域 ===================================================

    // KEY : 结合AbCenter封装的事件使用
    private static final String PROPERTY_KEY_DYEING_TAG = "locSerAbTestTag";
    private static final String PROPERTY_KEY_ALL_TAG = "locSerAbTestAllTag";

    private AbInitParams mAbInitParams;

    /**
     * The field is written on the UI thread in updateResult; volatile makes each new reference
     * visible to readers on any thread.
     */
    private volatile LocSerAbResult mAbResult;

    //========================================== 函数方法 ===================================================

    private LocSerAbResultManager() { }

    public void init(AbInitParams abInitParams) {
        mAbInitParams = abInitParams;
    }

    /**
     * 读取本地默认配置
     */
    public void getLocalResult() {
        LocSerData locSerData = null;
        try {
            locSerData = new LocalLocSerDataProvider(mAbInitParams).getLocSerData();
        } catch (Throwable e) { }
        // A failed or empty load leaves the existing result untouched.
        if (locSerData == null) return;
        updateResult(locSerData);
    }

    public void getRemoteResult(AbTestManager.LocSerAbResultCallback callback) {
        if (mAbInitParams == null) {
            // Without init, any callback is told of failure on the UI thread and no request is
            // made.
            if (callback == null) return;
            AbThreadUtil.runOnUiThread(() -> {
                AbTestLog.log("服务端分流，getRemoteLocSerAbResult: onFail");
                callback.onFail();
            });
            return;
        }
        // The tag data is built on the calling thread before the request is posted, with the
        // stored dyeing tags attached.
        AbUserTagData data = AbUserTagManager.get().generaAbUserTagData();
        data.setDyeingTagsList(AbUtil.getLocSerDyeingTag(mAbInitParams.getContext()));
        AbThreadUtil.runOnLocSerThread(() -> {
            LocSerData locSerData = null;
            try {
                locSerData = new RemoteLocSerDataProvider(mAbInitParams).getLocSerData(data);
            } catch (Throwable e) { }
            if (locSerData == null) {
                // Failure is reported with null data, so the config-get event is still sent.
                notifyLocSerAbResult(callback, null, false);
                return;
            }
            updateResult(locSerData, callback);
        });
    }


    private void notifyLocSerAbResult(AbTestManager.LocSerAbResultCallback callback, LocSerData data, boolean isSuccess) {
        // With no callback, as on the local path, neither the config-get event nor the log line is
        // produced.
        if (callback == null) return;
        AbThreadUtil.runOnUiThread(() -> {
            AbEventManager.sendSerConfigGetEvent(data, LocSerDataLoader.REQUEST_COST_TIME);
            if (isSuccess) {
                AbTestLog.log("服务端分流，getRemoteLocSerAbResult: onSuccess");
                callback.onSuccess();
            } else {
                AbTestLog.log("服务端分流，getRemoteLocSerAbResult: onFail");
                callback.onFail();
            }
        });

    }

    private void updateResult(LocSerData locSerData) {
        updateResult(locSerData, null);
    }

    /**
     * @param callback : 远程回调返回时不为空，本地缓存为空
     */
    private void updateResult(LocSerData locSerData, AbTestManager.LocSerAbResultCallback callback) {
        // mAbResult is replaced only inside this UI-thread task, so a remote response takes effect
        // some time after the worker that fetched it finishes.
        AbThreadUtil.runOnUiThread(() -> {
            Context context = mAbInitParams.getContext();
            // Stored dyeing tags are filtered inside create against the new session tags, so tags
            // of experiments no longer present are dropped before being saved back.
            List<String> cacheDyeingTagList = AbUtil.getLocSerDyeingTag(context);
            mAbResult = LocSerAbResult.create(locSerData, cacheDyeingTagList);
            AbUtil.saveLocSerDyeingTag(context, mAbResult);
            String sessionExpAllTag = mAbResult.getSessionExpAllTag();
            String dyeingTag = mAbResult.getDyeingTag();
            AbUtil.setEventProperty(PROPERTY_KEY_ALL_TAG, sessionExpAllTag);
            AbUtil.setEventProperty(PROPERTY_KEY_DYEING_TAG, dyeingTag);
            if (AbTestLog.isShowLog()) {
                AbTestLog.log("服务端分流，当前所有参数: " + AbCenterUtil.toJsonString(getAllParams()));
                AbTestLog.log("服务端分流，" + PROPERTY_KEY_ALL_TAG + ": " + sessionExpAllTag);
                AbTestLog.log("服务端分流，" + PROPERTY_KEY_DYEING_TAG + ": " + dyeingTag);
            }
            // Success is reported only after the result and properties are updated, so the
            // callback observes the new result.
            notifyLocSerAbResult(callback, locSerData, true);
        });
    }

    public AbTagData getTagData(String key) {
        if ( mAbResult == null ){
            return null;
        }
        return mAbResult.getTagData(key);
    }

    public Map<String,Object> getAllParams(){
        if ( mAbResult == null ){
            return null;
        }
        return mAbResult.getAllParamsMap();
    }

    /**
     * 实验供业务层调用，标记key为需要染色
     * 注意：这里调用的tag可能是之前实验的，这次服务端返回的tag可能不同。
     * 所以我们这里需要将上次实验用的tag去掉，然后再添加新的tag。
     */
    public void dyeingTag(String key) {
        // Nothing can be dyed before the first result has been built.
        if (mAbResult == null ){
            return;
        }
        if ( TextUtils.isEmpty(key)){
            AbTestLog.log("服务端分流，dyeing fail, key is empty");
            return;
        }
        // Tag data must already be cached for the key; otherwise the call only logs and returns.
        AbTagData tagData = LocSerAbTagManager.get().getCacheTagData(key);
        if ( tagData == null ){
            AbTestLog.log("服务端分流，dyeing fail, key: " + key + " not getData before dyeing");
            return;
        }
        String newTag = tagData.getTag();
        // Suppose key k was last dyed with a_0 and now carries a_1. Then a_1 is added, a_0 is
        // removed, and a_1 is cached as k's last tag. If a_1 was already in the set, nothing else
        // happens, and a_0 is not removed either.
        if ( mAbResult.dyeingTag(key,newTag)  ){
            //去掉该key上一次使用的染色标签
            String lastTag = LocSerAbTagManager.get().getLastDyeingTag(key);
            // When the last tag equals the new one it is kept, since it was just added.
            if (!TextUtils.equals(lastTag, newTag)) {
                mAbResult.removeLastDyeingTag(lastTag);
            }
            //更新标签缓存
            LocSerAbTagManager.get().cacheLastDyeingTag(key,newTag);
            //更新属性
            String dyeingTag = mAbResult.getDyeingTag();
            if ( AbTestLog.isShowLog()) {
                AbTestLog.log("服务端分流，dyeing success, key: " + key + " , tag: " + newTag);
                AbTestLog.log("服务端分流，染色后当前" + PROPERTY_KEY_DYEING_TAG + ": " + dyeingTag);
            }
            AbUtil.setEventProperty(PROPERTY_KEY_DYEING_TAG, dyeingTag);
            //上报染色事件
            AbEventManager.sendLocSerDyeingEvent(tagData, key,mAbResult.getVersionCode());
            // Saving after each successful dyeing lets the next updateResult read the tag back
            // from storage.
            AbUtil.saveLocSerDyeingTag(mAbInitParams.getContext(), mAbResult);
        }
    }

    //========================================== 单例方法 ===================================================

    private static class Holder {
        /**
         * The instance is created on first access to get, and class initialisation handles
         * concurrent first calls.
         */
        private static final LocSerAbResultManager singleton = new LocSerAbResultManager();
    }

    public static LocSerAbResultManager get() {
        return Holder.singleton;
    }
}
