package com.minovex.push.customnotification.style;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.minovex.push.customnotification.CustomNotificationData;

/**
 * One custom notification style: draws the data into its layouts and builds the notification.
 */
public interface ICustomNotification {
    Notification show(CustomNotificationData data, Context context, NotificationCompat.Builder builder, PendingIntent pendingIntent);

    int getSmallLayout();

    int getLargeLayout();
}
