/*
 * Times the stages of one OkHttp call and reports the outcome once the call ends. OkHttp invokes
 * each event callback, which stores System.nanoTime() under the event's name and logs the elapsed
 * time since callStart; responseHeadersEnd also stores the status code and two response headers.
 * When callEnd or callFailed arrives, buildStat turns the stored timestamps into millisecond spans
 * between pairs of events and hands the RequestStat to the listener. Factory makes a fresh tracker
 * per call, so the maps are never shared between calls.
 */
package com.minovex.adsdk.http;

import com.minovex.adsdk.common.util.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 监听okhhtp各阶段的耗时
 */
public class HttpTracker extends EventListener {
    private static final String TAG = "HttpTimingLogger";
    /**
     * Shared by all trackers, so each tracker gets a distinct, increasing id starting at 1; the id
     * only tells calls apart in log lines.
     */
    private static final AtomicLong sNextCallId = new AtomicLong(1);

    /**
     * Keyed by event name. A repeated event, such as connectStart on a retried route, overwrites
     * the earlier time, so spans use the last occurrence. The map also holds the status code under
     * http_status_code.
     */
    private final Map<String, Long> timings = new HashMap<>();
    private final Map<String, String> valueMap = new HashMap<>();
    private final OnRequestResultListener resultListener;
    private final long callId;
    private final Request request;

    private HttpTracker(OnRequestResultListener resultListener, Call call) {
        this.resultListener = resultListener;
        this.request = call.request();
        this.callId = sNextCallId.getAndIncrement();
    }

    /**
     * Logs the offset from callStart with microsecond precision: 2,345,678 ns elapsed becomes
     * 2,345 µs and prints as 2.345 ms. callStart's own line always shows 0.000.
     */
    private void record(String eventName) {
        timings.put(eventName, System.nanoTime());
        LogUtil.i(TAG, String.format("[%d] %-25s: %.3f ms", callId, eventName,
                TimeUnit.NANOSECONDS.toMicros(
                        timings.get(eventName) - timings.getOrDefault("callStart", 0L)) / 1000.0));

    }

    private void record(String tag, String info) {
        valueMap.put(tag, info);
    }

    /**
     * Returns "unset" only when the key was never stored. A header missing from the response was
     * stored as null, and null is returned for it.
     */
    public String getValue(String key) {
        return valueMap.getOrDefault(key, "unset");
    }

    @Override
    public void callStart(Call call) {
        record("callStart");
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        record("dnsStart");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        record("dnsEnd");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        record("connectStart");
    }

