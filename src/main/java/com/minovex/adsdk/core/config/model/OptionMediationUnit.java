/*
 * Holds one mediation option of a plan, built from a JSON object by getFromJson, which reads each
 * key into a field through the setters and returns null instead of throwing. Two private helpers
 * turn nested arrays into an attach-network list and a set of request networks, and each returns
 * null when its array is absent or parsing fails. Apart from preloadNum, any field whose key is
 * missing stays null or zero, so callers must check it.
 */
package com.minovex.adsdk.core.config.model;

import com.minovex.adsdk.core.config.AdConfigUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionMediationUnit {

    private String adType;
    private String mediationId;
    private String mediation;
    private String loadType;

    private int maxRetryType;
    private int rmGoogle;
    private String subIds;
    /**
     * Starts at 1, and getFromJson never stores less than 1; the public setter does not clamp its
     * argument.
     */
    private int preloadNum = 1;

    private Segment maxSgment;

    private List<AttachNetwork> attachNetwork;

    private String mediationMD5;

    /**
     * Filled only by getFromJson, because its setter is private; it stays null when "subIds" does
     * not hold a JSON array.
     */
    private Set<String> requestNetWorkSet;

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getMediationId() {
        return mediationId;
    }

    public void setMediationId(String mediationId) {
        this.mediationId = mediationId;
    }

    public String getMediation() {
        return mediation;
    }

    public void setMediation(String mediation) {
        this.mediation = mediation;
    }

    public int getMaxRetryType() {
        return maxRetryType;
    }

    public void setMaxRetryType(int maxRetryType) {
        this.maxRetryType = maxRetryType;
    }

    public List<AttachNetwork> getAttachNetwork() {
        return attachNetwork;
    }

    public void setAttachNetwork(List<AttachNetwork> attachNetwork) {
        this.attachNetwork = attachNetwork;
    }

    public String getSubIds() {
        return subIds;
    }

    public void setSubIds(String subIds) {
        this.subIds = subIds;
    }

    public Segment getMaxSgment() {
        return maxSgment;
    }

    public void setMaxSgment(Segment maxSgment) {
        this.maxSgment = maxSgment;
    }

    public String getMediationMD5() {
        return mediationMD5;
    }

    public void setMediationMD5(String mediationMD5) {
        this.mediationMD5 = mediationMD5;
    }

    public int getRmGoogle() {
        return rmGoogle;
    }

    public void setRmGoogle(int rmGoogle) {
        this.rmGoogle = rmGoogle;
    }

    public String getLoadType() {
        return loadType;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public int getPreloadNum() {
        return preloadNum;
    }

    public void setPreloadNum(int preloadNum) {
        this.preloadNum = preloadNum;
    }

    public Set<String> getRequestNetWorkSet() {
        return requestNetWorkSet;
    }

    private void setRequestNetWorkSet(Set<String> requestNetWorkSet) {
        this.requestNetWorkSet = requestNetWorkSet;
    }

    /**
     * Returns null for null input or if any step throws. Plan's list parser then adds a null entry
     * rather than losing the whole list.
     */
    public static OptionMediationUnit getFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        try {
            OptionMediationUnit optionMediationUnit = new OptionMediationUnit();
            optionMediationUnit.setAdType(AdConfigUtils.optTrimString(jsonObject, "adType"));
            optionMediationUnit.setMediationId(AdConfigUtils.optTrimString(jsonObject, "mediationId"));
            optionMediationUnit.setMediation(AdConfigUtils.optTrimString(jsonObject, "mediation"));
            optionMediationUnit.setMaxRetryType(jsonObject.optInt("maxRetryType"));
            // The JSON key is "maxSegment"; a missing or non-object value passes null to
            // Segment.getFromJson.
            optionMediationUnit.setMaxSgment(Segment.getFromJson(jsonObject.optJSONObject("maxSegment")));
            optionMediationUnit.setAttachNetwork(getAttachNetworkListFromJson(jsonObject.optJSONArray("attachNetwork")));
            optionMediationUnit.setMediationMD5(AdConfigUtils.optTrimString(jsonObject, "mediationMD5"));
            optionMediationUnit.setSubIds(AdConfigUtils.optTrimString(jsonObject, "subIds"));
            // Reads the same "subIds" key a second time, now as an array of objects, and collects
            // their "requestNetwork" values. If the key holds no array, optJSONArray gives null
            // and the set stays null.
            optionMediationUnit.setRequestNetWorkSet(getRequestNetWorkSetFromJson(jsonObject.optJSONArray("subIds")));
            optionMediationUnit.setRmGoogle(jsonObject.optInt("rmGoogle"));
            optionMediationUnit.setLoadType(AdConfigUtils.optTrimString(jsonObject, "loadType"));
            // Clamps to at least 1: a missing key gives the default 1, 0 or -2 become 1, and 3
            // stays 3.
            optionMediationUnit.setPreloadNum(Math.max(1, jsonObject.optInt("preloadNum", 1)));
            return optionMediationUnit;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Keeps one entry per array index, in order, and hands non-object elements to
     * AttachNetwork.getFromJson as null. A null array or any exception gives null, and a partial
     * list is dropped.
     */
    private static List<AttachNetwork> getAttachNetworkListFromJson(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        try {
            List<AttachNetwork> output = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                output.add(AttachNetwork.getFromJson(jsonArray.optJSONObject(i)));
            }

            return output;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Skips elements that are not objects and adds each object's "requestNetwork" string. The
     * HashSet drops duplicates, so two objects with the same value add one entry. A null array or
     * any failure gives null.
     */
    private static Set<String> getRequestNetWorkSetFromJson(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        try {
            Set<String> output = new HashSet<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    output.add(AdConfigUtils.getSafeTrimString(jsonObject.optString("requestNetwork")));
                }
            }

            return output;
        } catch (Throwable e) {
            return null;
        }
    }
}
