/*
 * Turns the tag server's data object into typed fields, using org.json opt getters so a missing or
 * mistyped part gives a default instead of an exception. Flat sections become string maps, ad
 * value levels a name to eCPM map, and user_prop a UserProp with its single-value and list-value
 * tags. RemoteUserTag and RemoteListUserTag write themselves to JSON text, and their static
 * getTagValue reads the value back out of that text.
 */
package com.drarania.usertag.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The "data" object of the tag server's answer:
 * <pre>
 * {"user_prop": {"user_id", "first_app_version", "first_install_time", "luid", "low_perf_device",
 *                "user_tags": [{"tag_id", "tag_value"}], "list_user_tags": [{"tag_id", "tag_value": [..]}]},
 *  "campaign_prop": {"optimize_goal", "optimize_model"}, "ua_ad_tag": {..},
 *  "af_push_api_tag": {..}, "af_push_api_campaign_prop": {"optimize_goal_af_push_api", "optimize_model_af_push_api"},
 *  "af_push_api_ua_ad_tag": {..}, "ad_value_levels": [{"name", "min_ecpm"}]}
 * </pre>
 * Every part may be missing.
 */
public class ConfigData {
    /**
     * Null when user_prop is absent.
     */
    private UserProp userProp;
    private Map<String, String> campaignProp;
    private Map<String, String> uaAdTag;
    private Map<String, String> afPushApiTag;
    private Map<String, String> afPushApiCampaignProp;
    private Map<String, String> afPushApiUaAdTag;
    private final Map<String, Double> adValueLevels = new HashMap<>();

    /**
     * data itself must not be null; it is used without a check.
     */
    public static ConfigData generate(JSONObject data) {
        ConfigData config = new ConfigData();
        JSONObject userProp = data.optJSONObject("user_prop");
        if (userProp != null) {
            config.userProp = UserProp.generate(userProp);
        }
        // toMap keeps null for an absent section, so callers can tell absent from present but
        // empty.
        config.campaignProp = toMap(data.optJSONObject("campaign_prop"));
        config.uaAdTag = toMap(data.optJSONObject("ua_ad_tag"));
        config.afPushApiTag = toMap(data.optJSONObject("af_push_api_tag"));
        config.afPushApiCampaignProp = toMap(data.optJSONObject("af_push_api_campaign_prop"));
        config.afPushApiUaAdTag = toMap(data.optJSONObject("af_push_api_ua_ad_tag"));
        JSONArray levels = data.optJSONArray("ad_value_levels");
        for (int i = 0; levels != null && i < levels.length(); i++) {
            JSONObject level = levels.optJSONObject(i);
            // Entries that are not objects or lack a name are skipped; a missing or non-numeric
            // min_ecpm becomes 0 and a repeated name keeps the last value. Example:
            // [{name:high,min_ecpm:5},{min_ecpm:1}] gives {high=5.0}.
            if (level != null && level.has("name")) {
                config.adValueLevels.put(level.optString("name"), level.optDouble("min_ecpm", 0));
            }
        }
        return config;
    }

    private static Map<String, String> toMap(JSONObject object) {
        if (object == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value is turned into text, so numbers and nested objects come back in their
            // string form.
            map.put(key, object.optString(key));
        }
        return map;
    }

    public UserProp getUserProp() {
        return userProp;
    }

    /** optimize_goal and optimize_model of the user's install campaign. */
    public Map<String, String> getCampaignProp() {
        return campaignProp;
    }

    public Map<String, String> getUaAdTag() {
        return uaAdTag;
    }

    public Map<String, String> getAfPushApiTag() {
        return afPushApiTag;
    }

    public Map<String, String> getAfPushApiCampaignProp() {
        return afPushApiCampaignProp;
    }

    public Map<String, String> getAfPushApiUaAdTag() {
        return afPushApiUaAdTag;
    }

    /** Ad value level name to the lowest interstitial eCPM that reaches it; empty if none sent. */
    public Map<String, Double> getAdValueLevels() {
        return adValueLevels;
    }

    public static class UserProp {
        private String userId;
        private String firstAppVersion;
        private long firstInstallTime;
        private String luid;
        /**
         * A Boolean object so there are three states: true, false, or not sent.
         */
        private Boolean lowPerfDevice;
        private final List<RemoteUserTag> userTags = new ArrayList<>();
        private final List<RemoteListUserTag> listUserTags = new ArrayList<>();

