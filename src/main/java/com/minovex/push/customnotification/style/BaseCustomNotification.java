/*
 * Shared helpers for custom notification styles that fill RemoteViews and build the final
 * Notification. Subclasses inflate their layouts and push text, colors, bitmaps, visibility and
 * click intents into the views through the protected setters. They then pass both views and the
 * caller's builder to getNotification, which attaches them and builds. Text setters skip empty
 * input and render HTML only when a tag is detected; color setters parse whatever string they get,
 * so callers check it first.
 */
package com.minovex.push.customnotification.style;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.text.HtmlCompat;

import com.minovex.push.customnotification.CustomNotificationData;

import java.util.regex.Pattern;

/**
 * 自定义通知栏样式基类
 */
public abstract class BaseCustomNotification implements ICustomNotification {

    /**
     * Detects a tag: '<' followed by a letter or '/', then anything up to the next '>'.
     * '<b>Hi</b>' matches, but 'a < b' does not, because a space follows '<'.
     */
    private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z/][^>]*>");

    /**
     * 构造Notification
     *
     * @param customNotificationData 构造Notification中需要的数据
     * @param smallRemoteViews       自定义Notification小样式
     * @param largeRemoteViews       自定义Notification大样式
     * @param builder                系统Notification构造器
     * @return Notification
     */
    protected Notification getNotification(CustomNotificationData customNotificationData, RemoteViews smallRemoteViews, RemoteViews largeRemoteViews, NotificationCompat.Builder builder) {
        // The large views fill both the legacy content slot and the expanded slot, and the small
        // views fill the collapsed slot. Auto-cancel dismisses the notification when it is tapped.
        builder.setContent(largeRemoteViews)
                .setCustomContentView(smallRemoteViews)
                .setCustomBigContentView(largeRemoteViews)
                .setTicker(customNotificationData.getTitle())
                .setAutoCancel(true);
        return builder.build();
    }

    protected void setTextViewText(RemoteViews remoteViews, int viewId, String text) {
        // Empty text leaves whatever text the layout already shows.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (HTML_TAG.matcher(text).find()) {
            remoteViews.setTextViewText(viewId, HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            remoteViews.setTextViewText(viewId, text);
        }
    }

    protected void setBackgroundColor(RemoteViews remoteViews, int viewId, String color) {
        // Color.parseColor throws IllegalArgumentException for an unrecognized color string, and
        // nothing here catches it.
        remoteViews.setInt(viewId, "setBackgroundColor", Color.parseColor(color));
    }

    protected void setImageViewBitmap(RemoteViews remoteViews, int viewId, Bitmap bitmap) {
        remoteViews.setImageViewBitmap(viewId, bitmap);
    }

    protected void setOnClickPendingIntent(RemoteViews remoteViews, int viewId, PendingIntent pendingIntent) {
        remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
    }

    protected void setViewVisibility(RemoteViews remoteViews, int viewId, int visibility) {
        remoteViews.setViewVisibility(viewId, visibility);
    }

    protected void setTextColor(RemoteViews remoteViews, int viewId, String color) {
        remoteViews.setInt(viewId, "setTextColor",  Color.parseColor(color));
    }
}
