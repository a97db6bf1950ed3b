/*
 * Gives the user-tag library one entry point: a lazily created singleton that checks each
 * argument, returns silently on null or empty input, and hands the call to the manager that owns
 * that concern. Writes and listener changes go to UserTagProcessorManager, UserTagDataManager,
 * AfDataManager, LuidManager, DeepLinkDataManager and the debug managers through a lambda passed
 * to ThreadUtils.runOnUiThread. Reads such as getUserTagData, isMatch, getLuid and getAfData call
 * their manager directly on the caller's thread. init must run first so the processor manager has
 * its parameters; isInit makes later init calls return early.
 */
package com.drarania.usertag;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarania.analyze.platform.DeepLinkData;
import com.drarania.usertag.af.AfData;
import com.drarania.usertag.af.AfDataManager;
import com.drarania.usertag.af.AfDataUpdateListener;
import com.drarania.usertag.data.tag.ITag;
import com.drarania.usertag.debug.UserTagDebugActivity;
import com.drarania.usertag.debug.UserTagDebugManager;
import com.drarania.usertag.deeplink.DeepLinkDataManager;
import com.drarania.usertag.deeplink.OnDeepLinkListener;
import com.drarania.usertag.luid.LuidListener;
import com.drarania.usertag.luid.LuidManager;
import com.drarania.usertag.manager.DisObserveActivityManager;
import com.drarania.usertag.util.LogUtils;
import com.drarania.usertag.util.ThreadUtils;

import java.util.List;
import java.util.Map;

/**
 * 外部调用分发类，统一对外接口
 */
public class UserTagDispatcher {
    /**
     * Volatile, so once one thread sets the flag at the end of init, any thread calling init
     * afterwards sees true and skips setup.
     */
    private volatile boolean isInit;

    /**
     * The nested Holder class is loaded only on the first get() call, and JVM class initialization
     * guarantees a single instance without explicit locking.
     */
    public static UserTagDispatcher get() {
        return Holder.singleton;
    }

    private static class Holder {
        private static final UserTagDispatcher singleton = new UserTagDispatcher();
    }

    private UserTagDispatcher() {
    }

    public void init(UserTagInitParameter userTagInitParameter) {
        if (isInit) return;
        LogUtils.setShowLog(userTagInitParameter.isShowLog());
        // The observer is attached to the Application (the cast of the context's application
        // context) before the processor manager receives the parameters.
        UserTagProcessorManager.get().startObserve((Application) userTagInitParameter.getContext().getApplicationContext());
        UserTagProcessorManager.get().init(userTagInitParameter);
        // Set only after both setup steps return, so if either throws, the flag stays false and a
        // later init call retries the whole setup.
        isInit = true;
    }

    /**
     * af 原始数据
     * @param afData
     */
    public void setAfData(Map<String, String> afData) {
        // A null or empty map is dropped here and never reaches the processor manager.
        if (afData == null || afData.isEmpty()) return;
        ThreadUtils.runOnUiThread(() -> UserTagProcessorManager.get().setAfData(afData));
    }


    /**
     * get UserTagData
     *
     * @return
     */
    public UserTagData getUserTagData() {
        return UserTagDataManager.get().getUserTagData();
    }


    /**
     * 是否命中标签
     *
     * @param iTags
     * @return
     */
    public boolean isMatch(ITag... iTags) {
        // No tags to check counts as a match, so isMatch() with no arguments returns true without
        // asking UserTagDataManager.
        if (iTags == null || iTags.length == 0) {
            return true;
        }
        return UserTagDataManager.get().isMatch(iTags);
    }


    /**
     * 调用可以打开debug界面
     *
     * @param activity
     */
    public void openDebugView(Activity activity) {
        if (activity == null) {
            return;
        }
        ThreadUtils.runOnUiThread(() -> {
            Intent intent = new Intent(activity, UserTagDebugActivity.class);
            activity.startActivity(intent);
        });
    }

    /**
     * 注册全量数据更新监听器
     *
     * @param listener
     */
    public void addUserTagUpdateListener(UserTagUpdateListener listener) {
        if (listener == null) return;
        ThreadUtils.runOnUiThread(() -> {
            UserTagDataManager.get().addUserTagUpdateListener(listener);
        });

    }

    /**
     * 移除监听
     *
     * @param listener
     */
    public void removeUserTagUpdateListener(UserTagUpdateListener listener) {
        if (listener == null) return;
        ThreadUtils.runOnUiThread(() -> {
            UserTagDataManager.get().removeUserTagUpdateListener(listener);
        });
    }

    /**
     * 注册某个标签数据更新监听器
     *
     * @param uniqueId
     * @param listener
     */
    public void addUserTagUpdateListener(String uniqueId, UserTagUpdateListener listener) {
        // Listeners for a single tag need both a non-empty uniqueId and a listener; if either is
        // missing, nothing is registered.
        if (TextUtils.isEmpty(uniqueId) || listener == null) return;
        ThreadUtils.runOnUiThread(() -> {
            UserTagDataManager.get().addUserTagUpdateListener(uniqueId, listener);
        });
    }

