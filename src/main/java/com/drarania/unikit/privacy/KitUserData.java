/*
 * Holds a first-run snapshot of the user as JSON through Gson: whether this was the first session,
 * and the app and kit version strings at that time.
 */
package com.drarania.unikit.privacy;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.drarania.usertag.util.GsonUtils;
import com.drarania.usertag.util.PackageUtils;

public class KitUserData {

    /**
     * The serialized keys are fixed by these annotations, so renaming the fields still lets stored
     * JSON be read.
     */
    @SerializedName("isFirstSession")
    private boolean isFirstSession;
    @SerializedName("firstAppVersion")
    private String firstAppVersion;
    @SerializedName("firstKitVersion")
    private String firstKitVersion;


    /**
     * Captures the current app version name. The kit version is a fixed literal, not read from the
     * build.
     */
    public KitUserData(Context context, boolean isFirstSession) {
        this.isFirstSession = isFirstSession;
        this.firstAppVersion = PackageUtils.getAppVersionName(context);
        this.firstKitVersion = "2.6.0.1";
    }

    public String getFirstKitVersion() {
        return firstKitVersion;
    }

    public void setFirstKitVersion(String firstKitVersion) {
        this.firstKitVersion = firstKitVersion;
    }

    public String getFirstAppVersion() {
        return firstAppVersion;
    }

    public void setFirstAppVersion(String firstAppVersion) {
        this.firstAppVersion = firstAppVersion;
    }

    public boolean isFirstSession() {
        return isFirstSession;
    }

    public void setFirstSession(boolean firstSession) {
        isFirstSession = firstSession;
    }

    public String toJson() {
        return GsonUtils.getGson().toJson(this);
    }

    /**
     * Returns null if Gson throws on malformed input, so callers must check for null.
     */
    public static KitUserData getKitUserData(String dataJson) {
        try {
            return GsonUtils.getGson().fromJson(dataJson, KitUserData.class);
        } catch (Throwable ignore) {
        }
        return null;
    }
}
