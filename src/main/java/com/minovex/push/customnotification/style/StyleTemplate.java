/*
 * Holds integer identifiers for two custom notification style templates.
 */
package com.minovex.push.customnotification.style;

/**
 * 样式模板
 */
public class StyleTemplate {

    public static final int STYLE_ICON_CONTENT_BTN2 = 0x65;

    public static final int STYLE_TITLE_CONTENT_BTN2 = 0x66;


}
