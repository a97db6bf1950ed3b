/*
 * Immutable record of one HTTP call's outcome and stage durations, filled by HttpTracker through
 * the Builder and read through public final fields. Durations are whole milliseconds, and a stage
 * whose two events did not both occur in order is 0.
 */
package com.minovex.adsdk.http;

public class RequestStat {
    public final String url;
    public final String method;
    public final boolean isSuccess;
    public final int httpStatusCode;
    /**
     * Span from callStart to connectStart, as HttpTracker sets it; it is 0 when no new connection
     * was opened.
     */
    public final long wfConnection;
    public final long dnsDurationMs;

    /**
     * The TCP span runs from connectStart to secureConnectStart, and the TLS span from
     * secureConnectStart to secureConnectEnd; both are 0 on plain HTTP.
     */
    public final long tcpDurationMs;
    public final long tlsDurationMs;
    /**
     * Runs from callStart to requestHeadersEnd for GET, or to requestBodyEnd for other methods.
     */
    public final long requestDurationMs;
    public final long connectDurationMs;
    /**
     * Runs from connectEnd to responseHeadersStart.
     */
    public final long ttfbDurationMs;
    public final long headerCostMs;
    /**
     * Runs from responseHeadersEnd to responseBodyStart.
     */
    public final long wfbDurationMs;
    public final long responseBodyDurationMs;
    /**
     * Runs from callStart to callEnd, or to callFailed when the call failed.
     */
    public final long totalDurationMs;

    /**
     * Null after callEnd; after callFailed it holds the exception's toString().
     */
    public final String failureReason;
    /**
     * Holds the header value: null when the response lacked the header, "unset" when no headers
     * arrived.
     */
    public final String moAbTag;
    public final String moAbFlowdomain;

    /**
     * Copies fields one by one; the builder's wfConnectionMs lands in wfConnection.
     */
    private RequestStat(Builder b) {
        this.url = b.url;
        this.method = b.method;
        this.isSuccess = b.isSuccess;
        this.httpStatusCode = b.httpStatusCode;
        this.wfConnection = b.wfConnectionMs;
        this.dnsDurationMs = b.dnsDurationMs;

        this.tcpDurationMs = b.tcpDurationMs;
        this.tlsDurationMs = b.tlsDurationMs;
        this.requestDurationMs = b.requestDurationMs;
        this.connectDurationMs = b.connectDurationMs;
        this.ttfbDurationMs = b.ttfbDurationMs;
        this.headerCostMs = b.headerCostMs;
        this.wfbDurationMs = b.wfbDurationMs;
        this.responseBodyDurationMs = b.responseBodyDurationMs;
        this.totalDurationMs = b.totalDurationMs;
        this.failureReason = b.failureReason;
        this.moAbTag = b.moAbTag;
        this.moAbFlowdomain = b.moAbFlowdomain;
    }


    public static class Builder {
        private String url;
        private String method;
        private boolean isSuccess;
        /**
         * Stays -1 unless set, which matches HttpTracker's default when no response headers
         * arrived. Unset longs stay 0, strings stay null and isSuccess stays false.
         */
        private int httpStatusCode = -1;
        private long wfConnectionMs;
        private long dnsDurationMs;
        private long tcpDurationMs;
        private long tlsDurationMs;
        private long connectDurationMs;
        private long requestDurationMs;
        private long ttfbDurationMs;
        private long headerCostMs;
        private long wfbDurationMs;
        private long responseBodyDurationMs;
        private long totalDurationMs;
        private String failureReason;
        private String moAbTag;
        private String moAbFlowdomain;


        /**
         * Each setter overwrites one field and returns this, so calls can be chained.
         */
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setSuccess(boolean success) {
            isSuccess = success;
            return this;
        }

        public Builder setHttpStatusCode(int httpStatusCode) {
            this.httpStatusCode = httpStatusCode;
            return this;
        }

        public Builder setRequestDurationMs(long requestDurationMs) {
            this.requestDurationMs = requestDurationMs;
            return this;
        }

        public Builder setDnsDurationMs(long dnsDurationMs) {
            this.dnsDurationMs = dnsDurationMs;
            return this;
        }

        public Builder setWfConnectionMs(long wfConnectionMs) {
            this.wfConnectionMs = wfConnectionMs;
            return this;
        }

        public Builder setTcpDurationMs(long tcpDurationMs) {
            this.tcpDurationMs = tcpDurationMs;
            return this;
        }

        public Builder setTlsDurationMs(long tlsDurationMs) {
            this.tlsDurationMs = tlsDurationMs;
            return this;
        }

        public Builder setConnectDurationMs(long connectDurationMs) {
            this.connectDurationMs = connectDurationMs;
            return this;
        }

        public Builder setResponseBodyDurationMs(long responseBodyDurationMs) {
            this.responseBodyDurationMs = responseBodyDurationMs;
            return this;
        }

        public Builder setTotalDurationMs(long totalDurationMs) {
            this.totalDurationMs = totalDurationMs;
            return this;
        }

        public Builder setFailureReason(String failureReason) {
            this.failureReason = failureReason;
            return this;
        }

        public Builder setTtfbDurationMs(long ttfbDurationMs) {
            this.ttfbDurationMs = ttfbDurationMs;
            return this;
        }

        public Builder setHeaderCostMs(long headerCostMs) {
            this.headerCostMs = headerCostMs;
            return this;
        }

        public Builder setWfbDurationMs(long wfbDurationMs) {
            this.wfbDurationMs = wfbDurationMs;
            return this;
        }

        public Builder setMoAbTag(String moAbTag) {
            this.moAbTag = moAbTag;
            return this;
        }

        public Builder setMoAbFlowdomain(String moAbFlowdomain) {
            this.moAbFlowdomain = moAbFlowdomain;
            return this;
        }

        /**
         * Copies the current values, so changing the builder afterwards does not alter a stat
         * already built.
         */
        public RequestStat build() {
            return new RequestStat(this);
        }
    }
}
