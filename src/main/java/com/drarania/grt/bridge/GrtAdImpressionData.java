package com.drarania.grt.bridge;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Mutable holder for one ad impression's revenue and source details; setters store values as
 * given, with no checks.
 */
public class GrtAdImpressionData {
    private double value;
    private String currency ;
    private String precision;
    private String adPlatform ;
    private String adSource;
    private String adUnitId;
    private String adSourceId;
    private String adUnitName;
    private String mediationType;
    private String countryCode;
    private String adFormat ;
    private Bundle mediationFields;

    /**
     *     ad Revenue
     *     この引数は広告の収益に仕様すべき
     */
    public double getValue() {
        // Reads 0.0 when setValue was never called.
        return value;
    }
    public void setValue(double value) {
        this.value = value;
    }

    /**
     *     ad Currency
     *     通貨単位 ISO 4217 形式に従う必要あり 例: USD
     */
    public String getCurrency() {
        // An unset currency reads back as "void", so callers needing real absence must test for
        // that string.
        return getNotNullString(currency);
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     *     connect ad network platform
     *     仲介プラットフォーム 例 admob applovin ironsource max mopub .etc
     */
    public String getAdPlatform() {
        return getNotNullString(adPlatform);
    }

    public void setAdPlatform(String adPlatform) {
        this.adPlatform = adPlatform;
    }

    /**
     *     connect ad network source
     *     仲介ソース 例 admob applovin ironsource max .etc
     */
    public String getAdSource() {
        return getNotNullString(adSource);
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    /**
     *     ad format type
     *     広告タイプ 例 Interstitial Rewarded Banner
     */
    public String getAdFormat() {
        return getNotNullString(adFormat);
    }

    public void setAdFormat(String adFormat) {
        this.adFormat = adFormat;
    }

    /**
     *     ad unit name
     *     広告ユニット名 例 admob adunit name
     */
    public String getAdUnitName() {
        return getNotNullString(adUnitName);
    }

    public void setAdUnitName(String adUnitName) {
        this.adUnitName = adUnitName;
    }

    /**
     *     ad source Id
     *     広告ソースID
     */
    public String getAdSourceId() {
        return adSourceId;
    }

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }

    /**
     *     ad unit Id
     *     広告ユニットID admob 为admobad unit id
     */
    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     *     ad mediation type
     *     仲介タイプ refer to GrtAdImpressionData.MediationType
     */
    public String getMediationType() {
        return mediationType;
    }

    public void setMediationType(String mediationType) {
        this.mediationType = mediationType;
    }




    /**
     * Expected values for setMediationType; the setter does not check against them.
     */
    public static class MediationType {
        public static final String MAX = "max";
        public static final String INHOUSE = "inhouse";
        public static final String ADMOBMEDIATION = "admobmediation";
        public static final String MSP = "msp";
    }

    /**
     *     ad country code
     *     国家地域 ISO 3166-1 alpha-3 コード 例: JPN
     */
    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * revenue precision
     * 広告ユニットの収益の精度を表す カスタム値を入力できます。
     * 不確定、正確、上限、下限の収入、見積もりの収入
     *  UNKNOWN, EXACT, UNDER_CALLBACK_THRESHOLD, OVER_CALLBACK_THRESHOLD ,ESTIMATED
     *
     */
    public String getPrecision() {
        return precision;
    }

    public void setPrecision(String precision) {
        this.precision = precision;
    }

    /**
     *
     *  広告プラットフォームからの拡張フィールドを提供する場合に設定する
     *
     */
    public Bundle getMediationFields() {
        return mediationFields;
    }

    public void setMediationFields(Bundle mediationFields) {
        this.mediationFields = mediationFields;
    }

    /**
     * Null or empty becomes the literal "void", so getters that use this never return null; the
     * id, type, country, precision and fields getters return the raw value and may be null.
     */
    String getNotNullString(String value){
        return TextUtils.isEmpty(value)?"void":value ;
    }
    public boolean isBanner(){
        // Cannot throw on an unset format since getAdFormat substitutes "void", which yields
        // false; "Banner" and "BANNER" both yield true.
        return TextUtils.equals(getAdFormat().toLowerCase(), "banner");
    }
}
