package com.drarania.learningsanalyze.repository.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored event (table "event"): the batch (commit id) it belongs to, its name, time in ms and
 * the event as JSON text.
 */
public class EventEntity {
    public long id;
    public long commitId;
    public String eventName;
    public long time;
    public String json;

    public EventEntity(long id, long commitId, String eventName, long time, String json) {
        this.id = id;
        this.commitId = commitId;
        this.eventName = eventName;
        this.time = time;
        this.json = json;
    }

    /**
     * Null for a row whose JSON text is missing or broken.
     */
    public static JSONObject toJson(EventEntity entity) {
        try {
            return new JSONObject(entity.json);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
