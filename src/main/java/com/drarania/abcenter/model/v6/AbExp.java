/*
 * Builds one experiment from a JSON config object and answers group lookups on it. getFromJson
 * fills every field in one pass and returns null, not a partial object, when anything throws. The
 * group list keeps one slot per JSON array entry, null for an entry that does not parse, so list
 * positions match JSON positions. The two getAbExpGroup overloads scan that list by tag or by
 * index, and the key list is fixed at parse time.
 */
package com.drarania.abcenter.model.v6;

import android.text.TextUtils;

import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An experiment: its buckets hold group tags ("" = not in the experiment), its groups the params.
 */
public class AbExp {
    private String id;
    private String expTag;
    private String layerId;
    private List<String> crossLayerIdList;
    private List<String> expBucketList;
    private AbCondition expCondition;
    private List<AbExpGroup> groupList;
    private List<String> keyList;
    private boolean emptyRunningExp;
    private boolean retainExperimentHit;

    public String getId() {
        return id;
    }

    public String getExpTag() {
        return expTag;
    }

    public String getLayerId() {
        return layerId;
    }

    /**
     * True only for a non-empty list; an absent array (null) and [] both count as not cross-layer.
     */
    public boolean isCrossLayer() {
        return !CheckUtil.isListNullOrEmpty(crossLayerIdList);
    }

    public List<String> getCrossLayerIdList() {
        return crossLayerIdList;
    }

    public List<String> getExpBucketList() {
        return expBucketList;
    }

    public AbCondition getExpCondition() {
        return expCondition;
    }

    public boolean isEmptyRunningExp() {
        return emptyRunningExp;
    }

    public boolean isRetainExperimentHit() {
        return retainExperimentHit;
    }

    public List<String> getKeyList() {
        return keyList;
    }

    /**
     * A null or empty tag never matches, so the empty bucket value finds no group; with repeated
     * tags the first in list order wins.
     */
    public AbExpGroup getAbExpGroup(String groupTag) {
        if (groupList == null || TextUtils.isEmpty(groupTag)) return null;
        for (AbExpGroup group : groupList) {
            if (group != null && TextUtils.equals(groupTag, group.getGroupTag())) return group;
        }
        return null;
    }

    /**
     * Returns the first group carrying that index, which is the JSON index or, when that is
     * absent, the array position.
     */
    public AbExpGroup getAbExpGroup(int groupIndex) {
        if (groupList == null) return null;
        for (AbExpGroup group : groupList) {
            if (group != null && group.getGroupIndex() == groupIndex) return group;
        }
        return null;
    }

    public static AbExp getFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            AbExp exp = new AbExp();
            exp.id = AbCenterUtil.optString(json, AbConfigKeys.ID);
            exp.expTag = AbCenterUtil.optString(json, AbConfigKeys.EXP_TAG);
            exp.layerId = AbCenterUtil.optString(json, AbConfigKeys.LAYER_ID);
            exp.crossLayerIdList = AbCenterUtil.jsonArrayToStringList(json.optJSONArray(AbConfigKeys.CROSS_LAYER_IDS));
            exp.expBucketList = AbCenterUtil.jsonArrayToStringList(json.optJSONArray(AbConfigKeys.EXP_BUCKETS));
            exp.expCondition = AbCondition.getFromJson(json.optJSONObject(AbConfigKeys.EXP_CONDITION));
            exp.emptyRunningExp = json.optBoolean(AbConfigKeys.IS_EMPTY_RUNNING);
            exp.retainExperimentHit = json.optBoolean(AbConfigKeys.RETAIN_EXPERIMENT_HIT);
            exp.groupList = new ArrayList<>();
            // LinkedHashSet keeps first-seen order and drops repeats: groups whose data keys are
            // {a, b} and {b, c} give [a, b, c].
            Set<String> groupKeys = new LinkedHashSet<>();
            JSONArray groups = json.optJSONArray(AbConfigKeys.GROUPS);
            for (int i = 0; groups != null && i < groups.length(); i++) {
                AbExpGroup group = AbExpGroup.getFromJson(groups.optJSONObject(i), i);
                // The group is added even when null so that position i stays aligned with the
                // fallback index passed above.
                exp.groupList.add(group);
                if (group != null && group.getGroupData() != null) groupKeys.addAll(group.getGroupData().keySet());
            }
            // The keys the experiment decides: listed, else those of its groups' data.
            List<String> keys = AbCenterUtil.jsonArrayToStringList(json.optJSONArray(AbConfigKeys.KEYS));
            // An explicit KEYS array wins even when it is empty, so [] yields no keys rather than
            // the groups' keys.
            exp.keyList = keys != null ? keys : new ArrayList<>(groupKeys);
            return exp;
        } catch (Throwable e) {
            return null;
        }
    }
}
