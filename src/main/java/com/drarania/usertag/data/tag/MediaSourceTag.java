/*
 * Maps each known media source to its raw string. Most carry an _int suffix, but Facebook Ads is
 * spaced and capitalized, and UNSET holds the placeholder name.
 */
package com.drarania.usertag.data.tag;

/**
 * AppsFlyer media_source values, compared exactly.
 */
public enum MediaSourceTag implements ITag {
    UNSET("unset"),
    GOOGLE_ADS("googleadwords_int"),
    FACEBOOK_ADS("Facebook Ads"),
    APPLOVIN("applovin_int"),
    UNITY_ADS("unityads_int"),
    IRONSOURCE("ironsource_int"),
    MINTEGRAL("mintegral_int"),
    TIKTOK("tiktokglobal_int");

    private final String name;

    MediaSourceTag(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
