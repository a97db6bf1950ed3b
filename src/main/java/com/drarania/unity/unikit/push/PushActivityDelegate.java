/*
 * Turns the intent that opened or re-entered the activity into a JSON string of string keys and
 * values when it carries a notification type extra, and hands that string to PushModuleBridge. It
 * sends the string at once if the bridge reports it is initialized, and otherwise stores it
 * through setExtension. onCreate does this only for the activity that is
 * UnityPlayer.currentActivity, and onNewIntent swaps in the new intent first. Activity results and
 * permission results both forward their request code to PushModule. The other lifecycle callbacks
 * are empty.
 */
package com.drarania.unity.unikit.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.beatles.unity.delegate.unity.DelegateActivity;
import com.beatles.unity.delegate.unity.IActivityDelegate;
import com.google.gson.reflect.TypeToken;
import com.drarania.unikit.module.PushModule;
import com.drarania.unity.unikit.module.PushModuleBridge;
import com.drarania.unity.unikit.push.localpush.LocalPushHelper;
import com.minovex.push.data.NotificationBean;
import com.minovex.push.local.LocalPushSdk;
import com.minovex.push.local.notification.DefaultDisplayNotification;
import com.minovex.push.notification.NotificationPoster;
import com.minovex.push.notification.RemoteNotification;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PushActivityDelegate implements IActivityDelegate {
    private static final String HMS_CONTENT_ID = "hms_content_id";
    private static final String HMS_PUSH_ID = "hms_push_id";

    @Override
    public void willOnCreate(DelegateActivity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onNewIntent(DelegateActivity activity, Intent intent) {
        // Without this, getIntent would still return the first launch intent, so handleExtension
        // would reread the old extras instead of the new notification's.
        activity.setIntent(intent);
        handleExtension(activity);
    }

    @Override
    public void onCreate(DelegateActivity activity, Bundle savedInstanceState) {
        // Other activities using this delegate skip push handling when they are created.
        if (activity == UnityPlayer.currentActivity) {
            handleExtension(activity);
        }
    }

    @Override
    public void onStart(DelegateActivity activity) {

    }

    @Override
    public void onStop(DelegateActivity activity) {

    }

    @Override
    public void onRestart(DelegateActivity activity) {

    }

    @Override
    public void onResume(DelegateActivity activity) {

    }

    @Override
    public void onPause(DelegateActivity activity) {

    }

    @Override
    public void onDestroy(DelegateActivity activity) {
    }

    @Override
    public void willOnDestroy(DelegateActivity activity) {
    }

    @Override
    public void onActivityResult(DelegateActivity activity, int requestCode, int resultCode, Intent data) {
        // Only the activity and request code are passed on; the result code and returned data are
        // dropped.
        PushModule.notifyPushPermissionResult(activity, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(DelegateActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The same call as for activity results, so the permissions and grant results arrays are
        // dropped here too.
        PushModule.notifyPushPermissionResult(activity, requestCode);
    }

    /**
     * An empty string from getPushExtension means the intent did not come from a notification, so
     * nothing is sent or stored.
     */
    private void handleExtension(Activity activity) {
        String extension = getPushExtension(activity.getIntent());
        if (!TextUtils.isEmpty(extension)) {
            if (PushModuleBridge.hasInit()) {
                PushModuleBridge.sendExtensionMessage(extension);
            } else {
                PushModuleBridge.setExtension(extension);
            }
        }
    }

    /**
     * Returns "" for a null intent or one without the type extra. Otherwise it returns JSON. For
     * example, an online bean with content id "c1", id "p1" and extension {"k":"v"} gives
     * {"hms_type":"online","hms_content_id":"c1","hms_push_id":"p1","k":"v"}, in HashMap order. A
     * type that is neither "online" nor "local" still yields a map holding only hms_type.
     */
    private String getPushExtension(Intent intent) {
        if (intent == null) {
            return "";
        }

        // Intents without a push type were not opened from a push
        if (!intent.hasExtra(NotificationPoster.EXTRA_TYPE)) {
            return "";
        }

        Map<String, String> map = new HashMap<>();
        String type = intent.getStringExtra(NotificationPoster.EXTRA_TYPE);
        map.put("hms_type", type);

        // Online notifications carry their data as a parcelable NotificationBean rather than as
        // separate string extras.
        if("online".equals(type)){
            NotificationBean messageBean = intent.getParcelableExtra(RemoteNotification.EXTRA_PUSH_DATA);
            if (messageBean != null) {
                map.put(HMS_CONTENT_ID, messageBean.getContentId());
                map.put(HMS_PUSH_ID, messageBean.getHmsId());
                String realExtension = messageBean.getExtensionMsg();
                if (!TextUtils.isEmpty(realExtension)) {
                    // The anonymous TypeToken subclass keeps the generic Map<String, String> type
                    // that Gson needs to parse the extension.
                    Type mapType = new TypeToken<Map<String, String>>() {
                    }.getType();
                    try {
                        Map extensionMap = LocalPushHelper.getGson().fromJson(realExtension, mapType);
                        if (extensionMap != null && !extensionMap.isEmpty()) {
                            // Extension keys are added after the ids, so an extension key named
                            // hms_content_id or hms_push_id overwrites them.
                            map.putAll(extensionMap);
                        }
                    } catch (Throwable throwable) {
                        // Malformed extension JSON is printed and skipped, and the type and id
                        // entries already in the map are still returned.
                        throwable.printStackTrace();
                    }

                }
            }
        }

        if("local".equals(type)){
            String localPushId = intent.getStringExtra(DefaultDisplayNotification.EXTRA_CONTENT_ID);
            // Each id is added only when non-empty, so the JSON may lack either key.
            if(!TextUtils.isEmpty(localPushId)){
                map.put(HMS_CONTENT_ID, localPushId);
            }
            String eventId = intent.getStringExtra(DefaultDisplayNotification.EXTRA_EVENT_ID);
            if(!TextUtils.isEmpty(eventId)){
                map.put(HMS_PUSH_ID, eventId);
            }
            Bundle bundle = intent.getBundleExtra(LocalPushSdk.LOCAL_EXTENSION_KEY);
            if(bundle!= null && !bundle.isEmpty()){
                for (String key : bundle.keySet()) {
                    // Bundle.getString returns null for values that are not strings, so such keys
                    // map to null.
                    map.put(key,bundle.getString(key));
                }
            }
        }
        try {
            return LocalPushHelper.getGson().toJson(map);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only when serialization throws.
        return "";
    }
}
