/*
 * Reads one dependency rule from a JSON object: its priority, the tag of the group to drop and the
 * list of tags that trigger the drop.
 */
package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Drops the excluded group when any of the hit groups is hit too.
 */
public class AbExpDependency {
    private int priority;
    private String excludedGroupTag;
    private List<String> hitGroupTagList;

    public int getPriority() {
        return priority;
    }

    public String getExcludedGroupTag() {
        return excludedGroupTag;
    }

    public List<String> getHitGroupTagList() {
        return hitGroupTagList;
    }

    public static AbExpDependency getFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AbExpDependency dependency = new AbExpDependency();
        // optInt gives 0 when the key is absent or not numeric, and a numeric text such as "2"
        // reads as 2.
        dependency.priority = json.optInt(AbConfigKeys.PRIORITY);
        dependency.excludedGroupTag = AbCenterUtil.optString(json, AbConfigKeys.EXCLUDED_GROUP_TAG);
        // Null when the array is absent; a JSON null item stays a null entry.
        dependency.hitGroupTagList = AbCenterUtil.jsonArrayToStringList(json.optJSONArray(AbConfigKeys.HIT_GROUP_TAGS));
        return dependency;
    }
}
