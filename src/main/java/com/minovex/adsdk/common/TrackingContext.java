package com.minovex.adsdk.common;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Container for ad tracking context.
 * <p>
 * Holds immutable request-level identifiers (e.g. ad_request_id, strategy_id, domain_id)
 * and mutable show-level fields (ad_show_id, position) that are set after ad display.
 * Provides methods to apply tracking data to event Bundles.
 */
public final class TrackingContext {

    /**
     * Only these extras are copied in fromExtras. The ad_request_id is stored separately, and the
     * show-level keys are never part of the map.
     */
    private static final String[] TRACKING_KEYS = {
            "strategy_id", "domain_id", "plan_id", "plan_group_id", "plan_group_condition_id"
    };

    public static final String KEY_AD_REQUEST_ID = "ad_request_id";
    public static final String KEY_AD_SHOW_ID = "ad_show_id";
    public static final String KEY_POSITION = "position";
    public static final String KEY_STRATEGY_ID = "strategy_id";
    public static final String KEY_DOMAIN_ID = "domain_id";
    public static final String KEY_PLAN_ID = "plan_id";
    public static final String KEY_PLAN_GROUP_ID = "plan_group_id";
    public static final String KEY_PLAN_GROUP_CONDITION_ID = "plan_group_condition_id";

    private final Map<String, String> data;

    private volatile String adShowId;
    private volatile String showPosition;

    private TrackingContext(Map<String, String> data) {
        // Both factories build a fresh map and pass it in here. Request-level fields therefore
        // cannot change after construction.
        this.data = Collections.unmodifiableMap(data);
    }

    /**
     * Sets the show-level fields (ad_show_id and position) once per ad instance.
     * Only the first call takes effect; subsequent calls are ignored.
     */
    public void setShowContext(String adShowId, String showPosition) {
        // The check is on adShowId alone. If the first call passed a null id, a later call can
        // still set both fields, position included.
        if (this.adShowId == null) {
            this.adShowId = adShowId;
            this.showPosition = showPosition;
        }
    }

    /**
     * Get the ad show ID.
     */
    public String getAdShowId() {
        return adShowId;
    }

    /**
     * Get the show position.
     */
    public String getShowPosition() {
        return showPosition;
    }

    /**
     * Create context from the request ad's extras.
     *
     * @param ad the request ad
     * @return tracking context with available fields
     */
    public static TrackingContext fromExtras(RequestAd ad) {
        Map<String, String> m = new HashMap<>();

        // This is stored even when null. Callers then see null from getAdRequestId and "" from
        // getStringValue.
        m.put(KEY_AD_REQUEST_ID, ad.getAdRequestId());
        for (String key : TRACKING_KEYS) {
            Object v = ad.getExtra(key);
            // Extras that are not Strings are dropped, not converted.
            if (v instanceof String) {
                m.put(key, (String) v);
            }
        }
        return new TrackingContext(m);
    }

    /**
     * Create context from explicit fields. Null values are skipped.
     */
    public static TrackingContext from(String adRequestId, String strategyId, String domainId,
                                       String planId, String planGroupId, String planGroupConditionId) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_AD_REQUEST_ID, adRequestId);
        if (strategyId != null) map.put(KEY_STRATEGY_ID, strategyId);
        if (domainId != null) map.put(KEY_DOMAIN_ID, domainId);
        if (planId != null) map.put(KEY_PLAN_ID, planId);
        if (planGroupId != null) map.put(KEY_PLAN_GROUP_ID, planGroupId);
        if (planGroupConditionId != null) map.put(KEY_PLAN_GROUP_CONDITION_ID, planGroupConditionId);
        return new TrackingContext(map);
    }

    /**
     * Get the ad request ID.
     */
    public String getAdRequestId() {
        return data.get(KEY_AD_REQUEST_ID);
    }

    /**
     * Apply currently-available fields to the bundle (before show).
     */
    public void applyTo(Bundle bundle) {
        // Show-level fields are left out here even when they are already set.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Apply all fields including show-level fields (after show).
     */
    public void applyAfterShow(Bundle bundle) {
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        // An empty or null value becomes "void", so both keys are always present after show.
        bundle.putString(KEY_AD_SHOW_ID, !TextUtils.isEmpty(adShowId) ? adShowId : "void");
        bundle.putString(KEY_POSITION, !TextUtils.isEmpty(showPosition) ? showPosition : "void");
    }

    /**
     * Get a field value by key.
     *
     * @param key field key
     * @return field value, or empty string if absent
     */
    public String getStringValue(String key) {
        // Also returns "" when the key maps to null, as ad_request_id can.
        return (!data.containsKey(key) || data.get(key) == null) ? "" : data.get(key);
    }

    /**
     * Returns the given context, or an empty context if null.
     */
    public static TrackingContext getOrDefault(TrackingContext context) {
        if (context == null) {
            HashMap<String, String> map = new HashMap<>();
            // In an empty context getAdRequestId returns null and applyTo adds nothing.
            return new TrackingContext(map);
        }
        return context;
    }
}
