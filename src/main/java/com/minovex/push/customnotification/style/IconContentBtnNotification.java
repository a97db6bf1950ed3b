/*
 * Builds a notification with a collapsed view (icon, content, optional rounded background) and an
 * expanded view (large icon, content, left and right button labels with optional rounded
 * backgrounds, and a background image). show inflates both layouts from the app's package and
 * fills each one from CustomNotificationData. The overridden getNotification then attaches them
 * under DecoratedCustomViewStyle, so the system draws its own header around them. The same
 * PendingIntent goes on the root of both views, so a tap on either view fires the same target.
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
import com.minovex.push.util.DimenUtil;
import com.minovex.push.util.ImageUtil;

public class IconContentBtnNotification extends BaseCustomNotification {

    @Override
    public Notification show(CustomNotificationData customNotificationData,
                             Context context,
                             NotificationCompat.Builder builder,
                             PendingIntent pendingIntent) {
        // RemoteViews inflates the layout IDs from this package, so the layouts returned by
        // getSmallLayout and getLargeLayout must exist in the app's resources.
        String packageName = context.getPackageName();
        RemoteViews smallRemoteViews = new RemoteViews(packageName, getSmallLayout());
        RemoteViews largeRemoteViews = new RemoteViews(packageName, getLargeLayout());
        initSmallRemoteViews(context, smallRemoteViews, customNotificationData, pendingIntent);
        initLargeRemoteViews(context, largeRemoteViews, customNotificationData, pendingIntent);
        return getNotification(customNotificationData, smallRemoteViews, largeRemoteViews, builder);
    }

    @Override
    protected Notification getNotification(CustomNotificationData customNotificationData, RemoteViews smallRemoteViews, RemoteViews largeRemoteViews, NotificationCompat.Builder builder) {
        builder.setContent(largeRemoteViews)
                .setCustomContentView(smallRemoteViews)
                .setCustomBigContentView(largeRemoteViews)
                .setTicker(customNotificationData.getTitle())
                .setAutoCancel(true);

        // Unlike the base version, this wraps the custom views in the system decoration (app icon,
        // name, time) instead of letting them fill the whole notification.
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        return builder.build();
    }


    private void initLargeRemoteViews(Context context, RemoteViews largeRemoteViews, CustomNotificationData customNotificationData, PendingIntent pendingIntent) {
        Bitmap largeIcon = customNotificationData.getLargeIconBitmap();
        // Without a bitmap the icon view is GONE, so it takes no space in the row.
        if (largeIcon != null) {
            setViewVisibility(largeRemoteViews, R.id.large_icon, View.VISIBLE);
            setImageViewBitmap(largeRemoteViews, R.id.large_icon, largeIcon);
        } else {
            setViewVisibility(largeRemoteViews, R.id.large_icon, View.GONE);
        }

        String largeContent = customNotificationData.getLargeContent();
        if (!TextUtils.isEmpty(largeContent)) {
            setTextViewText(largeRemoteViews, R.id.large_content, largeContent);
        }


        /* 按钮动态设置背景 */
        String btnBgColor = customNotificationData.getBtnBgColor();
        // Button backgrounds are drawn only when a color is supplied; otherwise left_btn_bg and
        // right_btn_bg keep their layout state.
        if (!TextUtils.isEmpty(btnBgColor)) {
            // 动态画圆角矩形
            int width = DimenUtil.dpToPx(context, 80);
            int height = DimenUtil.dpToPx(context, 30);
            int cornerValue = DimenUtil.dpToPx(context, 10);
            // Both radii come from the 10dp corner value. If it converts to 20px, radiusX =
            // (int)(20 * 1.5) = 30 and radiusY = 20 * 2 = 40. The cast drops fractions, so 21px
            // gives 31.
            int radiusX = (int) (cornerValue * 1.5);
            int radiusY = cornerValue * 2;
            Bitmap leftBgBitmap = ImageUtil.getCornerBitmap(width, height, radiusX, radiusY, btnBgColor);
            Bitmap rightBgBitmap = ImageUtil.getCornerBitmap(width, height, radiusX, radiusY, btnBgColor);
            // Each background is shown only if its bitmap was produced; a null result leaves that
            // view as the layout set it.
            if (leftBgBitmap != null) {
                setViewVisibility(largeRemoteViews, R.id.left_btn_bg, View.VISIBLE);
                setImageViewBitmap(largeRemoteViews, R.id.left_btn_bg, leftBgBitmap);
            }
            if (rightBgBitmap != null) {
                setViewVisibility(largeRemoteViews, R.id.right_btn_bg, View.VISIBLE);
                setImageViewBitmap(largeRemoteViews, R.id.right_btn_bg, rightBgBitmap);
            }
        }


        String leftBtnText = customNotificationData.getLeftBtnText();
        // No empty check is needed here, because setTextViewText ignores empty labels.
        setTextViewText(largeRemoteViews, R.id.tv_left, leftBtnText);
        String rightBtnText = customNotificationData.getRightBtnText();
        setTextViewText(largeRemoteViews, R.id.tv_right, rightBtnText);

        // 大图背景
        setViewVisibility(largeRemoteViews, R.id.large_bg, View.VISIBLE);
        Bitmap bgBitmap = customNotificationData.getLargeBgBitmap();
        if (bgBitmap != null) {
            // 缩放到180dp x 104dp
            Bitmap newBgBitmap = Bitmap.createScaledBitmap(bgBitmap, DimenUtil.dpToPx(context, 180), DimenUtil.dpToPx(context, 104), false);
            setImageViewBitmap(largeRemoteViews, R.id.large_bg, newBgBitmap);
        }


        // 内容文字颜色
        String largeTextColor = customNotificationData.getLargeContentColor();
        // Colors are applied only when present, because setTextColor hands the string straight to
        // Color.parseColor.
        if (!TextUtils.isEmpty(largeTextColor)) {
            setTextColor(largeRemoteViews, R.id.large_content, customNotificationData.getLargeContentColor());
        }
        // 按钮文字颜色
        String btnTextColor = customNotificationData.getLargeBtnTextColor();
        if (!TextUtils.isEmpty(btnTextColor)) {
            // One color is shared by both button labels.
            setTextColor(largeRemoteViews, R.id.tv_left, customNotificationData.getLargeBtnTextColor());
            setTextColor(largeRemoteViews, R.id.tv_right, customNotificationData.getLargeBtnTextColor());
        }


        // A tap anywhere in the expanded root fires the shared PendingIntent.
        setOnClickPendingIntent(largeRemoteViews, R.id.linear_parent, pendingIntent);

    }

    private void initSmallRemoteViews(Context context, RemoteViews smallRemoteViews, CustomNotificationData customNotificationData, PendingIntent pendingIntent) {

        String bgColor = customNotificationData.getBgColor();
        if (!TextUtils.isEmpty(bgColor)) {
            // Uses the single-radius overload here: a 100 by 17dp bitmap with 3dp corners, shown
            // only when a background color is given.
            Bitmap bitmap = ImageUtil.getCornerBitmap(DimenUtil.dpToPx(context, 100), DimenUtil.dpToPx(context, 17), DimenUtil.dpToPx(context, 3), bgColor);
            setViewVisibility(smallRemoteViews, R.id.bg_img, View.VISIBLE);
            setImageViewBitmap(smallRemoteViews, R.id.bg_img, bitmap);
        }

        String content = customNotificationData.getContent();
        if (!TextUtils.isEmpty(content)) {
            setTextViewText(smallRemoteViews, R.id.tv_content, content);
        }


        Bitmap largeIcon = customNotificationData.getLargeIconBitmap();
        // Mirrors the large view: with no icon the view is GONE.
        if (largeIcon != null) {
            setViewVisibility(smallRemoteViews, R.id.iv_icon, View.VISIBLE);
            setImageViewBitmap(smallRemoteViews, R.id.iv_icon, largeIcon);
        } else {
            setViewVisibility(smallRemoteViews, R.id.iv_icon, View.GONE);
        }

        String smallContentColor = customNotificationData.getSmallContentColor();
        if (!TextUtils.isEmpty(smallContentColor)) {
            setTextColor(smallRemoteViews, R.id.tv_content, smallContentColor);
        }

        /* 设置全局PendingIntent */
        setOnClickPendingIntent(smallRemoteViews, R.id.linear_parent, pendingIntent);
    }

    @Override
    public int getSmallLayout() {
        // Android 12 (API 31) and later get the _48 layout, and older versions get the _64 layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return R.layout.notification_small_left_icon_48;
        } else {
            return R.layout.notification_small_left_icon_64;
        }
    }

    @Override
    public int getLargeLayout() {
        // The expanded layout does not vary by OS version.
        return R.layout.notification_large_icon_content_btn;
    }
}
