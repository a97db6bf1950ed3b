/*
 * Identifies an analytics platform by its name. Five platforms are predefined as shared constants.
 * fromString returns the constant whose name matches the value and builds a new instance for any
 * other value, including null. Because equals is not overridden, identity comparison works only
 * for the predefined constants.
 */
package com.drarania.analyze.platform;

/**
 * 数据分析平台枚举
 */
public class AnalyzePlatform {

    public static final AnalyzePlatform FIREBASE = new AnalyzePlatform("firebase");
    public static final AnalyzePlatform APPSFLYER = new AnalyzePlatform("appsflyer");
    public static final AnalyzePlatform FACEBOOK = new AnalyzePlatform("facebook");
    public static final AnalyzePlatform LEARNINGS = new AnalyzePlatform("learnings");
    public static final AnalyzePlatform TIKTOK = new AnalyzePlatform("tiktok");

    private final String name;

    private AnalyzePlatform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static AnalyzePlatform fromString(String value) {
        if (FIREBASE.getName().equals(value)) {
            return FIREBASE;
        }
        if (APPSFLYER.getName().equals(value)) {
            return APPSFLYER;
        }
        if (FACEBOOK.getName().equals(value)) {
            return FACEBOOK;
        }
        if (LEARNINGS.getName().equals(value)) {
            return LEARNINGS;
        }
        if (TIKTOK.getName().equals(value)) {
            return TIKTOK;
        }

        // A name that is not known gets a new instance on every call, so two such results are
        // never the same object.
        return new AnalyzePlatform(value);
    }

}
