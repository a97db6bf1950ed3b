package com.drarania.grt.config.model;

import com.drarania.grt.event.processor.BaseGrtEvent;

import java.util.List;

import org.json.JSONObject;

/**
 * A config section whose event processor this module does not hold: it adds no event.
 */
public class IaaRevenueModel extends BaseGrtModel {

    public static void generateEvent(List<BaseGrtEvent> eventList, JSONObject jsonObject) {
    }
}
