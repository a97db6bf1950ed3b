/*
 * Builds a notification from custom views. The collapsed view holds an optional icon, content text
 * and a rounded coloured background. The expanded view holds a title, content, a background image
 * and two text buttons over optional rounded backgrounds. show creates one RemoteViews per layout,
 * fills each from the same data, gives both root containers the same PendingIntent, then passes
 * both to getNotification, which installs them on the caller's builder. Empty or null optional
 * fields leave the layout as it is, except the icon, which is hidden explicitly.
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

public class TitleContentBtnNotification extends BaseCustomNotification {

    @Override
    protected Notification getNotification(CustomNotificationData data, RemoteViews smallView, RemoteViews bigView,
            NotificationCompat.Builder builder) {
        // setContent puts the expanded view in the legacy content slot, while the two custom
        // setters fill the collapsed and expanded slots; settings the caller already made on the
        // builder are kept.
        builder.setContent(bigView)
                .setCustomContentView(smallView)
                .setCustomBigContentView(bigView)
                .setTicker(data.getTitle())
                .setAutoCancel(true);

        // DecoratedCustomViewStyle has the system draw its own header and frame around the custom
        // views.
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        return builder.build();
    }

    @Override
    public Notification show(CustomNotificationData data, Context context, NotificationCompat.Builder builder,
            PendingIntent pendingIntent) {
        String packageName = context.getPackageName();
        RemoteViews smallView = new RemoteViews(packageName, getSmallLayout());
        RemoteViews bigView = new RemoteViews(packageName, getLargeLayout());

        // Both views must be filled before getNotification runs, because the builder takes the
        // RemoteViews as they stand when it builds.
        initSmallRemoteViews(context, smallView, data, pendingIntent);
        initLargeRemoteViews(context, bigView, data, pendingIntent);

        return getNotification(data, smallView, bigView, builder);
    }

    private void initSmallRemoteViews(Context context, RemoteViews smallView, CustomNotificationData data, PendingIntent pendingIntent) {
        String bgColor = data.getBgColor();
        if (!TextUtils.isEmpty(bgColor)) {
            // The background is a fixed 100x17dp rounded rectangle in the given colour, for
            // example 200x34 px with a 6 px radius at a 2x density.
            int width = DimenUtil.dpToPx(context, 100);
            int height = DimenUtil.dpToPx(context, 17);
            int radius = DimenUtil.dpToPx(context, 3);
            Bitmap bgBitmap = ImageUtil.getCornerBitmap(width, height, radius, bgColor);
            setViewVisibility(smallView, R.id.bg_img, View.VISIBLE);
            setImageViewBitmap(smallView, R.id.bg_img, bgBitmap);
        }

        String content = data.getContent();
        if (!TextUtils.isEmpty(content)) {
            setTextViewText(smallView, R.id.tv_content, content);
        }

        Bitmap largeIconBitmap = data.getLargeIconBitmap();
        if (largeIconBitmap != null) {
            setViewVisibility(smallView, R.id.iv_icon, View.VISIBLE);
            setImageViewBitmap(smallView, R.id.iv_icon, largeIconBitmap);
        } else {
            // Without a bitmap the icon is set to GONE, so it takes no space beside the text.
            setViewVisibility(smallView, R.id.iv_icon, View.GONE);
        }

        if (!TextUtils.isEmpty(data.getSmallContentColor())) {
            setTextColor(smallView, R.id.tv_content, data.getSmallContentColor());
        }

        // The expanded view gets the same PendingIntent, so tapping either view does the same
        // thing.
        setOnClickPendingIntent(smallView, R.id.linear_parent, pendingIntent);
    }

    private void initLargeRemoteViews(Context context, RemoteViews largeView, CustomNotificationData data, PendingIntent pendingIntent) {
        String largeTitle = data.getLargeTitle();
        if (!TextUtils.isEmpty(largeTitle)) {
            setViewVisibility(largeView, R.id.large_title, View.VISIBLE);
            setTextViewText(largeView, R.id.large_title, largeTitle);
        }

        String largeContent = data.getLargeContent();
        if (!TextUtils.isEmpty(largeContent)) {
            setTextViewText(largeView, R.id.large_content, largeContent);
        }

        String btnBgColor = data.getBtnBgColor();
        if (!TextUtils.isEmpty(btnBgColor)) {
            int width = DimenUtil.dpToPx(context, 80);
            int height = DimenUtil.dpToPx(context, 30);
            int cornerRadius = DimenUtil.dpToPx(context, 10);
            // Each button gets its own bitmap even though both are drawn the same way. With
            // cornerRadius at 10dp, the two radius arguments come to 15dp and 20dp in pixels, for
            // example 30 and 40 at a 2x density.
            Bitmap leftBgBitmap = ImageUtil.getCornerBitmap(width, height, (int) (1.5 * cornerRadius)
                    , 2 * cornerRadius, btnBgColor);
            Bitmap rightBgBitmap = ImageUtil.getCornerBitmap(width, height, (int) (1.5 * cornerRadius)
                    , 2 * cornerRadius, btnBgColor);
            // Each button background is shown only if its bitmap came back non-null; otherwise
            // that slot stays as the layout defines it.
            if (leftBgBitmap != null) {
                setViewVisibility(largeView, R.id.left_btn_bg, View.VISIBLE);
                setImageViewBitmap(largeView, R.id.left_btn_bg, leftBgBitmap);
            }
            if (rightBgBitmap != null) {
                setViewVisibility(largeView, R.id.right_btn_bg, View.VISIBLE);
                setImageViewBitmap(largeView, R.id.right_btn_bg, rightBgBitmap);
            }
        }

        String leftBtnText = data.getLeftBtnText();
        // Button labels are set even when null or empty, unlike the other texts, which keep the
        // layout's text in that case.
        setTextViewText(largeView, R.id.tv_left, leftBtnText);

        String rightBtnText = data.getRightBtnText();
        setTextViewText(largeView, R.id.tv_right, rightBtnText);

        // The background image view is shown in every case; its bitmap is replaced only when the
        // data supplies one.
        setViewVisibility(largeView, R.id.large_bg, View.VISIBLE);
        Bitmap largeBgBitmap = data.getLargeBgBitmap();
        if (largeBgBitmap != null) {
            // The source is stretched to 360x208dp with filtering off, ignoring its aspect ratio,
            // for example 720x416 px at a 2x density.
            largeBgBitmap = Bitmap.createScaledBitmap(largeBgBitmap, DimenUtil.dpToPx(context, 360), DimenUtil.dpToPx(context, 208), false);
            setImageViewBitmap(largeView, R.id.large_bg, largeBgBitmap);
        }

        if (!TextUtils.isEmpty(data.getLargeTitleColor())) {
            setTextColor(largeView, R.id.large_title, data.getLargeTitleColor());
        }
        if (!TextUtils.isEmpty(data.getLargeContentColor())) {
            setTextColor(largeView, R.id.large_content, data.getLargeContentColor());
        }
        // One colour applies to both button labels.
        if (!TextUtils.isEmpty(data.getLargeBtnTextColor())) {
            setTextColor(largeView, R.id.tv_left, data.getLargeBtnTextColor());
            setTextColor(largeView, R.id.tv_right, data.getLargeBtnTextColor());
        }

        setOnClickPendingIntent(largeView, R.id.linear_parent, pendingIntent);
    }

    @Override
    public int getSmallLayout() {

        // Android 12 (SDK 31) 及以上使用 48dp 的小通知布局
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return R.layout.notification_small_left_icon_48;
        } else {
            return R.layout.notification_small_left_icon_64;
        }
    }

    @Override
    public int getLargeLayout() {
        // One expanded layout serves every SDK level; only the collapsed layout depends on the
        // version.
        return R.layout.notification_large_title_content_btn;
    }
}
