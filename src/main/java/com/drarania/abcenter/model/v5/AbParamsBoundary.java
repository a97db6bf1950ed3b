/*
 * Reads a v5 test's boundary from JSON into two string lists. A missing boundary object still
 * yields an instance, with both lists null, which AbConfigV5.usesMediaSource treats as no media
 * source.
 */
package com.drarania.abcenter.model.v5;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Where a v5 test runs: its countries and media sources (empty = anywhere).
 */
public class AbParamsBoundary {
    private List<String> countries;
    private List<String> mediaSources;

    public List<String> getCountries() {
        return countries;
    }

    public List<String> getMediaSources() {
        return mediaSources;
    }

    public static AbParamsBoundary getFromJson(JSONObject json) {
        AbParamsBoundary boundary = new AbParamsBoundary();
        if (json != null) {
            boundary.countries = AbCenterUtil.jsonArrayToStringList(json.optJSONArray("countries"));
            boundary.mediaSources = AbCenterUtil.jsonArrayToStringList(json.optJSONArray("media_sources"));
        }
        return boundary;
    }
}
