package com.minovex.push.permission;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.minovex.push.util.PushLogUtil;

/**
 * Runs a permission request: through the app's custom guide dialog (PushPermissionActivity) or
 * straight to the system, and tells the request's callback how it ended.
 */
public class PushPermissionManager {
    private static final PushPermissionManager INSTANCE = new PushPermissionManager();
    private IPushPermissionCustomUI customUI;
    private OnPushPermissionCallback callback;
    private String openSettingTitle;
    private int requestCode;

    public static PushPermissionManager get() {
        return INSTANCE;
    }

    public void setPushPermissionCustomUI(IPushPermissionCustomUI customUI) {
        this.customUI = customUI;
    }

    public IPushPermissionCustomUI getPushPermissionCustomUI() {
        return customUI;
    }

    /**
     * Already enabled answers 1 at once. With the SDK's own request code and a custom UI the guide
     * dialog comes first.
     */
    public void request(Activity activity, int requestCode, String openSettingTitle, OnPushPermissionCallback callback) {
        this.callback = callback;
        this.requestCode = requestCode;
        this.openSettingTitle = openSettingTitle;
        try {
            if (PushPermissionUtils.areNotificationsEnabled(activity)) {
                notifyPermissionResult(1);
            } else if (requestCode == PushPermissionUtils.REQUEST_CODE && customUI != null) {
                activity.startActivity(new Intent(activity, PushPermissionActivity.class));
            } else {
                PushPermissionUtils.requestPermission(activity, requestCode);
            }
        } catch (Throwable e) {
            notifyPermissionThrowable(e);
        }
    }

    /**
     * The result of a request the app's activity made with its own request code.
     */
    public void onRequestResult(Activity activity, int requestCode) {
        if (callback != null && requestCode == this.requestCode) {
            notifyPermissionResult(PushPermissionUtils.areNotificationsEnabled(activity) ? 1 : 2);
        }
    }

    void notifyGotoSetting(Activity activity) {
        if (!TextUtils.isEmpty(openSettingTitle)) {
            Toast.makeText(activity, openSettingTitle, Toast.LENGTH_LONG).show();
        }
        if (callback != null) {
            callback.onGotoSetting();
        }
    }

    /**
     * 1 granted, 2 denied; the request's callback hears it once.
     */
    public void notifyPermissionResult(int resultType) {
        PushLogUtil.log("push permission result " + resultType);
        OnPushPermissionCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onResult(resultType);
        }
    }

    public void notifyPermissionThrowable(Throwable throwable) {
        PushLogUtil.log("push permission error " + throwable);
        OnPushPermissionCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onError(throwable);
        }
    }
}
