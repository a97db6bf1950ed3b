/*
 * Wraps one shared Gson instance for turning objects into JSON and reading JSON string lists.
 */
package com.drarania.usertag.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GsonUtils {

    private static Gson sGson = new Gson();

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    public static List<String> fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Type type = new TypeToken<List<String>>() {
            }.getType();

            List<String> list = sGson.fromJson(json, type);
            // Callers only ever get null or a non-empty list: empty input, a parse error, JSON
            // null and "[]" all return null.
            if (list != null && !list.isEmpty()) {
                return list;
            }
        } catch (Throwable e) {
            return null;
        }
        return null;
    }

    public static Gson getGson(){
        return sGson;
    }
}
