/*
 * Builds a PendingIntent that opens the app with the push's extras, then a high-priority
 * NotificationCompat builder with the channel's sound, and an optional colour. It lets
 * CustomNotificationManager turn the builder into a custom notification when the push has a custom
 * style. Otherwise it builds the plain notification and posts it under the given id, returning
 * true whenever it reaches the end.
 */
package com.minovex.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.minovex.push.R;
import com.minovex.push.channel.ChannelData;
import com.minovex.push.customnotification.CustomNotificationManager;
import com.minovex.push.util.PushLogUtil;

/**
 * Posts a local or remote push: a tap opens the app's launcher activity with the push's extras
 * ("hms_type" and those given), a large icon when given, and a push with a custom style is drawn in it.
 */
public class NotificationPoster {
    public static final String EXTRA_TYPE = "hms_type";
    public static final String EXTRA_CLICK = "hms_push_click_intent";

    public static boolean post(Context context, String type, IDisplayPushData data, ChannelData channel, int notificationId,
                               String title, String content, Integer smallIcon, String smallIconBgColor, Bitmap largeIcon, Intent extras) {
        // The launch intent is null when the package has no launcher activity; the fallback is an
        // ACTION_MAIN intent limited to the package.
        Intent click = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (click == null) {
            click = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        // The caller's extras are copied first, so EXTRA_TYPE and EXTRA_CLICK override any keys of
        // the same name in them.
        click.putExtras(extras).putExtra(EXTRA_TYPE, type).putExtra(EXTRA_CLICK, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // notificationId doubles as the request code, and with FLAG_UPDATE_CURRENT a repost under
        // the same id replaces the extras of the existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel.getChannelId())
                .setSmallIcon(smallIcon == null || smallIcon == 0 ? R.drawable.hms_default_notification_icon : smallIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setLargeIcon(largeIcon)
                .setSound(channel.getSoundUri())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        // Color.parseColor throws IllegalArgumentException on text it cannot read; in that case
        // the error is logged and the notification is posted without a colour.
        if (!TextUtils.isEmpty(smallIconBgColor)) {
            try {
                builder.setColor(Color.parseColor(smallIconBgColor));
            } catch (IllegalArgumentException e) {
                PushLogUtil.log("bad small icon color: " + smallIconBgColor);
            }
        }
        Notification notification = null;
        CustomNotificationManager custom = CustomNotificationManager.get();
        if (custom.isCustomNotification(type, data)) {
            notification = custom.show(type, data, context, builder, pendingIntent);
        }
        // Also reached when the custom manager returns null, so a plain notification is always
        // posted.
        if (notification == null) {
            notification = builder.build();
        }
        // An id already on screen is replaced, not duplicated.
        NotificationManagerCompat.from(context).notify(notificationId, notification);
        PushLogUtil.log("push shown, type:" + type + " id:" + notificationId);
        return true;
    }
}
