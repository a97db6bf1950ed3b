/*
 * Carries one ad load request from the SDK to an adapter. The three identifiers are fixed at
 * construction, and the extras map starts empty and is filled through putExtra before the request
 * is handed on.
 */
package com.minovex.adsdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * One load request handed to an adapter: the unit id, the request id, the format and extras.
 */
public class RequestAd {

    private final String mUnitId;
    private final String mAdRequestId;
    private final AdType mAdType;
    private final Map<String, Object> mExtras = new HashMap<>();

    public RequestAd(String unitId, String adRequestId, AdType adType) {
        mUnitId = unitId;
        mAdRequestId = adRequestId;
        mAdType = adType;
    }

    public void putExtra(String key, Object value) {
        mExtras.put(key, value);
    }

    public Object getExtra(String key) {
        return mExtras.get(key);
    }

    /**
     * Returns the backing map itself, not a copy, so changes made through it are seen by getExtra.
     */
    public Map<String, Object> getExtras() {
        return mExtras;
    }

    public String getUnitId() {
        return mUnitId;
    }

    public String getAdRequestId() {
        return mAdRequestId;
    }

    public AdType getAdType() {
        return mAdType;
    }
}
