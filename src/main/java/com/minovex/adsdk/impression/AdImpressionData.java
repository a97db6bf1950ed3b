/*
 * Builds the impression record for a shown ad from the configured mediation unit and the per-ad
 * info bundle reported for it. Both generate overloads look up the unit by id, read creative id,
 * currency, precision and country from the bundle, and copy unit settings into the record. They
 * differ only in where the bundle comes from and how eCPM is set. Whatever keys remain after
 * buildMediationFields strips the mapped ones travel along as extra mediation fields.
 */
package com.minovex.adsdk.impression;

import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.adsdk.AdFilledData;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.MediationUnit;
import com.minovex.adsdk.core.StatsIdStore;
import com.minovex.adsdk.core.config.AdLifecycleManager;
import com.minovex.adsdk.repository.AdapterRepository;
import com.minovex.adsdk.utils.PackageUtils;

public class AdImpressionData extends AdFilledData {


    /**
     * Uses the info bundle that the load adapter holds for this unit, and the eCPM configured on
     * the unit rather than one reported by the ad. An unknown unit id yields a record with none of
     * the fields below set, so callers still get an object and never null.
     */
    public static AdImpressionData generate(String mediationUnitId) {
        AdImpressionData impressionData = new AdImpressionData();
        MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationUnitId);
        if (mediationUnit == null) {
            return impressionData;
        }
        impressionData.mPlacementId = mediationUnit.getPlacementName();
        impressionData.mPosition = StatsIdStore.get().getPosition(mediationUnit.getPlacementName());
        CosmosAdapter adapter = AdapterRepository.get().getLoadAdapter(mediationUnit.getMediation());
        Bundle adInfo;
        // A missing adapter and an adapter that returns null both end in an empty bundle, so every
        // read below falls back to its default instead of failing.
        if (adapter == null){
            adInfo = new Bundle();
        } else {
            adInfo = adapter.getAdInfo(mediationUnitId);
        }
        if (adInfo == null) {
            adInfo = new Bundle();
        }
        String creativeIdentifier = adInfo.getString("creative_id", "");
        String currency = adInfo.getString("currency", "");
        String precision = adInfo.getString("precision_string", "");
        // A string precision wins; otherwise the int key is turned into text, so an absent key
        // gives "0" and a precision of 2 gives "2".
        if (TextUtils.isEmpty(precision)) {
            precision = String.valueOf(adInfo.getInt("precision", 0));
        }

