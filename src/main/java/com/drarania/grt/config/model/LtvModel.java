/*
 * Builds one LtvModel from the "ltv" config array and, when at least one entry is valid, wraps it
 * in a single LtvEvent appended to the caller's list. Each valid entry becomes an Ltv holding its
 * event name, its parsed EventAreaModel and a map from each country key to its threshold; an
 * invalid entry is skipped with a config warning, so one bad entry does not cost the others.
 */
package com.drarania.grt.config.model;

import android.text.TextUtils;

import com.drarania.grt.event.processor.BaseGrtEvent;
import com.drarania.grt.event.processor.LtvEvent;
import com.drarania.grt.util.StatsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LTV threshold events, from the "ltv" array: each entry names its event, its threshold per
 * country code (or "global") and its area, e.g.
 * {"eventName":"grt_ltv_top30","countryThreshold":{"US":0.8,"global":0.5},"receiver":["firebase"]}.
 */
public class LtvModel extends BaseGrtModel {

    private final List<Ltv> ltvList = new ArrayList<>();

    public List<Ltv> getLtvList() {
        return ltvList;
    }

    @Override
    public String toString() {
        return "LtvModel\n{\nltvList=" + ltvList + "\n}";
    }

    /**
     * Adds one LtvEvent holding every valid entry; nothing when there is none.
     */
    public static void generateEvent(List<BaseGrtEvent> eventList, JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("ltv");
        // A missing or empty array adds nothing and raises no warning.
        if (array == null || array.length() == 0) {
            return;
        }
        LtvModel model = new LtvModel();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            JSONObject thresholds = entry == null ? null : entry.optJSONObject("countryThreshold");
            // An entry must be an object with a non-empty eventName and a countryThreshold object,
            // so {"eventName":"x"} is skipped; an empty countryThreshold {} still passes and
            // yields no thresholds.
            if (entry == null || TextUtils.isEmpty(entry.optString("eventName")) || thresholds == null) {
                StatsUtils.statsConfigWarn();
                continue;
            }
            Ltv ltv = new Ltv();
            ltv.eventName = entry.optString("eventName");
            ltv.eventAreaModel = EventAreaModel.generate(entry);
            Iterator<String> keys = thresholds.keys();
            while (keys.hasNext()) {
                // Keys are stored as written, so "US" and "global" both become map keys without
                // any case change.
                String country = keys.next();
                Ltv.CountryThreshold threshold = new Ltv.CountryThreshold();
                // A non-numeric value falls back to Double.MAX_VALUE, a threshold far above any
                // real LTV.
                threshold.value = thresholds.optDouble(country, Double.MAX_VALUE);
                ltv.countryThresholdMap.put(country, threshold);
            }
            model.ltvList.add(ltv);
        }
        if (!model.ltvList.isEmpty()) {
            eventList.add(new LtvEvent(model));
        }
    }

    public static class Ltv {
        private String eventName;
        private EventAreaModel eventAreaModel;
        private final Map<String, CountryThreshold> countryThresholdMap = new HashMap<>();

        public String getEventName() {
            return eventName;
        }

        public Map<String, CountryThreshold> getCountryThresholdMap() {
            return countryThresholdMap;
        }

        public EventAreaModel getEventAreaModel() {
            return eventAreaModel;
        }

        @Override
        public String toString() {
            return "Ltv{eventName='" + eventName + "', countryThreshold=" + countryThresholdMap + ", area=" + eventAreaModel + "}";
        }

        public static class CountryThreshold {
            private double value;

            public double getValue() {
                return value;
            }

            @Override
            public String toString() {
                return String.valueOf(value);
            }
        }
    }
}
