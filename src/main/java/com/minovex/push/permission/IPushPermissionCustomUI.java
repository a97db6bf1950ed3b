package com.minovex.push.permission;

import android.app.Activity;
import android.view.View;

/**
 * The app's own permission guide dialog shown by PushPermissionActivity.
 */
public interface IPushPermissionCustomUI {
    int getLayoutId();

    void init(Activity activity, View dialogView);

    int getCancelViewId();

    int getConfirmViewId();
}
