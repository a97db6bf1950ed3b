package com.minovex.push.channel;

import android.net.Uri;

/**
 * The notification channel a push is posted to, and the sound that channel plays (null for none).
 */
public class ChannelData {
    private final String channelId;
    private final Uri soundUri;

    public ChannelData(String channelId, Uri soundUri) {
        this.channelId = channelId;
        this.soundUri = soundUri;
    }

    public String getChannelId() {
        return channelId;
    }

    public Uri getSoundUri() {
        return soundUri;
    }
}