        // The SIM country is looked up on every call, because the default argument is evaluated
        // even when the bundle carries country_code.
        String countryCode = adInfo.getString("country_code", PackageUtils.getSimCountry(AdLifecycleManager.get().getApplication()));
        // cpm填充
        if (mediationUnit.getMediation() == Mediation.IN_HOUSE) {
            impressionData.mPlatform = Platform.fromStr(mediationUnit.getNetwork());
            impressionData.mAdUnitId = mediationUnit.getAdUnitId();
            impressionData.mAdType = mediationUnit.getAdType();
            // eCPM here is the unit's configured value, not a revenue reported for this
            // impression.
            impressionData.mEcpm = mediationUnit.getEcpm();
            impressionData.mBidFloor = mediationUnit.getSecondaryBidFloor();
            impressionData.mSecondaryNetwork = mediationUnit.getNetwork();
            impressionData.mSecondaryAdUnitId = mediationUnit.getAdUnitId();
            impressionData.mCreativeIdentifier = creativeIdentifier;
            impressionData.mCurrency = currency;
            impressionData.mPrecision = precision;
            impressionData.mMediationType = mediationUnit.getMediation().name;
            impressionData.mCountryCode = countryCode;
            impressionData.mMediationFields = buildMediationFields(adInfo);
        } else {
            impressionData.mPlatform = Platform.fromStr(mediationUnit.getMediation().getName());
            impressionData.mAdUnitId = mediationUnit.getMediationId();
            impressionData.mAdType = mediationUnit.getAdType();
            impressionData.mEcpm = mediationUnit.getEcpm();
            impressionData.mBidFloor = mediationUnit.getSecondaryBidFloor();
            impressionData.mSecondaryNetwork = mediationUnit.getNetwork();
            impressionData.mSecondaryAdUnitId = mediationUnit.getAdUnitId();
            impressionData.mCreativeIdentifier = creativeIdentifier;
            impressionData.mCurrency = currency;
            impressionData.mPrecision = precision;
            impressionData.mMediationType = mediationUnit.getMediation().name;
            impressionData.mCountryCode = countryCode;
            impressionData.mMediationFields = buildMediationFields(adInfo);
        }
        return impressionData;
    }


    /**
     * Takes the info bundle from the caller and derives eCPM from its ad_value. As in the other
     * overload, an unknown unit yields a record with no fields set, and in that case the bundle is
     * never read.
     */
    public static AdImpressionData generate(String mediationUnitId, Bundle adInfo) {
        AdImpressionData impressionData = new AdImpressionData();
        MediationUnit mediationUnit = DataRepository.get().getMediationUnit(mediationUnitId);
        if (mediationUnit == null) {
            return impressionData;
        }
        if (adInfo == null) {
            adInfo = new Bundle();
        }
        // ad_value is treated as revenue for one impression, so multiplying by 1000 gives the cost
        // per thousand: 0.0025 becomes 2.5. A missing ad_value gives an eCPM of 0.
        double ecpm = adInfo.getDouble("ad_value", 0) * 1000d;
        String creativeIdentifier = adInfo.getString("creative_id", "");
        String currency = adInfo.getString("currency", "");
        String precision = adInfo.getString("precision_string", "");
        if (TextUtils.isEmpty(precision)) {
            precision = String.valueOf(adInfo.getInt("precision", 0));
        }
        String countryCode = adInfo.getString("country_code", PackageUtils.getSimCountry(AdLifecycleManager.get().getApplication()));

        impressionData.mPlacementId = mediationUnit.getPlacementName();
        impressionData.mPosition = StatsIdStore.get().getPosition(mediationUnit.getPlacementName());
        // cpm填充
        if (mediationUnit.getMediation() == Mediation.IN_HOUSE) {
            impressionData.mPlatform = Platform.fromStr(mediationUnit.getNetwork());
            impressionData.mAdUnitId = mediationUnit.getAdUnitId();
            impressionData.mAdType = mediationUnit.getAdType();
            impressionData.mBidFloor = mediationUnit.getSecondaryBidFloor();
            impressionData.mSecondaryNetwork = mediationUnit.getNetwork();
            impressionData.mSecondaryAdUnitId = mediationUnit.getAdUnitId();
            impressionData.mEcpm = ecpm;
            impressionData.mCreativeIdentifier = creativeIdentifier;
            impressionData.mCurrency = currency;
            impressionData.mPrecision = precision;
            impressionData.mMediationType = mediationUnit.getMediation().name;
            impressionData.mCountryCode = countryCode;
            impressionData.mMediationFields = buildMediationFields(adInfo);
        } else {
            impressionData.mPlatform = Platform.fromStr(mediationUnit.getMediation().getName());
            impressionData.mAdUnitId = mediationUnit.getMediationId();
            impressionData.mAdType = mediationUnit.getAdType();
            impressionData.mBidFloor = mediationUnit.getSecondaryBidFloor();
            impressionData.mSecondaryNetwork = mediationUnit.getNetwork();
            impressionData.mSecondaryAdUnitId = mediationUnit.getAdUnitId();
            impressionData.mEcpm = ecpm;
            impressionData.mCreativeIdentifier = creativeIdentifier;
            impressionData.mCurrency = currency;
            impressionData.mPrecision = precision;
            impressionData.mMediationType = mediationUnit.getMediation().name;
            impressionData.mCountryCode = countryCode;
            impressionData.mMediationFields = buildMediationFields(adInfo);
        }
        return impressionData;
    }


    /**
     * Returns a copy of the info bundle without the keys already mapped to typed fields or
     * describing the waterfall and bid setup, so only network-specific extras remain. Working on a
     * clone keeps the removals out of the caller's bundle, which the first overload gets from the
     * adapter. Bundle.clone is shallow, so nested values are shared with the source.
     */
    private static Bundle buildMediationFields(Bundle bundle) {
        if (bundle == null) {
            return new Bundle();
        }
        Bundle mediationFields = (Bundle) bundle.clone();
        mediationFields.remove("ad_value");
        mediationFields.remove("currency");
        mediationFields.remove("precision");
        mediationFields.remove("precision_string");
        mediationFields.remove("country_code");
        mediationFields.remove("creative_id");
        // remove ignores keys the bundle does not hold, so the list can name keys that a given
        // network never sends.
        mediationFields.remove("network");
        mediationFields.remove("ad_unit_id");
        mediationFields.remove("ad_type");
        mediationFields.remove("id_type");
        mediationFields.remove("waterfall_name");
        mediationFields.remove("is_current_cache");
        mediationFields.remove("payment_network");
        mediationFields.remove("bid_floor");
        return mediationFields;
    }


}
