/*
 * Keeps a key-to-group-tag map in shared preferences as Gson JSON. The ad SDK uses its own
 * preference key, and every other source, null included, shares the other one.
 * markKeepHittingDyeing reads, updates and writes back the whole map and is synchronized together
 * with clear, so those two calls do not interleave. AbFinalData reads the map to force a key's
 * group.
 */
package com.drarania.abcenter.model.v5;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * v5 keys the user was dyed with (key to group tag): they keep their group while the group lasts.
 */
public class AbKeepHittingData {

    private static String getSpKey(AbCenterHelper.From from) {
        return from == AbCenterHelper.From.AD_SDK ? "abtest-keep-hitting-ad-v5" : "abtest-keep-hitting-pm-v5";
    }

    public static Map<String, String> getKeepHittingData(Context context, AbCenterHelper.From from) {
        // Callers get a mutable map even when nothing is stored.
        Map<String, String> data = AbCenterUtil.getMapFromJson(AbCenterSharedUtil.getStringValue(context, getSpKey(from)));
        return data == null ? new HashMap<>() : data;
    }

    public static synchronized void markKeepHittingDyeing(Context context, String key, String hitVal, AbCenterHelper.From from) {
        if (key == null || hitVal == null) {
            return;
        }
        Map<String, String> data = getKeepHittingData(context, from);
        // Marking a key that is already stored replaces its tag.
        data.put(key, hitVal);
        AbCenterSharedUtil.setStringValue(context, getSpKey(from), AbCenterUtil.getGson().toJson(data));
    }

    public static List<String> getDyeingKeepHittingKeyList(Context context, AbCenterHelper.From from) {
        return new ArrayList<>(getKeepHittingData(context, from).keySet());
    }

    public static synchronized void clear(Context context, AbCenterHelper.From from) {
        AbCenterSharedUtil.setStringValue(context, getSpKey(from), null);
    }
}
