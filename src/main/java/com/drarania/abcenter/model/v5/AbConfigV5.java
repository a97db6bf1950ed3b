/*
 * Parses the v5 config JSON into default params, a list of tests and a map from flow-domain tag to
 * bucket values, which the v5 calculation reads through the getters. Any exception during parsing
 * returns null for the whole config. Test entries that are not objects are skipped, as are flow
 * domains lacking a tag or buckets. Each test fills its group tags and group params side by side,
 * so one index addresses the same group in both lists.
 */
package com.drarania.abcenter.model.v5;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.drarania.abcenter.util.AbCenterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The v5 config: default params, tests (a boundary and groups of params, the group picked by bucket)
 * and flow domains (a tag and its bucket values).
 */
public class AbConfigV5 {
    /**
     * -1 when the JSON has no version_code, which ConfigChecker.checkConfig treats as invalid.
     */
    private long versionCode;
    private Map<String, Object> params;
    private final List<AbTest> testList = new ArrayList<>();
    /**
     * Holds only domains with a tag and at least one bucket, so a bucket list used for bucketing
     * is never empty.
     */
    private final Map<String, List<String>> flowDomainMap = new HashMap<>();

    public long getVersionCode() {
        return versionCode;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public List<AbTest> getTestList() {
        return testList;
    }

    public Map<String, List<String>> getFlowDomainMap() {
        return flowDomainMap;
    }

    /**
     * True as soon as one test's boundary lists a media source. The boundary is never null because
     * AbParamsBoundary.getFromJson always returns an object.
     */
    public boolean usesMediaSource() {
        for (AbTest test : testList) {
            List<String> sources = test.boundary.getMediaSources();
            if (sources != null && !sources.isEmpty()) return true;
        }
        return false;
    }

    public static AbConfigV5 getFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            AbConfigV5 config = new AbConfigV5();
            config.versionCode = object.optLong("version_code", -1);
            config.params = toMap(object.optJSONObject("params"));
            JSONArray tests = object.optJSONArray("tests");
            // Because non-object entries are dropped, positions in testList may differ from those
            // in the JSON array.
            for (int i = 0; tests != null && i < tests.length(); i++) {
                JSONObject test = tests.optJSONObject(i);
                if (test != null) config.testList.add(new AbTest(test));
            }
            JSONArray domains = object.optJSONArray("flow_domain");
            for (int i = 0; domains != null && i < domains.length(); i++) {
                JSONObject domain = domains.optJSONObject(i);
                String tag = AbCenterUtil.optString(domain, "domain_tag");
                List<String> buckets = domain == null ? null : AbCenterUtil.jsonArrayToStringList(domain.optJSONArray("buckets"));
                // A later domain with the same tag replaces an earlier one.
                if (tag != null && buckets != null && !buckets.isEmpty()) config.flowDomainMap.put(tag, buckets);
            }
            return config;
        } catch (Throwable e) {
            return null;
        }
    }

    private static Map<String, Object> toMap(JSONObject json) {
        // A null object stays null here; AbTest replaces a missing group params map with an empty
        // one.
        return json == null ? null : AbCenterUtil.getGson().fromJson(json.toString(), new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public static class AbTest {
        private final String id;
        private final boolean empty;
        private final AbParamsBoundary boundary;
        private final List<String> groupTags = new ArrayList<>();
        private final List<Map<String, Object>> groupParams = new ArrayList<>();

        AbTest(JSONObject json) {
            id = AbCenterUtil.optString(json, "id");
            empty = json.optBoolean("empty");
            boundary = AbParamsBoundary.getFromJson(json.optJSONObject("boundary"));
            JSONArray groups = json.optJSONArray("groups");
            for (int i = 0; groups != null && i < groups.length(); i++) {
                JSONObject group = groups.optJSONObject(i);
                if (group == null) continue;
                // A group is added to both lists even when its tag is missing, which keeps the
                // lists aligned. AbFinalData skips a picked group whose tag is empty.
                groupTags.add(AbCenterUtil.optString(group, "tag"));
                Map<String, Object> params = toMap(group.optJSONObject("params"));
                groupParams.add(params == null ? new HashMap<>() : params);
            }
        }

        public String getId() {
            return id;
        }

        public boolean isEmpty() {
            return empty;
        }

        public AbParamsBoundary getBoundary() {
            return boundary;
        }

        public List<String> getGroupTags() {
            return groupTags;
        }

        public List<Map<String, Object>> getGroupParams() {
            return groupParams;
        }
    }
}
