package com.drarania.learningsanalyze.device;

import android.content.Context;
import android.os.Build;

import com.drarania.learningsanalyze.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The properties sent with every batch: app and device values, plus the ids and the install
 * source as they are set.
 */
public class PublicProperty {
    private final JSONObject json = new JSONObject();

    public PublicProperty(Context context, String versionName) {
        put("app_version", versionName == null ? "" : versionName);
        put("bundle_id", context.getPackageName());
        put("os", "android");
        put("os_version", Build.VERSION.RELEASE);
        put("brand", DeviceUtil.getBrand());
        put("model", DeviceUtil.getOsHardwareModel());
        put("resolution", DeviceUtil.getResolution(context));
        put("language", Locale.getDefault().toLanguageTag());
        put("app_install_source", "");
    }

    public synchronized void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public String getAppVersion() {
        return json.optString("app_version");
    }

    public String getBundleId() {
        return json.optString("bundle_id");
    }

    /**
     * A copy, so a snapshot does not change with later values.
     */
    public synchronized JSONObject toJson() {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
