/*
 * Process-wide singleton that stores wall-clock timestamps for app creation, activity creation and
 * the PP display, read back through getters. Each getter returns 0 until its matching on* method
 * has run. isFirstLaunch persists the app-create time, so onAppCreate should run before it or the
 * stored value is 0.
 */
package com.minovex.soniclib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class Performance {
    public static final Performance INSTANCE = new Performance();
    private long mAppCreateTime;
    private long mActivityCreateTime;
    private long mPPShowTime;

    private Performance() {
    }

    public void onAppCreate(@NonNull Application app) {
        mAppCreateTime = System.currentTimeMillis();
    }

    public void onActivityCreate() {
        mActivityCreateTime = System.currentTimeMillis();
    }

    public void onPPShow() {
        mPPShowTime = System.currentTimeMillis();
    }

    public long getAppCreateTimestamp() {
        return mAppCreateTime;
    }

    public long getActivtyCreateTimestamp() {
        return mActivityCreateTime;
    }

    public long getPPShowTime() {
        return mPPShowTime;
    }

    /**
     * Returns true only while the "first_ltime" key is absent, as after a reinstall or cleared
     * data. The first call writes the key, so every later call returns false, even in the same
     * run. commit writes synchronously before returning.
     */
    public boolean isFirstLaunch() {
        final SharedPreferences sp = App.sApp.getSharedPreferences("dev_perf", Context.MODE_PRIVATE);
        final String key = "first_ltime";
        boolean contain = sp.contains(key);
        if(!contain){
            sp.edit().putLong(key, mAppCreateTime).commit();
        }
        return !contain;
    }
}
