package com.minovex.push.permission;

/**
 * Hears how a permission request ended.
 */
public interface OnPushPermissionCallback {
    /**
     * The app's notification settings page was opened.
     */
    void onGotoSetting();

    /**
     * 1 granted, 2 denied.
     */
    void onResult(int resultType);

    void onError(Throwable e);
}
