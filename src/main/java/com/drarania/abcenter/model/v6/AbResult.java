/*
 * Carries the output of one calculation: the data chosen per key, the sorted empty-running
 * experiment tags and the flow domain results, plus an optional exclude-rule list and cache data.
 * The setters for the map, set and list swap a null argument for a new empty collection, and the
 * getters return the stored collections themselves, so callers can fill them in place.
 * getFlowDomainData flattens every stored flow domain result into one tag-to-value map.
 */
package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * One calculation's result: key to data, empty-running experiment tags, flow domain results. The
 * map, the set and the list are never null.
 */
public class AbResult {
    private long versionCode;
    private HashMap<String, AbResultData> allDataMap = new HashMap<>();
    /**
     * A TreeSet keeps the tags in natural string order, so iteration comes out sorted.
     */
    private Set<String> emptyExpTagSet = new TreeSet<>();
    private List<AbFlowDomainResult> flowDomainResultList = new ArrayList<>();
    /**
     * Unlike the three collections above, these two may be null; their setters store whatever they
     * are given.
     */
    private List<AbParamExcludeRule> paramExcludeRuleList;
    private AbCacheData abCacheData;

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public HashMap<String, AbResultData> getAllDataMap() {
        return allDataMap;
    }

    /**
     * The given map is stored as is, not copied, so later changes by the caller show here.
     */
    public void setAllDataMap(HashMap<String, AbResultData> allDataMap) {
        this.allDataMap = allDataMap == null ? new HashMap<>() : allDataMap;
    }

    public Set<String> getEmptyExpTagSet() {
        return emptyExpTagSet;
    }

    public void setEmptyExpTagSet(Set<String> emptyExpTagSet) {
        this.emptyExpTagSet = emptyExpTagSet == null ? new TreeSet<>() : emptyExpTagSet;
    }

    public List<AbFlowDomainResult> getFlowDomainResultList() {
        return flowDomainResultList;
    }

    public void setFlowDomainResultList(List<AbFlowDomainResult> flowDomainResultList) {
        this.flowDomainResultList = flowDomainResultList == null ? new ArrayList<>() : flowDomainResultList;
    }

    public List<AbParamExcludeRule> getParamExcludeRuleList() {
        return paramExcludeRuleList;
    }

    public void setParamExcludeRuleList(List<AbParamExcludeRule> paramExcludeRuleList) {
        this.paramExcludeRuleList = paramExcludeRuleList;
    }

    public AbCacheData getAbCacheData() {
        return abCacheData;
    }

    public void setAbCacheData(AbCacheData abCacheData) {
        this.abCacheData = abCacheData;
    }

    /**
     * Serialised with the shared Gson; a failure falls back to String.valueOf of the list.
     */
    public String getFlowDomainResultListString() {
        return AbCenterUtil.toJsonString(flowDomainResultList);
    }

    /**
     * Domain tag to the value hit, over every flow domain level.
     */
    public Map<String, String> getFlowDomainData() {
        // LinkedHashMap keeps first-insertion order; a tag met again in a later result overwrites
        // its value but keeps its place: results [size=L] then [size=S, color=red] give {size=S,
        // color=red}.
        Map<String, String> data = new LinkedHashMap<>();
        for (AbFlowDomainResult result : flowDomainResultList) {
            if (result == null) continue;
            for (AbFlowDomainResult.AbFlowDomainData domainData : result.getAbFlowDomainDataList()) {
                // Null entries and entries without a tag are skipped; a null value is still stored
                // under its tag.
                if (domainData != null && domainData.getDomainTag() != null) {
                    data.put(domainData.getDomainTag(), domainData.getDomainValue());
                }
            }
        }
        return data;
    }

    public enum AbResultType {
        EXP, STRATEGY
    }

    public enum AbGroupStatus {
        VALID, INVALID, UNKNOWN
    }

    public static class AbResultData {
        private String key;
        private Object value;
        private AbResultType type;
        private AbGroupStatus groupStatus;
        private String tag;
        private String dyeingTime;
        private Map<String, Object> extraInfo;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public AbResultType getType() {
            return type;
        }

        public void setType(AbResultType type) {
            this.type = type;
        }

        public AbGroupStatus getGroupStatus() {
            return groupStatus;
        }

        public void setGroupStatus(AbGroupStatus groupStatus) {
            this.groupStatus = groupStatus;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getDyeingTime() {
            return dyeingTime;
        }

        public void setDyeingTime(String dyeingTime) {
            this.dyeingTime = dyeingTime;
        }

        public Map<String, Object> getExtraInfo() {
            // Created on first read so callers can put into the returned map directly; after
            // setExtraInfo(null) the next read creates a fresh one.
            if (extraInfo == null) {
                extraInfo = new HashMap<>();
            }
            return extraInfo;
        }

        public void setExtraInfo(Map<String, Object> extraInfo) {
            this.extraInfo = extraInfo;
        }
    }

    public static class AbFlowDomainResult {
        /**
         * Entries stay in the order added; null entries are accepted here and skipped by
         * getFlowDomainData.
         */
        private List<AbFlowDomainData> abFlowDomainDataList = new ArrayList<>();

        public List<AbFlowDomainData> getAbFlowDomainDataList() {
            return abFlowDomainDataList;
        }

        public void addAbFlowDomainData(AbFlowDomainData data) {
            abFlowDomainDataList.add(data);
        }

        public boolean isEmpty() {
            return abFlowDomainDataList.isEmpty();
        }

        public String getRootAbFlowDomainTag() {
            // The first entry's tag, or null when the list is empty or that entry is null.
            return isEmpty() || abFlowDomainDataList.get(0) == null ? null : abFlowDomainDataList.get(0).getDomainTag();
        }

        public static class AbFlowDomainData {
            private String id;
            private String domainTag;
            private String domainValue;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getDomainTag() {
                return domainTag;
            }

            public void setDomainTag(String domainTag) {
                this.domainTag = domainTag;
            }

            public String getDomainValue() {
                return domainValue;
            }

            public void setDomainValue(String domainValue) {
                this.domainValue = domainValue;
            }
        }
    }
}
