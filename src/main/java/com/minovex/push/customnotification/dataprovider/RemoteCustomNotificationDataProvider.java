/*
 * Turns a remote push into the data a custom notification style draws. isCustomNotification picks
 * out a NotificationBean whose "kind" is non-empty, and getCustomNotificationData then fills the
 * result for that same bean. It copies the texts and colour strings key by key, adds the app icon
 * and name, and turns the three image keys into bitmaps through image().
 */
package com.minovex.push.customnotification.dataprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.minovex.push.customnotification.CustomNotificationData;
import com.minovex.push.data.NotificationBean;
import com.minovex.push.notification.IDisplayPushData;
import com.minovex.push.util.AppUtil;
import com.minovex.push.util.ImageUtil;

/**
 * A remote push names its style under "kind"; its images are URLs, loaded (blocking) through the
 * image cache.
 */
public class RemoteCustomNotificationDataProvider implements ICustomNotificationDataProvider {
    @Override
    public boolean isCustomNotification(IDisplayPushData data) {
        // Any other push type, and a bean whose kind is null or empty, is left to the plain
        // notification path.
        return data instanceof NotificationBean && !TextUtils.isEmpty(((NotificationBean) data).getKind());
    }

    @Override
    public CustomNotificationData getCustomNotificationData(IDisplayPushData pushData, Context context) {
        // The cast needs isCustomNotification to have returned true for the same data; any other
        // type throws ClassCastException here.
        NotificationBean bean = (NotificationBean) pushData;
        CustomNotificationData data = new CustomNotificationData();
        data.setKind(bean.getKind());
        // A missing or empty title falls back to the app's name, so the title line is filled
        // whenever the app name is.
        data.setTitle(TextUtils.isEmpty(bean.getTitle()) ? AppUtil.getAppName(context) : bean.getTitle());
        data.setContent(bean.getContent());
        data.setBgColor(bean.get("bg_color"));
        data.setBtnBgColor(bean.get("btn_bg_color"));
        data.setBtnContent(bean.get("btn_content"));
        data.setLargeTitle(bean.get("large_title"));
        data.setLargeContent(bean.get("large_content"));
        data.setLeftBtnText(bean.get("left_btn_text"));
        data.setRightBtnText(bean.get("right_btn_text"));
        data.setSmallContentColor(bean.get("small_content_color"));
        data.setLargeTitleColor(bean.get("large_title_color"));
        data.setLargeContentColor(bean.get("large_content_color"));
        data.setLargeBtnTextColor(bean.get("large_btn_text_color"));
        data.setIcon(ImageUtil.getAppIcon(context));
        data.setAppName(AppUtil.getAppName(context));
        data.setLargeIconBitmap(image(context, bean.get("large_icon")));
        data.setRightImageBitmap(image(context, bean.get("right_image")));
        // One "bg_image" download serves both the collapsed and the expanded background.
        Bitmap bg = image(context, bean.get("bg_image"));
        data.setSmallBgBitmap(bg);
        data.setLargeBgBitmap(bg);
        return data;
    }

    /**
     * A missing or empty URL never reaches the image cache and leaves that bitmap null.
     */
    private Bitmap image(Context context, String url) {
        return TextUtils.isEmpty(url) ? null : ImageUtil.getImageBitmap(context, url);
    }
}
