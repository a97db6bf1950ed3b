/*
 * Shows a remote NotificationBean on the default push channel, with the small icon and colour
 * given at construction, through NotificationPoster as type "online". The whole bean rides in the
 * tap intent under EXTRA_PUSH_DATA.
 */
package com.minovex.push.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.minovex.push.PushConfigManager;
import com.minovex.push.channel.ChannelData;
import com.minovex.push.channel.RemoteChannel;
import com.minovex.push.data.NotificationBean;
import com.minovex.push.fcm.R;
import com.minovex.push.util.AppUtil;

/**
 * Shows a remote push on the default push channel, with the small icon and its colour given.
 * Not shown while the app is in the foreground unless a subclass says so.
 */
public class RemoteNotification implements IDisplayPush {
    public static final String EXTRA_PUSH_DATA = "minovex_push_data_msg";
    private final int smallIconResId;
    private final String smallIconBgColor;

    public RemoteNotification(int smallIconResId, String smallIconBgColor) {
        this.smallIconResId = smallIconResId;
        this.smallIconBgColor = smallIconBgColor;
    }

    @Override
    public boolean isForegroundShow(IDisplayPushData pushData) {
        // With false, the caller skips this display while the app is in the foreground unless a
        // subclass returns true.
        return false;
    }

    @Override
    public boolean show(IDisplayPushData pushData) {
        Context context = PushConfigManager.get().getContext();
        // The push data must be a NotificationBean; any other IDisplayPushData throws
        // ClassCastException here.
        NotificationBean bean = (NotificationBean) pushData;
        ChannelData channel = new RemoteChannel().createChannel(bean, context, NotificationManagerCompat.from(context),
                context.getString(R.string.minovex_push_channel_id), context.getString(R.string.minovex_push_channel_name));
        String title = TextUtils.isEmpty(bean.getTitle()) ? AppUtil.getAppName(context) : bean.getTitle();
        // Without an hmsId, the current time truncated to int gives each such push its own id.
        int id = bean.getHmsId() != null ? bean.getHmsId().hashCode() : (int) System.currentTimeMillis();
        // No large icon is passed.
        return NotificationPoster.post(context, "online", bean, channel, id, title, bean.getContent(),
                smallIconResId, smallIconBgColor, null, new Intent().putExtra(EXTRA_PUSH_DATA, bean));
    }
}
