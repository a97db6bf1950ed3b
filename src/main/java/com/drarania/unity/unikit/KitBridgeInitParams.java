/*
 * Mutable holder for initialization options, with a getter and setter per field and no validation.
 * Setters keep the given list and map references as they are, so later changes by the caller show
 * through the getters. Fields never set stay at their defaults: object fields null, booleans false
 * and firstOpenTime 0.
 */
package com.drarania.unity.unikit;

import java.util.List;
import java.util.Map;

public class KitBridgeInitParams {

    /**
     * Null until set; empty strings are accepted.
     */
    private String productionId;
    private boolean isDebug;
    private boolean isShowLog;
    private boolean isUpdateByAccountId;
    private boolean isSwitchAdConfig;
    private boolean isGRTChannelRule;
    /**
     * A long that defaults to 0 when never set; no unit or range check is applied here.
     */
    private long firstOpenTime;
    private List<String> filterGroupKeyList;
    private List<String> entitledProductList;
    private boolean isLateInitPurchase;
    private boolean isPurchaseCustomVerify;
    private List<String> consumableProductList;
    private List<String> subscriptionProductList;
    /**
     * Each tag kind has a String map and a list-valued map; a key may appear in both, since
     * nothing here checks overlap.
     */
    private Map<String, String> variableTags;
    private Map<String, List<String>> variableListTags;
    private Map<String, String> fixedTags;
    private Map<String, List<String>> fixedListTags;

    public String getProductionId() {
        return productionId;
    }

    public void setProductionId(String productionId) {
        this.productionId = productionId;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public boolean isShowLog() {
        return isShowLog;
    }

    public void setShowLog(boolean showLog) {
        isShowLog = showLog;
    }

    public boolean isUpdateByAccountId() {
        return isUpdateByAccountId;
    }

    public void setUpdateByAccountId(boolean updateByAccountId) {
        this.isUpdateByAccountId = updateByAccountId;
    }

    public boolean isSwitchAdConfig() {
        return isSwitchAdConfig;
    }

    public void setSwitchAdConfig(boolean switchAdConfig) {
        isSwitchAdConfig = switchAdConfig;
    }

    public boolean isGRTChannelRule() {
        return isGRTChannelRule;
    }

    public void setGRTChannelRule(boolean GRTChannelRule) {
        isGRTChannelRule = GRTChannelRule;
    }

    public long getFirstOpenTime() {
        return firstOpenTime;
    }

    public void setFirstOpenTime(long firstOpenTime) {
        this.firstOpenTime = firstOpenTime;
    }

    /**
     * Returns the same list object given to the setter, not a copy, and null until set; the other
     * collection getters behave the same way.
     */
    public List<String> getFilterGroupKeyList() {
        return filterGroupKeyList;
    }

    public void setFilterGroupKeyList(List<String> filterGroupKeyList) {
        this.filterGroupKeyList = filterGroupKeyList;
    }

    public boolean isPurchaseCustomVerify() {
        return isPurchaseCustomVerify;
    }

    public void setPurchaseCustomVerify(boolean purchaseCustomVerify) {
        isPurchaseCustomVerify = purchaseCustomVerify;
    }

    public boolean isLateInitPurchase() {
        return isLateInitPurchase;
    }

    public void setLateInitPurchase(boolean lateInitPurchase) {
        isLateInitPurchase = lateInitPurchase;
    }

    public List<String> getEntitledProductList() {
        return entitledProductList;
    }

    public void setEntitledProductList(List<String> entitledProductList) {
        this.entitledProductList = entitledProductList;
    }

    public List<String> getConsumableProductList() {
        return consumableProductList;
    }

    public void setConsumableProductList(List<String> consumableProductList) {
        this.consumableProductList = consumableProductList;
    }

    public List<String> getSubscriptionProductList() {
        return subscriptionProductList;
    }

    public void setSubscriptionProductList(List<String> subscriptionProductList) {
        this.subscriptionProductList = subscriptionProductList;
    }

    public Map<String, String> getVariableTags() {
        return variableTags;
    }

    public void setVariableTags(Map<String, String> variableTags) {
        this.variableTags = variableTags;
    }

    public Map<String, List<String>> getVariableListTags() {
        return variableListTags;
    }

    public void setVariableListTags(Map<String, List<String>> variableListTags) {
        this.variableListTags = variableListTags;
    }

    public Map<String, String> getFixedTags() {
        return fixedTags;
    }

    public void setFixedTags(Map<String, String> fixedTags) {
        this.fixedTags = fixedTags;
    }

    public Map<String, List<String>> getFixedListTags() {
        return fixedListTags;
    }

    public void setFixedListTags(Map<String, List<String>> fixedListTags) {
        this.fixedListTags = fixedListTags;
    }
}
