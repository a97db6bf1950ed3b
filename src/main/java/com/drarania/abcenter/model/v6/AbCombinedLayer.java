/*
 * Holds one combined experiment layer, an experiment tag plus the ids of the layers it spans, and
 * builds it from a JSON object through getFromJson.
 */
package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * @Description: AbCenter组合实验layer
 */
public class AbCombinedLayer {
    private String expTag;
    private List<String> crossLayerIdList;

    public String getExpTag() {
        return expTag;
    }

    public void setExpTag(String expTag) {
        this.expTag = expTag;
    }

    public List<String> getCrossLayerIdList() {
        return crossLayerIdList;
    }

    public void setCrossLayerIdList(List<String> crossLayerIdList) {
        this.crossLayerIdList = crossLayerIdList;
    }

    /**
     * Returns null for a null object or when any read throws, so callers check for null rather
     * than catch.
     */
    public static AbCombinedLayer getFromJson(JSONObject jsonObject) {
        if(jsonObject == null) {
            return null;
        }

        try {
            AbCombinedLayer abCombinedLayer = new AbCombinedLayer();
            abCombinedLayer.setExpTag(AbCenterUtil.optString(jsonObject, AbConfigKeys.EXP_TAG));
            // optJSONArray yields null when the key is absent or not an array, and that null is
            // passed on to jsonArrayToStringList.
            abCombinedLayer.setCrossLayerIdList(AbCenterUtil.jsonArrayToStringList(jsonObject.optJSONArray(AbConfigKeys.CROSS_LAYER_IDS)));
            return abCombinedLayer;
        } catch (Throwable e) {
            return null;
        }
    }
}
