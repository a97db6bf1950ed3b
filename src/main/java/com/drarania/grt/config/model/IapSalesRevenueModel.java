/*
 * Turns the iap_sales array of a configuration JSON object into at most one sales-revenue event.
 * generateEvent scans each entry and warns through StatsUtils when an entry is not an object or
 * lacks an eventName. It skips entries with other names and builds a model whose area is parsed
 * from the matching entry. The event is appended to the caller's list only if some entry matched.
 */
package com.drarania.grt.config.model;

import android.text.TextUtils;

import com.drarania.grt.event.processor.BaseGrtEvent;
import com.drarania.grt.event.processor.IapSalesRevenueEvent;
import com.drarania.grt.util.StatsUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IapSalesRevenueModel extends BaseGrtModel {

    private static final String EVENT_NAME = "grt_iap_sales_revenue";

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
        return "IapRevenueModel\n" +
                "{\n" +
                "eventName='" + eventName + '\'' +
                ", \neventAreaModel=" + eventAreaModel +
                "\n}";
    }

    public static void generateEvent(List<BaseGrtEvent> eventList, JSONObject jsonObject) {
        JSONArray ja = jsonObject.optJSONArray("iap_sales");
        // A missing or empty array adds nothing and reports no warning.
        if (ja == null || ja.length() == 0) {
            return;
        }
        IapSalesRevenueModel iapSalesRevenueModel = null;
        for (int i = 0; i < ja.length(); i++) {
            JSONObject eventJo = ja.optJSONObject(i);
            if (eventJo == null) {
                StatsUtils.statsConfigWarn();
                continue;
            }
            String eventName = eventJo.optString("eventName");
            if (TextUtils.isEmpty(eventName)) {
                StatsUtils.statsConfigWarn();
                continue;
            }
            // Only entries named grt_iap_sales_revenue are used; other named entries are skipped
            // without a warning, unlike malformed ones.
            if (!TextUtils.equals(eventName, EVENT_NAME)) {
                continue;
            }

            // Each match replaces the previous model, so with duplicates the last matching entry
            // wins: matches at indexes 0 and 2 yield the model built from index 2.
            iapSalesRevenueModel = new IapSalesRevenueModel();
            iapSalesRevenueModel.setEventName(eventName);

            EventAreaModel eventAreaModel = EventAreaModel.generate(eventJo);
            iapSalesRevenueModel.setEventAreaModel(eventAreaModel);
        }
        if (iapSalesRevenueModel != null) {
            eventList.add(new IapSalesRevenueEvent(iapSalesRevenueModel));
        }
    }
}
