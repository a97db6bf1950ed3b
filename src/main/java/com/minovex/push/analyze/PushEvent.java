package com.minovex.push.analyze;

import android.os.Bundle;

import com.minovex.push.PushSdk;

/**
 * The permission guide's events, sent through the app's event sender.
 */
public class PushEvent {
    /**
     * The system answer: 1 enabled, 0 not.
     */
    public static void permissionBtnClick(int status) {
        send("push_permission_btn_click", status);
    }

    /**
     * The guide dialog's button: 1 confirm, 0 cancel.
     */
    public static void permissionGuideBtnClick(int status) {
        send("push_permission_guide_btn_click", status);
    }

    private static void send(String name, int status) {
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        PushSdk.sendEvent(name, bundle);
    }
}
