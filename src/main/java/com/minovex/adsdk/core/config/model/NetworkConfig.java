package com.minovex.adsdk.core.config.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One entry of networkConfigMap: the network's appId plus any other keys, handed to the adapter.
 */
public class NetworkConfig {

    private final JSONObject json;

    private NetworkConfig(JSONObject json) {
        this.json = json;
    }

    public static NetworkConfig getFromJson(JSONObject jsonObject) {
        return jsonObject == null ? null : new NetworkConfig(jsonObject);
    }

    public String getAppId() {
        return json.optString("appId", "").trim();
    }

    /**
     * A new mutable map of every key.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    public JSONObject toJSON() {
        return json;
    }
}
