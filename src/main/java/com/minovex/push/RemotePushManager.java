package com.minovex.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.minovex.push.data.DataManager;
import com.minovex.push.data.NotificationBean;
import com.minovex.push.data.RequestData;
import com.minovex.push.fcm.FCMRemotePushRegisterProcessor;
import com.minovex.push.notification.IDisplayPush;
import com.minovex.push.notification.RemoteNotification;
import com.minovex.push.remote.IRemotePushRegisterProcessor;
import com.minovex.push.request.RequestRemote;
import com.minovex.push.thread.PushWork;
import com.minovex.push.userbehavior.UserBehaviorManager;
import com.minovex.push.util.PushLogUtil;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Remote push: registers this install's token with the push server, reports its last activity,
 * and shows the pushes that arrive.
 */
public class RemotePushManager {
    private static final RemotePushManager INSTANCE = new RemotePushManager();
    private final IRemotePushRegisterProcessor processor = new FCMRemotePushRegisterProcessor();
    private IDisplayPush displayPush;
    private RequestData requestData;
    private String pendingLuid;

    public static RemotePushManager get() {
        return INSTANCE;
    }

    /**
     * Builds this run's request data (a luid given before init, else the one the server last
     * accepted) and asks for a token when push is on; a switch-off that did not finish is retried.
     */
    void init(PushSdk.InitParameter parameter) {
        Context context = parameter.getContext();
        displayPush = parameter.getNotification() != null ? parameter.getNotification() : new RemoteNotification(0, null);
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            PushLogUtil.logTraceError(e);
        }
        Locale locale = Locale.getDefault();
        RequestData data = new RequestData(parameter.getProductionId(), parameter.getApiKey(), parameter.getSecret(),
                context.getPackageName(), appVersion, PushSdk.SDK_VERSION, parameter.getPlatform(),
                locale.getCountry(), locale.getLanguage(), TimeZone.getDefault().getID());
        RequestData saved = DataManager.getInstance().getRequestData();
        data.setLuid(pendingLuid != null ? pendingLuid : saved != null ? saved.getLuid() : null);
        requestData = data;
        DataManager.getInstance().setRequestData(data);
        if (DataManager.getInstance().isEnablePush()) {
            processor.register(data);
        } else if (!DataManager.getInstance().isDisableSuccess()) {
            processor.unregister();
        }
        UserBehaviorManager.getInstance().request(data);
    }

    /**
     * A new luid is registered with the current token and starts a fresh last activity report.
     */
    void setLuid(String luid) {
        RequestData data = requestData;
        if (data == null) {
            pendingLuid = luid;
            return;
        }
        data.setLuid(luid);
        if (data.getToken() != null) {
            updateAndRequestToken(data, data.getToken());
        }
        UserBehaviorManager.getInstance().requestForLuidChange(data);
    }

    public void updateAndRequestToken(RequestData data, String token) {
        data.setToken(token);
        PushWork.postSafely(() -> new RequestRemote(PushSdk.isDebug()).request(data));
    }

    void enablePush(boolean enable) {
        if (!PushSdk.isInit()) {
            PushLogUtil.log("enablePush before init, skip");
            return;
        }
        DataManager.getInstance().setEnablePush(enable);
        if (enable) {
            DataManager.getInstance().setDisableSuccess(false);
            if (requestData != null) {
                processor.register(requestData);
            }
        } else {
            new RequestRemote(PushSdk.isDebug()).unregister();
            processor.unregister();
        }
    }

    /**
     * A push message's intent: shown unless push is off, it is empty, or the app is in the
     * foreground and the display does not want it there. The command callback hears whether it
     * was shown.
     */
    public void onRemoteIntentReceived(Intent intent) {
        boolean shown = false;
        NotificationBean bean = NotificationBean.fromIntent(intent);
        if (bean == null) {
            PushLogUtil.log("remote push without title or content");
        } else if (!DataManager.getInstance().isEnablePush() || displayPush == null) {
            PushLogUtil.log("push disabled or sdk not init, skip " + bean);
        } else if (PushSdk.isAppForeground() && !displayPush.isForegroundShow(bean)) {
            PushLogUtil.log("app in foreground, skip " + bean);
        } else {
            shown = displayPush.show(bean);
        }
        IRemoteCommandCallback callback = PushSdk.getCmdCallback();
        if (callback != null) {
            callback.onReceiveCommand(shown, intent);
        }
    }
}
