/*
 * Builds one UacLtvRepeatModel from the "uac_ltv_repeat" config array and, when at least one entry
 * is valid, appends a single UacLtvRepeatEvent wrapping it to the caller's list. Each valid entry
 * keeps its event name, its threshold and its parsed EventAreaModel; invalid entries raise a
 * config warning and are skipped.
 */
package com.drarania.grt.config.model;

import android.text.TextUtils;

import com.drarania.grt.event.processor.BaseGrtEvent;
import com.drarania.grt.event.processor.UacLtvRepeatEvent;
import com.drarania.grt.util.StatsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Repeat LTV events, from the "uac_ltv_repeat" array: each time the LTV has grown by the entry's
 * threshold (USD) since its last report, the growth is sent, e.g.
 * {"eventName":"grt_ltv_repeat_0_1","threshold":0.1,"receiver":["appsflyer","firebase"]}.
 */
public class UacLtvRepeatModel extends BaseGrtModel {

    private final List<LtvRepeat> ltvRepeatList = new ArrayList<>();

    public List<LtvRepeat> getLtvRepeatList() {
        return ltvRepeatList;
    }

    @Override
    public String toString() {
        return "UacLtvRepeatModel\n{\nltvRepeatList=" + ltvRepeatList + "\n}";
    }

    /**
     * Adds one UacLtvRepeatEvent holding every valid entry; an entry needs a name and a threshold
     * above 0.
     */
    public static void generateEvent(List<BaseGrtEvent> eventList, JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("uac_ltv_repeat");
        // A missing or empty array adds nothing and raises no warning.
        if (array == null || array.length() == 0) {
            return;
        }
        UacLtvRepeatModel model = new UacLtvRepeatModel();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            // optDouble falls back to 0 when threshold is missing, and the negated > test rejects
            // 0, negatives and NaN: a threshold of 0 or -0.1 skips the entry.
            if (entry == null || TextUtils.isEmpty(entry.optString("eventName")) || !(entry.optDouble("threshold", 0) > 0)) {
                StatsUtils.statsConfigWarn();
                continue;
            }
            LtvRepeat repeat = new LtvRepeat();
            repeat.eventName = entry.optString("eventName");
            // Read again without a fallback; the check above already proved it is above 0.
            repeat.threshold = entry.optDouble("threshold");
            repeat.eventAreaModel = EventAreaModel.generate(entry);
            model.ltvRepeatList.add(repeat);
        }
        if (!model.ltvRepeatList.isEmpty()) {
            eventList.add(new UacLtvRepeatEvent(model));
        }
    }

    public static class LtvRepeat {
        private String eventName;
        /**
         * Growth step in USD, e.g. 0.1; above 0 once parsed.
         */
        private double threshold;
        private EventAreaModel eventAreaModel;

        public String getEventName() {
            return eventName;
        }

        public double getThreshold() {
            return threshold;
        }

        public EventAreaModel getEventAreaModel() {
            return eventAreaModel;
        }

        @Override
        public String toString() {
            return "LtvRepeat{eventName='" + eventName + "', threshold=" + threshold + ", area=" + eventAreaModel + "}";
        }
    }
}
