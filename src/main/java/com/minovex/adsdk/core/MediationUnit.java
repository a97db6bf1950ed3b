/*
 * Describes one mediation unit (keyed by mediationId) with its configuration, plus the fill data
 * of the last ad it loaded. The configuration fields are plain getters and setters. The fill
 * fields (ecpm, secondaryBidFloor, netWork, paymentNetWork, adUnitId) are written by
 * updateFillAdData from a Bundle and reset by clearFillAdData. The network, payment-network and
 * ad-unit getters replace an empty value with "void" or with mediationId and store that
 * replacement. equals and hashCode depend only on mediationId, so units with the same id count as
 * equal in sets and maps whatever their other fields hold.
 */
package com.minovex.adsdk.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.adsdk.common.AdLoadType;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.config.model.Segment;
import com.minovex.adsdk.utils.AdStringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//一个adunitid的配置
public class MediationUnit {
    private boolean isMulti;
    private AdType adType;
    private String mediationId;//adunitid
    private Mediation mediation;
    private int maxRetryType;
    private String planGroupId;
    private String planGroupConditionId;
    /**
     * Starts as an empty JSON object text rather than null.
     */
    private String configInfo = "{}";  // 配置额外信息
    private String placementName;//一个mediationunit 只归属一个placement
    private AdType placementAdType;
    private List<RequestAttachNetworkInfo> attachNetWorkConfigs;//广告平台附件参数
    private Segment maxSgment;
    private String mediationMD5;
    private String subIds;//组内id数组
    private int rmGoogle;
    /**
     * Defaults to NORMAL_LOAD until configuration sets another load type.
     */
    private AdLoadType loadType = AdLoadType.NORMAL_LOAD;

    /**
     * Defaults to 1.
     */
    private int preloadNum = 1;//预加载数量

    private String planId;
    private String domainId;
    private String strategyId;

    /**
     * Value per thousand impressions; MediationGroup.sortByPrice orders units by it, and
     * getAdValue divides it by 1000.
     */
    private double ecpm;
    private String netWork;//填充平台

    private String paymentNetWork;//真实计费平台名称

    private double secondaryBidFloor;//填充时的底价

    private String adUnitId;//填充的 adunitid

    public boolean isMulti() {
        return isMulti;
    }

