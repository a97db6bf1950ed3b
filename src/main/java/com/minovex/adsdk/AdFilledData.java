/*
 * Carries the details of one filled ad to the app as a value object: every field is protected and
 * has no setter, so code in the same package or a subclass fills it and callers only read it
 * through the getters or toString.
 */
package com.minovex.adsdk;

import android.os.Bundle;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Platform;

/**
 * What is known of a filled (or shown) ad: placement, position, network, unit ids, format and
 * value. An empty one has "" strings, UNKNOWN platform and type, and 0 values.
 */
public class AdFilledData {

    protected String mPlacementId = "";
    protected String mPosition = "";
    protected String mAdUnitId = "";
    protected String mSecondaryNetwork = "";
    protected String mSecondaryAdUnitId = "";
    /**
     * Has no getter; it only appears in toString as creativeId.
     */
    protected String mCreativeIdentifier = "";
    protected String mCurrency = "";
    protected String mPrecision = "";
    protected String mMediationType = "";
    protected String mCountryCode = "";
    protected Platform mPlatform = Platform.UNKNOWN;
    protected AdType mAdType = AdType.UNKNOWN;
    protected double mEcpm;
    /**
     * Like mCreativeIdentifier, read only by toString, and 0.0 until something sets it.
     */
    protected double mBidFloor;
    /**
     * Starts as an empty Bundle, so a fresh instance gives an empty Bundle rather than null from
     * getMediationFields.
     */
    protected Bundle mMediationFields = new Bundle();

    public AdFilledData() {
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public String getPosition() {
        return mPosition;
    }

    public Platform getPlatform() {
        return mPlatform;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public AdType getAdType() {
        return mAdType;
    }

    public double getEcpm() {
        return mEcpm;
    }

    public String getSecondaryNetwork() {
        return mSecondaryNetwork;
    }

    public String getSecondaryAdUnitId() {
        return mSecondaryAdUnitId;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getPrecision() {
        return mPrecision;
    }

    public String getMediationType() {
        return mMediationType;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public Bundle getMediationFields() {
        return mMediationFields;
    }

    @Override
    public String toString() {
        // Prints the enums' name fields, so an empty instance shows platform=unknown and
        // adType=unknown, and an unset ecpm prints as 0.0.
        return "AdFilledData{placementId=" + mPlacementId + ", position=" + mPosition
                + ", platform=" + mPlatform.name + ", adUnitId=" + mAdUnitId
                + ", adType=" + mAdType.name + ", ecpm=" + mEcpm
                + ", secondaryNetwork=" + mSecondaryNetwork
                + ", secondaryAdUnitId=" + mSecondaryAdUnitId
                + ", creativeId=" + mCreativeIdentifier + ", currency=" + mCurrency
                + ", precision=" + mPrecision + ", mediation=" + mMediationType
                + ", countryCode=" + mCountryCode + ", bidFloor=" + mBidFloor + '}';
    }
}
