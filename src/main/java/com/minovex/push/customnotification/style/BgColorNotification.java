/*
 * Draws the coloured-background style into two RemoteViews, one collapsed and one expanded, using
 * the same steps for both, then hands them to the base class's getNotification. Subclasses extend
 * initRemoteViews and call it first, so what they add lands on top of the background, icon, title,
 * content and click intent set here.
 */
package com.minovex.push.customnotification.style;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.minovex.push.R;
import com.minovex.push.customnotification.CustomNotificationData;

/**
 * Style "bg_color": app icon, title and content on a coloured background.
 */
public class BgColorNotification extends BaseCustomNotification {
    @Override
    public Notification show(CustomNotificationData data, Context context, NotificationCompat.Builder builder, PendingIntent pendingIntent) {
        RemoteViews smallViews = new RemoteViews(context.getPackageName(), getSmallLayout());
        RemoteViews largeViews = new RemoteViews(context.getPackageName(), getLargeLayout());
        // The large flag lets subclasses pick data per view, such as the expanded background
        // image.
        initRemoteViews(context, smallViews, data, pendingIntent, false);
        initRemoteViews(context, largeViews, data, pendingIntent, true);
        return getNotification(data, smallViews, largeViews, builder);
    }

    protected void initRemoteViews(Context context, RemoteViews views, CustomNotificationData data, PendingIntent pendingIntent, boolean large) {
        // Without a colour, the root keeps the layout's own background.
        if (!TextUtils.isEmpty(data.getBgColor())) {
            setBackgroundColor(views, R.id.root_view, data.getBgColor());
        }
        if (data.getIcon() != null) {
            setImageViewBitmap(views, R.id.iv_logo, data.getIcon());
        }
        setTextViewText(views, R.id.tv_title, data.getTitle());
        setTextViewText(views, R.id.tv_content, data.getContent());
        // The click intent sits on the root view, so a tap anywhere in either view fires it.
        setOnClickPendingIntent(views, R.id.root_view, pendingIntent);
    }

    @Override
    public int getSmallLayout() {
        // Android 12 (API 31) and later get the _48 layout, older releases the _64 one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? R.layout.notification_small_bg_color_48
                : R.layout.notification_small_bg_color_64;
    }

    @Override
    public int getLargeLayout() {
        return R.layout.notification_large_bg_color;
    }
}
