/*
 * Reads the active network from the system connectivity service and reports whether one is
 * connected and what kind it is. Both public methods go through activeNetwork, so a missing
 * service or no active network counts as no connection.
 */
package com.drarania.analytics.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Network state for the analytics upload and the ad SDK's requests.
 */
public final class NetworkUtils {
    /**
     * Only static members; no instances are made.
     */
    private NetworkUtils() {
    }

    public static boolean isNetworkValid(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", another lower-cased type name, or "none" when there is no connection.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // String.valueOf turns a null type name into "null", and Locale.US keeps lower-casing the
        // same whatever the device language, e.g. no dotless i under a Turkish locale.
        return String.valueOf(info.getTypeName()).toLowerCase(Locale.US);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service yields null, which both callers read as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
