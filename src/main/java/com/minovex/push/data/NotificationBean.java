package com.minovex.push.data;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.minovex.push.notification.IDisplayPushData;

import java.util.HashMap;
import java.util.Map;

/**
 * A remote push: the string pairs of the push message's data, read under their keys. It rides on
 * the click intent as the extra "minovex_push_data_msg".
 */
public class NotificationBean implements IDisplayPushData, Parcelable {
    private final Map<String, String> data;

    public NotificationBean(Map<String, String> data) {
        this.data = data;
    }

    /**
     * The string extras of a push message's intent; null when it has neither title nor content.
     */
    public static NotificationBean fromIntent(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return null;
        }
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        NotificationBean bean = new NotificationBean(data);
        if (TextUtils.isEmpty(bean.getTitle()) && TextUtils.isEmpty(bean.getContent())) {
            return null;
        }
        return bean;
    }

    public String get(String key) {
        return data.get(key);
    }

    public String getHmsId() {
        return data.get("hms_id");
    }

    @Override
    public String getContentId() {
        return data.get("content_id");
    }

    public String getTitle() {
        return data.get("title");
    }

    public String getContent() {
        return data.get("content");
    }

    public String getSoundUrl() {
        return data.get("sound_url");
    }

    public boolean isVibrate() {
        return "1".equals(data.get("vibrate")) || "true".equals(data.get("vibrate"));
    }

    /**
     * JSON object of string pairs that the tapped push hands to the app.
     */
    public String getExtensionMsg() {
        return data.get("extension");
    }

    /**
     * The custom notification style, e.g. "bg_color"; empty for a plain notification.
     */
    public String getKind() {
        return data.get("kind");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(data.size());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<NotificationBean> CREATOR = new Creator<NotificationBean>() {
        @Override
        public NotificationBean createFromParcel(Parcel in) {
            int size = in.readInt();
            Map<String, String> data = new HashMap<>();
            for (int i = 0; i < size; i++) {
                data.put(in.readString(), in.readString());
            }
            return new NotificationBean(data);
        }

        @Override
        public NotificationBean[] newArray(int size) {
            return new NotificationBean[size];
        }
    };

    @Override
    public String toString() {
        return "NotificationBean" + data;
    }
}
