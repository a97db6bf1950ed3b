/*
 * Supplies a device id: the Android ID unless it is empty or in a short list of rejected values,
 * else a random UUID kept in private preferences so repeated calls return the same value. Also
 * gives an upper-cased hardware model.
 */
package com.drarania.unity.nativeutil.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtils {

    private static final String KEY_UUID_NAME = "device_uuid";
    private static final String SP_NAME = "native_util";

    /**
     * Values that getDeviceId rejects as an Android ID, falling back to the stored UUID.
     */
    private static final List<String> sInvalidAndroidId = new ArrayList<String>() {{
        add("9774d56d682e549c");
        add("0123456789abcdef");
    }};

    public static String getUUID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String id = sharedPreferences.getString(KEY_UUID_NAME, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            // apply writes asynchronously, but the in-memory preferences already hold the id, so
            // the next call in the same process returns it.
            sharedPreferences.edit().putString(KEY_UUID_NAME, id).apply();
        }
        return id;
    }

    public static String getDeviceId(Context context) {
        String deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId) || sInvalidAndroidId.contains(deviceId)) {
            deviceId = getUUID(context);
        }
        return deviceId;
    }

    public static String getOsHardwareModel() {
        String model = "";
        try {
            if (Build.MODEL != null) {
                model = Build.MODEL.trim();
                model = String.format(Locale.US, "%s", model.toUpperCase());
            }
        } catch (Throwable tr) {
            //ignore
        }
        // Returns "" when Build.MODEL is null or reading it throws.
        return model;
    }
}
