/*
 * Immutable snapshot of one HTTP call's outcome and phase timings. It is filled through the
 * chained Builder and read directly through public final fields. HttpTracker sets every field once
 * per call. Durations are whole milliseconds, with 0 when a phase was not observed, and
 * httpStatusCode is -1 when no response status was recorded.
 */
package com.drarania.usertag.config.http;

public class RequestStat {
    public final String url;
    public final String method;
    public final boolean isSuccess;
    public final int httpStatusCode;
    public final long dnsDurationMs;
    public final long tcpDurationMs;
    public final long tlsDurationMs;
    public final long connectDurationMs;
    public final long requestDurationMs;
    /**
     * In HttpTracker this runs from connectEnd to responseHeadersStart, so it also covers the time
     * spent sending the request.
     */
    public final long ttfbDurationMs;
    public final long wfbDurationMs;
    public final long responseBodyDurationMs;
    public final long totalDurationMs;
    /**
     * Null for a success; otherwise it holds an exception description or an "http_" code string,
     * depending on how the call finished.
     */
    public final String failureReason;
    public final long headerCostMs;

    /**
     * Copies each builder value, so later changes to the builder do not alter a stat that was
     * already built.
     */
    private RequestStat(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.isSuccess = builder.isSuccess;
        this.httpStatusCode = builder.httpStatusCode;
        this.dnsDurationMs = builder.dnsDurationMs;
        this.tcpDurationMs = builder.tcpDurationMs;
        this.tlsDurationMs = builder.tlsDurationMs;
        this.requestDurationMs = builder.requestDurationMs;
        this.connectDurationMs = builder.connectDurationMs;
        this.ttfbDurationMs = builder.ttfbDurationMs;
        this.headerCostMs = builder.headerCostMs;
        this.wfbDurationMs = builder.wfbDurationMs;
        this.responseBodyDurationMs = builder.responseBodyDurationMs;
        this.totalDurationMs = builder.totalDurationMs;
        this.failureReason = builder.failureReason;
    }

    /**
     * Fields start at Java defaults (0, false, null) except httpStatusCode, which starts at -1 to
     * mean no status, so any setter left uncalled yields those values.
     */
    public static class Builder {
        private String url;
        private String method;
        private boolean isSuccess;
        private int httpStatusCode = -1;
        private long dnsDurationMs;
        private long tcpDurationMs;
        private long tlsDurationMs;
        private long connectDurationMs;
        private long requestDurationMs;
        private long ttfbDurationMs;
        private long wfbDurationMs;
        private long responseBodyDurationMs;
        private long totalDurationMs;

        private long headerCostMs;

        /**
         * Each setter returns the same builder so that calls can be chained; a setter called twice
         * keeps the last value.
         */
        public RequestStat.Builder setUrl(String url) { this.url = url; return this; }
        public RequestStat.Builder setMethod(String method) { this.method = method; return this; }
        public RequestStat.Builder setSuccess(boolean success) { isSuccess = success; return this; }
        public RequestStat.Builder setHttpStatusCode(int httpStatusCode) { this.httpStatusCode = httpStatusCode; return this; }
        public RequestStat.Builder setRequestDurationMs(long dur) { this.requestDurationMs = dur; return this; }
        public RequestStat.Builder setDnsDurationMs(long dur) { this.dnsDurationMs = dur; return this; }
        public RequestStat.Builder setTcpDurationMs(long dur) { this.tcpDurationMs = dur; return this; }
        public RequestStat.Builder setTlsDurationMs(long dur) { this.tlsDurationMs = dur; return this; }
        public RequestStat.Builder setConnectDurationMs(long dur) { this.connectDurationMs = dur; return this; }
        public RequestStat.Builder setTtfbDurationMs(long ttfb) { this.ttfbDurationMs = ttfb; return this; }
        public RequestStat.Builder setHeaderCostMs(long headerCostMs) {this.headerCostMs = headerCostMs;return this;}
        public RequestStat.Builder setWfbDurationMs(long wfb) { this.wfbDurationMs = wfb; return this; }
        public RequestStat.Builder setResponseBodyDurationMs(long dur) { this.responseBodyDurationMs = dur; return this; }
        public RequestStat.Builder setTotalDurationMs(long total) { this.totalDurationMs = total; return this; }

        private String failureReason;
        public RequestStat.Builder setFailureReason(String reason) { failureReason = reason; return this; }

        /**
         * Can be called more than once; each call gives a separate RequestStat made from the
         * values set so far.
         */
        public RequestStat build() { return new RequestStat(this); }
    }
}
