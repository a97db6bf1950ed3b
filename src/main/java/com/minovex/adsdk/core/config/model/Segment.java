/*
 * Parses one segment object into an int key and an ordered list of ints, and exposes them as a
 * Pair or as event text.
 */
package com.minovex.adsdk.core.config.model;

import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A MAX segment of a unit: {"key": int, "values": [int...]}.
 */
public class Segment {

    private int key;
    private final List<Integer> values = new ArrayList<>();

    public static Segment getFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Segment segment = new Segment();
        segment.key = jsonObject.optInt("key");
        JSONArray array = jsonObject.optJSONArray("values");
        // A missing values array leaves the list empty, and non-numeric items become 0.
        for (int i = 0; array != null && i < array.length(); i++) {
            segment.values.add(array.optInt(i));
        }
        return segment;
    }

    public Pair<Integer, List<Integer>> toPair() {
        // The Pair holds the segment's own list, not a copy.
        return new Pair<>(key, values);
    }

    /**
     * "key:v1,v2" for the events.
     */
    public String getSegmentMsg() {
        StringBuilder sb = new StringBuilder().append(key).append(':');
        for (int i = 0; i < values.size(); i++) {
            // There is no separator before the first value: key 3 with [1, 2] gives "3:1,2", and
            // no values gives "3:".
            sb.append(i == 0 ? "" : ",").append(values.get(i));
        }
        return sb.toString();
    }
}
