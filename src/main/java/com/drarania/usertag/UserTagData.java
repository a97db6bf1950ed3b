/*
 * Holds one user's tags in three groups and flattens them for readers. InnerTagData keeps the
 * SDK's own values in volatile fields and five string maps. LocalTagData and RemoteTagData each
 * keep a single-value map and a list-value map inherited from KeyedTagData. getAllTagMap merges
 * everything into a new HashMap in a fixed order, so a later source overwrites an earlier one on
 * an equal key, and then drops null values. The map getters return the live maps, so callers
 * change the stored tags directly.
 */
package com.drarania.usertag;

import com.drarania.usertag.bridge.BridgeManager;
import com.drarania.usertag.data.AdValueData;
import com.drarania.usertag.data.DeviceCategoryData;
import com.drarania.usertag.data.DeviceResolutionData;
import com.drarania.usertag.data.FoldStatusData;
import com.drarania.usertag.data.tag.AdValueTag;
import com.drarania.usertag.data.tag.DeviceCategoryTag;
import com.drarania.usertag.data.tag.DeviceResolutionTag;
import com.drarania.usertag.data.tag.FoldStatusTag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All tags of this user: the SDK's own (inner), the app's (local) and the tag server's (remote). The
 * processors fill the one shared instance in place.
 */
public class UserTagData {
    /**
     * Final and created with this instance, so each group stays the same object for its lifetime
     * and setters change it in place.
     */
    private final InnerTagData innerTagData = new InnerTagData();
    private final LocalTagData localTagData = new LocalTagData();
    private final RemoteTagData remoteTagData = new RemoteTagData();

    public InnerTagData getInnerTagData() {
        return innerTagData;
    }

    public LocalTagData getLocalTagData() {
        return localTagData;
    }

    public RemoteTagData getRemoteTagData() {
        return remoteTagData;
    }

    /**
     * Every tag in one map, keyed by UserTagKey for the inner tags and by their own keys for the
     * others (local tags win over remote ones of the same key).
     */
    public Map<String, Object> getAllTagMap() {
        InnerTagData inner = innerTagData;
        // A new map is built on each call, so callers may add or remove entries without touching
        // the stored tags. The values are the same objects, however, such as each list tag's
        // List<String>.
        Map<String, Object> map = new HashMap<>();
        // The inner map tags go in first, so any remote, local or fixed inner tag with the same
        // key replaces them.
        map.putAll(inner.getAfPushApiData());
        map.putAll(inner.getUaAdTagData());
        map.putAll(inner.getAfPushApiUaAdTagData());
        map.putAll(inner.getMoFlowDomainData());
        map.putAll(inner.getPmFlowDomainData());
        // Remote goes before local: a key set to "1" remotely and "0" locally ends as "0". Within
        // each group the list map goes after the single-value map, so a key present in both ends
        // up as the list.
        map.putAll(remoteTagData.getAllTagData());
        map.putAll(remoteTagData.getAllListTagData());
        map.putAll(localTagData.getAllTagData());
        map.putAll(localTagData.getAllListTagData());
        // The fixed inner tags go in last and overwrite any map tag of the same UserTagKey name.
        // Living days is computed at call time, not stored.
        map.put(UserTagKey.LIVING_DAYS, inner.getLivingDays());
        map.put(UserTagKey.MEDIA_SOURCE, inner.getMediaSource());
        map.put(UserTagKey.OPTIMIZE_GOAL, inner.getOptimizeGoal());
        map.put(UserTagKey.OPTIMIZE_MODEL, inner.getOptimizeModel());
        map.put(UserTagKey.OPTIMIZE_GOAL_AF_PUSH_API, inner.getAfPushApiOptimizeGoal());
        map.put(UserTagKey.OPTIMIZE_MODEL_AF_PUSH_API, inner.getAfPushApiOptimizeModel());
        // Each of the four tag-data objects has to be non-null, because its name is read through
        // getTag() with no check.
        map.put(UserTagKey.AD_VALUE, inner.getAdValueData().getTag().getName());
        map.put(UserTagKey.DYNAMIC_AD_VALUE, inner.getDynamicAdValue());
        map.put(UserTagKey.HAS_AD_IDENTIFY, inner.getHasAdIdentify());
        map.put(UserTagKey.LOW_PERF_DEVICE, inner.getLowPerfDevice());
        map.put(UserTagKey.FOLD_STATUS, inner.getFoldStatusData().getTag().getName());
        map.put(UserTagKey.LAST_LEARNINGS_CHANNEL, inner.getLastLearningsChannel());
        map.put(UserTagKey.FIRST_LEARNINGS_CHANNEL, inner.getFirstLearningsChannel());
        map.put(UserTagKey.FIRST_APP_VERSION, inner.getFirstAppVersion());
        map.put(UserTagKey.APP_VERSION, inner.getAppVersion());
        // Primitive fields box to non-null numbers, so device RAM, dynamic ad value and first
        // install time are always present, even when they are 0.
        map.put(UserTagKey.FIRST_INSTALL_TIME, inner.getFirstInstallTime());
        map.put(UserTagKey.COUNTRY, inner.getCountry());
        map.put(UserTagKey.DEVICE_RAM, inner.getDeviceRam());
        map.put(UserTagKey.DEVICE_INTERNAL_CODE, inner.getDeviceInternalCode());
        map.put(UserTagKey.OS_VERSION, inner.getOsVersion());
        map.put(UserTagKey.DEVICE_LANGUAGE, inner.getDeviceLanguage());
        map.put(UserTagKey.DEVICE_CATEGORY, inner.getDeviceCategoryData().getTag().getName());
        map.put(UserTagKey.DEVICE_RESOLUTION_TYPE, inner.getDeviceResolutionData().getTag().getName());
        map.put(UserTagKey.DEVICE_BRAND_NAME, inner.getDeviceBrandName());
        map.put(UserTagKey.AGENCY, inner.getAgency());
        map.put(UserTagKey.CAMPAIGN_ID, inner.getCampaignId());
        map.put(UserTagKey.CAMPAIGN_NAME, inner.getCampaignName());
        // Nulls are removed only after every put. An unset string tag is therefore absent, and a
        // null fixed tag put late also erases a map tag that used the same key.
        map.values().removeIf(value -> value == null);
        return map;
    }

