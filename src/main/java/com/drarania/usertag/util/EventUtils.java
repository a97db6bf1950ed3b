/*
 * Forwards analytics calls to BridgeManager, first turning the user tag map into JSON when it is
 * set as an event property.
 */
package com.drarania.usertag.util;

import android.os.Bundle;

import com.drarania.usertag.bridge.BridgeManager;

import java.util.Map;

/**
 * 事件埋点工具类。
 */
public class EventUtils {

    /**
     * 设置事件属性。
     */
    public static void setEventProperty(Map<String, Object> userTags) {
        String userTagsJson = GsonUtils.toJson(userTags);
        // All the tags travel as one JSON string under a single property name.
        BridgeManager.setEventProperty("learnings_user_tags", userTagsJson);
    }

    /**
     * 发送埋点。
     *
     * @param event            事件名
     * @param eventDescription 事件参数
     */
    public static void sendEvent(String event, Bundle eventDescription) {
        BridgeManager.sendEvent(event, eventDescription);
    }

}
