package com.drarania.unity.unikit.push.localpush;

import java.util.Map;

/**
 * 本地推送：Unity 传来的 JSON（键为字段名）
 */
public class LocalPushModel {

    /**
     * Push id; removeLocalPush takes the same id.
     */
    private String id;

    /**
     * Content id to its content.
     */
    private Map<String, LocalContentModel> contentMap;

    private boolean repeat;

    /**
     * Time of the first alarm, in milliseconds since the epoch.
     */
    private long alarmTime;

    /**
     * Interval between repeats, in milliseconds.
     */
    private long repeatInterval;

    private Map<String, String> extension;

    private int disturbType;

    public String getId() {
        return id;
    }

    public Map<String, LocalContentModel> getContentMap() {
        return contentMap;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public Map<String, String> getExtension() {
        return extension;
    }

    public int getDisturbType() {
        return disturbType;
    }
}
