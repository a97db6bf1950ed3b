package com.drarania.usertag.af;

/**
 * Told on the UI thread when AppsFlyer conversion data arrives.
 */
public interface AfDataUpdateListener {
    void onAfDataUpdate(AfData afData);
}
