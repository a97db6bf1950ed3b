/*
 * Parses one traffic layer from JSON into its id, its flow domain id and its bucket list; any
 * exception yields null rather than a partially filled layer.
 */
package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * A traffic layer inside a flow domain: its buckets are experiment tags, "" for traffic left out.
 */
public class AbLayer {
    private String id;
    private String flowDomainId;
    private List<String> layerBucketList;

    public String getId() {
        return id;
    }

    public String getFlowDomainId() {
        return flowDomainId;
    }

    public List<String> getLayerBucketList() {
        return layerBucketList;
    }

    public static AbLayer getFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            AbLayer layer = new AbLayer();
            layer.id = AbCenterUtil.optString(json, AbConfigKeys.ID);
            layer.flowDomainId = AbCenterUtil.optString(json, AbConfigKeys.FLOW_DOMAIN_ID);
            // Null when the array is absent; a JSON null item stays a null entry rather than the
            // text "null", and numbers become their text.
            layer.layerBucketList = AbCenterUtil.jsonArrayToStringList(json.optJSONArray(AbConfigKeys.LAYER_BUCKETS));
            return layer;
        } catch (Throwable e) {
            return null;
        }
    }
}
