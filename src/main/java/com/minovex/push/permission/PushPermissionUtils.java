package com.minovex.push.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.minovex.push.data.DataManager;

public class PushPermissionUtils {
    public static final int REQUEST_CODE = 0x7a11;

    public static void requestPermission(Activity activity) {
        requestPermission(activity, REQUEST_CODE);
    }

    /**
     * The system dialog the first time on API 33+, else the app's notification settings page.
     */
    static void requestPermission(Activity activity, int requestCode) {
        if (isGotoSettingEnabled(activity)) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivityForResult(intent, requestCode);
            PushPermissionManager.get().notifyGotoSetting(activity);
        } else {
            DataManager.getInstance().setPermissionRequested();
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
        }
    }

    public static boolean isPermissionResult(int requestCode) {
        return requestCode == REQUEST_CODE;
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Notifications are off and only the settings page can turn them on: below API 33, or once
     * the system dialog was shown.
     */
    public static boolean isGotoSettingEnabled(Context context) {
        return !areNotificationsEnabled(context)
                && (Build.VERSION.SDK_INT < 33 || DataManager.getInstance().isPermissionRequested());
    }
}
