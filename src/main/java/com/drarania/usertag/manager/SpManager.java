/*
 * Hands out one SharedProxy per preference file name. Each proxy is created on first request and
 * cached in a concurrent map for the life of the process, and the named getters cover the fixed
 * stores. Each SharedProxy wraps the app-private SharedPreferences of its file. Every write goes
 * through a fresh editor and is committed with apply.
 */
package com.drarania.usertag.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One SharedProxy per preference file. Each tag store is its own file, because getAll() and clear()
 * act on a whole file.
 */
public class SpManager {
    /**
     * These are the file names on disk; renaming one leaves the values already stored under the
     * old name unread.
     */
    private static final String SP_INNER = "usertag_inner_sp";
    private static final String SP_LOCAL = "usertag_local_sp";
    private static final String SP_LOCAL_LIST = "usertag_local_list_sp";
    private static final String SP_REMOTE = "usertag_remote_sp";
    private static final String SP_REMOTE_LIST = "usertag_remote_list_sp";
    private static final String SP_UA_AD_TAG = "usertag_ua_ad_tag_sp";
    private static final String SP_AF_PUSH_API_UA_AD_TAG = "usertag_af_push_api_ua_ad_tag_sp";
    private static final String SP_MO_FLOW_DOMAIN = "usertag_mo_flow_domain_sp";
    private static final String SP_PM_FLOW_DOMAIN = "usertag_pm_flow_domain_sp";
    /** Kept by the backup rule res/xml/luid_backup_rule.xml. */
    private static final String SP_LUID = "usertag_luid_sp";

    /**
     * Keyed by file name. ConcurrentHashMap.computeIfAbsent creates each proxy at most once, even
     * when two threads ask for the same file together.
     */
    private final Map<String, SharedProxy> mSharedProxyMap = new ConcurrentHashMap<>();

    private SpManager() {
    }

    public static SpManager get() {
        return Holder.singleton;
    }

    public SharedProxy getSharedProxy(Context context, String spFileName) {
        // The context is used only on the first call for a file name; later calls with any other
        // context get the cached proxy.
        return mSharedProxyMap.computeIfAbsent(spFileName, name -> new SharedProxy(context, name));
    }

    public SharedProxy getInnerSharedProxy(Context context) {
        return getSharedProxy(context, SP_INNER);
    }

    public SharedProxy getLocalSharedProxy(Context context) {
        return getSharedProxy(context, SP_LOCAL);
    }

    public SharedProxy getLocalListSharedProxy(Context context) {
        return getSharedProxy(context, SP_LOCAL_LIST);
    }

    public SharedProxy getRemoteSharedProxy(Context context) {
        return getSharedProxy(context, SP_REMOTE);
    }

    public SharedProxy getRemoteListSharedProxy(Context context) {
        return getSharedProxy(context, SP_REMOTE_LIST);
    }

    public SharedProxy getUaAdTagSharedProxy(Context context) {
        return getSharedProxy(context, SP_UA_AD_TAG);
    }

    public SharedProxy getAfPushApiUaAdTagSharedProxy(Context context) {
        return getSharedProxy(context, SP_AF_PUSH_API_UA_AD_TAG);
    }

    public SharedProxy getMoFlowDomainSharedProxy(Context context) {
        return getSharedProxy(context, SP_MO_FLOW_DOMAIN);
    }

    public SharedProxy getPmFlowDomainSharedProxy(Context context) {
        return getSharedProxy(context, SP_PM_FLOW_DOMAIN);
    }

    public SharedProxy getLuidTagSharedProxy(Context context) {
        return getSharedProxy(context, SP_LUID);
    }

    public static class SharedProxy {
        private final SharedPreferences mSharedPreferences;

        private SharedProxy(Context context, String spFileName) {
            // Bound to the application context, so a cached proxy keeps no activity alive even if
            // an activity was passed in.
            mSharedPreferences = context.getApplicationContext().getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        }

        public Map<String, ?> getAll() {
            // Per the SharedPreferences contract, callers must not modify the returned map.
            return mSharedPreferences.getAll();
        }

        public boolean contains(String key) {
            return mSharedPreferences.contains(key);
        }

        public String getString(String key, String defaultValue) {
            return mSharedPreferences.getString(key, defaultValue);
        }

        public void setString(String key, String value) {
            // apply queues the disk write and reports no failure; reads on this proxy see the new
            // value immediately.
            mSharedPreferences.edit().putString(key, value).apply();
        }

        public long getLong(String key, long defaultValue) {
            return mSharedPreferences.getLong(key, defaultValue);
        }

        public void setLong(String key, long value) {
            mSharedPreferences.edit().putLong(key, value).apply();
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            return mSharedPreferences.getBoolean(key, defaultValue);
        }

        public void setBoolean(String key, boolean value) {
            mSharedPreferences.edit().putBoolean(key, value).apply();
        }

        public void remove(String key) {
            mSharedPreferences.edit().remove(key).apply();
        }

        public void clear() {
            // A clear followed by puts on the same file, as AfTagProcessor does, leaves only the
            // new entries, because each applied edit takes effect in call order.
            mSharedPreferences.edit().clear().apply();
        }
    }

    /**
     * Lazy holder: the instance is built on the first get() and exactly once across threads.
     */
    private static class Holder {
        private static final SpManager singleton = new SpManager();
    }
}
