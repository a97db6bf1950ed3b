/*
 * Parses and checks the per-event area any config entry may carry: EventAreaModel.generate reads
 * one JSON entry into receiver names, a media-source limit, a country limit and a living-day
 * range, and event processors later ask its is… methods whether the current user falls inside. A
 * limit applies only when its "limit" flag is true; otherwise its list or range is kept but
 * ignored. Media-source and country matching ignores case, while receiver filtering is
 * case-sensitive and returns new lists, leaving the parsed one unchanged.
 */
package com.drarania.grt.config.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One configured event. Each entry may carry its area: who receives it and which users it is for,
 * e.g. {"receiver":["appsflyer","firebase"], "mediaSource":{"limit":true,"list":["googleadwords_int"]},
 * "country":{"limit":true,"list":["US"]}, "userLifeTime":{"limit":true,"min":0,"max":7}}.
 */
public abstract class BaseGrtModel {

    public static class EventAreaModel {
        private final List<String> receiverList = new ArrayList<>();
        private boolean limitMediaSource;
        private final List<String> mediaSourceList = new ArrayList<>();
        private final Country country = new Country();
        private final UserLifeTime userLifeTime = new UserLifeTime();

        /**
         * Missing keys mean no receiver and no limit.
         */
        public static EventAreaModel generate(JSONObject jsonObject) {
            // An absent userLifeTime object keeps the field defaults, min 0 and max
            // Integer.MAX_VALUE.
            EventAreaModel model = new EventAreaModel();
            readList(jsonObject.optJSONArray("receiver"), model.receiverList);
            JSONObject mediaSource = jsonObject.optJSONObject("mediaSource");
            if (mediaSource != null) {
                // optBoolean gives false when "limit" is absent, so a list without "limit":true
                // has no effect.
                model.limitMediaSource = mediaSource.optBoolean("limit");
                readList(mediaSource.optJSONArray("list"), model.mediaSourceList);
            }
            JSONObject country = jsonObject.optJSONObject("country");
            if (country != null) {
                model.country.limit = country.optBoolean("limit");
                readList(country.optJSONArray("list"), model.country.list);
            }
            JSONObject lifeTime = jsonObject.optJSONObject("userLifeTime");
            if (lifeTime != null) {
                model.userLifeTime.limit = lifeTime.optBoolean("limit");
                // Each bound has its own default: {"limit":true,"max":7} gives days 0 to 7.
                model.userLifeTime.min = lifeTime.optInt("min", 0);
                model.userLifeTime.max = lifeTime.optInt("max", Integer.MAX_VALUE);
            }
            return model;
        }

        /**
         * Empty strings are skipped, so ["US",""] adds only US; duplicates are kept.
         */
        private static void readList(JSONArray array, List<String> target) {
            if (array == null) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                String value = array.optString(i);
                if (!TextUtils.isEmpty(value)) {
                    target.add(value);
                }
            }
        }

        public List<String> getReceiverList() {
            return receiverList;
        }

        /**
         * Exact, case-sensitive match; duplicates survive, so ["firebase","firebase"] with
         * "firebase" gives both.
         */
        public List<String> getReceiverListInclude(String receiver) {
            List<String> list = new ArrayList<>();
            for (String name : receiverList) {
                if (TextUtils.equals(name, receiver)) {
                    list.add(name);
                }
            }
            return list;
        }

        /**
         * For example, ["appsflyer","firebase"] without "firebase" gives ["appsflyer"].
         */
        public List<String> getReceiverListExclude(String receiver) {
            List<String> list = new ArrayList<>();
            for (String name : receiverList) {
                if (!TextUtils.equals(name, receiver)) {
                    list.add(name);
                }
            }
            return list;
        }

        public boolean isLimitMediaSource() {
            return limitMediaSource;
        }

        /**
         * Invalid means not listed: with the limit on, an empty list rejects every source.
         */
        public boolean isInvalidMediaSource(String mediaSource) {
            return !contains(mediaSourceList, mediaSource);
        }

        public Country getCountry() {
            return country;
        }

        public UserLifeTime getUserLifeTime() {
            return userLifeTime;
        }

        /**
         * "us" matches "US"; equalsIgnoreCase(null) is false, so a null value matches nothing.
         */
        private static boolean contains(List<String> list, String value) {
            for (String item : list) {
                if (item.equalsIgnoreCase(value)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            // Prints "any" for an unlimited media source even when a list was parsed.
            return "EventAreaModel{receiver=" + receiverList + ", mediaSource=" + (limitMediaSource ? mediaSourceList : "any")
                    + ", country=" + country + ", userLifeTime=" + userLifeTime + "}";
        }

        public static class Country {
            private boolean limit;
            private final List<String> list = new ArrayList<>();

            public boolean isLimitCountry() {
                return limit;
            }

            public boolean isInvalidCountry(String country) {
                return !contains(list, country);
            }

            @Override
            public String toString() {
                return limit ? list.toString() : "any";
            }
        }

        public static class UserLifeTime {
            private boolean limit;
            private int min;
            private int max = Integer.MAX_VALUE;

            public boolean isLimitLivingDay() {
                return limit;
            }

            /**
             * Valid living days run from min to max, both included.
             */
            public boolean isInvalidLivingDay(int livingDay) {
                // With min 0 and max 7, day 7 is valid and day 8 is not.
                return livingDay < min || livingDay > max;
            }

            @Override
            public String toString() {
                return limit ? "[" + min + "," + max + "]" : "any";
            }
        }
    }
}
