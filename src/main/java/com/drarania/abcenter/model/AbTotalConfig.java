package com.drarania.abcenter.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The whole A/B config as served (the response's data object) or shipped as an asset: the v5 config
 * under "v5", the v6 one under "v6".
 */
public class AbTotalConfig {
    public static final int TYPE_REMOTE = 1;
    public static final int TYPE_ASSET = 2;

    private String configJsonV5;
    private String configJsonV6;

    public AbTotalConfig(String json) {
        this(json, TYPE_REMOTE);
    }

    /**
     * An asset may also hold the server's whole response, {"data": {...}}.
     */
    public AbTotalConfig(String json, int type) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (type == TYPE_ASSET && object.optJSONObject("data") != null) {
                object = object.optJSONObject("data");
            }
            JSONObject v5 = object.optJSONObject("v5");
            JSONObject v6 = object.optJSONObject("v6");
            configJsonV5 = v5 == null ? null : v5.toString();
            configJsonV6 = v6 == null ? null : v6.toString();
        } catch (Throwable ignored) {
        }
    }

    public String getConfigJsonV5() {
        return configJsonV5;
    }

    public String getConfigJsonV6() {
        return configJsonV6;
    }
}
