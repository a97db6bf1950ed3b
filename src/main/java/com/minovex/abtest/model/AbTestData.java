/*
 * create builds the SDK's snapshot of one v6 AbResult. It copies the param entries and flow domain
 * data, derives sorted "|"-joined tag strings for each result type, and merges cached dyeing tags
 * with the result's empty experiment tags. Lookups by param key or group tag go through find.
 * After creation, only the dyeing set and its joined string change, through dyeing and
 * removeLastDyeingTag.
 */
package com.minovex.abtest.model;

import android.text.TextUtils;

import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.abtest.business.tag.AbTagManager;
import com.minovex.abtest.util.AbUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The SDK's view of one result: params, tags and dyeing state (as LocSerAbResult is for the server
 * split). Tags are sorted and joined with "|".
 */
public class AbTestData {
    private long versionCode;
    /**
     * Keyed as in the AbResult's map; each entry carries a key, value, type, tag, group status,
     * dyeing time and extra info.
     */
    private final Map<String, AbResult.AbResultData> allDataMap = new HashMap<>();
    private final Map<String, String> flowDomainData = new HashMap<>();
    /**
     * Holds "key:value" strings in HashMap iteration order, so their order is not fixed.
     */
    private final List<String> flowDomainResult = new ArrayList<>();
    // session内所有实验组标签
    private String sessionExpAllTag;
    private final SortedSet<String> sessionExpAllTagSet = new TreeSet<>();
    // 染色的实验组标签 + 空实验组标签
    private final SortedSet<String> dyeingTagSet = new TreeSet<>();
    private String dyeingTag;
    private String expAllTag;
    private String strategyAllTag;

    public static AbTestData create(AbResult result, List<String> cacheDyeingTagList) {
        AbTestData data = new AbTestData();
        data.versionCode = result.getVersionCode();
        data.allDataMap.putAll(result.getAllDataMap());
        data.flowDomainData.putAll(result.getFlowDomainData());
        for (Map.Entry<String, String> entry : data.flowDomainData.entrySet()) {
            data.flowDomainResult.add(entry.getKey() + ":" + entry.getValue());
        }
        SortedSet<String> expTags = data.getTags(AbResult.AbResultType.EXP);
        // Order matters here: the manager receives this result's EXP tags before getAllExpTag is
        // read into the session set.
        AbTagManager.get().addExpTags(expTags);
        data.sessionExpAllTagSet.addAll(AbTagManager.get().getAllExpTag());
        data.sessionExpAllTag = AbUtil.collectionToString(data.sessionExpAllTagSet);
        // A cached tag is kept only if it is non-empty and in the session set. For example, cache
        // ["a","z"], session {"a","b"} and empty tags {"e"} give dyeingTagSet {"a","e"} and
        // dyeingTag "a|e".
        if (cacheDyeingTagList != null) {
            for (String tag : cacheDyeingTagList) {
                if (!TextUtils.isEmpty(tag) && data.sessionExpAllTagSet.contains(tag)) data.dyeingTagSet.add(tag);
            }
        }
        for (String tag : result.getEmptyExpTagSet()) {
            if (!TextUtils.isEmpty(tag)) data.dyeingTagSet.add(tag);
        }
        data.dyeingTag = AbUtil.collectionToString(data.dyeingTagSet);
        data.expAllTag = AbUtil.collectionToString(expTags);
        data.strategyAllTag = AbUtil.collectionToString(data.getTags(AbResult.AbResultType.STRATEGY));
        return data;
    }

    private SortedSet<String> getTags(AbResult.AbResultType type) {
        SortedSet<String> tags = new TreeSet<>();
        for (AbResult.AbResultData data : allDataMap.values()) {
            // Entries of other types and entries with null or empty tags are skipped; the TreeSet
            // sorts and removes duplicates, so two params in group "g" give one "g".
            if (data.getType() == type && !TextUtils.isEmpty(data.getTag())) tags.add(data.getTag());
        }
        return tags;
    }

    /**
     * The entry of a param key, else the first entry of a group tag.
     */
    private AbResult.AbResultData find(String keyOrTag) {
        // A param key takes priority over a tag with the same text. When several entries share a
        // tag, which one matches depends on HashMap iteration order.
        if (keyOrTag == null) return null;
        AbResult.AbResultData data = allDataMap.get(keyOrTag);
        if (data != null) return data;
        for (AbResult.AbResultData entry : allDataMap.values()) {
            if (keyOrTag.equals(entry.getTag())) return entry;
        }
        return null;
    }

    public Map<String, Object> getParamsDataMap() {
        Map<String, Object> map = new HashMap<>();
        for (AbResult.AbResultData data : allDataMap.values()) {
            // Keyed by each entry's own getKey(), not by the map key.
            map.put(data.getKey(), data.getValue());
        }
        return map;
    }

