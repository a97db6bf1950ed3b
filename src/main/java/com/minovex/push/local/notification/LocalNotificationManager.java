package com.minovex.push.local.notification;

import android.app.Application;

import com.minovex.push.PushSdk;
import com.minovex.push.local.LocalPushSdk;
import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.util.PushLogUtil;

/**
 * Shows the local pushes whose alarm fired, through the app's display or the default one.
 */
public class LocalNotificationManager {
    private static final LocalNotificationManager INSTANCE = new LocalNotificationManager();
    private LocalPushSdk.InitParameter initParameter;

    public static LocalNotificationManager getInstance() {
        return INSTANCE;
    }

    public void init(LocalPushSdk.InitParameter initParameter) {
        this.initParameter = initParameter;
    }

    LocalPushSdk.InitParameter getInitParameter() {
        return initParameter;
    }

    /**
     * Not shown while the app is in the foreground unless the display wants it there.
     */
    public boolean show(Application application, LocalPushData data) {
        IDisplayNotification display = initParameter != null && initParameter.getDisplayNotification() != null
                ? initParameter.getDisplayNotification() : new DefaultDisplayNotification(application);
        if (PushSdk.isAppForeground() && !display.isForegroundShow(data)) {
            PushLogUtil.log("app in foreground, skip local push " + data.getPushId());
            return false;
        }
        return display.show(data);
    }
}
