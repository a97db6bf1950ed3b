/*
 * Caches one SharedProxy per preferences file name, each opened in MODE_PRIVATE, with a fixed name
 * behind getDefaultSharedProxy. Every single-value setter on a proxy takes a new editor, writes
 * one key and calls apply(). getEditor lets callers batch several writes into one apply. A cached
 * proxy keeps the SharedPreferences from the Context it was built with until removeSharedProxy
 * drops it.
 */
package com.drarania.grt.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SpManager {

    private final String GRT_SP_FILE_NAME = "grt_sdk_sp_file";

    private final Map<String, SharedProxy> sSharedToolMap = new ConcurrentHashMap<>();

    private SpManager() {
    }

    private static class Holder {
        private static final SpManager singleton = new SpManager();
    }

    public static SpManager get() {
        return Holder.singleton;
    }

    public SharedProxy getDefaultSharedProxy(Context context) {
        return getSharedProxy(context, GRT_SP_FILE_NAME);
    }

    /**
     * Only the first call for a name creates a proxy; later calls return the cached one and do not
     * use their context argument.
     */
    public SharedProxy getSharedProxy(Context context, String spFileName) {
        if (!sSharedToolMap.containsKey(spFileName)) {
            sSharedToolMap.put(spFileName, new SharedProxy(context, spFileName));
        }
        return sSharedToolMap.get(spFileName);
    }

    /**
     * Existing references to the removed proxy keep working; the next getSharedProxy for this name
     * builds a new one.
     */
    public void removeSharedProxy(String spFileName) {
        sSharedToolMap.remove(spFileName);
    }

    public static class SharedProxy {
        private final SharedPreferences mSharedPreferences;

        /**
         * Private, so proxies are only built through SpManager.getSharedProxy.
         */
        private SharedProxy(Context context, String spFileName) {
            mSharedPreferences = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        }

        public String getString(String key, String defaultValue) {
            return mSharedPreferences.getString(key, defaultValue);
        }

        public void setString(String key, String value) {
            // apply() updates the in-memory values at once and writes to disk in the background,
            // without reporting success.
            getEditor().putString(key, value).apply();
        }

        public int getInt(String key, int defaultValue) {
            return mSharedPreferences.getInt(key, defaultValue);
        }

        public void setInt(String key, int value) {
            getEditor().putInt(key, value).apply();
        }

        public long getLong(String key, long defaultValue) {
            return mSharedPreferences.getLong(key, defaultValue);
        }

        public void setLong(String key, long value) {
            getEditor().putLong(key, value).apply();
        }

        public float getFloat(String key, float defaultValue) {
            return mSharedPreferences.getFloat(key, defaultValue);
        }

        public void setFloat(String key, float value) {
            getEditor().putFloat(key, value).apply();
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            return mSharedPreferences.getBoolean(key, defaultValue);
        }

        public void setBoolean(String key, boolean value) {
            getEditor().putBoolean(key, value).apply();
        }

        public Set<String> getStringSet(String key) {
            // When the key is absent, a new empty HashSet is returned rather than null.
            return mSharedPreferences.getStringSet(key, new HashSet<>());
        }

        public void setStringSet(String key, Set<String> value) {
            getEditor().putStringSet(key, value).apply();
        }

        public void remove(String key) {
            getEditor().remove(key).apply();
        }

        public Map<String, ?> getAll() {
            // Returns every key in this file with its stored value, whatever its type.
            return mSharedPreferences.getAll();
        }

        public boolean contains(String key) {
            return mSharedPreferences.contains(key);
        }

        /**
         * Each call returns a fresh editor; its changes take effect only when that same editor is
         * applied or committed.
         */
        public SharedPreferences.Editor getEditor(){
            return mSharedPreferences.edit();
        }
    }
}
