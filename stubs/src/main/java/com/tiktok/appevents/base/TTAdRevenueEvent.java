// Stand-in for the TikTok Business SDK's ad revenue event (com.tiktok.appevents.base): the impression data
// with its event id.
package com.tiktok.appevents.base;

import org.json.JSONObject;

public class TTAdRevenueEvent extends TTBaseEvent {
    private TTAdRevenueEvent(JSONObject properties) {
        super("ImpressionLevelAdRevenue", properties);
    }

    public static TTBaseEvent.Builder newBuilder(JSONObject adRevenueJson, String eventId) {
        TTBaseEvent.Builder builder = new TTBaseEvent.Builder("ImpressionLevelAdRevenue", adRevenueJson);
        return builder.addProperty("event_id", eventId);
    }
}
