/*
 * Hands out the locally cached LUID read through DeviceTagProcessor and queues listeners while
 * none exists yet. addLuidListener answers at once when the cache has a value and otherwise queues
 * the listener; notifyLuidUpdate then calls each queued listener once and drops the queue.
 */
package com.drarania.usertag.luid;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.usertag.processor.inner.DeviceTagProcessor;
import com.drarania.usertag.util.DataProcessUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * LUID管理类，获得LUID
 */
public class LuidManager {

    /**
     * Null until the first listener is queued, and null again after each notification.
     */
    private List<LuidListener> mLuidListenerList;

    public static LuidManager get() {
        return Holder.singleton;
    }

    /**
     * 设置一个监听回调
     */
    public void addLuidListener(Context context, LuidListener listener) {
        String luid = DeviceTagProcessor.getLocalLuid(context);
        // 如果已经存在LUID，直接回调
        if (!TextUtils.isEmpty(luid)) {
            listener.onLUIDGenerated(luid);
            return;
        }
        if (mLuidListenerList == null) {
            mLuidListenerList = new ArrayList<>();
        }
        // contains uses equals, so registering the same listener twice still yields one callback.
        if (mLuidListenerList.contains(listener)) {
            return;
        }
        mLuidListenerList.add(listener);
    }

    public void notifyLuidUpdate(String luid) {
        if (DataProcessUtils.isListNullOrEmpty(mLuidListenerList)) {
            return;
        }

        for (LuidListener luidListener : mLuidListenerList) {
            luidListener.onLUIDGenerated(luid);
        }
        // Clearing the queue keeps a listener from hearing a second update unless it registers
        // again.
        mLuidListenerList = null;
    }

    /**
     * 获取当前缓存到本地的LUID，为空表示未生成。
     *
     * @param context 上下文
     * @return luid
     */
    public String getLuid(Context context) {
        return DeviceTagProcessor.getLocalLuid(context);
    }

    private LuidManager() {
    }

    private static class Holder {

        private static final LuidManager singleton = new LuidManager();
    }
}