    @Override
    public void secureConnectStart(Call call) {
        record("secureConnectStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        record("secureConnectEnd");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        record("connectEnd");
    }

    @Override
    public void requestHeadersStart(Call call) {
        record("requestHeadersStart");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        record("requestHeadersEnd");
    }

    @Override
    public void responseHeadersStart(Call call) {
        record("responseHeadersStart");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        record("responseHeadersEnd");
        // Headers are read here because this is the first event that carries the response.
        Headers headers = response.headers();
        record("mo-ab-tag", headers.get("mo-ab-tag"));
        record("mo-ab-flowdomain", headers.get("mo-ab-flowdomain"));
        // The status code is kept in the timings map as a long, and buildStat reads it from there.
        // It stays absent, and is read as -1, when no response headers ever arrive.
        timings.put("http_status_code", (long) response.code());
    }

    @Override
    public void responseBodyStart(Call call) {
        record("responseBodyStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        record("responseBodyEnd");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                              Protocol protocol, IOException ioe) {
        record("connectFailed");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        record("connectionAcquired");
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        record("connectionReleased");
    }

    @Override
    public void requestBodyStart(Call call) {
        record("requestBodyStart");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        record("requestBodyEnd");
    }

    @Override
    public void callEnd(Call call) {
        record("callEnd");
        if (resultListener != null) {
            RequestStat stat = buildStat(true, null);
            resultListener.onRequestResult(stat);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        record("callFailed");
        if (resultListener != null) {
            // ioe.toString() includes the exception class name and message, e.g.
            // "java.net.SocketTimeoutException: timeout".
            RequestStat stat = buildStat(false, ioe.toString());
            resultListener.onRequestResult(stat);
        }
    }

    private RequestStat buildStat(boolean callSuccess, String failureReason) {
        // isSuccess needs both a 2xx code and callEnd. A 404 that completes normally is reported
        // as a failure, and so is a call that got 200 headers but then failed while reading the
        // body.
        int code = (int) Objects.requireNonNull(timings.getOrDefault("http_status_code", -1L)).longValue();
        boolean isSuccess = code >= 200 && code < 300 && callSuccess;
        // When OkHttp reuses a pooled connection it fires no DNS or connect events, so those spans
        // come out 0. On plain HTTP secureConnectStart never fires, so the TCP and TLS spans are 0
        // as well.
        return new RequestStat.Builder()
                .setUrl(request.url().toString())
                .setMethod(request.method())
                .setSuccess(isSuccess)
                .setHttpStatusCode(code)
                .setFailureReason(failureReason)
                //mo-ab
                .setMoAbTag(getValue("mo-ab-tag"))
                .setMoAbFlowdomain(getValue("mo-ab-flowdomain"))
                //耗时统计
                .setDnsDurationMs(getCostMs("dnsStart", "dnsEnd"))
                .setWfConnectionMs(getCostMs("callStart", "connectStart"))
                .setTcpDurationMs(getCostMs("connectStart", "secureConnectStart"))
                .setTlsDurationMs(getCostMs("secureConnectStart", "secureConnectEnd"))
                .setConnectDurationMs(getCostMs("connectStart", "connectEnd"))
                .setRequestDurationMs(getRequestTiming())
                .setTtfbDurationMs(getCostMs("connectEnd", "responseHeadersStart"))
                .setHeaderCostMs(getCostMs("responseHeadersStart", "responseHeadersEnd"))
                .setWfbDurationMs(getCostMs("responseHeadersEnd", "responseBodyStart"))
                .setResponseBodyDurationMs(getCostMs("responseBodyStart", "responseBodyEnd"))
                .setTotalDurationMs(getCostMs("callStart", callSuccess ? "callEnd" : "callFailed"))

                .build();
    }

    /**
     * GET requests fire no request-body events, so their request phase ends at requestHeadersEnd.
     * Other methods end at requestBodyEnd, and one that sends no body gets 0.
     */
    private long getRequestTiming() {
        //get请求没有BodyStart
        boolean isGet = "GET".equalsIgnoreCase(request.method());

        String end = isGet ? "requestHeadersEnd" : "requestBodyEnd";

        return getCostMs("callStart", end);
    }

    /**
     * Returns whole ms from eventStart to eventEnd, so 2,400,000 ns gives 2. The result is 0 when
     * eventEnd precedes eventStart or eventStart's time is negative.
     */
    private long getCostMs(String eventStart, String eventEnd) {
        long end = Objects.requireNonNull(timings.getOrDefault(eventEnd, 0L));
        long start = Objects.requireNonNull(timings.getOrDefault(eventStart, 0L));

        // An eventEnd that was never recorded reads as 0, which is below any positive start, so a
        // missing end also gives 0.
        if (end < start || start < 0 || !timings.containsKey(eventStart)) {
            return 0;
        } else {
            return toMillis(end - start);
        }
    }

    private long toMillis(long nanos) {
        return TimeUnit.NANOSECONDS.toMillis(nanos);
    }

    /**
     * OkHttp asks this factory for one listener per call, and every tracker it makes shares the
     * same result listener.
     */
    public static class Factory implements EventListener.Factory {

        private final OnRequestResultListener listener;

        public Factory(OnRequestResultListener listener) {
            this.listener = listener;
        }

        @Override
        public EventListener create(Call call) {
            return new HttpTracker(listener, call);
        }
    }
}
