/*
 * Keeps the push module's flags and its last accepted request data in one private
 * SharedPreferences file, behind a single instance. init must run before the setters and most
 * getters, which use the preferences directly; only isEnablePush and getRequestData check for it.
 * The accepted data is stored twice: as an MD5 sign of its Gson JSON, which checkDataChange
 * compares, and as the JSON itself, which getRequestData reads back.
 */
package com.minovex.push.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.minovex.push.util.MD5Util;

/**
 * The push module's saved state: the push switch, what the server last accepted (its sign and
 * data) and the permission request flag.
 */
public class DataManager {
    private static final String SP_NAME = "minovex_push_data";
    private static final String KEY_ENABLE_PUSH = "enable_push";
    private static final String KEY_DISABLE_SUCCESS = "disable_success";
    private static final String KEY_DATA_SIGN = "data_sign";
    private static final String KEY_REQUEST_DATA = "request_data";
    private static final String KEY_PERMISSION_REQUESTED = "permission_requested";

    private static final DataManager INSTANCE = new DataManager();
    private final Gson gson = new Gson();
    private SharedPreferences sp;
    private RequestData requestData;

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        sp = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public boolean isEnablePush() {
        // Before init, and until a value is stored, push counts as enabled.
        return sp == null || sp.getBoolean(KEY_ENABLE_PUSH, true);
    }

    public void setEnablePush(boolean enable) {
        sp.edit().putBoolean(KEY_ENABLE_PUSH, enable).apply();
    }

    public boolean isDisableSuccess() {
        return sp.getBoolean(KEY_DISABLE_SUCCESS, false);
    }

    public void setDisableSuccess(boolean success) {
        sp.edit().putBoolean(KEY_DISABLE_SUCCESS, success).apply();
    }

    /**
     * True when the data differs from what the server last accepted.
     */
    public boolean checkDataChange(RequestData data) {
        // Gson writes every field, so a change to any of them, the token and secret included,
        // changes the sign; with no sign stored the result is true unless the sign itself is null.
        return !TextUtils.equals(sign(data), sp.getString(KEY_DATA_SIGN, null));
    }

    public void save(RequestData data) {
        // Sign and JSON go in one edit, so they are always written as a pair; apply writes to disk
        // in the background.
        sp.edit().putString(KEY_DATA_SIGN, sign(data)).putString(KEY_REQUEST_DATA, gson.toJson(data)).apply();
    }

    public void clearLocalDataSign() {
        // With the sign removed, the next checkDataChange compares against null and so reports a
        // change.
        sp.edit().remove(KEY_DATA_SIGN).apply();
    }

    public void setRequestData(RequestData data) {
        requestData = data;
    }

    /**
     * The data of this run once push is initialised, else what the server last accepted, else null.
     */
    public RequestData getRequestData() {
        if (requestData == null && sp != null) {
            // Read once and then cached; a missing entry gives null, since Gson returns null for
            // null input.
            requestData = gson.fromJson(sp.getString(KEY_REQUEST_DATA, null), RequestData.class);
        }
        return requestData;
    }

    public boolean isPermissionRequested() {
        return sp.getBoolean(KEY_PERMISSION_REQUESTED, false);
    }

    public void setPermissionRequested() {
        sp.edit().putBoolean(KEY_PERMISSION_REQUESTED, true).apply();
    }

    private String sign(RequestData data) {
        return MD5Util.encode(gson.toJson(data));
    }
}
