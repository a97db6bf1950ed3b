package com.minovex.push.channel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.minovex.push.PushConfigManager;

/**
 * Creates the notification channel a push of type T is posted to.
 */
public abstract class BaseChannel<T> {

    public abstract ChannelData createChannel(T data, Context context, NotificationManagerCompat manager, String channelId, String channelName);

    /**
     * Channels exist from API 26. A null sound makes a silent channel; a content:// sound (the
     * push FileProvider) is granted to the system UI that plays it.
     */
    protected void createChannel(NotificationManagerCompat manager, String channelId, String channelName, Uri soundUri, boolean vibrate) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(vibrate);
        if (soundUri == null) {
            channel.setSound(null, null);
        } else {
            Context context = PushConfigManager.get().getContext();
            if (context != null && "content".equals(soundUri.getScheme())) {
                context.grantUriPermission("com.android.systemui", soundUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            channel.setSound(soundUri, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        }
        manager.createNotificationChannel(channel);
    }

    protected String getSoundChannelId(String channelId, String sound) {
        return channelId + "-" + sound;
    }
}
