/*
 * Turns a fired LocalPushData into a posted notification through NotificationPoster. It looks up
 * the content entity for the push's content id, creates the local channel, and copies the push's
 * extension map into a Bundle for the tap intent. It then takes the small icon and its colour from
 * LocalNotificationManager's init parameter. It never asks to be shown while the app is in the
 * foreground.
 */
package com.minovex.push.local.notification;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.minovex.push.channel.ChannelData;
import com.minovex.push.channel.LocalChannel;
import com.minovex.push.customnotification.dataprovider.LocalCustomNotificationDataProvider;
import com.minovex.push.fcm.R;
import com.minovex.push.local.LocalPushSdk;
import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.local.data.db.NotificationContentEntity;
import com.minovex.push.notification.NotificationPoster;
import com.minovex.push.util.AppUtil;

import java.util.Map;

/**
 * Shows a local push's picked content, with its large icon, and the small icon and colour of the local push setup.
 * The tap hands the app the content id, the push id and the push's extension.
 */
public class DefaultDisplayNotification implements IDisplayNotification {
    /**
     * Key for the content id in the tap intent's extras.
     */
    public static final String EXTRA_CONTENT_ID = "local_push_content_id";
    /**
     * Despite its name, this key carries the push id.
     */
    public static final String EXTRA_EVENT_ID = "local_push_event_id";
    private final Application application;

    public DefaultDisplayNotification(Application application) {
        this.application = application;
    }

    @Override
    public boolean isForegroundShow(LocalPushData localPushData) {
        // With false, LocalNotificationManager skips this display while the app is in the
        // foreground.
        return false;
    }

    @Override
    public boolean show(LocalPushData localPushData) {
        Map<String, NotificationContentEntity> contents = localPushData.getContentDataMap();
        // A null map or a missing entry returns false before any channel is created or anything is
        // posted.
        NotificationContentEntity content = contents == null ? null : contents.get(localPushData.getContentId());
        if (content == null) {
            return false;
        }
        // The channel id and name come from string resources.
        ChannelData channel = new LocalChannel().createChannel(localPushData, application,
                NotificationManagerCompat.from(application), application.getString(R.string.minovex_push_channel_id),
                application.getString(R.string.minovex_push_channel_name));
        // A null extension still yields an empty Bundle under LOCAL_EXTENSION_KEY.
        Bundle extension = new Bundle();
        if (localPushData.getExtension() != null) {
            for (Map.Entry<String, String> entry : localPushData.getExtension().entrySet()) {
                extension.putString(entry.getKey(), entry.getValue());
            }
        }
        Intent extras = new Intent().putExtra(EXTRA_CONTENT_ID, localPushData.getContentId())
                .putExtra(EXTRA_EVENT_ID, localPushData.getPushId())
                .putExtra(LocalPushSdk.LOCAL_EXTENSION_KEY, extension);
        // A null or empty title falls back to the app name.
        String title = TextUtils.isEmpty(content.getTitle()) ? AppUtil.getAppName(application) : content.getTitle();
        // Null when LocalNotificationManager.init was never called; then no icon or colour is
        // passed, and NotificationPoster uses its default icon with no colour.
        LocalPushSdk.InitParameter setup = LocalNotificationManager.getInstance().getInitParameter();
        // The notification id is the push id's hashCode, so showing the same push id again
        // replaces the earlier notification.
        return NotificationPoster.post(application, "local", localPushData, channel, localPushData.getPushId().hashCode(),
                title, content.getContent(), setup == null ? null : setup.getSmallIcon(),
                setup == null ? null : setup.getSmallIconBackGroundColor(), LocalCustomNotificationDataProvider.image(application,
                        content.getLargeIconRes(), content.getLargeIconResName(), content.getLargeIconFilePath()), extras);
    }
}
