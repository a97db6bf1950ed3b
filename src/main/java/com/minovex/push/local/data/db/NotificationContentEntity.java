/*
 * Stores one notification content for local pushes as a Room row in push_content, keyed by content
 * id. Several pushes may list the same content, and AlarmManager.removeAlarm deletes it only once
 * no remaining push lists it. Room reads and writes the private fields through the matching
 * getters and setters. Each of the three images (large icon, content image and background) comes
 * as a resource id, a resource name that saveAlarm fills in from a non-zero id, and a file path.
 * The style fields match the keys RemoteCustomNotificationDataProvider reads from a remote push.
 */
package com.minovex.push.local.data.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * What a local push shows (table push_content), keyed by content id: texts, images (resource
 * id, name or file), sound, vibration (1 on) and custom style.
 */
@Entity(tableName = "push_content")
public class NotificationContentEntity {
    /**
     * Must be non-null and unique among contents; it is also the key under which a LocalPushData
     * content map holds this entity.
     */
    @PrimaryKey
    @NonNull
    private String contentId;
    /**
     * Title and content may be null; the entity sets no default for either.
     */
    private String title;
    private String content;
    /**
     * 0 means no resource, and saveAlarm then stores a null name.
     */
    private int largeIconRes;
    /**
     * Written by AlarmManager.saveAlarm from largeIconRes on each save, so a value set beforehand
     * is replaced.
     */
    private String largeIconResName;
    private String largeIconFilePath;
    /**
     * Follows the same id, name and path pattern as the large icon.
     */
    private int contentImageRes;
    private String contentImageResName;
    private String contentImageFilePath;
    private String sound;
    /**
     * 1 means vibrate; isVibrate treats every other value as off.
     */
    private int vibration;
    /**
     * The colour fields hold strings as given; this class neither parses nor checks them.
     */
    private String bgColor;
    private String btnBgColor;
    private String btnContent;
    /**
     * Has the same three forms as the other images; saveAlarm fills bgImageResName from it.
     */
    private int bgImageRes;
    private String bgImageResName;
    private String bgImageFilePath;
    /**
     * These are plain strings with no default, set one by one like the remote push's "large_title"
     * and related keys.
     */
    private String largeTitle;
    private String largeContent;
    private String leftBtnText;
    private String rightBtnText;
    private int styleTemplate;
    private String smallContentColor;
    private String largeTitleColor;
    private String largeContentColor;
    private String largeBtnTextColor;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLargeIconRes() {
        return largeIconRes;
    }

    /**
     * Changing the id after a save leaves the name from the old id stored until the next
     * saveAlarm.
     */
    public void setLargeIconRes(int largeIconRes) {
        this.largeIconRes = largeIconRes;
    }

    public String getLargeIconResName() {
        return largeIconResName;
    }

    public void setLargeIconResName(String largeIconResName) {
        this.largeIconResName = largeIconResName;
    }

    public String getLargeIconFilePath() {
        return largeIconFilePath;
    }

    /**
     * Paths are stored as given; nothing here checks that the file exists.
     */
    public void setLargeIconFilePath(String largeIconFilePath) {
        this.largeIconFilePath = largeIconFilePath;
    }

    public int getContentImageRes() {
        return contentImageRes;
    }

    public void setContentImageRes(int contentImageRes) {
        this.contentImageRes = contentImageRes;
    }

    public String getContentImageResName() {
        return contentImageResName;
    }

    public void setContentImageResName(String contentImageResName) {
        this.contentImageResName = contentImageResName;
    }

    public String getContentImageFilePath() {
        return contentImageFilePath;
    }

