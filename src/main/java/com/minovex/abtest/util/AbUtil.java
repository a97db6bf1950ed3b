/*
 * Joins tag collections into "|" strings and forwards event and user properties to
 * AbCenterAnalyzeUtil. It also keeps two separate dyeing tag lists, local and server split, as
 * JSON strings in shared storage.
 */
package com.minovex.abtest.util;

import android.content.Context;

import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.locser.LocSerAbResult;
import com.minovex.abtest.model.AbTestData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AbUtil {
    private static final String SP_KEY_LOCAL_DYEING_TAG = "abtest-local-dyeing-tag";
    private static final String SP_KEY_LOC_SER_DYEING_TAG = "abtest-loc-ser-dyeing-tag";

    /**
     * "a|b|c" in the collection's order; "" for none.
     */
    public static String collectionToString(Collection<String> collection) {
        // String.join keeps iteration order, so a TreeSet gives sorted output: {"b","a"} gives
        // "a|b". An empty or null collection gives "".
        return collection == null ? "" : String.join("|", collection);
    }

    public static void setEventProperty(String key, String value) {
        AbCenterAnalyzeUtil.setEventProperty(key, value);
    }

    public static void setUserProperty(String key, String value) {
        AbCenterAnalyzeUtil.setUserProperty(key, value);
    }

    public static List<String> getLocalDyeingTag(Context context) {
        return getList(context, SP_KEY_LOCAL_DYEING_TAG);
    }

    public static List<String> getLocSerDyeingTag(Context context) {
        return getList(context, SP_KEY_LOC_SER_DYEING_TAG);
    }

    public static void saveDyeingTag(Context context, AbTestData abTestData) {
        // Stores the whole current set, replacing the earlier list; getLocalDyeingTag reads it
        // back.
        AbCenterSharedUtil.setStringValue(context, SP_KEY_LOCAL_DYEING_TAG, AbCenterUtil.toJsonString(abTestData.getDyeingTagSet()));
    }

    public static void saveLocSerDyeingTag(Context context, LocSerAbResult result) {
        AbCenterSharedUtil.setStringValue(context, SP_KEY_LOC_SER_DYEING_TAG, AbCenterUtil.toJsonString(result.getDyeingTagSet()));
    }

    public static void clearLocalDyeingTag(Context context) {
        // Clears only the local list and leaves the server split list as it is.
        AbCenterSharedUtil.setStringValue(context, SP_KEY_LOCAL_DYEING_TAG, null);
    }

    private static List<String> getList(Context context, String key) {
        List<String> list = AbCenterUtil.getListFromJson(AbCenterSharedUtil.getStringValue(context, key));
        // Never returns null: when nothing is stored or the parser returns null, a new empty list
        // is returned.
        return list == null ? new ArrayList<>() : list;
    }
}
