/*
 * Holds one ad-display record and converts it to and from JSON. A record is built either from a
 * mediation unit when an ad fills or shows, or parsed back from JSON text written by toShownJSON.
 * Both directions use the same keys (adShowId, secId, primaryNetwork, adUnitId, clicked,
 * secondaryNetwork, secondaryAdUnitId, idType, adValue, ts), so a key renamed on one side must be
 * renamed on the other. Four getters turn null or the literal "void" into an empty string, so
 * serialized output never carries those markers for those fields.
 */
package com.minovex.adsdk.cache;

import android.os.Bundle;
import android.util.Log;

import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.StatsIdStore;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRecord {

    private String mAdShowId;   //广告id， AdShowId
    private String mSecId; //会话id
    private String mPrimaryNetwork; //首选打底平台
    private String mAdUnitId;   //首选广告id
    private boolean mClicked;   //是否点击过
    private String mSecondaryNetwork;   //实际打底平台
    private String mSecondaryAdUnitId;   //实际打底平台id
    /**
     * Id type read from the show bundle's "id_type" entry, set only for SHOWN records.
     */
    private String mIdType;
    private double mAdValue;
    private long mShowTs;   //显示时间戳
    /**
     * FILLED or SHOWN; it is not written to JSON, so the parser takes it from its caller.
     */
    private AdState mState;

    public String getAdShowId() {
        // Null and "void" both read as empty; getIdType, getSecondaryNetwork and
        // getSecondaryAdUnitId follow the same rule, while secId, primaryNetwork and adUnitId are
        // returned as stored.
        if (mAdShowId == null || "void".equals(mAdShowId)) {
            return "";
        }
        return mAdShowId;
    }

    public void setAdShowId(String adShowId) {
        this.mAdShowId = adShowId;
    }

    public String getSecId() {
        return mSecId;
    }

    public void setSecId(String secId) {
        this.mSecId = secId;
    }

    public String getPrimaryNetwork() {
        return mPrimaryNetwork;
    }

    public void setPrimaryNetwork(String primaryNetwork) {
        this.mPrimaryNetwork = primaryNetwork;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.mAdUnitId = adUnitId;
    }

    public String getIdType() {
        if (mIdType == null || "void".equals(mIdType)) {
            return "";
        }
        return mIdType;
    }

    public void setIdType(String idType) {
        this.mIdType = idType;
    }

    public boolean isClicked() {
        return mClicked;
    }

    public void setClicked(boolean clicked) {
        this.mClicked = clicked;
    }

    public String getSecondaryNetwork() {
        if (mSecondaryNetwork == null || "void".equals(mSecondaryNetwork)) {
            return "";
        }
        return mSecondaryNetwork;
    }

    public void setSecondaryNetwork(String secondaryNetwork) {
        this.mSecondaryNetwork = secondaryNetwork;
    }

    public String getSecondaryAdUnitId() {
        if (mSecondaryAdUnitId == null || "void".equals(mSecondaryAdUnitId)) {
            return "";
        }
        return mSecondaryAdUnitId;
    }

    public void setSecondaryAdUnitId(String secondaryAdUnitId) {
        this.mSecondaryAdUnitId = secondaryAdUnitId;
    }

    public double getAdValue() {
        return mAdValue;
    }

    public void setAdValue(double adValue) {
        this.mAdValue = adValue;
    }

    public long getShowTs() {
        return mShowTs;
    }

    public void setShowTs(long showTs) {
        this.mShowTs = showTs;
    }

    public AdState getState() {
        return mState;
    }

    public void setState(AdState state) {
        this.mState = state;
    }

    public enum AdState {
        FILLED, SHOWN
    }

    /**
     * Rebuilds a record from stored JSON text. Missing keys fall back to the org.json defaults: an
     * empty string for text, false for clicked, NaN for adValue and 0 for ts. Text that is not a
     * JSON object returns null, so callers must check for null.
     */
    public static AdRecord createAdRecord(String string, AdState state) {
        AdRecord record = new AdRecord();
        try {
            JSONObject jsonObject = new JSONObject(string);
            record.setAdShowId(jsonObject.optString("adShowId"));
            record.setSecId(jsonObject.optString("secId"));
            record.setPrimaryNetwork(jsonObject.optString("primaryNetwork"));
            record.setAdUnitId(jsonObject.optString("adUnitId"));
            record.setClicked(jsonObject.optBoolean("clicked"));
            record.setSecondaryNetwork(jsonObject.optString("secondaryNetwork"));
            record.setSecondaryAdUnitId(jsonObject.optString("secondaryAdUnitId"));
            record.setIdType(jsonObject.optString("idType"));
            record.setAdValue(jsonObject.optDouble("adValue"));
            record.setShowTs(jsonObject.optLong("ts"));
            record.setState(state);
            return record;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Network names, ad unit ids, value and session id are set for every state. Only SHOWN also
     * sets click false, the current time, the bundle's id type, the state and a show id.
     */
    public static AdRecord createAdRecord(MediationUnit unit, Bundle adInfo, AdState state) {
        AdRecord record = new AdRecord();
        record.setSecId(StatsIdStore.get().getSid());
        record.setPrimaryNetwork(unit.getMediation().getName());
        record.setSecondaryNetwork(unit.getPaymentNetWork());
        record.setSecondaryAdUnitId(unit.getAdUnitId());
        record.setAdUnitId(unit.getMediationId());
        record.setAdValue(unit.getAdValue());
        if (state == AdState.SHOWN) {
            record.setClicked(false);
            record.setShowTs(System.currentTimeMillis());
            record.setIdType(adInfo.getString("id_type"));
            record.setState(AdState.SHOWN);
            // The show id is keyed by placement and its current position, so the position must be
            // looked up first.
            String position = StatsIdStore.get().getPosition(unit.getPlacementName());
            String showId = StatsIdStore.get().getShowId(unit.getPlacementName(), position);
            record.setAdShowId(showId);
        }
        return record;
    }

    /**
     * Writes the keys that the string parser reads back, with ts holding the show time. A
     * JSONException is only logged, so the returned object may lack the keys after the one that
     * failed.
     */
    public JSONObject toShownJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adShowId", getAdShowId());
            jsonObject.put("secId", getSecId());
            jsonObject.put("primaryNetwork", getPrimaryNetwork());
            jsonObject.put("adUnitId", getAdUnitId());
            jsonObject.put("clicked", isClicked());
            jsonObject.put("secondaryNetwork", getSecondaryNetwork());
            jsonObject.put("secondaryAdUnitId", getSecondaryAdUnitId());
            jsonObject.put("idType", getIdType());
            jsonObject.put("adValue", getAdValue());
            jsonObject.put("ts", getShowTs());
        } catch (JSONException e) {
            Log.d("AdShowCache", "toJson: JSONException:" + e.getMessage());
        }
        return jsonObject;
    }

}
