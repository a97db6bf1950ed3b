package com.minovex.push.local.data.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A push row's content ids as a JSON array; null stays null both ways.
 */
public class ListConverter {
    private static final Gson GSON = new Gson();

    public static String converterList(List<String> list) {
        return list == null ? null : GSON.toJson(list);
    }

    public static List<String> revertData(String json) {
        return json == null ? null : GSON.fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }
}
