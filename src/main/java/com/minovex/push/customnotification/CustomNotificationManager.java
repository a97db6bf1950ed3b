/*
 * Dispatches custom notifications in two steps. The source type ("online" or "local") picks a data
 * provider that turns IDisplayPushData into CustomNotificationData. That data's kind then picks
 * one of six style renderers, which builds the Notification. Both maps are filled once in the
 * private constructor and only read afterwards. Callers can use isCustomNotification to decide
 * whether to take this path, and then call show with the same type.
 */
package com.minovex.push.customnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.minovex.push.customnotification.dataprovider.ICustomNotificationDataProvider;
import com.minovex.push.customnotification.dataprovider.LocalCustomNotificationDataProvider;
import com.minovex.push.customnotification.dataprovider.RemoteCustomNotificationDataProvider;
import com.minovex.push.customnotification.style.BgColorBtnNotification;
import com.minovex.push.customnotification.style.BgColorNotification;
import com.minovex.push.customnotification.style.BgImageNotification;
import com.minovex.push.customnotification.style.ICustomNotification;
import com.minovex.push.customnotification.style.IconContentBtnNotification;
import com.minovex.push.customnotification.style.RightImageNotification;
import com.minovex.push.customnotification.style.TitleContentBtnNotification;
import com.minovex.push.notification.IDisplayPushData;

import java.util.HashMap;
import java.util.Map;

public class CustomNotificationManager {
    /**
     * Keyed by the type string passed to isCustomNotification and show.
     */
    private final Map<String, ICustomNotificationDataProvider> mDataProviderMap;

    /**
     * Keyed by CustomNotificationData.getKind.
     */
    private final Map<String, ICustomNotification> mCustomNotificationMap;

    public static CustomNotificationManager get() {
        // The holder class is initialized on first call, and JVM class initialization builds the
        // single instance exactly once and makes the filled maps visible to any thread that calls
        // this.
        return CustomNotificationManager.Holder.singleton;
    }

    private CustomNotificationManager() {
        mDataProviderMap = new HashMap<>();
        mDataProviderMap.put("online", new RemoteCustomNotificationDataProvider());
        mDataProviderMap.put("local",  new LocalCustomNotificationDataProvider());
        mCustomNotificationMap = new HashMap<>();
        mCustomNotificationMap.put("bg_color", new BgColorNotification());
        mCustomNotificationMap.put("bg_color_btn", new BgColorBtnNotification());
        mCustomNotificationMap.put("bg_image", new BgImageNotification());
        mCustomNotificationMap.put("bg_right_image", new RightImageNotification());
        mCustomNotificationMap.put("icon_content_btn", new IconContentBtnNotification());
        mCustomNotificationMap.put("title_content_btn", new TitleContentBtnNotification());
    }

    /**
     * An unknown type answers false without consulting any provider.
     */
    public boolean isCustomNotification(String type, IDisplayPushData data) {
        ICustomNotificationDataProvider provider = mDataProviderMap.get(type);
        if(provider == null) {
            return false;
        }
        return provider.isCustomNotification(data);
    }

    /**
     * Returns null in three cases: the type is unknown, the kind has no renderer, or anything
     * throws. A null customData from the provider raises a NullPointerException in getKind, which
     * is caught and also ends as null.
     */
    public Notification show(String type, IDisplayPushData data, Context context, NotificationCompat.Builder builder, PendingIntent pendingIntent) {
        ICustomNotificationDataProvider provider = mDataProviderMap.get(type);
        if(provider == null) {
            return null;
        }

        Notification notification = null;
        try {
            CustomNotificationData customData = provider.getCustomNotificationData(data, context);
            // A null kind just misses here, because HashMap accepts a null key and returns null
            // for it.
            ICustomNotification customNotification = mCustomNotificationMap.get(customData.getKind());
            if (customNotification != null) {
                notification =  customNotification.show(customData, context,  builder, pendingIntent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return notification;
    }

    private static class Holder {
        private static final CustomNotificationManager singleton = new CustomNotificationManager();
    }
}
