/*
 * Subclass of RemoteNotification built from a small icon resource id and background color string;
 * its foreground-display check returns the parent's answer unchanged.
 */
package com.drarania.unity.unikit.push;

import com.minovex.push.notification.IDisplayPushData;
import com.minovex.push.notification.RemoteNotification;

public class UnityRemoteNotification extends RemoteNotification {

    public UnityRemoteNotification(int smallIconResId, String smallIconBgColor) {
        super(smallIconResId, smallIconBgColor);
    }

    @Override
    public boolean isForegroundShow(IDisplayPushData iDisplayPushData) {
        return super.isForegroundShow(iDisplayPushData);
    }
}
