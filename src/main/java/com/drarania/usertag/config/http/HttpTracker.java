/*
 * Times each OkHttp call by stamping System.nanoTime() under the name of every lifecycle event it
 * receives. When the call ends or fails, it turns those stamps into phase durations in a
 * RequestStat and hands that to the listener. Factory.create gives each call its own tracker, so
 * the timing map and status code belong to one call; only the id counter is shared across
 * trackers. Phases whose events never fired come out as 0 ms.
 */
package com.drarania.usertag.config.http;

import com.drarania.usertag.util.LogUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class HttpTracker extends EventListener {
    private static final String TAG = "UserTag_HttpTracker";
    /**
     * Static and atomic so that concurrent calls still get distinct ids, starting at 1; the id
     * only tags log lines.
     */
    private static final AtomicLong sNextCallId = new AtomicLong(1L);
    private final long callId;
    private final Request request;
    /**
     * Maps an event name to its nanoTime stamp; an event that fires more than once keeps only its
     * latest stamp.
     */
    private final Map<String, Long> timings = new HashMap<>();
    private final OnRequestResultListener resultListener;
    /**
     * Stays -1 unless response headers arrive, so a call that fails before then reports -1.
     */
    private int mHttpStatusCode = -1;

    private HttpTracker(OnRequestResultListener listener, Call call) {
        this.resultListener = listener;
        this.request = call.request();
        this.callId = sNextCallId.getAndIncrement();
    }

    /**
     * The stamp is stored before the log check, so timings are kept even when logging is off.
     */
    private void record(String event) {
        timings.put(event, System.nanoTime());
        if (!LogUtils.isShowLog()) return;
        long sinceStartNanos = timings.get(event) - timings.getOrDefault("callStart", 0L);
        // Nanoseconds are truncated to whole microseconds, then divided by 1000 to give
        // milliseconds with three decimals; for example, 1,234,567 ns becomes 1234 us and is
        // logged as 1.234 ms.
        double sinceStartMillis =  1.0* TimeUnit.NANOSECONDS.toMicros(sinceStartNanos) /1000;
        LogUtils.log(TAG, String.format("[%d] %-25s: %.3f ms", callId, event, sinceStartMillis));
    }

    // --- EventListener overrides ---
    @Override public void callStart(Call call) { record("callStart"); }
    @Override public void dnsStart(Call call, String domainName) { record("dnsStart"); }
    @Override public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) { record("dnsEnd"); }
    @Override public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) { record("connectStart"); }
    @Override public void secureConnectStart(Call call) { record("secureConnectStart"); }
    @Override public void secureConnectEnd(Call call, Handshake handshake) { record("secureConnectEnd"); }
    @Override public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) { record("connectEnd"); }
    @Override public void requestHeadersStart(Call call) { record("requestHeadersStart"); }
    @Override public void requestHeadersEnd(Call call, Request request) { record("requestHeadersEnd"); }
    @Override public void responseHeadersStart(Call call) { record("responseHeadersStart"); }
    @Override public void responseHeadersEnd(Call call, Response response) { record("responseHeadersEnd");
        // This is the only place the status code is captured; buildStat reads it to decide
        // success.
        mHttpStatusCode = response.code();
    }
    @Override public void responseBodyStart(Call call) { record("responseBodyStart"); }
    @Override public void responseBodyEnd(Call call, long bytes) { record("responseBodyEnd"); }
    @Override public void connectFailed(Call call, InetSocketAddress inetSocketAddress,
                                        Proxy proxy, Protocol protocol, IOException ioe) { record("connectFailed"); }
    @Override public void connectionAcquired(Call call, Connection connection) { record("connectionAcquired"); }
    @Override public void connectionReleased(Call call, Connection connection) { record("connectionReleased"); }
    @Override public void requestBodyStart(Call call) { record("requestBodyStart"); }
    @Override public void requestBodyEnd(Call call, long bytes) { record("requestBodyEnd"); }

    /**
     * Records callEnd before building the stat so the total duration has its end stamp; a null
     * listener just skips reporting.
     */
    @Override
    public void callEnd(Call call) {
        record("callEnd");
        if (resultListener != null) {
            resultListener.onRequestResult(buildStat(true, null));
        }
    }

    /**
     * A failed call reports the exception's toString() as its reason and is never a success, even
     * if 2xx headers were already seen.
     */
    @Override
    public void callFailed(Call call, IOException ioe) {
        record("callFailed");
        if (resultListener != null) {
            resultListener.onRequestResult(buildStat(false, ioe.toString()));
        }
    }

    /**
     * Success needs both a 2xx code and a normal callEnd. A call that ended normally with another
     * code gets a reason such as "http_404", or "http_-1" when no headers were received.
     */
    private RequestStat buildStat(boolean callEnded, String failureReason) {
        boolean isSuccess = mHttpStatusCode >= 200 && mHttpStatusCode < 300 && callEnded;
        if (failureReason == null && !isSuccess) {
            failureReason = "http_" + mHttpStatusCode;
        }
        return new RequestStat.Builder()
                .setUrl(request.url().toString())
                .setMethod(request.method())
                .setSuccess(isSuccess)
                .setHttpStatusCode(mHttpStatusCode)
                .setFailureReason(failureReason)
                .setDnsDurationMs(getCostMs("dnsStart", "dnsEnd"))
                .setTcpDurationMs(getCostMs("connectStart", "secureConnectStart"))
                .setTlsDurationMs(getCostMs("secureConnectStart", "secureConnectEnd"))
                .setConnectDurationMs(getCostMs("connectStart", "connectEnd"))
                .setRequestDurationMs("GET".equalsIgnoreCase(request.method())
                        ? getCostMs("callStart", "requestHeadersEnd")
                        : getCostMs("callStart", "requestBodyEnd"))
                .setTtfbDurationMs(getCostMs("connectEnd", "responseHeadersStart"))
                .setHeaderCostMs(getCostMs("responseHeadersStart", "responseHeadersEnd")) // 响应头耗时
                .setWfbDurationMs(getCostMs("responseHeadersEnd", "responseBodyStart"))
                .setResponseBodyDurationMs(getCostMs("responseBodyStart", "responseBodyEnd"))
                .setTotalDurationMs(getCostMs("callStart", callEnded ? "callEnd" : "callFailed"))
                .build();
    }

    /**
     * Returns 0 when the start stamp is missing, or when the end is missing or earlier than the
     * start. Otherwise the gap is truncated to whole milliseconds; for example, a start of
     * 5,000,000 ns and an end of 17,900,000 ns give 12,900,000 ns, reported as 12.
     */
    private long getCostMs(String startEvent, String endEvent) {
        Long endNanos = timings.containsKey(endEvent) ? timings.get(endEvent) : 0L;
        Long startNanos = timings.containsKey(startEvent) ? timings.get(startEvent) : 0L;
        long endT = endNanos != null ? endNanos : 0L;
        long startT = startNanos != null ? startNanos : 0L;
        if (startT <= 0 || endT < startT) return 0L;
        return toMillis(endT - startT);
    }

    private long toMillis(long nanos) { return TimeUnit.NANOSECONDS.toMillis(nanos); }

    // --- Factory implementation ---
    public static class Factory implements EventListener.Factory {
        /**
         * One listener is shared by every tracker this factory creates; create runs once per call,
         * so each call gets fresh timings and its own id.
         */
        private final OnRequestResultListener listener;
        public Factory(OnRequestResultListener listener) {this.listener = listener;}
        @Override public EventListener create(Call call) {return new HttpTracker(listener, call);}
    }
}
