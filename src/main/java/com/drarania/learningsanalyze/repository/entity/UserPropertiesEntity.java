package com.drarania.learningsanalyze.repository.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A snapshot of all user properties (table "user_properties"), in force from its commit id on.
 */
public class UserPropertiesEntity {
    public long id;
    public long commitId;
    public String json;

    public UserPropertiesEntity(long id, long commitId, String json) {
        this.id = id;
        this.commitId = commitId;
        this.json = json;
    }

    public long getCommitId() {
        return commitId;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }
}
