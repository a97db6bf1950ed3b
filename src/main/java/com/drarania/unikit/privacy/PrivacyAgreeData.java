/*
 * Records when the privacy terms were accepted and under which app version, round-tripped as JSON
 * with Gson.
 */
package com.drarania.unikit.privacy;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.drarania.usertag.util.DataProcessUtils;
import com.drarania.usertag.util.GsonUtils;
import com.drarania.usertag.util.PackageUtils;

public class PrivacyAgreeData {

    @SerializedName("time")
    private long time;
    @SerializedName("appVersion")
    private String appVersion;

    /**
     * The no-argument constructor leaves time at 0 and appVersion null until they are set or
     * filled by deserialization.
     */
    public PrivacyAgreeData() {
    }

    public PrivacyAgreeData(Context context) {
        // Wall-clock milliseconds since the epoch, taken at construction.
        this.time = System.currentTimeMillis();
        this.appVersion = PackageUtils.getAppVersionName(context);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAppVersion() {
        // Passes the stored value through getNotNullString, so a missing version is not handed
        // back as null.
        return DataProcessUtils.getNotNullString(appVersion);
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }


    public String toJson() {
        return GsonUtils.getGson().toJson(this);
    }

    public static PrivacyAgreeData getPrivacyResult(String resultJson) {
        try {
            return GsonUtils.getGson().fromJson(resultJson, PrivacyAgreeData.class);
        } catch (Throwable ignore) {
        }
        return null;
    }
}
