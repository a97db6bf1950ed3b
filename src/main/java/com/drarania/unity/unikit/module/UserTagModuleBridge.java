/*
 * Relays user-tag data between UserTagModule and Unity. preInit replaces two keys used by
 * AdValueTagProcessor. onUserTagInitSuccess registers listeners that turn attribution, user-tag
 * and deep-link data into JSON strings, and passes the luid string through unchanged. Each result
 * is sent to the "UserTagDataReceiver" object under its own method name. The JSON builders return
 * "{}" on any exception, so Unity gets a parseable object even when conversion fails. Tag commands
 * from Unity are run on the UI thread.
 */
package com.drarania.unity.unikit.module;

import com.drarania.analyze.platform.DeepLinkData;
import com.drarania.unikit.module.UserTagModule;
import com.drarania.unity.unikit.util.UnityUtil;
import com.drarania.usertag.UserTagData;
import com.drarania.usertag.af.AfData;
import com.drarania.usertag.data.AdValueData;
import com.drarania.usertag.data.DeviceCategoryData;
import com.drarania.usertag.data.DeviceResolutionData;
import com.drarania.usertag.data.FoldStatusData;
import com.drarania.usertag.processor.inner.AdValueTagProcessor;
import com.drarania.usertag.util.GsonUtils;

import java.util.List;

import org.json.JSONObject;

public class UserTagModuleBridge {
    private static final String UNITY_MESSAGE_RECEIVER = "UserTagDataReceiver";

    /**
     * Three listeners are added and the deep-link listener is set. Each one converts its data at
     * callback time, so Unity gets the data as it stands at each update.
     */
    public static void onUserTagInitSuccess() {

        UserTagModule.addAfDataUpdateListener(data ->
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "UpdateAfData", getAfDataJson(data)));