    /**
     * Each volatile field makes a single read or write visible across threads. Two setters are not
     * applied together, so a reader may see one field updated and not the other.
     */
    public static class InnerTagData {
        private volatile String country;
        private volatile String deviceLanguage;
        private volatile String optimizeGoal;
        private volatile String optimizeModel;
        private volatile String afPushApiOptimizeGoal;
        private volatile String afPushApiOptimizeModel;
        private volatile String osVersion;
        private volatile String appVersion;
        private volatile String firstAppVersion;
        private volatile String firstLearningsChannel;
        private volatile String lastLearningsChannel;
        private volatile String lowPerfDevice;
        private volatile String deviceBrandName;
        private volatile String deviceInternalCode;
        private volatile String mediaSource;
        private volatile String campaignId;
        private volatile String campaignName;
        private volatile String agency;
        /**
         * These start as UNSET tags rather than null so getAllTagMap can read a name before
         * anything has been set.
         */
        private volatile AdValueData adValueData = new AdValueData(AdValueTag.UNSET);
        private volatile DeviceResolutionData deviceResolutionData = new DeviceResolutionData(DeviceResolutionTag.UNSET);
        private volatile DeviceCategoryData deviceCategoryData = new DeviceCategoryData(DeviceCategoryTag.UNSET);
        private volatile FoldStatusData foldStatusData = new FoldStatusData(FoldStatusTag.UNSET);
        /**
         * Doubles and longs default to 0. A firstInstallTime of 0 or less means unknown to
         * getLivingDays.
         */
        private volatile double deviceRam;
        private volatile double dynamicAdValue;
        private volatile long firstInstallTime;
        /**
         * Final maps that their getters hand out live; writers fill them in place, and
         * getAllTagMap copies their entries.
         */
        private final Map<String, String> moFlowDomainData = new HashMap<>();
        private final Map<String, String> pmFlowDomainData = new HashMap<>();
        private final Map<String, String> uaAdTagData = new HashMap<>();
        private final Map<String, String> afPushApiUaAdTagData = new HashMap<>();
        private final Map<String, String> afPushApiData = new HashMap<>();

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getDeviceLanguage() {
            return deviceLanguage;
        }

        public void setDeviceLanguage(String deviceLanguage) {
            this.deviceLanguage = deviceLanguage;
        }

        public String getOptimizeGoal() {
            return optimizeGoal;
        }

        public void setOptimizeGoal(String optimizeGoal) {
            this.optimizeGoal = optimizeGoal;
        }

        public String getOptimizeModel() {
            return optimizeModel;
        }

        public void setOptimizeModel(String optimizeModel) {
            this.optimizeModel = optimizeModel;
        }

        public String getAfPushApiOptimizeGoal() {
            return afPushApiOptimizeGoal;
        }

        public void setAfPushApiOptimizeGoal(String afPushApiOptimizeGoal) {
            this.afPushApiOptimizeGoal = afPushApiOptimizeGoal;
        }

        public String getAfPushApiOptimizeModel() {
            return afPushApiOptimizeModel;
        }

