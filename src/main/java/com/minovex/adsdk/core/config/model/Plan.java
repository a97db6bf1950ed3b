/*
 * Models one placement's ad plan parsed from JSON. getFromJson reads the scalar fields, normalizes
 * the keys of a refresh override map, and builds the mediation option list by passing each element
 * to OptionMediationUnit.getFromJson. Each parse step returns null rather than throwing, and the
 * refresh getter returns an empty map when the stored map is null.
 */
package com.minovex.adsdk.core.config.model;

import com.minovex.adsdk.core.config.AdConfigUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Plan {

    /**
     * Used when "sampleSize" is missing, zero or negative.
     */
    private static final int DEFAULT_SAMPLE_SIZE = 2000;

    private String planId;
    private int bannerRefreshSeconds;
    private List<OptionMediationUnit> optionMediationUnits;
    private String placementName;
    private String placementType;

    /**
     * getFromJson does not read this field, so it stays null unless setPlacementId is called.
     */
    private String placementId;

    private int sampleSize;
    private Map<String, Integer> refreshOverrideMap;

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setBannerRefreshSeconds(int bannerRefreshSeconds) {
        this.bannerRefreshSeconds = bannerRefreshSeconds;
    }

    public void setOptionMediationUnits(List<OptionMediationUnit> optionMediationUnits) {
        this.optionMediationUnits = optionMediationUnits;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public void setPlacementType(String placementType) {
        this.placementType = placementType;
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setRefreshOverrideMap(Map<String, Integer> refreshOverrideMap) {
        this.refreshOverrideMap = refreshOverrideMap;
    }

    public String getPlanId() {
        return planId;
    }

    public int getBannerRefreshSeconds() {
        return bannerRefreshSeconds;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getPlacementType() {
        return placementType;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public String getPlacementId() {
        return placementId;
    }

    public List<OptionMediationUnit> getOptionMediationUnits() {
        return optionMediationUnits;
    }

    /**
     * Never returns null. When no map is stored it returns a fresh empty map, so anything written
     * into that result is not kept in the plan.
     */
    public Map<String, Integer> getRefreshOverrideMap() {
        return refreshOverrideMap == null ? new HashMap<>(0) : refreshOverrideMap;
    }

    public static Plan getFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        try {
            Plan plan = new Plan();
            plan.setPlanId(AdConfigUtils.optTrimString(jsonObject, "planId"));
            plan.setRefreshOverrideMap(getRefreshMapFromJson(jsonObject.optJSONObject("refreshOverrideMap")));
            plan.setBannerRefreshSeconds(jsonObject.optInt("bannerRefreshSeconds"));
            plan.setPlacementName(AdConfigUtils.optTrimString(jsonObject, "placementName"));
            plan.setPlacementType(AdConfigUtils.optTrimString(jsonObject, "placementType"));
            // Example: a missing key gives 2000, 0 or -5 are replaced by 2000, and 500 is kept.
            int sampleSize = jsonObject.optInt("sampleSize", DEFAULT_SAMPLE_SIZE);
            plan.setSampleSize(sampleSize > 0 ? sampleSize : DEFAULT_SAMPLE_SIZE);
            plan.setOptionMediationUnits(
                    getOptionAdUnitListFromJson(jsonObject.optJSONArray("mediationList")));

            return plan;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Adds one entry per element, in order. Non-object elements give null entries, because
     * OptionMediationUnit.getFromJson returns null for null input.
     */
    private static List<OptionMediationUnit> getOptionAdUnitListFromJson(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        try {
            List<OptionMediationUnit> output = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                output.add(OptionMediationUnit.getFromJson(jsonArray.optJSONObject(i)));
            }
            return output;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Returns null only when the object is null. A failure while iterating keeps the entries read
     * so far instead of discarding them.
     */
    private static Map<String, Integer> getRefreshMapFromJson(JSONObject jsonObject) {
        Map<String, Integer> output = new HashMap<>();

        if (jsonObject == null) {
            return null;
        }

        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String rawKey = keys.next();
                String key = AdConfigUtils.getSafeTrimString(rawKey);
                // Each key goes through getSafeTrimString and is lower-cased with Locale.ROOT, so
                // the result does not depend on the device locale. "AdMob" and "admob" share one
                // key, and which value survives then depends on key iteration order. Non-integer
                // values become 0 through optInt.
                output.put(key.toLowerCase(Locale.ROOT), jsonObject.optInt(rawKey));
            }
        } catch (Throwable e) {

        }

        return output;
    }

}
