package com.minovex.adsdk.common.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device checks used by the adapters.
 */
public class DeviceUtil {

    /**
     * A large or bigger screen counts as a tablet.
     */
    public static boolean isTabletDevice(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
