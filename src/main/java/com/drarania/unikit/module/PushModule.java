/*
 * Sets up the remote and local push SDKs from KitInitParams and exposes their permission, enable
 * and local-scheduling calls as static forwards. init first validates the API key, secret and
 * small icon. It then builds a local push parameter and nests it in the PushSdk parameter,
 * together with an analytics event bridge and notification renderers. It calls PushSdk.init and
 * reports success to the kit listener. The other methods are thin delegates that hold no state
 * beyond the initialized flag.
 */
package com.drarania.unikit.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.drarania.analyze.event.Event;
import com.drarania.unikit.params.KitInitListener;
import com.drarania.unikit.params.KitInitParams;
import com.drarania.unikit.util.KitLogUtil;
import com.minovex.push.IRemoteCommandCallback;
import com.minovex.push.PushSdk;
import com.minovex.push.local.LocalPushSdk;
import com.minovex.push.local.data.LocalPushData;
import com.minovex.push.local.notification.DefaultDisplayNotification;
import com.minovex.push.notification.IDisplayPushData;
import com.minovex.push.notification.RemoteNotification;
import com.minovex.push.permission.OnPushPermissionCallback;

public class PushModule {
    private static final String TAG = "PushModule";
    /**
     * Becomes true only when validation passes and _initInternal completes. Failed validation or a
     * thrown error leaves it false, so init can be retried with corrected params.
     */
    private static volatile boolean isInitialized;

    static void init(KitInitParams initParams){
        // Validation runs before the flag check, so any call whose params lack a key, secret or
        // icon is rejected and logged, even a repeat call after an earlier success.
        if (!checkModuleParams(initParams)){
            KitLogUtil.w(TAG, "init fault: please check module required or miss required params");
            return;
        }
        try {
            if (!isInitialized) {
                _initInternal(initParams);
                isInitialized = true;
            }
        }catch (Throwable throwable){
            KitLogUtil.e(TAG,"init PushModule error",throwable);
        }

    }

    public static boolean isIsInitialized() {
        return isInitialized;
    }

    /**
     * Checks the API key, then the secret, then the icon resource, and stops at the first gap. For
     * example, an empty secret logs only the secret message even if the icon is also 0. A resource
     * id of 0 counts as unset.
     */
    private static boolean checkModuleParams(KitInitParams initParams) {
        if (TextUtils.isEmpty(initParams.getPushApiKey())) {
            KitLogUtil.e(TAG,"checkModuleParams failed: pushApiKey is empty");
            return false;
        }

        if (TextUtils.isEmpty(initParams.getPushSecret())) {
            KitLogUtil.e(TAG,"checkModuleParams failed: pushSecret is empty");
            return false;
        }

        if (initParams.getSmallIconResId() == 0){
            KitLogUtil.e(TAG,"checkModuleParams failed: smallIconResId = 0");
            return false;
        }
        return true;
    }
    private static void _initInternal(KitInitParams initParams){

        // Casts the application context to Application. A ClassCastException here is caught and
        // logged by init, leaving the module uninitialized.
        Application kitApplicationContext = (Application) initParams.getContext().getApplicationContext();
        int smallIconResId = initParams.getSmallIconResId();
        String smallIconBgColor = initParams.getSmallIconBgColor();
        //业务侧没有设置本地push的展示就使用默认的
        LocalPushSdk.InitParameter pushSdkLocalInit = LocalPushSdk.InitParameter.create(kitApplicationContext)
                .setDisplayNotification(initParams.getLocalNotification() == null ?new DefaultDisplayNotification(kitApplicationContext) {
                    // The fallback local display overrides isForegroundShow to return true for
                    // every local push. A supplied local notification replaces this whole object.
                    @Override
                    public boolean isForegroundShow(LocalPushData pushData) {
                        return true;
                    }
                } :initParams.getLocalNotification())
                .setSmallIcon(smallIconResId)
                .setSmallIconBackGroundColor(smallIconBgColor);
        // The local parameter built above reaches the SDK only through setLocalPushInit. This
        // module makes no separate LocalPushSdk init call, so both SDKs are configured by this
        // single call.
        PushSdk.init(PushSdk.InitParameter.create(kitApplicationContext)
                .setDebug(initParams.isDebug())
                .setProductionId(initParams.getProductionId())
                .setApiKey(initParams.getPushApiKey())
                .setSecret(initParams.getPushSecret())
                .setEventSend((eventName, bundle) -> {
                    // Each push SDK event becomes an analytics Event with the same name and
                    // bundle, and is sent at once.
                    new Event.Builder(eventName)
                            .setBundle(bundle)
                            .build()
                            .send();
                })
                //业务侧没有设置远程push的展示就使用默认的
                .setNotification(initParams.getRemoteNotification() == null ?new RemoteNotification(smallIconResId, smallIconBgColor) {
                    // The default remote renderer uses the same icon and background color as the
                    // local one. Like the local default, it returns true from isForegroundShow for
                    // every push.
                    @Override
                    public boolean isForegroundShow(IDisplayPushData pushData) {
                        return true;
                    }
                } : initParams.getRemoteNotification())
                .setPushPermissionCustomUI(initParams.getPushPermissionCustomUI())
                .setLocalPushInit(pushSdkLocalInit)

        );
        // Reached only if PushSdk.init returned without throwing. A throw skips this call, so the
        // listener hears nothing on failure.
        notifyPushInitSuccess(initParams);
    }

