/*
 * Connects the AbTest module to Unity in both directions. Kit events (init, result update, remote
 * config result, remote group result) are turned into JSON with the AbCenterUtil Gson instance.
 * They are then sent as messages to the Unity object named by UNITY_MESSAGE_RECEIVER. Getters call
 * AbTestModule on the caller's thread and return either its string or its result serialized to
 * JSON. Setters that change the group, country, server tags or dyeing tags are mostly posted to
 * the UI thread, so a getter called right after may still see the old state. Enum values cross to
 * Unity as lowercase names.
 */
package com.drarania.unity.unikit.module;

import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.unikit.module.AbTestModule;
import com.drarania.unity.unikit.abtest.AbTestDataMerge;
import com.drarania.unity.unikit.abtest.UpdateInfo;
import com.drarania.unity.unikit.util.UnityUtil;
import com.minovex.abtest.AbTestManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AbTestModuleBridge {

    public static final String TAG = "Bridge_AbTest";

    /**
     * Unity object for every event this class sends. Each message name used below, such as OnInit
     * or OnUpdate, must match a method on that object.
     */
    private static final String UNITY_MESSAGE_RECEIVER = "ABTestManager";

    /**
     * Hands the JSON unchanged to AbTestDataMerge on the calling thread.
     */
    public static void mergeData(String testJson) {
        AbTestDataMerge.mergeData(testJson);
    }

    /**
     * AbTest 初始化成功
     *
     * @param abInfo AbTest 信息
     */
    public static void onAbTestInit(Map<String, Object> abInfo) {
        // The whole result map goes to Unity as one JSON object in the OnInit message.
        String jsonString = AbCenterUtil.getGson().toJson(abInfo);
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnInit", jsonString);
    }

    /**
     * AbTest 结果更新
     *
     * @param updateType 更新类型
     * @param abInfo     AbTest 信息
     */
    public static void onAbTestResultUpdate(AbTestManager.UpdateType updateType,
                                            Map<String, Object> abInfo) {
        // The enum name is lowercased with Locale.US, so the text does not change with the device
        // language. UpdateInfo pairs it with the map in one JSON payload.
        String jsonString = AbCenterUtil.getGson().toJson(new UpdateInfo(updateType.name().toLowerCase(Locale.US), abInfo));
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnUpdate", jsonString);
    }

    /**
     * 远程配置拉取结果回调
     */
    public static void onAbTestRemoteConfigResult() {
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnRemoteConfigResult", "");
    }

    /**
     * 设置分组标记和国家
     */
    public static void setGroupIdAndCountry(String groupId, String country) {
        // Posted to the UI thread. getGroupId and getCountry read on the caller's thread and may
        // return the earlier values if called immediately after.
        UnityUtil.runOnUiThread(() -> AbTestModule.setGroupIdAndCountry(UnityUtil.getContext(), groupId, country));
    }

    /**
     * 染色
     */
    public static void dyeingTag(String tag) {
        UnityUtil.runOnUiThread(() -> AbTestModule.dyeingTag(tag));
    }

    /**
     * 获取分组标记
     */
    public static String getGroupId() {
        return AbTestModule.getGroupId(UnityUtil.getContext());
    }

    /**
     * 获取国家（人群标记）
     */
    public static String getCountry() {
        return AbTestModule.getCountry(UnityUtil.getContext());
    }

    /**
     * 根据键获取实验值
     */
    public static String getExperimentValue(String key) {
        // The value is wrapped in a one-entry map, so Unity receives a JSON object keyed by the
        // requested key rather than a bare value.
        Map<String, Object> map = new HashMap<>();
        map.put(key, AbTestModule.get(key));
        return AbCenterUtil.getGson().toJson(map);
    }

    /**
     * 获取所有tag
     */
    public static String getAllTag() {
        return AbTestModule.getAllTag();
    }

    /**
     * 获取染色的tag
     */
    public static String getDyeingTag() {
        return AbTestModule.getDyeingTag();
    }

    /**
     * 获取所有实验
     */
    public static String getAllExperiments() {
        return AbCenterUtil.getGson().toJson(AbTestModule.getAllExperiments());
    }

    /**
     * 获取所有上报的实验
     */
    public static String getAllPublishExperiments() {
        return AbCenterUtil.getGson().toJson(AbTestModule.getAllPublishExperiments());
    }

    /**
     * 获取用户信息
     */
    public static String getAbUserInfoJson() {
        return AbTestModule.getAbUserInfoJson(UnityUtil.getContext());
    }

    /**
     * 设置服务端tag
     */
    public static void setServerTag(String excludeTagsJson, String scopeTagsJson) {
        // Both arguments are JSON arrays. They are parsed into lists inside the posted task, so a
        // parse problem surfaces on the UI thread, not in this call.
        UnityUtil.runOnUiThread(() -> AbTestModule.setServerTag(AbCenterUtil.getListFromJson(excludeTagsJson),
                AbCenterUtil.getListFromJson(scopeTagsJson)));
    }

    /**
     * 服务端tag染色
     */
    public static void dyeingServerTag(String tag) {
        UnityUtil.runOnUiThread(() -> AbTestModule.dyeingServerTag(tag));
    }

    /**
     * 标签是否在染色范围内
     */
    public static boolean isDyeing(String tag) {
        return AbTestModule.isDyeing(tag);
    }

    /**
     * 获取分组状态
     */
    public static String getGroupStatus(String tag) {
        // The status enum is returned by name, lowercased with Locale.US as in
        // onAbTestResultUpdate.
        return AbTestModule.getGroupStatus(tag).name().toLowerCase(Locale.US);
    }

    /**
     * 获取染色时间
     */
    public static String getDyeingTime(String tag) {
        return AbTestModule.getDyeingTime(tag);
    }

    /**
     * 获取所有染色时间
     */
    public static String getAllDyeingTimes() {
        return AbCenterUtil.getGson().toJson(AbTestModule.getAllDyeingTimes());
    }

    /**
     * 获取ExtraInfo
     */
    public static String getExtraInfo(String key) {
        return AbCenterUtil.getGson().toJson(AbTestModule.getExtraInfo(key));
    }

    /**
     * 获取所有ExtraInfo
     */
    public static String getAllExtraInfos() {
        return AbCenterUtil.getGson().toJson(AbTestModule.getAllExtraInfos());

    }

    /**
     * 获取 flow 的 domain请求结果
     */
    public static String getFlowDomainResult() {
        return AbCenterUtil.getGson().toJson(AbTestModule.getFlowDomainResult());
    }

    /**
     * 分组tag染色
     */
    public static void dyeingLocSerTag(String tag) {
        // Runs on the calling thread, unlike dyeingTag and dyeingServerTag, which are posted to
        // the UI thread.
        AbTestModule.dyeingLocSerTag(tag);
    }

    /**
     * 获取分组参数
     */
    public static String getLocSerParam(String key) {
        // Uses the same one-entry map wrapping as getExperimentValue, keyed by the requested key.
        Map<String, Object> map = new HashMap<>();
        map.put(key, AbTestModule.getLocSerParam(key));
        return AbCenterUtil.getGson().toJson(map);
    }

    /**
     * 获取所有分组参数
     */
    public static String getAllLocSerParams() {
        return AbCenterUtil.getGson().toJson(AbTestModule.getAllLocSerParams());
    }

    /**
     * 从服务端拉取分组AB结果
     */
    public static void getRemoteLocSerAbResult() {
        // The result comes back only by message, OnRemoteLocSerAbResultSuccess or
        // OnRemoteLocSerAbResultFail, each with an empty payload.
        AbTestManager.getInstance().getRemoteLocSerAbResult(new AbTestManager.LocSerAbResultCallback() {
            @Override
            public void onSuccess() {
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnRemoteLocSerAbResultSuccess", "");
            }

            @Override
            public void onFail() {
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnRemoteLocSerAbResultFail", "");
            }
        });
    }
}
