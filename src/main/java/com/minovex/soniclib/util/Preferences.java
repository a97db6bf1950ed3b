/*
 * Wraps one SharedPreferences file, named after the package plus ".v2.playerprefs", behind static
 * typed getters and setters. read() opens that file and caches it; after invalidate() it fetches
 * the file again and moves registered observers onto the new instance. Every setter and remove
 * writes into one shared editor. Nested hold() and unhold() calls batch these writes until the
 * outermost unhold, while writes made outside any hold are applied at once. Getters return the
 * caller's default, or null, when no file has been opened yet and no Context is given. The
 * key-listing and JSON helpers at the end open the file directly and skip the cache.
 */
package com.minovex.soniclib.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.BoolRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.StringRes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**Player prefs reading, writing, and observing through a cached SharedPreferences instance
*   with batched editor commits. */
public class Preferences
{
    private static final String TAG = "Preferences";

    // public interface
    public static void invalidate() {dirty = true;}
    
    /**
     * Enum keys are stored under their toString(), so an enum constant and the same name passed as
     * a String address the same entry.
     */
    public static int getInt(Context context, Enum<?> key, int defaultVal) 
    { return getInt(context,key.toString(),defaultVal);}
    public static int getInt(Context context, String key, int defaultVal) 
    {
        SharedPreferences prefs = read(context);
        if(prefs == null) return defaultVal;
        // If another type is stored under key, SharedPreferences throws ClassCastException rather
        // than returning defaultVal.
        return prefs.getInt(key, defaultVal); 
    }

    public static float getFloat(Context context, Enum<?> key, float defaultVal) 
    {
        SharedPreferences prefs = read(context);
        if(prefs == null) return defaultVal;
        return prefs.getFloat(key.toString(), defaultVal); 
    }
    public static float getFloat(Context context, String key, float defaultVal) 
    {
    	SharedPreferences prefs = read(context);
    	if(prefs == null) return defaultVal;
        return prefs.getFloat(key, defaultVal); 
    }

    public static long getLong(Context context, Enum<?> key, long defaultVal) 
    {return getLong(context,key.toString(),defaultVal); }
    public static long getLong(Context context, String key, long defaultVal) 
    { 
    	SharedPreferences prefs = read(context);
    	if(prefs == null) return defaultVal;
        return prefs.getLong(key, defaultVal); 
    }

    public static String getString(Context context, Enum<?> key, String defaultVal) 
    {
    	SharedPreferences prefs = read(context);
    	if(prefs == null) return defaultVal;
    	return prefs.getString(key.toString(), defaultVal); 
    }
    public static String getString(Context context, String key, String defaultVal) 
    {
    	SharedPreferences prefs = read(context);
    	if(prefs == null) return defaultVal;
        return prefs.getString(key, defaultVal); 
    }
    /**
     * Returns null both when the key is absent and when the file can't be opened.
     */
    public static String getString(Context context, Enum<?> key) 
    {
        SharedPreferences prefs = read(context);
        if(prefs == null) return null;
        return prefs.getString(key.toString(),null); 
    }
    public static String getString(Context context, String key) 
    {
        SharedPreferences prefs = read(context);
        if(prefs == null) return null;
        return prefs.getString(key, null); 
    }
 
    public static boolean getBoolean(Context context, Enum<?> key, boolean defaultVal) 
    {return getBoolean(context,key.toString(),defaultVal);}
    public static boolean getBoolean(Context context, String key, boolean defaultVal) 
    {
    	SharedPreferences prefs = read(context);
    	if(prefs == null) return defaultVal;
        return prefs.getBoolean(key, defaultVal); 
    }

    /**
     * Looks the key up in the full map, so the value keeps its stored type and the caller casts
     * it; the resource-id getters below rely on this.
     */
    public static Object get(Context context, String key)
    {
        SharedPreferences prefs = read(context);
        if(prefs == null) return null;
        Map<String, ?> map = prefs.getAll();
        return map.get(key);
    }
    
    public static Map<String, ?> getAll(Context context) {
    	SharedPreferences prefs = read(context);
        if(prefs == null) return null;
        return prefs.getAll();
    }
    
    /**
     * return preference key set.
     * @param context
     * @return never return null.
     */
    public static Set<String> getAllKeys(Context context) {
    	// getAll is read twice, and the copy into a new HashSet gives callers a set of their own
    	// to change.
    	if (getAll(context) == null) {
			return new HashSet<>();
		}
    	return new HashSet<>(getAll(context).keySet());
    }
    
    /** 根据player prefs key字符串的集合来生产一个string array.*/
    public static String[] getAllKeyString(Context context) {
    	Set<String> keys = getAllKeys(context);
    	return keys.toArray(new String[keys.size()]);
    }

