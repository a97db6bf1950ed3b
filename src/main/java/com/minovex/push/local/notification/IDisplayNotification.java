package com.minovex.push.local.notification;

import com.minovex.push.local.data.LocalPushData;

/**
 * Shows local pushes; the app may hand in its own.
 */
public interface IDisplayNotification {
    /**
     * Whether a push is also shown while the app is in the foreground.
     */
    boolean isForegroundShow(LocalPushData localPushData);

    /**
     * Posts the notification; false when nothing was shown.
     */
    boolean show(LocalPushData localPushData);
}
