/*
 * Holds deep-link parameters as a map together with a flag for whether the link was deferred.
 * fromDeepLink turns the AppsFlyer click-event JSON into that map with Gson, and any failure
 * leaves the map empty.
 */
package com.drarania.analyze.platform;

import com.appsflyer.deeplink.DeepLink;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Appsflyer 深度链接数据容器
 */
public class DeepLinkData {
    private final Map<String, Object> params;
    private final boolean isDeferred;

    public DeepLinkData(Map<String, Object> params, boolean isDeferred) {
        // A null map is replaced with an empty one, so the getters never have to check params for
        // null.
        this.params = params == null ? Collections.<String, Object>emptyMap() : params;
        this.isDeferred = isDeferred;
    }

    public static DeepLinkData fromDeepLink(DeepLink deepLink) {
        Map<String, Object> results = new HashMap<>();
        try {
            JSONObject clickEvent = deepLink.getClickEvent();
            if (clickEvent != null) {
                Gson gson = new Gson();
                // Gson stores JSON numbers in an Object map as Double, so a value of 5 reads back
                // from getStringValue as "5.0".
                Map<String, Object> dataMap = gson.fromJson(clickEvent.toString(), new TypeToken<Map<String, Object>>(){}.getType());
                if (dataMap != null) {
                    results = dataMap;
                }
            }
        } catch (Throwable ignored) {
        }
        // A null result from isDeferred is treated as false.
        return new DeepLinkData(results, Boolean.TRUE.equals(deepLink.isDeferred()));
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public boolean isDeferred() {
        return isDeferred;
    }

    public Object getValue(String key) {
        return params.get(key);
    }

    public String getStringValue(String key) {
        Object value = params.get(key);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return "DeepLinkData{" +
                "params=" + params +
                ", isDeferred=" + isDeferred +
                '}';
    }
}
