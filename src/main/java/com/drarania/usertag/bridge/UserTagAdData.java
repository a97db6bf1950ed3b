/*
 * Holds one ad event's revenue fields as BridgeManager fills them in. The string getters replace
 * null or empty values with "void", so callers need no null checks, while ecpm is returned as
 * stored. isValidInterEcpm combines format and ecpm to accept only interstitial ads with positive
 * revenue.
 */
package com.drarania.usertag.bridge;

import android.text.TextUtils;

import java.util.Locale;

public class UserTagAdData {

    /**
     * Stored unchanged; isValidInterEcpm rejects 0.0 or less, so 0.0 fails and 0.01 passes.
     */
    private double ecpm;
    private String currency;
    private String adPlatform;
    private String adSource;
    /**
     * Compared case-insensitively: "Interstitial" and "INTERSTITIAL" both pass, while an unset
     * format reads as "void" and fails.
     */
    private String adFormat;
    private String adUnitName;

    public double getEcpm() {
        return ecpm;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public String getCurrency() {
        return getNotNullString(currency);
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAdPlatform() {
        return getNotNullString(adPlatform);
    }

    public void setAdPlatform(String adPlatform) {
        this.adPlatform = adPlatform;
    }

    public String getAdSource() {
        return getNotNullString(adSource);
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public String getAdFormat() {
        return getNotNullString(adFormat);
    }

    public void setAdFormat(String adFormat) {
        this.adFormat = adFormat;
    }

    public String getAdUnitName() {
        return getNotNullString(adUnitName);
    }

    public void setAdUnitName(String adUnitName) {
        this.adUnitName = adUnitName;
    }

    // 字符串 非 null 处理
    String getNotNullString(String value){
        // TextUtils.isEmpty is true for both null and "", so either becomes the literal "void".
        if(TextUtils.isEmpty(value)){
            return "void";
        }
        return value;
    }

    // 是否合法的广告数据
    public boolean isValidInterEcpm(){
        //  广告形式不为插屏广告的都过滤掉
        //  ecpm <= 0.0不上报
        return TextUtils.equals(getAdFormat().toLowerCase(Locale.US), "interstitial") && getEcpm() > 0.00;
    }

}
