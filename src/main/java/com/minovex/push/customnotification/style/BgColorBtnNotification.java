/*
 * Adds an action button to the coloured-background style. After the parent has filled the views,
 * the button frame is shown with the button text, and a rounded bitmap in the button colour is set
 * behind it, the same way in the small and large views.
 */
package com.minovex.push.customnotification.style;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.minovex.push.R;
import com.minovex.push.customnotification.CustomNotificationData;
import com.minovex.push.util.DimenUtil;
import com.minovex.push.util.ImageUtil;

/**
 * Style "bg_color_btn": "bg_color" plus a button with its text on a rounded button colour.
 */
public class BgColorBtnNotification extends BgColorNotification {
    @Override
    protected void initRemoteViews(Context context, RemoteViews views, CustomNotificationData data, PendingIntent pendingIntent, boolean large) {
        super.initRemoteViews(context, views, data, pendingIntent, large);
        // Without button text, the frame keeps the layout's own visibility and no button colour is
        // drawn.
        if (TextUtils.isEmpty(data.getBtnContent())) {
            return;
        }
        setViewVisibility(views, R.id.fl_action, View.VISIBLE);
        setTextViewText(views, R.id.tv_action, data.getBtnContent());
        if (!TextUtils.isEmpty(data.getBtnBgColor())) {
            // 72 by 28 dp with a 14 dp corner radius, half the height, so both short ends come out
            // fully round.
            Bitmap bitmap = ImageUtil.getCornerBitmap(DimenUtil.dpToPx(context, 72), DimenUtil.dpToPx(context, 28),
                    DimenUtil.dpToPx(context, 14), data.getBtnBgColor());
            if (bitmap != null) {
                setImageViewBitmap(views, R.id.iv_action, bitmap);
            }
        }
    }
}
