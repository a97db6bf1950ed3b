/*
 * Builds a per-calculation copy of the user's tags from a plain map: entries with a null key or
 * value are dropped, every other entry goes into the original map, and only values that are
 * neither collections nor maps are also kept as text. Dyeing tags and the mo flow domain data
 * start null and are filled later through setters. toJSONObject serializes the original map with
 * group id and country for the servers, and getConfigUserTagAreaData picks out the tags a v5
 * config's areas depend on.
 */
package com.drarania.abcenter.bridge;

import android.content.Context;

import com.drarania.abcenter.model.v5.AbConfigV5;
import com.drarania.abcenter.util.AbCenterUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A snapshot of the user's tags for one calculation (made by {@link AbUserTagManager} from the user
 * tag SDK): every tag by its key, the scalar ones also as text.
 */
public class AbUserTagData {
    public static final String KEY_MEDIA_SOURCE = "media_source";

    /**
     * Keeps each non-null value as given, lists and maps included.
     */
    private final Map<String, Object> originAllTagData = new HashMap<>();
    /**
     * Scalar tags only, as text: for {"a": 1, "b": [x, y], "c": null} the original map holds a and
     * b, and this one holds only a.
     */
    private final Map<String, String> allTagData = new HashMap<>();
    private final String firstAppVersion;
    private final String mediaSource;
    private List<String> dyeingTagsList;
    private Map<String, String> calculateMoFlowDomainData;

    /**
     * A null tags map gives an empty snapshot; the two strings are kept as passed, null included.
     */
    public AbUserTagData(Map<String, Object> tags, String firstAppVersion, String mediaSource) {
        if (tags != null) {
            for (Map.Entry<String, Object> entry : tags.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) continue;
                originAllTagData.put(entry.getKey(), entry.getValue());
                if (!(entry.getValue() instanceof Collection) && !(entry.getValue() instanceof Map)) {
                    allTagData.put(entry.getKey(), AbCenterUtil.object2String(entry.getValue()));
                }
            }
        }
        this.firstAppVersion = firstAppVersion;
        this.mediaSource = mediaSource;
    }

    /**
     * Returns the internal map itself, so changes made through it alter this snapshot.
     */
    public Map<String, String> getAllTagData() {
        return allTagData;
    }

    public Map<String, Object> getOriginAllTagData() {
        return originAllTagData;
    }

    public String getFirstAppVersion() {
        return firstAppVersion;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public List<String> getDyeingTagsList() {
        return dyeingTagsList;
    }

    public void setDyeingTagsList(List<String> dyeingTagsList) {
        this.dyeingTagsList = dyeingTagsList;
    }

    public Map<String, String> getCalculateMoFlowDomainData() {
        return calculateMoFlowDomainData;
    }

    public void setCalculateMoFlowDomainData(Map<String, String> calculateMoFlowDomainData) {
        this.calculateMoFlowDomainData = calculateMoFlowDomainData;
    }

    /**
     * The user info the A/B servers read: the tags, group id, country, first app version, media source
     * and the dyeing tags.
     */
    public JSONObject toJSONObject(Context context) {
        JSONObject json = new JSONObject();
        // Any failure stops the filling, and the object returns with only the fields put before
        // it.
        try {
            // The map goes to a JSON string and back, so nested lists and maps become JSONArray
            // and JSONObject values.
            JSONObject tags = new JSONObject(AbCenterUtil.toJsonString(originAllTagData));
            json.put("tags", tags);
            json.put("group_id", AbCenterUtil.getGroupId(context));
            json.put("country", AbCenterUtil.getCountry(context));
            json.put("first_app_version", firstAppVersion);
            json.put(KEY_MEDIA_SOURCE, mediaSource);
            // A null dyeing list is sent as an empty array rather than left out.
            json.put("dyeing_tags", dyeingTagsList == null ? new JSONArray() : new JSONArray(dyeingTagsList));
        } catch (Throwable ignored) {
        }
        return json;
    }

    public String toJson(Context context) {
        return toJSONObject(context).toString();
    }

    /**
     * The tags that the v5 config's areas compare (its media sources), saved to see when they change.
     */
    public static Map<String, String> getConfigUserTagAreaData(AbConfigV5 configV5, AbUserTagData abUserTagData) {
        Map<String, String> data = new HashMap<>();
        // Empty unless both arguments are non-null and the config uses media sources; the value
        // put may still be null when the user has no media source.
        if (configV5 != null && abUserTagData != null && configV5.usesMediaSource()) {
            data.put(KEY_MEDIA_SOURCE, abUserTagData.getMediaSource());
        }
        return data;
    }

    @Override
    public String toString() {
        // Leaves out the dyeing tags and the mo flow domain data.
        return "AbUserTagData{firstAppVersion=" + firstAppVersion + ", mediaSource=" + mediaSource
                + ", tags=" + AbCenterUtil.toJsonString(originAllTagData) + "}";
    }
}
