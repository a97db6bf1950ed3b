package com.minovex.adsdk.core;

import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.config.model.AttachNetwork;

/**
 * An attached network of a mediation unit as the loaders use it: its platform, unit id and app id.
 */
public class RequestAttachNetworkInfo {

    private final Platform platform;
    private final String adUnitId;
    private final String appId;

    private RequestAttachNetworkInfo(Platform platform, String adUnitId, String appId) {
        this.platform = platform;
        this.adUnitId = adUnitId;
        this.appId = appId;
    }

    public static RequestAttachNetworkInfo toRequestAttachNetworkInfo(AttachNetwork network) {
        return new RequestAttachNetworkInfo(Platform.fromStr(network.getNetworkName()),
                network.getAdUnitId(), network.getAppId());
    }

    public Platform getPlatform() {
        return platform;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAppId() {
        return appId;
    }
}
