/*
 * Holds the fields sent when a push token is registered. The product id, key, secret, package,
 * versions, platform, country, language and time zone are fixed by the constructor, while token
 * and luid start null and are filled in through setters. DataManager stores this object as Gson
 * JSON and signs that JSON, so every field, the secret too, takes part in its change check.
 */
package com.minovex.push.data;

/**
 * What the token register sends about this install, plus the product's credentials that sign it.
 */
public class RequestData {
    private String token;
    private String luid;
    private String country;
    private String timeZone;
    private String sdkVersion;
    private String appVersion;
    private String lan;
    private String platform;
    private String secret;
    private String productionId;
    private String apiKey;
    private String packageName;

    /**
     * The parameters come in a different order from the fields. They run productionId, apiKey,
     * secret, packageName, appVersion, sdkVersion, platform, country, lan, timeZone; since all are
     * strings, a call with them out of order still compiles.
     */
    public RequestData(String productionId, String apiKey, String secret, String packageName, String appVersion,
                       String sdkVersion, String platform, String country, String lan, String timeZone) {
        this.productionId = productionId;
        this.apiKey = apiKey;
        this.secret = secret;
        this.packageName = packageName;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.platform = platform;
        this.country = country;
        this.lan = lan;
        this.timeZone = timeZone;
    }

    public String getToken() {
        return token;
    }

    /**
     * Changing the token after a save makes DataManager.checkDataChange report a change.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getLuid() {
        return luid;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }

    public String getCountry() {
        return country;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getLan() {
        return lan;
    }

    public String getPlatform() {
        return platform;
    }

    public String getSecret() {
        return secret;
    }

    public String getProductionId() {
        return productionId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Everything the server is told; the secret is left out.
     */
    @Override
    public String toString() {
        return "RequestData{token=" + token + ", luid=" + luid + ", country=" + country + ", timeZone=" + timeZone
                + ", sdkVersion=" + sdkVersion + ", appVersion=" + appVersion + ", lan=" + lan + ", platform=" + platform
                + ", productionId=" + productionId + ", apiKey=" + apiKey + ", packageName=" + packageName + "}";
    }
}