    /**
     * The params of running experiments (closed groups left out).
     */
    public Map<String, Object> getPublishParamsData() {
        Map<String, Object> map = new HashMap<>();
        for (AbResult.AbResultData data : allDataMap.values()) {
            // An entry with a null group status passes, since only INVALID is excluded.
            if (data.getType() == AbResult.AbResultType.EXP && data.getGroupStatus() != AbResult.AbGroupStatus.INVALID) {
                map.put(data.getKey(), data.getValue());
            }
        }
        return map;
    }

    /**
     * Returns the internal map itself, so changes made by callers show in this object; the same
     * holds for the list getter below.
     */
    public Map<String, String> getFlowDomainData() {
        return flowDomainData;
    }

    public List<String> getFlowDomainResult() {
        return flowDomainResult;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getSessionExpAllTag() {
        return sessionExpAllTag;
    }

    public String getDyeingTag() {
        return dyeingTag;
    }

    public SortedSet<String> getDyeingTagSet() {
        return dyeingTagSet;
    }

    public String getExpAllTag() {
        return expAllTag;
    }

    public String getStrategyAllTag() {
        return strategyAllTag;
    }

    /**
     * Looks up by param key only, not by tag. Returns null when the key is absent, of another type
     * or untagged; the version is the result's, fixed at create.
     */
    public AbTagData getTagData(String key, AbResult.AbResultType type) {
        AbResult.AbResultData data = allDataMap.get(key);
        if (data == null || data.getType() != type || TextUtils.isEmpty(data.getTag())) {
            return null;
        }
        return new AbTagData(versionCode, data.getTag());
    }

    /**
     * Returns false for an empty or already present tag, so repeat calls change nothing; on true,
     * the joined string is rebuilt in sorted order.
     */
    public boolean dyeing(String key, String tag) {
        if (TextUtils.isEmpty(tag) || dyeingTagSet.contains(tag)) {
            return false;
        }
        dyeingTagSet.add(tag);
        dyeingTag = AbUtil.collectionToString(dyeingTagSet);
        return true;
    }

    public void removeLastDyeingTag(String lastDyeingTag) {
        // dyeingTag is rebuilt only when a tag was actually removed.
        if (!TextUtils.isEmpty(lastDyeingTag) && dyeingTagSet.remove(lastDyeingTag)) {
            dyeingTag = AbUtil.collectionToString(dyeingTagSet);
        }
    }

    public boolean isDyeing(String group) {
        return group != null && dyeingTagSet.contains(group);
    }

    /**
     * For a param key or a group tag.
     */
    public AbResult.AbGroupStatus getGroupStatus(String keyOrTag) {
        AbResult.AbResultData data = find(keyOrTag);
        // UNKNOWN covers both a missing entry and an entry with a null status.
        return data == null || data.getGroupStatus() == null ? AbResult.AbGroupStatus.UNKNOWN : data.getGroupStatus();
    }

    public String getDyeingTime(String keyOrTag) {
        AbResult.AbResultData data = find(keyOrTag);
        // Returns "" for a missing entry or a missing dyeing time, never null.
        return data == null || data.getDyeingTime() == null ? "" : data.getDyeingTime();
    }

    /**
     * Group tag to the dyeing times of its params.
     */
    public Map<String, List<String>> getAllDyeingTimes() {
        Map<String, List<String>> map = new HashMap<>();
        for (AbResult.AbResultData data : allDataMap.values()) {
            // Entries without a tag or dyeing time are skipped; a time repeated within one tag is
            // kept once, in the order met.
            if (TextUtils.isEmpty(data.getTag()) || TextUtils.isEmpty(data.getDyeingTime())) continue;
            List<String> times = map.computeIfAbsent(data.getTag(), t -> new ArrayList<>());
            if (!times.contains(data.getDyeingTime())) times.add(data.getDyeingTime());
        }
        return map;
    }

    public Map<String, Object> getExtraInfo(String keyOrTag) {
        AbResult.AbResultData data = find(keyOrTag);
        // An unknown key or tag gives a new empty map; for a found entry, the entry's own map is
        // returned.
        return data == null ? new HashMap<>() : data.getExtraInfo();
    }

    public Map<String, Map<String, Object>> getAllExtraInfos() {
        Map<String, Map<String, Object>> map = new HashMap<>();
        for (AbResult.AbResultData data : allDataMap.values()) {
            // Keyed by getKey(); an entry's null extra info goes in as null.
            map.put(data.getKey(), data.getExtraInfo());
        }
        return map;
    }
}
