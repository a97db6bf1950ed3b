/*
 * Holds the user's country, media source and install time for event area checks; the init methods
 * and setInstallTime fill it, and updateMediaSource replaces the media source when attribution
 * data arrives. The media source is written to the default shared preferences and read back by
 * initMediaSource, while country and install time are kept only in memory.
 */
package com.drarania.grt.event.processor;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.drarania.grt.debug.GrtDebugManager;
import com.drarania.grt.manager.LifeCycleManager;
import com.drarania.grt.manager.SpManager;

import java.util.Locale;
import java.util.Map;

/**
 * Who the user is, for the events' area limits: country (SIM, else locale; upper case), the
 * attribution media source (kept across restarts) and the days since install.
 */
public class UserArea {
    private static final String SP_KEY_MEDIA_SOURCE = "sp_key_media_source";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Empty until initCountry or initMediaSource runs; an empty value matches no limited list,
     * since those lists skip empty entries.
     */
    private String country = "";
    private String mediaSource = "";
    private long installTime;

    public void initCountry() {
        Context context = LifeCycleManager.get().getApplication();
        String code = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // The SIM ISO code is lower case, e.g. "us", hence the upper-casing below.
                code = telephonyManager.getSimCountryIso();
            }
        } catch (Throwable ignored) {
        }
        if (TextUtils.isEmpty(code)) {
            // Without a SIM country, the default locale's country is used; it may also be empty,
            // leaving country "".
            code = Locale.getDefault().getCountry();
        }
        country = code.toUpperCase(Locale.US);
    }

    public void initMediaSource() {
        mediaSource = getSharedProxy().getString(SP_KEY_MEDIA_SOURCE, "");
    }

    /**
     * Takes AppsFlyer's conversion data: its "media_source", or "organic" for an organic install.
     */
    public void updateMediaSource(Map<String, String> afData) {
        String source = afData.get("media_source");
        // An empty media_source with af_status Organic, in any case, is stored as "organic".
        if (TextUtils.isEmpty(source) && "Organic".equalsIgnoreCase(afData.get("af_status"))) {
            source = "organic";
        }
        // Nothing usable: the previous source stays and preferences are not touched.
        if (TextUtils.isEmpty(source)) {
            return;
        }
        mediaSource = source;
        getSharedProxy().setString(SP_KEY_MEDIA_SOURCE, source);
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    /**
     * Whole days since install; the debug screen's install time replaces the real one when set.
     */
    public int getLivingDay() {
        long debugInstallTime = GrtDebugManager.get().getInstallTime();
        // A debug install time of 0 means unset; with no time known at all, day 0 is returned.
        long time = debugInstallTime != 0 ? debugInstallTime : installTime;
        if (time <= 0) {
            return 0;
        }
        // Whole days, rounded down: installed 3.5 days ago gives 3; a time in the future gives 0,
        // not a negative day.
        return (int) Math.max(0, (System.currentTimeMillis() - time) / DAY_MILLIS);
    }

    public String getCountry() {
        return country;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    private SpManager.SharedProxy getSharedProxy() {
        return SpManager.get().getDefaultSharedProxy(LifeCycleManager.get().getApplication());
    }

    @Override
    public String toString() {
        return "UserArea{country='" + country + "', mediaSource='" + mediaSource
                + "', installTime=" + installTime + ", livingDay=" + getLivingDay() + "}";
    }
}