    public static void setInt(Context context, Enum<?> key, int val) 
    { setInt(context,key.toString(),val); }
    /**
     * Synchronized on the class, so putting into the shared editor and deciding whether to apply
     * it can't interleave with another thread's write or with unhold.
     */
    public static synchronized void setInt(final Context context, final String key, final int val) 
    {
    	SharedPreferences prefs = read(context);
    	if(prefs == null) return;
        // While a hold is open, getEditor returns the pending editor, so this put joins the batch.
        SharedPreferences.Editor editor = getEditor(prefs);
        editor.putInt(key, val);       
        // Applies right away unless hold() has been called more times than unhold().
        commitIfNotHeld();
    }

    public static void setFloat(Context context, Enum<?> key, float val) 
    { setFloat(context,key.toString(),val); }
    public static synchronized void setFloat(final Context context, final String key, final float val) 
    {
    	SharedPreferences prefs = read(context);
    	if(prefs == null) return;
        SharedPreferences.Editor editor = getEditor(prefs);
        editor.putFloat(key, val);       
        commitIfNotHeld();
    }

    public static void setLong(Context context, Enum<?> key, long val) 
    { setLong(context,key.toString(),val); }
    public static synchronized void setLong(final Context context, final String key, final long val) 
    {
    	SharedPreferences prefs = read(context);
    	if(prefs == null) return;
        SharedPreferences.Editor editor = getEditor(prefs);
        editor.putLong(key, val);
        commitIfNotHeld();
    }

    public static void setString(Context context, Enum<?> key, String val) 
    { setString(context,key.toString(),val); }
    public static synchronized void setString(final Context context, final String key, final String val) 
    {
    	SharedPreferences prefs = read(context);
    	if(prefs == null) return;
        SharedPreferences.Editor editor = getEditor(prefs);
        editor.putString(key, val);       
        commitIfNotHeld();
    }

    public static void setBoolean(Context context, Enum<?> key, boolean val) 
    { setBoolean(context,key.toString(),val); }
    public static synchronized void setBoolean(final Context context, final String key, final boolean val) 
    {
    	SharedPreferences prefs = read(context);
    	if(prefs == null) return;
        SharedPreferences.Editor editor = getEditor(prefs);
        editor.putBoolean(key, val);       
        commitIfNotHeld();
    }
    
    /**
     * Reads the stored file, so a value written during an open hold isn't visible yet; the same
     * holds for every getter.
     */
    public static boolean contains(Context context, Enum<?> key) 
    {
    	SharedPreferences prefs = read(context);
        return prefs != null && prefs.contains(key.toString());
    }
    public static boolean contains(Context context, String key) 
    {
    	SharedPreferences prefs = read(context);
        return prefs != null && prefs.contains(key);
    }
    
    public static void remove(Context context, Enum<?> key) 
    {remove(context, key.toString());}
    /**
     * Removals are batched exactly like the setters.
     */
    public static synchronized void remove(Context context, final String key) 
    {
    	SharedPreferences prefs = read(context);
    	if(prefs == null) return;
        SharedPreferences.Editor editor = getEditor(prefs);
        editor.remove(key);
        commitIfNotHeld();
    }
    
    // getters by resource ids
    public static int getInt(Context c, @StringRes int keyId, @IntegerRes int defaultValId)
    {
            // If the key named by keyId has no entry, the integer resource defaultValId is
            // returned; otherwise the stored value is cast to Integer, which throws if a different
            // type was stored. c must be non-null here, because getResources is called before
            // read.
            Resources res = c.getResources();
            Object valObj = get(c, res.getString(keyId));
            if(valObj == null) return res.getInteger(defaultValId);
            else return ((Integer)valObj).intValue();
     }
    public static boolean getBoolean(Context c, @StringRes int keyId, @BoolRes int defaultValId)
    {
            Resources res = c.getResources();
            Object valObj = get(c, res.getString(keyId));
            if(valObj == null) return res.getBoolean(defaultValId);
            else return ((Boolean)valObj).booleanValue();
    }
    
    // insertion commit management
    @TargetApi(9) 
    private static synchronized void commitIfNotHeld()
    {
        // apply() updates memory at once and writes to disk in the background; commit() is the
        // blocking fallback below API 9, where apply does not exist. Clearing currentEditor makes
        // the next write start a fresh editor.
        if(held <= 0 && currentEditor != null)
        {
            if (Build.VERSION.SDK_INT >= 9) currentEditor.apply();
            else currentEditor.commit();
            currentEditor = null;
        }
    }
    
    /**
     * Calls nest: after hold(); hold(); setInt(...); unhold(); the write is still pending (held
     * goes 2 to 1), and only the second unhold (1 to 0) applies it.
     */
    public static synchronized void hold() {++held;}
    
    public static synchronized void unhold()
    {
        // An unbalanced unhold fails loudly instead of letting held go negative, because any held
        // at or below zero makes commitIfNotHeld apply every write at once.
        if(held <= 0) { throw new RuntimeException("unhold called too many times"); }
        --held;
        // Only the step down to zero flushes; if nothing was written during the hold,
        // currentEditor is null and nothing is applied.
        if(held == 0 && currentEditor != null )
        {
            if (Build.VERSION.SDK_INT >= 9) currentEditor.apply();
            else currentEditor.commit();
            currentEditor = null;            
        }
    }

