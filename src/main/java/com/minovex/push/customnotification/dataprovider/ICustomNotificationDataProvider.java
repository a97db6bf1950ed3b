package com.minovex.push.customnotification.dataprovider;

import android.content.Context;

import com.minovex.push.customnotification.CustomNotificationData;
import com.minovex.push.notification.IDisplayPushData;

/**
 * Reads the custom style and its data from one kind of push.
 */
public interface ICustomNotificationDataProvider {
    boolean isCustomNotification(IDisplayPushData data);

    CustomNotificationData getCustomNotificationData(IDisplayPushData data, Context context);
}