    public void setContentImageFilePath(String contentImageFilePath) {
        this.contentImageFilePath = contentImageFilePath;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public int getVibration() {
        return vibration;
    }

    /**
     * Any int is accepted here, while setVibrate stores only 1 or 0.
     */
    public void setVibration(int vibration) {
        this.vibration = vibration;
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

    public int getBgImageRes() {
        return bgImageRes;
    }

    public void setBgImageRes(int bgImageRes) {
        this.bgImageRes = bgImageRes;
    }

    public String getBgImageResName() {
        return bgImageResName;
    }

    /**
     * Like the other name setters, its value is replaced by saveAlarm on every save.
     */
    public void setBgImageResName(String bgImageResName) {
        this.bgImageResName = bgImageResName;
    }

    public String getBgImageFilePath() {
        return bgImageFilePath;
    }

    public void setBgImageFilePath(String bgImageFilePath) {
        this.bgImageFilePath = bgImageFilePath;
    }

    public String getLargeTitle() {
        return largeTitle;
    }

    public void setLargeTitle(String largeTitle) {
        this.largeTitle = largeTitle;
    }

    public String getLargeContent() {
        return largeContent;
    }

    public void setLargeContent(String largeContent) {
        this.largeContent = largeContent;
    }

    public String getLeftBtnText() {
        return leftBtnText;
    }

    public void setLeftBtnText(String leftBtnText) {
        this.leftBtnText = leftBtnText;
    }

    public String getRightBtnText() {
        return rightBtnText;
    }

    public void setRightBtnText(String rightBtnText) {
        this.rightBtnText = rightBtnText;
    }

    public int getStyleTemplate() {
        return styleTemplate;
    }

    public void setStyleTemplate(int styleTemplate) {
        this.styleTemplate = styleTemplate;
    }

    public String getSmallContentColor() {
        return smallContentColor;
    }

    public void setSmallContentColor(String smallContentColor) {
        this.smallContentColor = smallContentColor;
    }

    public String getLargeTitleColor() {
        return largeTitleColor;
    }

    public void setLargeTitleColor(String largeTitleColor) {
        this.largeTitleColor = largeTitleColor;
    }

    public String getLargeContentColor() {
        return largeContentColor;
    }

    public void setLargeContentColor(String largeContentColor) {
        this.largeContentColor = largeContentColor;
    }

    public String getLargeBtnTextColor() {
        return largeBtnTextColor;
    }

    public void setLargeBtnTextColor(String largeBtnTextColor) {
        this.largeBtnTextColor = largeBtnTextColor;
    }

    /**
     * True only for a stored 1.
     */
    public boolean isVibrate() {
        return vibration == 1;
    }

    public void setVibrate(boolean vibrate) {
        // Writes 1 or 0, the values isVibrate reads.
        vibration = vibrate ? 1 : 0;
    }

    @Override
    public String toString() {
        // Lists every field, texts and file paths included.
        return "NotificationContentEntity{"
                + "contentId=" + contentId
                + ", title=" + title
                + ", content=" + content
                + ", largeIconRes=" + largeIconRes
                + ", largeIconResName=" + largeIconResName
                + ", largeIconFilePath=" + largeIconFilePath
                + ", contentImageRes=" + contentImageRes
                + ", contentImageResName=" + contentImageResName
                + ", contentImageFilePath=" + contentImageFilePath
                + ", sound=" + sound
                + ", vibration=" + vibration
                + ", bgColor=" + bgColor
                + ", btnBgColor=" + btnBgColor
                + ", btnContent=" + btnContent
                + ", bgImageRes=" + bgImageRes
                + ", bgImageResName=" + bgImageResName
                + ", bgImageFilePath=" + bgImageFilePath
                + ", largeTitle=" + largeTitle
                + ", largeContent=" + largeContent
                + ", leftBtnText=" + leftBtnText
                + ", rightBtnText=" + rightBtnText
                + ", styleTemplate=" + styleTemplate
                + ", smallContentColor=" + smallContentColor
                + ", largeTitleColor=" + largeTitleColor
                + ", largeContentColor=" + largeContentColor
                + ", largeBtnTextColor=" + largeBtnTextColor
                + "}";
    }
}