    /**
     * 移除监听
     *
     * @param uniqueId
     * @param listener
     */
    public void removeUserTagUpdateListener(String uniqueId, UserTagUpdateListener listener) {
        if (TextUtils.isEmpty(uniqueId) || listener == null) return;
        ThreadUtils.runOnUiThread(() -> {
            UserTagDataManager.get().removeUserTagUpdateListener(uniqueId, listener);
        });
    }


    /**
     * 注册af数据变化监听
     *
     * @param listener
     */
    public void addAfDataUpdateListener(AfDataUpdateListener listener) {
        if (listener == null) return;
        ThreadUtils.runOnUiThread(() -> {
            AfDataManager.get().addAfDataUpdateListener(listener);
        });
    }


    /**
     * 反注册af数据变化监听
     *
     * @param listener
     */
    public void removeAfDataUpdateListener(AfDataUpdateListener listener) {
        if (listener == null) return;
        ThreadUtils.runOnUiThread(() -> {
            AfDataManager.get().removeAfDataUpdateListener(listener);
        });
    }


    /**
     * 添加本地，某个来源的标签数据
     *
     * @param key 来源
     * @param value   值
     */
    public void addLocalTag(String key, String value) {
        // The pair is forwarded only when both key and value are non-empty; otherwise the call
        // does nothing.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            ThreadUtils.runOnUiThread(() -> {
                UserTagProcessorManager.get().addLocalTag(key, value);
            });
        }
    }


    /**
     * 添加本地，某个来源的标签数据
     *
     * @param key 来源
     * @param value   值
     */
    public void addLocalTag(String key, List<String> value) {
        // A null or empty list is ignored, like an empty key, so a source is never registered with
        // no values.
        if (!TextUtils.isEmpty(key) && value != null && !value.isEmpty()) {
            ThreadUtils.runOnUiThread(() -> {
                UserTagProcessorManager.get().addLocalTag(key, value);
            });
        }
    }

    /**
     * 移除某个来源的标签
     *
     * @param key
     */
    public void removeLocalTag(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        ThreadUtils.runOnUiThread(() -> {
            UserTagProcessorManager.get().removeLocalTag(key);
        });
    }


    /**
     * 设置 mo 流量域标签数据
     *
     * @param flowDomainTag
     */
    public void setMoFlowDomainTag(Map<String, String> flowDomainTag) {
        // Unlike setAfData, no null or empty check is made here; whatever map is passed, including
        // null, goes to the processor manager.
        ThreadUtils.runOnUiThread(() -> UserTagProcessorManager.get().setMoFlowDomainTag(flowDomainTag));
    }

    /**
     * 设置 pm 流量域标签数据
     *
     * @param flowDomainTag
     */
    public void setPmFlowDomainTag(Map<String, String> flowDomainTag) {
        ThreadUtils.runOnUiThread(() -> UserTagProcessorManager.get().setPmFlowDomainTag(flowDomainTag));
    }


    /**
     * 设置userid
     * @param userId
     */
    public void setUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // The user id goes only to UserTagDebugManager; an empty id is ignored.
        ThreadUtils.runOnUiThread(() -> UserTagDebugManager.get().setUserId(userId));
    }

    /**
     * 添加层级结构中不监听的页面
     * @param activities
     */
    public void addDisObserveActivity(Class<? extends Activity>[] activities) {
        // A null or zero-length array is ignored before any work is posted.
        if (activities == null || activities.length == 0) {
            return;
        }
        ThreadUtils.runOnUiThread(() -> {
            DisObserveActivityManager.get().addDisObserveActivity(activities);
        });
    }

    /**
     * add luid listener
     * @param context
     * @param listener
     */
    public void addLuidListener(Context context, LuidListener listener) {
        if(context == null || listener == null) return;
        ThreadUtils.runOnUiThread(() -> LuidManager.get().addLuidListener(context, listener));
    }


    /**
     * 获取luid
     * @param context
     * @return
     */
    public String getLuid(Context context) {
        if (context == null) {
            // A null context yields an empty string instead of a call into LuidManager.
            return "";
        }
        return LuidManager.get().getLuid(context);
    }

    /**
     * 获取当前的af数据
     * @return
     */
    public AfData getAfData() {
        return AfDataManager.get().getAfData();
    }

    /**
     * 设置deeplink监听回调
     * @param listener
     */
    public void setDeepLinkListener(OnDeepLinkListener listener) {
        if(listener == null) return;
        ThreadUtils.runOnUiThread(() -> DeepLinkDataManager.get().setDeepLinkListener(listener));
    }

    /**
     * Null data is dropped; otherwise it goes to DeepLinkDataManager, where the listener set by
     * setDeepLinkListener is also kept.
     */
    public void setDeepLinkData(DeepLinkData deepLinkData) {
        if(deepLinkData == null) return;
        ThreadUtils.runOnUiThread(() -> DeepLinkDataManager.get().setDeepLinkData(deepLinkData));
    }

}
