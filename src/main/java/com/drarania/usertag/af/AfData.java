/*
 * Wraps AppsFlyer conversion data as a private copy of the given map, so later changes to the
 * caller's map do not show here; each getter reads one fixed key and returns null when it is
 * absent.
 */
package com.drarania.usertag.af;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer conversion data, with the fields the tags use picked out of it.
 */
public class AfData {
    private final Map<String, String> allData;

    public AfData(Map<String, String> allData) {
        this.allData = new HashMap<>(allData);
    }

    public String getMediaSource() {
        return allData.get("media_source");
    }

    public String getAfStatus() {
        return allData.get("af_status");
    }

    public String getCampaignId() {
        return allData.get("campaign_id");
    }

    public String getCampaignName() {
        return allData.get("campaign");
    }

    public String getAdSetId() {
        return allData.get("adset_id");
    }

    public String getAgency() {
        return allData.get("agency");
    }

    /**
     * Returns the held copy itself, not a new map.
     */
    public Map<String, String> getAllData() {
        return allData;
    }
}
