/*
 * Connects a Unity game to the push SDKs. init reads manifest meta-data, builds the local push
 * settings, nests them in the remote push settings and starts PushSdk. The other methods forward
 * Unity calls to PushModule, DataManager or LocalPushHelper. Results go back to Unity as messages
 * to the "PushUnityObject" receiver. An extension string saved with setExtension stays pending
 * until onPushInitSuccess sets the init flag, sends that string and clears it.
 */
package com.drarania.unity.unikit.module;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.drarania.analyze.event.Event;
import com.drarania.unikit.module.PushModule;
import com.drarania.unity.unikit.push.PushPermissionCustomUi;
import com.drarania.unity.unikit.push.UnityRemoteNotification;
import com.drarania.unity.unikit.push.localpush.LocalPushHelper;
import com.drarania.unity.unikit.util.UnityLogUtil;
import com.drarania.unity.unikit.util.UnityUtil;
import com.minovex.push.PushSdk;
import com.minovex.push.data.DataManager;
import com.minovex.push.local.LocalPushSdk;
import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.local.notification.DefaultDisplayNotification;
import com.minovex.push.permission.OnPushPermissionCallback;

public class PushModuleBridge {
    public static final String TAG = "Bridge_Push";

    private static final String UNITY_MESSAGE_RECEIVER = "PushUnityObject";

    /**
     * Pending extension payload waiting for onPushInitSuccess; it is reset to null once sent.
     */
    private static String extension;

    /**
     * Volatile so that a thread calling hasInit() sees the write made in onPushInitSuccess.
     */
    private static volatile boolean hasInit = false;

    public static void onPushInitSuccess() {
        hasInit = true;
        // A null or empty pending value is not sent. Clearing it after sending means a repeated
        // onPushInitSuccess call does not send it again.
        if (!TextUtils.isEmpty(extension)) {
            sendExtensionMessage(extension);
            extension = null;
        }
    }

    public static void init(Application application) {
        try {
            PackageManager pm = application.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getBoolean and getInt return false and 0 for absent keys. If metaData itself
            // is null, the exception is caught below and init is skipped.
            boolean isDebug = appInfo.metaData.getBoolean("com.drarania.unity.push.DEBUG");
            int smallIcon = appInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon");
            // An absent background colour becomes "", and that value is given to both the local
            // and the remote notification setup.
            String iconBgColor = appInfo.metaData.getString("com.drarania.unity.push.ICON_BG_COLOR", "");

            UnityLogUtil.i(TAG, "init push sdk begin...");

            // The local parameters are built first because setLocalPushInit below nests them
            // inside the remote parameters.
            LocalPushSdk.InitParameter localInitParameter = LocalPushSdk.InitParameter.create(application)
                    .setDisplayNotification(new DefaultDisplayNotification(application) {
                        @Override
                        public boolean isForegroundShow(LocalPushData localPushData) {
                            return super.isForegroundShow(localPushData);
                        }

                        @Override
                        public boolean show(LocalPushData localPushData) {
                            return super.show(localPushData);
                        }
                    })
                    .setSmallIcon(smallIcon)
                    .setSmallIconBackGroundColor(iconBgColor);

            PushSdk.InitParameter pushInitParameter = PushSdk.InitParameter.create(application.getApplicationContext())
                    .setDebug(isDebug)
                    .setProductionId(appInfo.metaData.getString("com.drarania.unity.push.PRODUCT_ID"))
                    .setApiKey(appInfo.metaData.getString("com.drarania.unity.push.API_KEY"))
                    .setSecret(appInfo.metaData.getString("com.drarania.unity.push.SECRET"))
                    .setEventSend((key, bundle) ->
                            new Event.Builder(key).setBundle(bundle).build().send()
                    )
                    .setNotification(new UnityRemoteNotification(smallIcon, iconBgColor))
                    .setLocalPushInit(localInitParameter)
                    .setPushPermissionCustomUI(new PushPermissionCustomUi());
            PushSdk.init(pushInitParameter);

            UnityLogUtil.i(TAG, "init push sdk successfully");
        } catch (Throwable e) {
            UnityLogUtil.i(TAG, "init push sdk failed ... " + e.getMessage());
        }
    }

    public static void enablePush(boolean enable) {
        PushModule.enablePush(enable);
    }

    public static boolean isPushEnabled() {
        return DataManager.getInstance().isEnablePush();
    }

    /**
     * The parameter shadows the static field, so this sends exactly the string passed in under the
     * "ReceiveMsg" method.
     */
    public static void sendExtensionMessage(String extension) {
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "ReceiveMsg", extension);
    }

    public static boolean hasInit() {
        return hasInit;
    }

    public static void addMultiLocalPush(String json) {
        LocalPushHelper.addMultiLocalPush(json);
    }

    public static void addSingleLocalPush(String json) {
        LocalPushHelper.addSingleLocalPush(json);
    }

    public static void removeLocalPush(String id) {
        LocalPushHelper.removeLocalPush(id);
    }

    public static void removeAllLocalPush() {
        LocalPushHelper.removeAllLocalPush();
    }

    public static boolean isPermissionEnabled() {
        return PushModule.isPermissionEnabled(UnityUtil.getContext());
    }

    /**
     * The four UI strings are put on PushPermissionCustomUi, the custom UI registered in init,
     * before the request starts. Both steps run on the UI thread, and deny goes to the request
     * itself.
     */
    public static void requestPushPermission(String title, String content, String enable, String cancel, String deny) {
        UnityUtil.runOnUiThread(() -> {
            PushPermissionCustomUi.setData(title, content, enable, cancel);
            PushModule.requestPushPermission(UnityUtil.getContext(), deny, getPermissionCallback());
        });
    }

    public static void requestPushPermission(int requestCode, String openSettingTitle) {
        UnityUtil.runOnUiThread(() -> PushModule.requestPushPermission(UnityUtil.getContext(), requestCode, openSettingTitle, getPermissionCallback()));
    }

    /**
     * A new callback is made for each request and maps its three outcomes to Unity messages. The
     * result type is sent as a decimal string (1 becomes "1"), and an error sends the exception
     * message.
     */
    private static OnPushPermissionCallback getPermissionCallback() {
        return new OnPushPermissionCallback() {
            @Override
            public void onGotoSetting() {
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnGotoSetting", "");
            }

            @Override
            public void onResult(int resultType) {
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "ReceivePermissionResult", String.valueOf(resultType));
            }

            @Override
            public void onError(Throwable e) {
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "ReceivePermissionError", e.getMessage());
            }
        };
    }

    public static boolean isGotoSettingEnabled() {
        return PushModule.isGotoSettingEnabled(UnityUtil.getContext());
    }

    /**
     * Only stores the value. A value set after onPushInitSuccess has run is not sent by this class
     * until onPushInitSuccess runs again.
     */
    public static void setExtension(String extension) {
        PushModuleBridge.extension = extension;
    }
}
