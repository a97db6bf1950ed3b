/*
 * Registers and unregisters this device with Firebase Cloud Messaging. register asks for the
 * current token and, on success, passes it with the caller's request data to RemotePushManager; a
 * failure is only logged. unregister deletes the token and records success in DataManager.
 */
package com.minovex.push.fcm;

import com.google.firebase.messaging.FirebaseMessaging;
import com.minovex.push.RemotePushManager;
import com.minovex.push.data.DataManager;
import com.minovex.push.data.RequestData;
import com.minovex.push.remote.IRemotePushRegisterProcessor;
import com.minovex.push.thread.PushWork;
import com.minovex.push.util.PushLogUtil;

public class FCMRemotePushRegisterProcessor implements IRemotePushRegisterProcessor {
    @Override
    public void register(RequestData requestData) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        PushLogUtil.log("FCM getToken error:" + task.getException());
                        return;
                    }
                    // Get new FCM registration token
                    String token = task.getResult();
                    PushLogUtil.log("FCM getToken onSuccess:"+token);
                    // The listener runs when the token task completes, so this call happens after
                    // register has already returned.
                    RemotePushManager.get().updateAndRequestToken(requestData, token);
                });
    }

    @Override
    public void unregister() {
        // deleteToken only starts an asynchronous task. The disable flag is set once the delete
        // has completed successfully.
        PushWork.postSafely(()->{
            FirebaseMessaging.getInstance().deleteToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            PushLogUtil.log("FCM deleteToken error:" + task.getException());
                            return;
                        }
                        DataManager.getInstance().setDisableSuccess(true);
                        PushLogUtil.log("FCM disable push success");
                    });
        });
    }

    /**
     * Turns on export of FCM delivery data to BigQuery. It is static and does not depend on
     * register or unregister.
     */
    public static void setDeliveryMetricsExportToBigQuery() {
        FirebaseMessaging.getInstance().setDeliveryMetricsExportToBigQuery(true);
    }
}
