/*
 * Shows the push permission guide using four texts held in static fields. setData stores the texts
 * and initView copies them into the views, so setData has to run before the guide is built;
 * otherwise the views get null and show no text.
 */
package com.drarania.unity.unikit.push;

import android.widget.TextView;

import com.minovex.push.permission.DefaultPushPermissionCustomUI;

/**
 * The push permission guide with the texts the game gave last (PushModuleBridge.requestPushPermission).
 */
public class PushPermissionCustomUi extends DefaultPushPermissionCustomUI {

    private static String sTitle;
    private static String sContent;
    private static String sEnable;
    private static String sCancel;

    public static void setData(String title, String content, String enable, String cancel) {
        sTitle = title;
        sContent = content;
        sEnable = enable;
        sCancel = cancel;
    }

    @Override
    public void initView(TextView title, TextView content, TextView cancel, TextView confirm) {
        // The enable text goes on the confirm view and the cancel text on the cancel view.
        title.setText(sTitle);
        content.setText(sContent);
        cancel.setText(sCancel);
        confirm.setText(sEnable);
    }
}
