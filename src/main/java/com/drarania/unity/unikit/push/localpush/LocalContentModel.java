/*
 * Holds the content of one local notification as Gson parses it from Unity JSON inside
 * LocalPushModel's content map. LocalPushHelper.schedulePush copies every field into a
 * NotificationContentEntity. The three image fields hold drawable resource names, which
 * schedulePush resolves to ids; a name that does not resolve leaves that image unset. Fields
 * missing from the JSON stay null, or false for vibrate.
 */
package com.drarania.unity.unikit.push.localpush;

/**
 * 本地推送内容
 */
public class LocalContentModel{

    /**
     * 标题
     */
    private String title;

    /**
     * 内容
     */
    private String content;

    /**
     * 对应Resource下的drawable的资源名
     */
    private String largeIcon;
    /**
     * 对应Resource下的drawable的资源名
     */
    private String contentImage;

    /**
     * Copied as-is into the entity, with no resolution or checking here.
     */
    private String sound;

    private String bgColor;

    private String btnBgColor;

    private String btnContent;

    /**
     * A drawable resource name like largeIcon and contentImage, resolved the same way in
     * LocalPushHelper.
     */
    private String bgImage;

    /**
     * Defaults to false when the JSON omits it.
     */
    private boolean vibrate;

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setContentImage(String contentImage) {
        this.contentImage = contentImage;
    }

    public String getContent() {
        return content;
    }

    public String getContentImage() {
        return contentImage;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public String getTitle() {
        return title;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getBtnBgColor() {
        return btnBgColor;
    }

    public void setBtnBgColor(String btnBgColor) {
        this.btnBgColor = btnBgColor;
    }

    public String getBtnContent() {
        return btnContent;
    }

    public void setBtnContent(String btnContent) {
        this.btnContent = btnContent;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }


}
