/*
 * Callback that receives the RequestStat built when a tracked call ends or fails.
 */
package com.minovex.adsdk.http;

@FunctionalInterface
public interface OnRequestResultListener {
    void onRequestResult(RequestStat stat);
}
