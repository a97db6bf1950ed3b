/*
 * Mutable holder for the text, colors and bitmaps that a custom notification layout draws. A data
 * provider fills it from push data, and CustomNotificationManager reads its kind to choose the
 * style that renders it. Every setter stores its argument as given with no checks. Until they are
 * set, strings and bitmaps are null and the int fields are 0.
 */
package com.minovex.push.customnotification;

import android.graphics.Bitmap;

public class CustomNotificationData {
    /**
     * Holds 0 unless setNotificationId is called.
     */
    private int notificationId;
    // 通知标题
    private String title;
    // 通知内容
    private String content;
    /**
     * Colors are kept as unparsed strings; any conversion to a color int happens in whatever reads
     * them.
     */
    private String bgColor;
    /**
     * Bitmap fields hold references rather than copies, so the bitmaps stay reachable for as long
     * as this holder is.
     */
    private Bitmap icon;
    private Bitmap largeIconBitmap;
    private Bitmap smallBgBitmap;
    private Bitmap largeBgBitmap;
    private String btnBgColor;
    private String btnContent;
    /**
     * CustomNotificationManager uses this as the key into its style map. A value other than the
     * six registered keys, or null, makes show return null.
     */
    private String kind;
    private Bitmap rightImageBitmap;
    // 应用名称
    private String appName;
    /**
     * The large* fields and the two button texts describe a second, larger set of text alongside
     * title and content, each with its own color field below.
     */
    private String largeTitle;
    private String largeContent;
    private String leftBtnText;
    private String rightBtnText;
    private String smallContentColor;
    private String largeTitleColor;
    private String largeContentColor;
    private String largeBtnTextColor;
    /**
     * An int field that nothing in this class interprets, and it defaults to 0.
     */
    private int template;

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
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

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public Bitmap getLargeIconBitmap() {
        return largeIconBitmap;
    }

    public void setLargeIconBitmap(Bitmap largeIconBitmap) {
        this.largeIconBitmap = largeIconBitmap;
    }

    public Bitmap getSmallBgBitmap() {
        return smallBgBitmap;
    }

    public void setSmallBgBitmap(Bitmap smallBgBitmap) {
        this.smallBgBitmap = smallBgBitmap;
    }

    public Bitmap getLargeBgBitmap() {
        return largeBgBitmap;
    }

    public void setLargeBgBitmap(Bitmap largeBgBitmap) {
        this.largeBgBitmap = largeBgBitmap;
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

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public Bitmap getRightImageBitmap() {
        return rightImageBitmap;
    }

    public void setRightImageBitmap(Bitmap rightImageBitmap) {
        this.rightImageBitmap = rightImageBitmap;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getAppName() {
        // Returns the name exactly as stored, and null when setAppName was never called.
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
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

    public int getTemplate() {
        return template;
    }

    public void setTemplate(int template) {
        // Stores the value unchecked, so any int, including negatives, is accepted.
        this.template = template;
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

    @Override
    public String toString() {
        // Logs most fields by plain concatenation, so nulls print as "null" and bitmaps print
        // through Bitmap's default toString. The icon, rightImageBitmap and appName fields are not
        // included in the output.
        return "NotificationId: " + notificationId +
                " Title: " + title +
                " Content: " + content +
                " BgColor: " + bgColor +
                " LargeIconBitmap: " + largeIconBitmap +
                " SmallBgBitmap: " + smallBgBitmap +
                " LargeBgBitmap: " + largeBgBitmap +
                " BtnBgColor: " + btnBgColor +
                " BtnContent: " + btnContent +
                " Kind: " + kind +
                " Template: " + template +
                " LargeTitle: " + largeTitle +
                " LargeContent: " + largeContent +
                " LeftBtnText: " + leftBtnText +
                " RightBtnText: " + rightBtnText +
                " SmallContentColor: " + smallContentColor +
                " LargeTitleColor: " + largeTitleColor +
                " LargeContentColor: " + largeContentColor +
                " LargeBtnTextColor: " + largeBtnTextColor +
                " ";
    }
}
