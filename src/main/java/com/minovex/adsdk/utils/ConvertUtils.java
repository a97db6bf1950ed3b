/*
 * Turns a string map into a JSON object with one key per entry; an entry that JSONObject.put
 * rejects is dropped and the rest still go in.
 */
package com.minovex.adsdk.utils;

import org.json.JSONObject;

import java.util.Map;

public class ConvertUtils {

    /**
     * A null map gives an empty object.
     */
    public static JSONObject convertMapToJson(Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // The try sits inside the loop so one bad entry does not stop the others.
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (Exception ignored) {
                }
            }
        }
        return json;
    }
}
