/*
 * Builds the notification channel for a server push whose sound is given as a URL. The URL's file
 * name, without its extension, names a cached copy under the app's files directory. A download is
 * requested when that copy is absent and privacy consent has been given. The existence check is
 * repeated afterwards, so the sound is used only if the file exists at that point. An existing
 * file is exposed through FileProvider, and the sound and vibrate state are folded into the
 * channel id as in the local channel.
 */
package com.minovex.push.channel;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.minovex.push.data.NotificationBean;
import com.minovex.push.download.FileDownloadManager;
import com.minovex.push.util.PrivacyUtil;

import java.io.File;
import java.net.URL;

public class RemoteChannel extends BaseChannel<NotificationBean> {

    @Override
    public ChannelData createChannel(NotificationBean data, Context context, NotificationManagerCompat manager, String channelId, String channelName) {
        String soundUrl = data.getSoundUrl();
        String fileName = getSoundFileName(soundUrl);
        Uri soundUri = null;
        if (!TextUtils.isEmpty(fileName)) {
            String path = getSoundFilePath(context, fileName);
            File soundFile = new File(path);
            // if file not exist then download
            if (!soundFile.exists() && PrivacyUtil.isPrivacyAgreed()) {
                FileDownloadManager.get().download(soundUrl, path);
            }
            // If the file is still absent here, soundUri stays null and the id below carries no
            // sound part.
            soundUri = getSoundUri(soundFile, context);
        }
        String tempId = channelId;
        if(soundUri != null) {
            tempId = getSoundChannelId(tempId, fileName);
        }

        String vibrateStr = "v";
        if (data.isVibrate()) {
            vibrateStr += "1";
        } else {
            vibrateStr += "0";
        }
        // For example, channelId "push" with no usable sound and vibrate off gives "push-v0".
        String id = tempId + "-" + vibrateStr;
        createChannel(manager, id, channelName, soundUri, data.isVibrate());
        return new ChannelData(id, soundUri);
    }

    String getSoundFilePath(Context context, String fileName) {
        // Files are stored without an extension, because fileName has already had it stripped.
        return context.getFilesDir() + "/hms/sound/" + fileName;
    }

    /**
     * For example, a URL whose path is "/sounds/ding.mp3" yields "ding". A path ending in "/"
     * yields an empty name, which the caller treats as no sound. A malformed URL throws inside the
     * try and returns null.
     */
    public static String getSoundFileName(String url) {
        String fileName = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                URL soundUrl = new URL(url);
                String path = soundUrl.getPath();
                fileName = path.substring(path.lastIndexOf('/') + 1);
                int index = fileName.lastIndexOf('.');
                // Testing index > 0 rather than != -1 keeps a leading-dot name such as ".mp3"
                // whole instead of reducing it to an empty string.
                if (index > 0) {
                    fileName = fileName.substring(0, index);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return fileName;
    }

    Uri getSoundUri(File soundFile, Context context) {
        Uri soundUri = null;

        if(soundFile != null && soundFile.exists()) {
            try {
                // The authority must match a FileProvider declared for this package. getUriForFile
                // throws when the file lies outside that provider's configured paths, and the
                // catch turns this into a null URI.
                soundUri = FileProvider.getUriForFile(context, context.getPackageName() +".pushfileprovider", soundFile);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return soundUri;

    }
}