    /**
     * Public and independent of the flag, so calling it directly fires onPushInitSuccess again
     * whether or not init ran.
     */
    public static void notifyPushInitSuccess(KitInitParams initParams) {
        KitInitListener initListener = initParams.getInitListener();
        KitLogUtil.i(TAG,"onPushInitSuccess");
        if (initListener != null){initListener.onPushInitSuccess();}
    }

    public static void registerCmdCallback(IRemoteCommandCallback callback){
        PushSdk.registerCmdCallback(callback);
    }

    public static void requestPushPermission(Activity activity, String openSettingTitle){
        PushSdk.requestPushPermission(activity, openSettingTitle);
    }

    public static void requestPushPermission(Activity activity, String openSettingTitle,OnPushPermissionCallback permissionCallback){
        PushSdk.requestPushPermission(activity, openSettingTitle, permissionCallback);
    }

    public static void requestPushPermission(Activity activity, int customRequestCode, String openSettingTitle){
        PushSdk.requestPushPermission(activity, customRequestCode, openSettingTitle);
    }


    public static void requestPushPermission(Activity activity, int customRequestCode, String openSettingTitle,OnPushPermissionCallback permissionCallback){
        PushSdk.requestPushPermission(activity, customRequestCode, openSettingTitle, permissionCallback);
    }

    public static void notifyPushPermissionResult(Activity activity, int customRequestCode){
        PushSdk.notifyPushPermissionResult(activity, customRequestCode);
    }

    public static boolean isGotoSettingEnabled(Context context){
        return PushSdk.isGotoSettingEnabled(context);
    }

    public static boolean isEnablePush(){
        return PushSdk.isEnablePush();
    }

    public static boolean isPermissionEnabled(Context context){
        return PushSdk.isPermissionEnabled(context);
    }

    public static void enablePush(boolean enable){
        PushSdk.enablePush(enable);
    }

    public static void saveLocalPush(LocalPushData pushData){
        LocalPushSdk.savePush(pushData);
    }
    public static void removeLocalPush(String pushId){
        LocalPushSdk.removePush(pushId);
    }

    public static void removeAllLocalPush(){
        LocalPushSdk.removeAllPush();
    }

    @SafeVarargs
    public static void addDisObserveActivity(Class<? extends Activity>... filters){
        PushSdk.addDisObserveActivity(filters);
    }

}
