/*
 * Callback that receives one RequestStat when a tracked call ends or fails.
 */
package com.drarania.usertag.config.http;

@FunctionalInterface
public interface OnRequestResultListener {
    void onRequestResult(RequestStat requestStat);
}