        static UserProp generate(JSONObject object) {
            UserProp prop = new UserProp();
            // Missing text fields become empty strings, not null, and a missing first_install_time
            // becomes 0.
            prop.userId = object.optString("user_id");
            prop.firstAppVersion = object.optString("first_app_version");
            prop.firstInstallTime = object.optLong("first_install_time");
            prop.luid = object.optString("luid");
            // Checked with has so an absent flag stays null instead of false.
            if (object.has("low_perf_device")) {
                prop.lowPerfDevice = object.optBoolean("low_perf_device");
            }
            JSONArray tags = object.optJSONArray("user_tags");
            for (int i = 0; tags != null && i < tags.length(); i++) {
                JSONObject tag = tags.optJSONObject(i);
                // Array items that are not objects are skipped.
                if (tag != null) {
                    prop.userTags.add(new RemoteUserTag(tag.optString("tag_id"), tag.optString("tag_value")));
                }
            }
            JSONArray listTags = object.optJSONArray("list_user_tags");
            for (int i = 0; listTags != null && i < listTags.length(); i++) {
                JSONObject tag = listTags.optJSONObject(i);
                if (tag != null) {
                    // A missing tag_value array gives an empty list.
                    prop.listUserTags.add(new RemoteListUserTag(tag.optString("tag_id"), toList(tag.optJSONArray("tag_value"))));
                }
            }
            return prop;
        }

        private static List<String> toList(JSONArray array) {
            List<String> list = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                // Each item becomes text; nested arrays or objects keep their JSON form.
                list.add(array.optString(i));
            }
            return list;
        }

        public String getUserId() {
            return userId;
        }

        public String getFirstAppVersion() {
            return firstAppVersion;
        }

        public long getFirstInstallTime() {
            return firstInstallTime;
        }

        public String getLuid() {
            return luid;
        }

        /** Null when the server did not say. */
        public Boolean isLowPerfDevice() {
            return lowPerfDevice;
        }

        public List<RemoteUserTag> getUserTags() {
            return userTags;
        }

        public List<RemoteListUserTag> getListUserTags() {
            return listUserTags;
        }

        /**
         * One tag_id with a single tag_value, as sent in user_tags.
         */
        public static class RemoteUserTag {
            private final String tagId;
            private final String tagValue;

            RemoteUserTag(String tagId, String tagValue) {
                this.tagId = tagId;
                this.tagValue = tagValue;
            }

            public String getTagId() {
                return tagId;
            }

            public String getTagValue() {
                return tagValue;
            }

            public String toJson() {
                JSONObject object = new JSONObject();
                try {
                    // A failing put is swallowed; the text then holds whatever went in before it,
                    // at least {}.
                    object.put("tag_id", tagId).put("tag_value", tagValue);
                } catch (Exception ignored) {
                }
                return object.toString();
            }

            /** The value from a stored toJson() text; null if it can't be read. */
            public static String getTagValue(String storedJson) {
                try {
                    // getString throws on a missing tag_value as well as on malformed text, so
                    // both give null.
                    return new JSONObject(storedJson).getString("tag_value");
                } catch (Exception e) {
                    return null;
                }
            }
        }

        /**
         * One tag_id with a list of values, as sent in list_user_tags.
         */
        public static class RemoteListUserTag {
            private final String tagId;
            private final List<String> tagValueList;

            RemoteListUserTag(String tagId, List<String> tagValueList) {
                this.tagId = tagId;
                this.tagValueList = tagValueList;
            }

            public String getTagId() {
                return tagId;
            }

            public List<String> getTagValueList() {
                return tagValueList;
            }

            public String toJson() {
                JSONObject object = new JSONObject();
                try {
                    // The values are stored as a JSON array, so getTagValue below reads them back
                    // with getJSONArray.
                    object.put("tag_id", tagId).put("tag_value", new JSONArray(tagValueList));
                } catch (Exception ignored) {
                }
                return object.toString();
            }

            /** The values from a stored toJson() text as a JSON array text; null if it can't be read. */
            public static String getTagValue(String storedJson) {
                try {
                    // For toJson of values a and b this gives ["a","b"].
                    return new JSONObject(storedJson).getJSONArray("tag_value").toString();
                } catch (Exception e) {
                    return null;
                }
            }
        }
    }
}
