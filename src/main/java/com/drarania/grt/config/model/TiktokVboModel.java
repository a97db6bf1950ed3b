/*
 * Turns the "vbo" array of a JSON config into at most one TiktokVboModel and appends it to the
 * caller's list wrapped in a TiktokVboEvent. generateEvent scans the array in order, reports
 * malformed entries through StatsUtils.statsConfigWarn, keeps only entries named
 * impressionLevelAdRevenue, and passes the whole matching entry to EventAreaModel.generate.
 */
package com.drarania.grt.config.model;

import android.text.TextUtils;

import com.drarania.grt.event.processor.BaseGrtEvent;
import com.drarania.grt.event.processor.TiktokVboEvent;
import com.drarania.grt.util.StatsUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * tiktok vbo 事件配置模型
 * <p>
 * Grt vbo rules:
 * 1.eventName  仅支持 impressionLevelAdRevenue
 * 2.eventAreaModel  事件配置模型
 */
public class TiktokVboModel extends BaseGrtModel {

    private static final String EVENT_NAME = "impressionLevelAdRevenue";

    private String eventName;
    private EventAreaModel eventAreaModel;


    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public EventAreaModel getEventAreaModel() {
        return eventAreaModel;
    }

    public void setEventAreaModel(EventAreaModel eventAreaModel) {
        this.eventAreaModel = eventAreaModel;
    }

    @Override
    public String toString() {
        return "TiktokVboModel\n" +
                "{\n" +
                "eventName='" + eventName + '\'' + ", \n" +
                "eventAreaModel=" + eventAreaModel + "\n" +
                '}';
    }

    /**
     * Only appends to targetList and never clears it; jsonObject is dereferenced directly, so it
     * must not be null.
     */
    public static void generateEvent(List<BaseGrtEvent> targetList, JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("vbo");
        // A missing or empty "vbo" array adds nothing and raises no warning.
        if (array == null || array.length() == 0) return;

        // the last matching entry wins
        TiktokVboModel model = null;
        for (int i = 0, count = array.length(); i < count; i++) {
            JSONObject subObject = array.optJSONObject(i);
            // Elements that are not JSON objects, such as a bare number, come back as null here.
            if (subObject == null) {
                StatsUtils.statsConfigWarn();
                continue;
            }
            String eventName = subObject.optString("eventName");
            if (TextUtils.isEmpty(eventName)) {
                StatsUtils.statsConfigWarn();
                continue;
            }
            // A non-empty but different name is skipped without a warning; for [5,
            // {"eventName":"x"}, {"eventName":"impressionLevelAdRevenue"}] only the first warns
            // and the third builds the model.
            if (TextUtils.equals(eventName, EVENT_NAME)) {
                model = new TiktokVboModel();
                model.setEventName(eventName);
                model.setEventAreaModel(EventAreaModel.generate(subObject));
            }
        }
        // At most one event is added per call, however many entries match.
        if (model != null)
            targetList.add(new TiktokVboEvent(model));
    }
}
