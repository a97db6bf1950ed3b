/*
 * Turns JSON sections of the ad config into plain Java lists and maps, with one static method per
 * section and no shared state. For non-null input each method returns a new collection, which may
 * be empty, so callers can tell an absent section from an empty one.
 */
package com.minovex.adsdk.core.config.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parses the sections shared by the asset and the remote config. A null section gives null.
 */
public class AdConfigParser {

    public static List<Plan> getPlanListFromJson(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<Plan> plans = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Plan plan = Plan.getFromJson(jsonArray.optJSONObject(i));
            // Entries that Plan.getFromJson rejects are dropped, so the list can be shorter than
            // the array.
            if (plan != null) {
                plans.add(plan);
            }
        }
        return plans;
    }

    public static Map<String, NetworkConfig> getNetworkConfigMapFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Map<String, NetworkConfig> map = new HashMap<>();
        for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Keys are trimmed. Unlike in the retry map, an entry whose value is not an object is
            // still stored here, with a null NetworkConfig. When two keys are equal after
            // trimming, the one iterated last wins.
            map.put(key.trim(), NetworkConfig.getFromJson(jsonObject.optJSONObject(key)));
        }
        return map;
    }

    /**
     * Network name to the key of a plan's refreshOverrideMap.
     */
    public static Map<String, String> getNetworkConfigMappingFromJson(JSONObject jsonObject) {
        return getStringMap(jsonObject);
    }

    public static Map<String, RetryConfig> getRetryConfigMapFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Map<String, RetryConfig> map = new HashMap<>();
        for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
            String key = keys.next();
            RetryConfig config = RetryConfig.getFromJson(jsonObject.optJSONObject(key));
            // Non-object entries are skipped here, and keys are trimmed.
            if (config != null) {
                map.put(key.trim(), config);
            }
        }
        return map;
    }

    /**
     * placement → {country or "default" → number of ads kept after a show}.
     */
    public static Map<String, Map<String, Integer>> getAdCacheReservationConfig(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Map<String, Map<String, Integer>> map = new HashMap<>();
        for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
            String placement = keys.next();
            JSONObject countries = jsonObject.optJSONObject(placement);
            // A placement whose value is not an object is skipped entirely.
            if (countries == null) {
                continue;
            }
            Map<String, Integer> countryMap = new HashMap<>();
            for (Iterator<String> it = countries.keys(); it.hasNext(); ) {
                String country = it.next();
                // optInt turns a missing or non-numeric count into 0; for example,
                // {"banner":{"US":"x"}} maps US to 0.
                countryMap.put(country, countries.optInt(country));
            }
            map.put(placement, countryMap);
        }
        return map;
    }

    public static Map<String, TimeOutConfig> getTimeOutConfigMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Map<String, TimeOutConfig> map = new HashMap<>();
        for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
            String key = keys.next();
            TimeOutConfig config = TimeOutConfig.getFromJson(jsonObject.optJSONObject(key));
            if (config != null) {
                // Unlike the network and retry maps, these keys are not trimmed.
                map.put(key, config);
            }
        }
        return map;
    }

    public static Map<String, String> getConfigSourceInfoFromJson(JSONObject jsonObject) {
        return getStringMap(jsonObject);
    }

    private static Map<String, String> getStringMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString also turns non-string values into text; for example, the number 5 becomes
            // "5".
            map.put(key, jsonObject.optString(key));
        }
        return map;
    }
}
