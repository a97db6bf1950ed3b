/*
 * Builds the notification channel for a locally scheduled push from the content entry selected by
 * the push's content id. The entry's sound name is resolved to a raw resource URI, and the sound
 * and vibration flag are folded into the channel id, so each combination gets its own channel.
 * Android fixes a channel's sound and vibration once it is created, which is why they go into the
 * id. When the content map or the entry is missing, the plain channelId is created with no sound
 * and no vibration.
 */
package com.minovex.push.channel;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.local.data.db.NotificationContentEntity;

import java.util.Map;

public class LocalChannel extends BaseChannel<LocalPushData> {
    @Override
    public ChannelData createChannel(LocalPushData data, Context context, NotificationManagerCompat manager, String channelId, String channelName) {
        // A null map and a missing entry take the same fallback, and both return the bare
        // channelId without the "-v" suffix.
        Map<String, NotificationContentEntity> map = data.getContentDataMap();
        if (map == null) {
            createChannel(manager, channelId, channelName, null, false);
            return new ChannelData(channelId, null);
        }

        NotificationContentEntity contentEntity = data.getContentDataMap().get(data.getContentId());
        if (contentEntity == null) {
            createChannel(manager, channelId, channelName, null, false);
            return new ChannelData(channelId, null);
        }

        Uri soundUri = null;
        String sound = contentEntity.getSound();
        if (!TextUtils.isEmpty(sound)) {
            soundUri = getSoundUri(context, sound);
        }

        // The sound part is added only when a raw resource was actually found, so a sound name
        // with no matching resource shares the silent channel's id.
        String tempId = channelId;
        if(soundUri != null) {
            tempId = getSoundChannelId(tempId, sound);
        }

        // For example, channelId "push" with no sound and vibrate on gives "push-v1", and with
        // vibrate off gives "push-v0".
        String vibrateStr = "v";
        if (contentEntity.isVibrate()) {
            vibrateStr += "1";
        } else {
            vibrateStr += "0";
        }
        String id = tempId + "-" + vibrateStr;
        createChannel(manager, id, channelName, soundUri, contentEntity.isVibrate());
        return new ChannelData(id, soundUri);
    }


    /**
     * "ding.mp3" looks up raw resource "ding"; no such resource or any exception gives null.
     */
    Uri getSoundUri(Context context, String soundPath) {
        Uri soundUri = null;
        try {
            String soundName = soundPath;
            // Only the last extension is stripped, so "a.b.mp3" looks up "a.b".
            int index = soundPath.lastIndexOf(".");
            if (index != -1) {
                soundName = soundPath.substring(0, index);
            }

            // getIdentifier returns 0 when no raw resource has that name, and that leaves the URI
            // null.
            int resId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
            if (resId != 0) {
                soundUri =  Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return soundUri;
    }
}
