// Stand-in for the TikTok Business SDK's event (com.tiktok.appevents.base): a name and its properties.
package com.tiktok.appevents.base;

import org.json.JSONException;
import org.json.JSONObject;

public class TTBaseEvent {
    public String eventName;
    public JSONObject properties;

    protected TTBaseEvent(String eventName, JSONObject properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    public static Builder newBuilder(String eventName) {
        return new Builder(eventName, new JSONObject());
    }

    public static class Builder {
        private final String eventName;
        private final JSONObject properties;

        protected Builder(String eventName, JSONObject properties) {
            this.eventName = eventName;
            this.properties = properties;
        }

        public Builder addProperty(String key, Object value) {
            try {
                properties.put(key, value);
            } catch (JSONException ignored) {
            }
            return this;
        }

        public TTBaseEvent build() {
            return new TTBaseEvent(eventName, properties);
        }
    }
}