    public void setMulti(boolean multi) {
        isMulti = multi;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public String getMediationId() {
        return mediationId;
    }

    public void setMediationId(String mediationId) {
        this.mediationId = mediationId;
    }

    public Mediation getMediation() {
        return mediation;
    }

    /**
     * Takes the raw config string and stores the enum that Mediation.fromStr maps it to.
     */
    public void setMediation(String mediation) {
        this.mediation = Mediation.fromStr(mediation);
    }

    public int getMaxRetryType() {
        return maxRetryType;
    }

    public void setMaxRetryType(int maxRetryType) {
        this.maxRetryType = maxRetryType;
    }

    public void setPlanGroupId(String planGroupId) {
        this.planGroupId = planGroupId;
    }

    public String getPlanGroupId() {
        return planGroupId;
    }

    public void setPlanGroupConditionId(String planGroupConditionId) {
        this.planGroupConditionId = planGroupConditionId;
    }

    public String getPlanGroupConditionId() {
        return planGroupConditionId;
    }

    public void setConfigInfo(String configInfo) {
        this.configInfo = configInfo;
    }

    public String getConfigInfo() {
        return configInfo;
    }

    public String getPlacementName() {
        return placementName;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public AdType getPlacementAdType() {
        return placementAdType;
    }

    public void setPlacementAdType(AdType placementAdType) {
        this.placementAdType = placementAdType;
    }

    public List<RequestAttachNetworkInfo> getAttachNetWorkConfigs() {
        return attachNetWorkConfigs;
    }

    public void setAttachNetWorkConfigs(List<RequestAttachNetworkInfo> attachNetWorkConfigs) {
        this.attachNetWorkConfigs = attachNetWorkConfigs;
    }

    public Segment getMaxSgment() {
        return maxSgment;
    }

    public void setMaxSgment(Segment maxSgment) {
        this.maxSgment = maxSgment;
    }

    public String getMediationMD5() {
        return mediationMD5;
    }

    public void setMediationMD5(String mediationMD5) {
        this.mediationMD5 = mediationMD5;
    }

    public String getSubIds() {
        return subIds;
    }

    public void setSubIds(String subIds) {
        this.subIds = subIds;
    }

    public int getRmGoogle() {
        return rmGoogle;
    }

    public void setRmGoogle(int rmGoogle) {
        this.rmGoogle = rmGoogle;
    }

    public AdLoadType getLoadType() {
        return loadType;
    }

    public void setLoadType(AdLoadType loadType) {
        this.loadType = loadType;
    }

    public int getPreloadNum() {
        return preloadNum;
    }

    public void setPreloadNum(int preloadNum) {
        this.preloadNum = preloadNum;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    /**
     * Scans attachNetWorkConfigs linearly and returns the first entry whose platform is the same
     * reference as the given one, or null when none matches. The list must be set before this is
     * called.
     */
    public RequestAttachNetworkInfo getRequestAttachNetWorkInfo(Platform platform) {
        for (RequestAttachNetworkInfo requestAttachNetworkInfo : attachNetWorkConfigs) {
            if (platform == requestAttachNetworkInfo.getPlatform()) {
                return requestAttachNetworkInfo;
            }
        }
        return null;
    }

    /**
     * If a put throws, for example because placementAdType or adType is null or subIds is not JSON
     * array text, the catch returns the object with only the keys written before the failure. A
     * bad subIds therefore drops "placement" as well.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mediationId", mediationId);
            jsonObject.put("placementType", placementAdType.name);
            jsonObject.put("strategyId", strategyId);
            jsonObject.put("domainId", domainId);
            jsonObject.put("planId", planId);
            jsonObject.put("planGroupId", AdStringUtils.getOrDefault(planGroupId));
            jsonObject.put("planGroupConditionId", AdStringUtils.getOrDefault(planGroupConditionId));
            jsonObject.put("mediationAdType", adType.name);
            jsonObject.put("subIds", new JSONArray(subIds));
            jsonObject.put("placement", placementName);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * Turns the per-impression "ad_value" into a per-thousand figure; for example 0.0025 becomes
     * 2.5. A missing key gives 0. adInfo must be non-null.
     */
    public static double getEcpm(Bundle adInfo) {
        double adValue = adInfo.getDouble("ad_value", 0);
        return adValue * 1000;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public double getEcpm() {
        return ecpm;
    }

    /**
     * Inverse of getEcpm(Bundle): an ecpm of 2.5 gives 0.0025.
     */
    public double getAdValue(){
        return  ecpm/1000;
    }


    // 返回广告填充时更新
    public void updateFillAdData(Bundle adInfo) {
        // A null bundle leaves all fill data as it was.
        if (adInfo == null) {
            return;
        }
        double adValue = getEcpm(adInfo);
        // Only a positive value replaces ecpm, so a bundle without "ad_value" keeps the previous
        // ecpm. The four fields below are always overwritten, with 0 or "" when their keys are
        // missing.
        if (adValue > 0) {
            setEcpm(adValue);
        }
        setSecondaryBidFloor(adInfo.getDouble("bid_floor", 0));
        setNetwork(adInfo.getString("network", ""));
        setPaymentNetWork(adInfo.getString("payment_network", ""));
        setAdUnitId(adInfo.getString("ad_unit_id", ""));

    }

    /**
     * The empty strings written here are later read back through the getters as "void" or as
     * mediationId.
     */
    public void clearFillAdData() {
        setEcpm(0);
        setSecondaryBidFloor(0);
        setNetwork("");
        setPaymentNetWork("");
        setAdUnitId("");
    }

    public void setNetwork(String network) {
        this.netWork = network;
    }

    public String getNetwork() {
        // The "void" placeholder is stored in the field, so after the first read the field is no
        // longer empty.
        if (TextUtils.isEmpty(netWork)) {
            netWork = "void";
        }
        return netWork;
    }

    public void setSecondaryBidFloor(double secondaryBidFloor) {
        this.secondaryBidFloor = secondaryBidFloor;
    }

    public void setPaymentNetWork(String paymentNetWork) {
        this.paymentNetWork = paymentNetWork;
    }

    public String getPaymentNetWork() {
        // Same lazy "void" substitution as getNetwork.
        if (TextUtils.isEmpty(paymentNetWork)) {
            paymentNetWork = "void";
        }
        return paymentNetWork;
    }

    public double getSecondaryBidFloor() {
        return secondaryBidFloor;
    }

    public String getAdUnitId() {
        // With no filled ad unit id, the configured mediationId is used and stored. If mediationId
        // is empty too, the check runs again on the next call.
        if (TextUtils.isEmpty(adUnitId)) {
            adUnitId = getMediationId();
        }
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getMaxSegmentMsg() {
        // "void" is the placeholder when no segment is set.
        if (maxSgment == null) {
            return "void";
        } else {
            return maxSgment.getSegmentMsg();
        }
    }

    /**
     * TextUtils.equals treats two null ids as equal, so two units with no mediationId are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MediationUnit)) return false;
        MediationUnit that = (MediationUnit) obj;
        return TextUtils.equals(mediationId, that.getMediationId());
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null id hashes to 0, and otherwise the hash is the id's own
        // hash.
        return mediationId != null ? mediationId.hashCode() : 0;
    }
}
