package com.minovex.abtest.model;

/**
 * A param's experiment tag and the config version it came from.
 */
public class AbTagData {
    private final long versionCode;
    private final String tag;

    public AbTagData(long versionCode, String tag) {
        this.versionCode = versionCode;
        this.tag = tag;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "AbTagData{versionCode=" + versionCode + ", tag=" + tag + "}";
    }
}
