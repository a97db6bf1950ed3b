package com.minovex.push.local.data.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * A push row's extension as a JSON object of string pairs; null stays null both ways.
 */
public class MapConverter {
    private static final Gson GSON = new Gson();

    public static String converterMap(Map<String, String> map) {
        return map == null ? null : GSON.toJson(map);
    }

    public static Map<String, String> revertData(String json) {
        return json == null ? null : GSON.fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }
}
