/*
 * Formats epoch milliseconds as a readable date-time string.
 */
package com.minovex.adsdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * "yyyy-MM-dd HH:mm:ss" in the device's time zone.
     */
    public static String formatDateTimeStandard(long timeMillis) {
        // Locale.US keeps ASCII digits on any device language; SimpleDateFormat is not
        // thread-safe, so each call builds its own.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }
}
