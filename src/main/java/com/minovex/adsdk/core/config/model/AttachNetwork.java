/*
 * Holds one attached bidding network parsed from a config object. getFromJson is the only place
 * the three fields are set, each one read through AdConfigUtils.optTrimString.
 */
package com.minovex.adsdk.core.config.model;

import com.minovex.adsdk.core.config.AdConfigUtils;

import org.json.JSONObject;

/**
 * A network bidding beside a mediation unit (APS, Verve): {networkName, adUnitId, appId}.
 */
public class AttachNetwork {

    private String networkName;
    private String adUnitId;
    private String appId;

    public String getNetworkName() {
        return networkName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAppId() {
        return appId;
    }

    public static AttachNetwork getFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            // A missing object gives null rather than an empty network, so callers must check for
            // null before converting it.
            return null;
        }
        AttachNetwork network = new AttachNetwork();
        network.networkName = AdConfigUtils.optTrimString(jsonObject, "networkName");
        network.adUnitId = AdConfigUtils.optTrimString(jsonObject, "adUnitId");
        network.appId = AdConfigUtils.optTrimString(jsonObject, "appId");
        return network;
    }
}
