package com.minovex.push.notification;

/**
 * A push to be shown: a remote NotificationBean or a LocalPushData.
 */
public interface IDisplayPushData {
    String getContentId();
}
