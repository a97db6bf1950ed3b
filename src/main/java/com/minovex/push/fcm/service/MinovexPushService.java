/*
 * Receives FCM callbacks and forwards them into the push SDK. Incoming messages are converted to
 * an Intent and handed to RemotePushManager, except AppsFlyer uninstall-tracking ones. A new token
 * is always passed to AppsFlyer first. It is sent on through RemotePushManager only when the SDK
 * is initialised and stored request data exists.
 */
package com.minovex.push.fcm.service;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.minovex.push.PushSdk;
import com.minovex.push.RemotePushManager;
import com.minovex.push.data.DataManager;
import com.minovex.push.data.RequestData;
import com.minovex.push.util.PushLogUtil;

public class MinovexPushService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (PushLogUtil.showLog()) {
            PushLogUtil.log("MinovexPushService: onMessageReceived "+remoteMessage +" from:"+remoteMessage.getFrom());
        }
        // Skip AppsFlyer uninstall-tracking messages
        if(remoteMessage.getData().containsKey("af-uinstall-tracking")){
            PushLogUtil.log("MinovexPushService: skip AF uninstall tracking message");
            return;
        }
        // The whole message reaches RemotePushManager as the Intent that toIntent builds from it.
        Intent intent = remoteMessage.toIntent();
        RemotePushManager.get().onRemoteIntentReceived(intent);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        updateServerUninstallTokenForAF(token);
        PushLogUtil.log("MinovexPushService: onNewToken :[" + token+"]");
        // The AppsFlyer update above does not depend on init, so AppsFlyer gets the token even
        // when it cannot yet be sent on. In that case this method keeps no copy of the token.
        if (!PushSdk.isInit()) {
            PushLogUtil.log("MinovexPushService: onNewToken : sdk not init.");
            return;
        }
        RequestData requestData = DataManager.getInstance().getRequestData();
        if (requestData == null) {
            PushLogUtil.log("MinovexPushService: onNewToken : requestData is null.");
            return;
        }
        RemotePushManager.get().updateAndRequestToken(requestData,token);
    }

    @Override
    public void handleIntent(Intent intent) {
        // An Exception thrown while dispatching an incoming intent is printed here and does not
        // propagate out of the service.
        try {
            super.handleIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the new token to AppsFlyer for uninstall tracking.
     */
    private void updateServerUninstallTokenForAF(String token) {
        // Throwable is caught, not just Exception, so errors from the AppsFlyer call are logged
        // and onNewToken goes on.
        try {
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
            PushLogUtil.log("MinovexPushService: updateServerUninstallTokenForAF :[" + token+"]");
        } catch (Throwable throwable) {
            PushLogUtil.log("MinovexPushService: updateServerUninstallTokenForAF fail:[" + throwable +"]");
        }
    }
}
