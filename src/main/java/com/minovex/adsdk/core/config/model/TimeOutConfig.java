/*
 * Holds the auction and load timeouts for one entry of the remote timeout config, read from and
 * written back to JSON under the keys "auction" and "load".
 */
package com.minovex.adsdk.core.config.model;

import java.util.Objects;

import org.json.JSONObject;

public class TimeOutConfig {

    // 聚合竞价
    private int auctionTime;


    // 聚合请求
    private int loadTime;

    public int getAuctionTime() {
        return auctionTime;
    }

    private void setAuctionTime(int auctionTime) {
        this.auctionTime = auctionTime;
    }

    public int getLoadTime() {
        return loadTime;
    }

    private void setLoadTime(int loadTime) {
        this.loadTime = loadTime;
    }

    /**
     * Missing or non-numeric keys become 0 through optInt. Because the setters are private, the
     * values cannot change once parsed.
     */
    public static TimeOutConfig getFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        TimeOutConfig ret = new TimeOutConfig();
        ret.setAuctionTime(jsonObject.optInt("auction"));
        ret.setLoadTime(jsonObject.optInt("load"));

        return ret;
    }

    /**
     * Writes the same keys that getFromJson reads, so parsing the result gives an equal
     * TimeOutConfig. The catch covers the checked JSONException that put declares.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("auction", auctionTime);
            jsonObject.put("load", loadTime);
        } catch (Exception ignore) {

        }
        return jsonObject;
    }

    /**
     * Compares both timeouts, matching hashCode, so equal configs also hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimeOutConfig)) return false;
        TimeOutConfig that = (TimeOutConfig) o;
        return auctionTime == that.auctionTime &&
                loadTime == that.loadTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(auctionTime, loadTime);
    }
}
