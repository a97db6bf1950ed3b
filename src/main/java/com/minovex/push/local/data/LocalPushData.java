/*
 * Describes a local push for both scheduling and display. Its fields are set only through Builder,
 * which fills one instance and returns that same instance from build, so setters called after
 * build still change it and a second build returns the same object. AlarmManager.saveAlarm reads
 * the schedule and contents from it, and onAlarm rebuilds one from the stored row with contentId
 * set to the content it picked.
 */
package com.minovex.push.local.data;

import com.minovex.push.local.data.db.NotificationContentEntity;
import com.minovex.push.notification.IDisplayPushData;

import java.util.Map;

/**
 * A local push: when it fires, how it repeats, its contents by content id, and the extension the
 * tapped push hands to the app. When shown, contentId names the content picked.
 */
public class LocalPushData implements IDisplayPushData {
    private String pushId;
    private long pushTime;
    /**
     * 0 or less means no repeat, even when infiniteRepeat is set, because AlarmManager then
     * finishes the push after one showing.
     */
    private long repeatInterval;
    private boolean infiniteRepeat;
    /**
     * Keyed by content id; saveAlarm stores the keys as the push's content list and skips the push
     * when the map is null or empty.
     */
    private Map<String, NotificationContentEntity> contentDataMap;
    private Map<String, String> extension;
    private int disturbType;
    /**
     * Null until onAlarm picks the content to show.
     */
    private String contentId;

    public String getPushId() {
        return pushId;
    }

    public long getPushTime() {
        return pushTime;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public boolean isInfiniteRepeat() {
        return infiniteRepeat;
    }

    public Map<String, NotificationContentEntity> getContentDataMap() {
        return contentDataMap;
    }

    public Map<String, String> getExtension() {
        return extension;
    }

    public int getDisturbType() {
        return disturbType;
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    public static class Builder {
        private final LocalPushData data = new LocalPushData();

        public Builder setPushId(String pushId) {
            data.pushId = pushId;
            return this;
        }

        /**
         * Unix time in milliseconds.
         */
        public Builder setPushTime(long pushTime) {
            data.pushTime = pushTime;
            return this;
        }

        /**
         * Milliseconds between two showings of a repeating push.
         */
        public Builder setRepeatInterval(long repeatInterval) {
            data.repeatInterval = repeatInterval;
            return this;
        }

        public Builder setIsInfiniteRepeat(boolean infiniteRepeat) {
            data.infiniteRepeat = infiniteRepeat;
            return this;
        }

        public Builder setContentDataMap(Map<String, NotificationContentEntity> contentDataMap) {
            // The map is kept as given, not copied, so later changes to it show through in this
            // push.
            data.contentDataMap = contentDataMap;
            return this;
        }

        public Builder setExtension(Map<String, String> extension) {
            data.extension = extension;
            return this;
        }

        public Builder setDisturbType(int disturbType) {
            data.disturbType = disturbType;
            return this;
        }

        public Builder setContentId(String contentId) {
            data.contentId = contentId;
            return this;
        }

        public LocalPushData build() {
            return data;
        }
    }
}
