/*
 * Keeps the debug-page values for user id and install time in a preference file of their own. It
 * also builds fake interstitial ad events that go through UserTagProcessorManager the way real
 * ones do. Every store access first gets the application from LifeCycleManager. Until the
 * application is known, reads return their defaults and writes are dropped.
 */
package com.drarania.usertag.debug;

import android.app.Application;

import com.drarania.usertag.UserTagProcessorManager;
import com.drarania.usertag.bridge.UserTagAdData;
import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.manager.SpManager;

/**
 * The values set on the debug page (user id, install time; kept across starts) and fake ad events
 * fed to the processors as the ad SDK's would be. The test switches below are off: no part of this
 * build turns them on.
 */
public class UserTagDebugManager {
    /**
     * A file separate from every tag store, so clearing a tag store leaves these debug values in
     * place.
     */
    private static final String SP_FILE = "usertag_debug_sp";
    private static final String SP_KEY_USER_ID = "sp_key_debug_user_id";
    private static final String SP_KEY_INSTALL_TIME = "sp_key_debug_install_time";

    private UserTagDebugManager() {
    }

    public static UserTagDebugManager get() {
        return Holder.singleton;
    }

    private SpManager.SharedProxy getSharedProxy() {
        Application app = LifeCycleManager.get().getApplication();
        // Null until LifeCycleManager has an application. After that, SpManager returns its cached
        // proxy for this file name, so repeated calls reuse one proxy.
        return app == null ? null : SpManager.get().getSharedProxy(app, SP_FILE);
    }

    /** 0 when not set. */
    public long getInstallTime() {
        SpManager.SharedProxy sp = getSharedProxy();
        return sp == null ? 0 : sp.getLong(SP_KEY_INSTALL_TIME, 0);
    }

    public void setInstallTime(long installTime) {
        SpManager.SharedProxy sp = getSharedProxy();
        if (sp != null) {
            // Written with apply, so the disk write is asynchronous, but a read through the same
            // proxy sees the new value at once.
            sp.setLong(SP_KEY_INSTALL_TIME, installTime);
        }
    }

    /** "" when not set. */
    public String getUserId() {
        SpManager.SharedProxy sp = getSharedProxy();
        return sp == null ? "" : sp.getString(SP_KEY_USER_ID, "");
    }

    public void setUserId(String userId) {
        SpManager.SharedProxy sp = getSharedProxy();
        if (sp != null) {
            sp.setString(SP_KEY_USER_ID, userId);
        }
    }

    public boolean isDevMode() {
        return false;
    }

    public boolean isTestConfig() {
        return false;
    }

    public String getTestConfigPath() {
        return "";
    }

    /** 0: the normal retry interval. */
    public long getRequestInterval() {
        return 0;
    }

    public String getTestDeviceId() {
        return "";
    }

    public String getTestGaid() {
        return "";
    }

    public String getTestUuid() {
        return "";
    }

    public String getTestDeviceInternalCode() {
        return "";
    }

    /**
     * Fill events always carry "debug" as the ad source; only impressions can pose as facebook.
     */
    public void onAdFill(double ecpm) {
        UserTagProcessorManager.get().onAdFill(interstitial(ecpm, "debug"));
    }

    public void onAdImpression(double ecpm, boolean isFacebook) {
        UserTagProcessorManager.get().onAdImpression(interstitial(ecpm, isFacebook ? "facebook" : "debug"));
    }

    /**
     * Every fake event is a USD interstitial on the debug platform and unit. For example,
     * onAdImpression(2.5, true) reaches the processors as a 2.5 USD interstitial from source
     * "facebook".
     */
    private static UserTagAdData interstitial(double ecpm, String adSource) {
        UserTagAdData data = new UserTagAdData();
        data.setEcpm(ecpm);
        data.setCurrency("USD");
        data.setAdPlatform("debug");
        data.setAdSource(adSource);
        data.setAdFormat("interstitial");
        data.setAdUnitName("debug");
        return data;
    }

    /**
     * The holder class delays creating the instance until get() first runs, and class
     * initialization makes that happen exactly once across threads.
     */
    private static class Holder {
        private static final UserTagDebugManager singleton = new UserTagDebugManager();
    }
}
