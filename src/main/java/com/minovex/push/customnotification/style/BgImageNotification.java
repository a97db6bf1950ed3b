/*
 * Puts a background image under the button style. The parent first sets the colour, icon, texts
 * and button, then this picks the expanded or collapsed bitmap by the large flag and sets it on
 * the background image view.
 */
package com.minovex.push.customnotification.style;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import com.minovex.push.R;
import com.minovex.push.customnotification.CustomNotificationData;

/**
 * Style "bg_image": "bg_color_btn" over a background image (its small or large form).
 */
public class BgImageNotification extends BgColorBtnNotification {
    @Override
    protected void initRemoteViews(Context context, RemoteViews views, CustomNotificationData data, PendingIntent pendingIntent, boolean large) {
        super.initRemoteViews(context, views, data, pendingIntent, large);
        Bitmap bg = large ? data.getLargeBgBitmap() : data.getSmallBgBitmap();
        // A missing bitmap, as from an empty "bg_image" URL, leaves the image view as the layout
        // has it.
        if (bg != null) {
            setImageViewBitmap(views, R.id.iv_bg, bg);
        }
    }

    @Override
    public int getSmallLayout() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? R.layout.notification_small_bg_image_48
                : R.layout.notification_small_bg_image_64;
    }

    @Override
    public int getLargeLayout() {
        return R.layout.notification_large_bg_image;
    }
}