    // observer management
    public static synchronized void registerObserver(
        final Context ctx, final SharedPreferences.OnSharedPreferenceChangeListener observer)
    { 
    	SharedPreferences prefs = read(ctx);
    	if(prefs == null) return;
        prefs.registerOnSharedPreferenceChangeListener(observer);
        // Tracked so read() can move the observer to a new instance after invalidate(); as a
        // WeakHashMap key, an observer that nothing else refers to drops out of the set.
        observers.put(observer, null);
    }
    public static synchronized void unregisterObserver(
        final Context ctx, final SharedPreferences.OnSharedPreferenceChangeListener observer)
    { 
    	SharedPreferences prefs = read(ctx);
    	if(prefs == null) return;
        prefs.unregisterOnSharedPreferenceChangeListener(observer);
        observers.remove(observer);
    }

    // primary data
    private static int held;
    /**
     * Starts true so the first read opens the file; invalidate() sets it again to force a fresh
     * fetch.
     */
    private static boolean dirty=true;
    private static SharedPreferences cache;
    /**
     * The pending editor shared by all writes; null when no write is waiting.
     */
    private static SharedPreferences.Editor currentEditor;
    /**
     * Only the key set is used; the Void values carry nothing.
     */
    private static WeakHashMap<SharedPreferences.OnSharedPreferenceChangeListener, Void> observers =
        new WeakHashMap<SharedPreferences.OnSharedPreferenceChangeListener, Void>();

    private static SharedPreferences.Editor getEditor(SharedPreferences prefs) 
    {
        // Created from the prefs instance seen by the first pending write; later writes in the
        // same batch reuse it even if read() has since switched cache.
        if(currentEditor == null ) currentEditor = prefs.edit();
        return currentEditor;        
    }

    private static synchronized SharedPreferences read(Context ctx) 
    {
        // Fetches again when invalidated or never loaded; otherwise the cached instance is
        // returned, even for a null ctx.
        if(dirty || cache == null)
        {
        	// Returns before dirty is cleared, so a later call that has a Context tries again.
        	if(ctx == null) return null;
            SharedPreferences temp = ctx.getSharedPreferences(
                ctx.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
            dirty = false;                
            // Observers move only when a different instance comes back; removing each from the old
            // instance and adding it to the new one keeps it attached to exactly one.
            if(cache != null && temp != cache && observers.size() > 0)
            {
                for(SharedPreferences.OnSharedPreferenceChangeListener observer : observers.keySet() )
                {
                    cache.unregisterOnSharedPreferenceChangeListener(observer);                
                    temp.registerOnSharedPreferenceChangeListener(observer);                
                }
            }
            cache = temp;
        }
        return cache;
    }

    /**
     * Opens the file directly rather than through read(), so it ignores the cache and the dirty
     * flag and needs a non-null ctx.
     */
    public static String[] getAllPlayerPrefsKey(Context ctx) {
    	SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
    	if (prefs == null) {
			return new String[0];
		}
    	Map<String, ?> map = prefs.getAll();
    	if (map == null) {
			return new String[0];
		}
    	Set<String> keys = map.keySet();
    	return keys.toArray(new String[keys.size()]);
    }
    
    /**把PlayerPrefs做成json.
     * @return 返回json格式的playerprefs,忽略掉列表中的内置键.
     */
    public static String playerprefsToJson(Context ctx) {
    	SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
    	if (prefs == null) {
    		return null;
    	}
    	Map<String, ?> map = prefs.getAll();
    	if (map == null) {
    		return null;
    	}
    	// Keys in this list are left out of the export; matching is exact and case-sensitive.
    	List<String> ignoreKeys = Arrays.asList(new String[]{"assetBundleVersionConfig-content",
    			"assetBundleVersionConfig-version", "idle-alarm-entity", "last_version_name", "is_gaming",
    			"unity.player_sessionid", "unity.player_session_count", "adConfigVersion", "unity.cloud_userid",
    			"ABTEST_PLAYER_ID_v2", "MinovexAppsFlyerMediaSource", "adSampleSize", "adMySimpleNumber",
    			"adsdk_ab_name", "adSdkUserInstallTime", "adSdkMediaSource", "adSdkAdConfigVersion",
    			"__UNITY_PLAYERPREFS_VERSION__", "Screenmanager Resolution Width",
    			"Screenmanager Resolution Height"});
    	JSONObject jObject = new JSONObject();
    	for (String key : map.keySet()) {
    		if (ignoreKeys.contains(key)) continue;
    		try {
    			// putOpt skips a null value. A value JSONObject refuses, such as a non-finite
    			// float, throws; the error is printed and the loop moves on to the next key.
    			jObject.putOpt(key, map.get(key));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	// Example: stored entries {score=12, is_gaming=true} export as {"score":12}.
    	return jObject.toString();
    }
}