        UserTagModule.addUserTagUpdateListener(data ->
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "UpdateUserTagData", getUserTagDataJson(data)));

        UserTagModule.addLuidListener(UnityUtil.getContext(),
                s -> UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "UpdateLuid", s));

        UserTagModule.setDeepLinkListener(data ->
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "UpdateDeepLinkData", getDeepLinkDataJson(data)));
    }

    /**
     * Sets the ad-value tag key and the interstitial eCPM key to the Unity-suffixed strings.
     */
    public static void preInit() {
        AdValueTagProcessor.setAdValueTagKey("sp_key_ad_value_tag_unity");
        AdValueTagProcessor.setAdInterEcpmKey("sp_key_ad_inter_ecpm_unity");
    }

    /**
     * Builds {"innerTagData":{...}, "localTagData", "localListTagData", "remoteTagData",
     * "remoteListTagData"}. Any exception, such as a null tag from getTag(), drops the whole
     * result to "{}" and not to a partial object. JSONObject.put with a null value removes the
     * key, so a null scalar field is left out and causes no failure.
     */
    private static String getUserTagDataJson(UserTagData data) {
        try {
            JSONObject json = new JSONObject();
            JSONObject innerTagJson = new JSONObject();

            UserTagData.InnerTagData innerTagdata = data.getInnerTagData();
            JSONObject adValue = new JSONObject();
            AdValueData adValueData = innerTagdata.getAdValueData();
            // Each of the four typed tags is written as a {"name","value"} pair, for example
            // {"name": tag name, "value": its value}.
            adValue.put("name", adValueData.getTag().getName());
            adValue.put("value", adValueData.getValue());
            innerTagJson.put("adValueData", adValue);

            JSONObject deviceResolution = new JSONObject();
            DeviceResolutionData deviceResolutionData = innerTagdata.getDeviceResolutionData();
            deviceResolution.put("name", deviceResolutionData.getTag().getName());
            deviceResolution.put("value", deviceResolutionData.getValue());
            innerTagJson.put("deviceResolutionData", deviceResolution);

            JSONObject deviceCategory = new JSONObject();
            DeviceCategoryData deviceCategoryData = innerTagdata.getDeviceCategoryData();
            deviceCategory.put("name", deviceCategoryData.getTag().getName());
            deviceCategory.put("value", deviceCategoryData.getValue());
            innerTagJson.put("deviceCategoryData", deviceCategory);

            JSONObject foldStatus = new JSONObject();
            FoldStatusData foldStatusData = innerTagdata.getFoldStatusData();
            foldStatus.put("name", foldStatusData.getTag().getName());
            foldStatus.put("value", foldStatusData.getValue());
            innerTagJson.put("foldStatusData", foldStatus);

            // Each domain map is copied into a nested JSON object under its own key.
            innerTagJson.put("moFlowDomainData", new JSONObject(innerTagdata.getMoFlowDomainData()));
            innerTagJson.put("pmFlowDomainData", new JSONObject(innerTagdata.getPmFlowDomainData()));
            innerTagJson.put("uaAdTagData", new JSONObject(innerTagdata.getUaAdTagData()));
            innerTagJson.put("afPushApiUaAdTagData", new JSONObject(innerTagdata.getAfPushApiUaAdTagData()));
            innerTagJson.put("afPushApiData", new JSONObject(innerTagdata.getAfPushApiData()));

            innerTagJson.put("country", innerTagdata.getCountry());
            innerTagJson.put("deviceLanguage", innerTagdata.getDeviceLanguage());
            innerTagJson.put("deviceRam", innerTagdata.getDeviceRam());
            innerTagJson.put("firstAppVersion", innerTagdata.getFirstAppVersion());
            innerTagJson.put("firstInstallTime", innerTagdata.getFirstInstallTime());
            innerTagJson.put("livingDays", innerTagdata.getLivingDays());
            innerTagJson.put("optimizeGoal", innerTagdata.getOptimizeGoal());
            innerTagJson.put("optimizeModel", innerTagdata.getOptimizeModel());
            innerTagJson.put("afPushApiOptimizeGoal", innerTagdata.getAfPushApiOptimizeGoal());
            innerTagJson.put("afPushApiOptimizeModel", innerTagdata.getAfPushApiOptimizeModel());
            innerTagJson.put("osVersion", innerTagdata.getOsVersion());
            innerTagJson.put("appVersion", innerTagdata.getAppVersion());
            innerTagJson.put("mediaSource", innerTagdata.getMediaSource());
            innerTagJson.put("campaignId", innerTagdata.getCampaignId());
            innerTagJson.put("campaignName", innerTagdata.getCampaignName());
            innerTagJson.put("agency", innerTagdata.getAgency());

            innerTagJson.put("hasAdIdentify", innerTagdata.getHasAdIdentify());
            innerTagJson.put("dynamicAdValue", innerTagdata.getDynamicAdValue());
            innerTagJson.put("firstLearningsChannel", innerTagdata.getFirstLearningsChannel());
            innerTagJson.put("lastLearningsChannel", innerTagdata.getLastLearningsChannel());
            innerTagJson.put("lowPerfDevice", innerTagdata.getLowPerfDevice());
            innerTagJson.put("deviceBrandName", innerTagdata.getDeviceBrandName());
            innerTagJson.put("deviceInternalCode", innerTagdata.getDeviceInternalCode());

            json.put("innerTagData", innerTagJson);
            // Local and remote data each give a single-value map and a list map, stored under
            // separate keys.
            json.put("localTagData", new JSONObject(data.getLocalTagData().getAllTagData()));
            json.put("localListTagData", new JSONObject(data.getLocalTagData().getAllListTagData()));
            json.put("remoteTagData", new JSONObject(data.getRemoteTagData().getAllTagData()));
            json.put("remoteListTagData", new JSONObject(data.getRemoteTagData().getAllListTagData()));
            return json.toString();
        } catch (Throwable e) {
            return "{}";
        }
    }

    /**
     * Writes the six attribution fields plus the full raw map nested under "allData". Any
     * exception returns "{}".
     */
    private static String getAfDataJson(AfData data) {
        try {
            JSONObject json = new JSONObject();

            json.put("mediaSource", data.getMediaSource());
            json.put("afStatus", data.getAfStatus());
            json.put("campaignId", data.getCampaignId());
            json.put("campaignName", data.getCampaignName());
            json.put("adSetId", data.getAdSetId());
            json.put("agency", data.getAgency());
            json.put("allData", new JSONObject(data.getAllData()));

            return json.toString();
        } catch (Throwable e) {
            return "{}";
        }
    }

    /**
     * For example, params {k=v} from a deferred link give
     * {"paramsDic":{"k":"v"},"isDeferred":true}. Any exception returns "{}".
     */
    private static String getDeepLinkDataJson(DeepLinkData data) {
        try {
            JSONObject json = new JSONObject();

            json.put("paramsDic", new JSONObject(data.getParams()));
            json.put("isDeferred", data.isDeferred());

            return json.toString();
        } catch (Throwable e) {
            return "{}";
        }
    }

    public static void openDebugView() {
        UnityUtil.runOnUiThread(() -> UserTagModule.openDebugView(UnityUtil.getContext()));
    }

    public static void addLocalTag(String key, String value) {
        UnityUtil.runOnUiThread(() -> UserTagModule.addLocalTag(key, value));
    }

    /**
     * The JSON array is parsed on the calling thread before switching threads. A null or empty
     * list returns early, so "[]" never reaches addLocalTag and cannot clear a list tag through
     * this method.
     */
    public static void addLocalListTag(String key, String jsonValue) {
        List<String> value = GsonUtils.fromJson(jsonValue);
        if (value == null || value.isEmpty()) {
            return;
        }
        // Passes the parsed List to the addLocalTag overload that takes a list, so the same key
        // name space serves both single and list tags.
        UnityUtil.runOnUiThread(() -> UserTagModule.addLocalTag(key, value));
    }

    public static void removeLocalTag(String key) {
        UnityUtil.runOnUiThread(() -> UserTagModule.removeLocalTag(key));
    }

    public static void setUserId(String id) {
        UnityUtil.runOnUiThread(() -> UserTagModule.setUserId(id));
    }
}
