/*
 * Supplies an OkHttp event-listener factory whose shared callback turns each finished call's
 * RequestStat into a Bundle of string values and sends it as the "server_tags_get" event.
 * HttpTracker does the timing; this code only formats and forwards the result.
 */
package com.drarania.usertag.config.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.drarania.usertag.manager.LifeCycleManager;
import com.drarania.usertag.util.EventUtils;
import com.drarania.usertag.util.PackageUtils;

public class HTTPUtils {
    private static final String VOID_STR = "void";
    public static HttpTracker.Factory getFactory() {
        // Runs once per finished or failed call. Every value is stored as a String through
        // String.valueOf, and the url, method and request duration in the stat are not put in the
        // bundle.
        OnRequestResultListener listener = stat -> {
            Bundle bundle = new Bundle();
            if (stat.isSuccess) {
                bundle.putString("status", "success");
                bundle.putString("fail_reason", VOID_STR);
            } else {
                bundle.putString("status", "fail");
                // A null or empty reason becomes "void", as a success does, so the fail_reason key
                // is never left empty.
                bundle.putString("fail_reason", TextUtils.isEmpty(stat.failureReason) ? VOID_STR : stat.failureReason);
            }
            bundle.putString("http_status_code", String.valueOf(stat.httpStatusCode));
            bundle.putString("sdk_version", "2.5.1.0");
            // The country is looked up from the Application held by LifeCycleManager on every
            // event, not once when the factory is created.
            bundle.putString("country", PackageUtils.getCountry(LifeCycleManager.get().getApplication()));
            bundle.putString("total_duration_ms", String.valueOf(stat.totalDurationMs));
            bundle.putString("dns_duration", String.valueOf(stat.dnsDurationMs));
            bundle.putString("tcp_duration", String.valueOf(stat.tcpDurationMs));
            bundle.putString("tls_duration", String.valueOf(stat.tlsDurationMs));
            bundle.putString("ttfb_duration", String.valueOf(stat.ttfbDurationMs));
            bundle.putString("connect_duration", String.valueOf(stat.connectDurationMs));
            bundle.putString("request_duration", String.valueOf(stat.requestDurationMs));
            bundle.putString("header_duration", String.valueOf(stat.headerCostMs));
            bundle.putString("wfb_duration", String.valueOf(stat.wfbDurationMs));
            bundle.putString("body_duration", String.valueOf(stat.responseBodyDurationMs));
            EventUtils.sendEvent("server_tags_get", bundle);
        };
        return new HttpTracker.Factory(listener);
    }
}
