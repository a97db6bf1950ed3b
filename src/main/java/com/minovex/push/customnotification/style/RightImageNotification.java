/*
 * Builds a collapsed-only notification with a title, content and an optional right-hand image.
 * show inflates one version-specific layout and fills it. It then passes null for the large views
 * to getNotification, which attaches only the collapsed view. On Android 12 and later the system
 * decoration supplies the header. On older versions the style is cleared and the layout's own
 * header is filled with the app icon, the app name and the current time.
 */
package com.minovex.push.customnotification.style;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.minovex.push.R;
import com.minovex.push.customnotification.CustomNotificationData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 虽是自定义样式,但应在系统框架内,故标题图标,时间需处理
 */
public class RightImageNotification extends BaseCustomNotification {
    @Override
    public Notification show(CustomNotificationData notificationData, Context context, NotificationCompat.Builder builder, PendingIntent pendingIntent) {
        String packageName = context.getPackageName();
        RemoteViews smallRemoteViews = new RemoteViews(packageName, getSmallLayout());
        initRemoteViews(smallRemoteViews, notificationData, pendingIntent);
        return getNotification(notificationData, smallRemoteViews, null, builder);
    }

    @Override
    protected Notification getNotification(CustomNotificationData notificationData, RemoteViews smallRemoteViews, RemoteViews largeRemoteViews, NotificationCompat.Builder builder) {
        builder.setCustomContentView(smallRemoteViews)
                .setTicker(notificationData.getTitle())
                .setAutoCancel(true);

        /*
         * 30版本,DecoratedCustomViewStyle是系统默认小样式,左侧标题图标,十字标题图标默认不显示
         * 30版本,setStyle(null)是自己小样式,左侧标题图标,十字标题图标显示
         * 31版本,DecoratedCustomViewStyle是自己小样式
         * */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        } else {
            // Clearing the style lets the custom view occupy the whole notification, so the header
            // row (icon, name, time) must be filled in the layout itself.
            builder.setStyle(null);

            // 三栏头部
            setViewVisibility(smallRemoteViews, R.id.header_view, View.VISIBLE);
            // 处理标题图标
            setImageViewBitmap(smallRemoteViews, R.id.header_icon, notificationData.getIcon());
            // 处理标题文字
            setTextViewText(smallRemoteViews, R.id.header_title, notificationData.getAppName());
            // The time is formatted once, when the notification is built, as 24-hour HH:mm in the
            // device locale (for example 21:05), and it is not refreshed afterwards.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String time = simpleDateFormat.format(new Date());
            setTextViewText(smallRemoteViews, R.id.header_time, time);
        }
        return builder.build();
    }

    @Override
    public int getSmallLayout() {
        // The layout choice must match the style chosen in getNotification. The API 31+ layout
        // sits under the system decoration, and the older one carries its own header_view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return R.layout.notification_img_right_above11;
        } else {
            return R.layout.notification_img_right_below11;
        }
    }

    @Override
    public int getLargeLayout() {
        return -1;
    }

    private void initRemoteViews(RemoteViews smallRemoteViews, CustomNotificationData notificationData, PendingIntent pendingIntent) {
        // 三栏主体
        String title = notificationData.getTitle();
        if (!TextUtils.isEmpty(title)) {
            // 设置标题
            setTextViewText(smallRemoteViews, R.id.tv_title, title);
        }
        String content = notificationData.getContent();
        if (!TextUtils.isEmpty(content)) {
            setTextViewText(smallRemoteViews, R.id.tv_content, content);
        }
        Bitmap rightImg = notificationData.getRightImageBitmap();
        // The right image is made visible only when a bitmap exists; otherwise the layout's own
        // visibility stays.
        if (rightImg != null) {
            setViewVisibility(smallRemoteViews, R.id.right_img, View.VISIBLE);
            setImageViewBitmap(smallRemoteViews, R.id.right_img, rightImg);
        }
        // A tap anywhere in the root row fires the PendingIntent.
        setOnClickPendingIntent(smallRemoteViews, R.id.relative_parent, pendingIntent);
    }

}
