/*
 * Decides whether a local push gets a custom notification and builds its data. Both entry points
 * first look up the push's picked content by its content id; kind maps that content to a style
 * name, and null there means a plain notification. The builder copies text and colours from the
 * content and decodes the icon, content image and background through image.
 */
package com.minovex.push.customnotification.dataprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.minovex.push.customnotification.CustomNotificationData;
import com.minovex.push.customnotification.style.StyleTemplate;
import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.local.data.db.NotificationContentEntity;
import com.minovex.push.notification.IDisplayPushData;
import com.minovex.push.util.AppUtil;
import com.minovex.push.util.ImageUtil;
import com.minovex.push.util.ResourceUtil;

/**
 * A local push's style follows from its picked content: its style template, else a background
 * image, a background colour (with a button text: the button style), or a content image.
 */
public class LocalCustomNotificationDataProvider implements ICustomNotificationDataProvider {
    @Override
    public boolean isCustomNotification(IDisplayPushData data) {
        // Null content (not a local push, no content map, or no entry for the id) means not
        // custom.
        return kind(content(data)) != null;
    }

    @Override
    public CustomNotificationData getCustomNotificationData(IDisplayPushData pushData, Context context) {
        // Callers check isCustomNotification first; only then is content known to be non-null.
        NotificationContentEntity content = content(pushData);
        CustomNotificationData data = new CustomNotificationData();
        data.setKind(kind(content));
        data.setTemplate(content.getStyleTemplate());
        // An empty title falls back to the app name.
        data.setTitle(TextUtils.isEmpty(content.getTitle()) ? AppUtil.getAppName(context) : content.getTitle());
        data.setContent(content.getContent());
        data.setBgColor(content.getBgColor());
        data.setBtnBgColor(content.getBtnBgColor());
        data.setBtnContent(content.getBtnContent());
        data.setLargeTitle(content.getLargeTitle());
        data.setLargeContent(content.getLargeContent());
        data.setLeftBtnText(content.getLeftBtnText());
        data.setRightBtnText(content.getRightBtnText());
        data.setSmallContentColor(content.getSmallContentColor());
        data.setLargeTitleColor(content.getLargeTitleColor());
        data.setLargeContentColor(content.getLargeContentColor());
        data.setLargeBtnTextColor(content.getLargeBtnTextColor());
        data.setIcon(ImageUtil.getAppIcon(context));
        data.setAppName(AppUtil.getAppName(context));
        data.setLargeIconBitmap(image(context, content.getLargeIconRes(), content.getLargeIconResName(), content.getLargeIconFilePath()));
        data.setRightImageBitmap(image(context, content.getContentImageRes(), content.getContentImageResName(), content.getContentImageFilePath()));
        // One background bitmap is decoded once and used by both the small and the large layout.
        Bitmap bg = image(context, content.getBgImageRes(), content.getBgImageResName(), content.getBgImageFilePath());
        data.setSmallBgBitmap(bg);
        data.setLargeBgBitmap(bg);
        return data;
    }

    private NotificationContentEntity content(IDisplayPushData data) {
        if (!(data instanceof LocalPushData) || ((LocalPushData) data).getContentDataMap() == null) {
            return null;
        }
        return ((LocalPushData) data).getContentDataMap().get(data.getContentId());
    }

    /**
     * Checks run in order, so a template beats any image and a background image beats a colour.
     * Example: bgColor set with btnContent "Open" gives bg_color_btn; add a bgImageRes and it
     * becomes bg_image.
     */
    private String kind(NotificationContentEntity content) {
        if (content == null) {
            return null;
        }
        if (content.getStyleTemplate() == StyleTemplate.STYLE_ICON_CONTENT_BTN2) {
            return "icon_content_btn";
        }
        if (content.getStyleTemplate() == StyleTemplate.STYLE_TITLE_CONTENT_BTN2) {
            return "title_content_btn";
        }
        if (content.getBgImageRes() != 0 || !TextUtils.isEmpty(content.getBgImageFilePath())) {
            return "bg_image";
        }
        if (!TextUtils.isEmpty(content.getBgColor())) {
            return TextUtils.isEmpty(content.getBtnContent()) ? "bg_color" : "bg_color_btn";
        }
        if (content.getContentImageRes() != 0 || !TextUtils.isEmpty(content.getContentImageFilePath())) {
            return "bg_right_image";
        }
        return null;
    }

    /**
     * The resource by its saved name (ids change across app updates), else by id, else the file.
     */
    public static Bitmap image(Context context, int resId, String resName, String filePath) {
        // When a name is saved, resId is not used at all; an id of 0 from either source falls
        // through to the file.
        int id = TextUtils.isEmpty(resName) ? resId : ResourceUtil.getResourceId(context, resName);
        if (id != 0) {
            return BitmapFactory.decodeResource(context.getResources(), id);
        }
        // No file path gives null, so that slot shows no image.
        return TextUtils.isEmpty(filePath) ? null : BitmapFactory.decodeFile(filePath);
    }
}