        public void setAfPushApiOptimizeModel(String afPushApiOptimizeModel) {
            this.afPushApiOptimizeModel = afPushApiOptimizeModel;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getFirstAppVersion() {
            return firstAppVersion;
        }

        public void setFirstAppVersion(String firstAppVersion) {
            this.firstAppVersion = firstAppVersion;
        }

        public String getFirstLearningsChannel() {
            return firstLearningsChannel;
        }

        public void setFirstLearningsChannel(String firstLearningsChannel) {
            this.firstLearningsChannel = firstLearningsChannel;
        }

        public String getLastLearningsChannel() {
            return lastLearningsChannel;
        }

        public void setLastLearningsChannel(String lastLearningsChannel) {
            this.lastLearningsChannel = lastLearningsChannel;
        }

        public String getLowPerfDevice() {
            return lowPerfDevice;
        }

        public void setLowPerfDevice(String lowPerfDevice) {
            this.lowPerfDevice = lowPerfDevice;
        }

        public String getDeviceBrandName() {
            return deviceBrandName;
        }

        public void setDeviceBrandName(String deviceBrandName) {
            this.deviceBrandName = deviceBrandName;
        }

        public String getDeviceInternalCode() {
            return deviceInternalCode;
        }

        public void setDeviceInternalCode(String deviceInternalCode) {
            this.deviceInternalCode = deviceInternalCode;
        }

        public String getMediaSource() {
            return mediaSource;
        }

        public void setMediaSource(String mediaSource) {
            this.mediaSource = mediaSource;
        }

        public String getCampaignId() {
            return campaignId;
        }

        public void setCampaignId(String campaignId) {
            this.campaignId = campaignId;
        }

        public String getCampaignName() {
            return campaignName;
        }

        public void setCampaignName(String campaignName) {
            this.campaignName = campaignName;
        }

        public String getAgency() {
            return agency;
        }

        public void setAgency(String agency) {
            this.agency = agency;
        }

        public AdValueData getAdValueData() {
            return adValueData;
        }

        public void setAdValueData(AdValueData adValueData) {
            this.adValueData = adValueData;
        }

        public DeviceResolutionData getDeviceResolutionData() {
            return deviceResolutionData;
        }

        public void setDeviceResolutionData(DeviceResolutionData deviceResolutionData) {
            this.deviceResolutionData = deviceResolutionData;
        }

        public DeviceCategoryData getDeviceCategoryData() {
            return deviceCategoryData;
        }

        public void setDeviceCategoryData(DeviceCategoryData deviceCategoryData) {
            this.deviceCategoryData = deviceCategoryData;
        }

        public FoldStatusData getFoldStatusData() {
            return foldStatusData;
        }

        public void setFoldStatusData(FoldStatusData foldStatusData) {
            this.foldStatusData = foldStatusData;
        }

        public double getDeviceRam() {
            return deviceRam;
        }

        public void setDeviceRam(double deviceRam) {
            this.deviceRam = deviceRam;
        }

        public double getDynamicAdValue() {
            return dynamicAdValue;
        }

        public void setDynamicAdValue(double dynamicAdValue) {
            this.dynamicAdValue = dynamicAdValue;
        }

        public long getFirstInstallTime() {
            return firstInstallTime;
        }

        public void setFirstInstallTime(long firstInstallTime) {
            this.firstInstallTime = firstInstallTime;
        }

        public Map<String, String> getMoFlowDomainData() {
            return moFlowDomainData;
        }

        public Map<String, String> getPmFlowDomainData() {
            return pmFlowDomainData;
        }

        public Map<String, String> getUaAdTagData() {
            return uaAdTagData;
        }

        public Map<String, String> getAfPushApiUaAdTagData() {
            return afPushApiUaAdTagData;
        }

        public Map<String, String> getAfPushApiData() {
            return afPushApiData;
        }

        /**
         * Whole days since the first install; 0 while the install time is unknown.
         */
        public long getLivingDays() {
            if (firstInstallTime <= 0) {
                return 0;
            }
            // Integer division by 86400000 ms, one day, truncates, so 36 hours after install gives
            // 1. Math.max turns a clock set before the install time into 0 instead of a negative
            // count.
            return Math.max(0, (System.currentTimeMillis() - firstInstallTime) / 86400000L);
        }

        /**
         * "yes" when the ad SDK has an advertising id for this device.
         */
        public String getHasAdIdentify() {
            // Read from BridgeManager on each call and not kept in this object, so getAllTagMap
            // takes the current value.
            return BridgeManager.getHasAdIdentify();
        }
    }

    /**
     * Tags stored under a key, each either one value or a list of values.
     */
    public static class KeyedTagData {
        /**
         * A key may sit in both maps. Through getAllTagMap the list value wins, while getValue and
         * getListValue each read their own map.
         */
        private final Map<String, String> allTagData = new HashMap<>();
        private final Map<String, List<String>> allListTagData = new HashMap<>();

        /**
         * Live map: callers write tags into it directly, and getAllTagMap copies its entries.
         */
        public Map<String, String> getAllTagData() {
            return allTagData;
        }

        public Map<String, List<String>> getAllListTagData() {
            return allListTagData;
        }

        /**
         * Null when the key has no single value, even if the key has a list value.
         */
        public String getValue(String key) {
            return allTagData.get(key);
        }

        /**
         * Returns the stored list itself, so changing it changes the tag.
         */
        public List<String> getListValue(String key) {
            return allListTagData.get(key);
        }
    }

    /** Tags the app set (LearningsUserTag.addLocalTag). */
    public static class LocalTagData extends KeyedTagData {
    }

    /** Tags the tag server sent. */
    public static class RemoteTagData extends KeyedTagData {
    }
}
