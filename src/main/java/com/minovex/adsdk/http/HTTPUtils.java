/*
 * Builds OkHttp clients for SDK requests and wires per-call timing into stats reporting.
 * getOkHttpClient() lazily creates one shared base client. getOkHttpClient(Options) derives a new
 * client from it on each call, adding a logging interceptor, retry and timeout settings, and the
 * event listener factory from getFactory. That factory gives each call an HttpTracker, and the
 * listener built here flattens the tracker's finished RequestStat into a Bundle of strings for
 * Stats.statsConfigRequestCost.
 */
package com.minovex.adsdk.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.DataRepository;
import com.minovex.adsdk.core.Stats;
import com.minovex.adsdk.core.config.Options;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HTTPUtils {
    private static final String TAG = "ADSDK_HTTPUtils";
    
    private static OkHttpClient okHttpClient = null;

    /**
     * requestTiming and requestTraceId are captured once, so every call made through the resulting
     * client reports the same two values. last_response_trace_id is read from DataRepository at
     * the moment each call finishes.
     */
    public static HttpTracker.Factory getFactory(String requestTiming, String requestTraceId) {
        OnRequestResultListener listener = (requestStat) -> {
            Bundle bundle = new Bundle();
            bundle.putString("request_timing", requestTiming);

            // "void" fills fail_reason on success and whenever a failure carries no reason, so the
            // key always holds a non-empty string.
            if (requestStat.isSuccess) {
                bundle.putString("status", "success");
                bundle.putString("fail_reason", "void");
            } else {
                bundle.putString("status", "fail");
                bundle.putString("fail_reason",
                        TextUtils.isEmpty(requestStat.failureReason) ? "void" : requestStat.failureReason);
            }

            // A value of -1 here means no response headers were received, since that is
            // HttpTracker's default status code.
            bundle.putString("http_status_code", String.valueOf(requestStat.httpStatusCode));
            
            // These are "unset" when no response headers arrived, and null when the response
            // lacked the header.
            bundle.putString("mo_ab_tag", requestStat.moAbTag);
            bundle.putString("mo_ab_flowdomain", requestStat.moAbFlowdomain);

            bundle.putString("total_duration_ms", String.valueOf(requestStat.totalDurationMs));
            bundle.putString("dns_duration", String.valueOf(requestStat.dnsDurationMs));

            bundle.putString("tcp_duration", String.valueOf(requestStat.tcpDurationMs));
            bundle.putString("tls_duration", String.valueOf(requestStat.tlsDurationMs));
            
            bundle.putString("ttfb_duration", String.valueOf(requestStat.ttfbDurationMs));
            bundle.putString("connect_duration", String.valueOf(requestStat.connectDurationMs));
            bundle.putString("request_duration", String.valueOf(requestStat.requestDurationMs));
            bundle.putString("header_duration", String.valueOf(requestStat.headerCostMs));
            bundle.putString("wfb_duration", String.valueOf(requestStat.wfbDurationMs));
            bundle.putString("body_duration", String.valueOf(requestStat.responseBodyDurationMs));

            bundle.putString("request_trace_id", requestTraceId);
            bundle.putString("last_response_trace_id", DataRepository.get().getLastResponseTraceId());

            Stats.statsConfigRequestCost(bundle);
        };
        return new HttpTracker.Factory(listener);
    }
    
    /**
     * Cached in a static field after the first build, so later callers get the same instance.
     */
    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient != null) {
            return okHttpClient;
        }
        return okHttpClient = new OkHttpClient.Builder().build();
    }

    public static OkHttpClient getOkHttpClient(Options options) {
        // newBuilder shares the base client's connection pool and dispatcher, so derived clients
        // reuse connections while keeping their own interceptors and timeouts.
        OkHttpClient.Builder builder = getOkHttpClient().newBuilder();
        // 创建 HttpLoggingInterceptor 实例， 设置网络请求的日志打印级别
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(
                message -> LogUtil.i(TAG, "getRemoteConfig: " + message));
        if (options.isOpenLog()) {
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        builder.retryOnConnectionFailure(options.isRetryOnConnectionFailure())
                .addInterceptor(logInterceptor)
                .eventListenerFactory(getFactory(options.getRequestTiming(), options.getRequestId()));
        // A positive overall timeout replaces the per-phase ones. With getTimeout() at 5000, the
        // whole call is capped at 5 s and connect, read and write keep the base defaults. With 0
        // or less, the three per-phase values from options apply.
        if (options.getTimeout() <= 0) {
            builder.connectTimeout(options.getConnectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(options.getReadTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(options.getWriteTimeout(), TimeUnit.MILLISECONDS);
        } else {
            builder.callTimeout(options.getTimeout(), TimeUnit.MILLISECONDS);
        }
        return builder.build();
    }
}
