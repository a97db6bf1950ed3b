package com.minovex.push.notification;

/**
 * Shows remote pushes; the app may hand in its own.
 */
public interface IDisplayPush {
    /**
     * Whether a push is also shown while the app is in the foreground.
     */
    boolean isForegroundShow(IDisplayPushData pushData);

    /**
     * Posts the notification; false when nothing was shown.
     */
    boolean show(IDisplayPushData pushData);
}
