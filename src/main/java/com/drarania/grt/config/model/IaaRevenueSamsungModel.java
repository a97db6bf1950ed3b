/*
 * Builds the Samsung revenue event without reading any configuration. generateSamsungEvent fills a
 * model with the constant event name and an area model generated from an empty JSON object. It
 * then adds the appsflyer and learnings receivers and appends a wrapping event to the caller's
 * list.
 */
package com.drarania.grt.config.model;

import com.drarania.grt.event.processor.BaseGrtEvent;
import com.drarania.grt.event.processor.IaaRevenueSamsungEvent;

import java.util.List;

import org.json.JSONObject;

public class IaaRevenueSamsungModel extends BaseGrtModel {

    private static final String EVENT_NAME = "grt_client_revenue_samsung";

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
        return "IaaRevenueSamsungModel\n" +
                "{\n" +
                "eventName='" + eventName + '\'' +
                ", \neventAreaModel=" + eventAreaModel +
                "\n}";
    }

    public static void generateSamsungEvent(List<BaseGrtEvent> eventList) {
        IaaRevenueSamsungModel samsungModel = new IaaRevenueSamsungModel();
        samsungModel.setEventName(EVENT_NAME);
        EventAreaModel eventAreaModel = EventAreaModel.generate(new JSONObject());
        samsungModel.setEventAreaModel(eventAreaModel);
        // Receivers are added after the area model is attached, which works because the model
        // holds this same instance; the list from getReceiverList must accept additions.
        eventAreaModel.getReceiverList().add("appsflyer");
        eventAreaModel.getReceiverList().add("learnings");
        eventList.add(new IaaRevenueSamsungEvent(samsungModel));
    }
}
