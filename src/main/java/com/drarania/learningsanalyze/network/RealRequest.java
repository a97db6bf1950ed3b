/*
 * Builds one request from a Builder's base URL, query map, headers and text body, and runs it on a
 * shared OkHttp client with 15-second connect and read timeouts. postData blocks the calling
 * thread until a response or a failure. Only the status code is read back.
 */
package com.drarania.learningsanalyze.network;

import com.drarania.learningsanalyze.util.LogUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A synchronous text POST with headers and URL-encoded query parameters. It never throws: a failed
 * request answers code -1.
 */
public class RealRequest {
    /**
     * One client for every request, so they share its connection pool and settings.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private final Builder builder;

    private RealRequest(Builder builder) {
        this.builder = builder;
    }

    public RealResponse postData() {
        RealResponse response = new RealResponse();
        try {
            // HttpUrl.get throws on a null or malformed base URL; the catch below takes it, and
            // the response keeps code -1.
            HttpUrl.Builder url = HttpUrl.get(builder.baseUrl).newBuilder();
            if (builder.queryMap != null) {
                for (Map.Entry<String, String> q : builder.queryMap.entrySet()) {
                    // addQueryParameter percent-encodes both the name and the value.
                    url.addQueryParameter(q.getKey(), q.getValue());
                }
            }
            Request.Builder request = new Request.Builder().url(url.build())
                    .post(RequestBody.create(builder.body, MediaType.get("text/plain; charset=utf-8")));
            if (builder.headerMap != null) {
                for (Map.Entry<String, String> h : builder.headerMap.entrySet()) {
                    // Headers whose value is null are skipped, because OkHttp rejects null header
                    // values.
                    if (h.getValue() != null) {
                        request.header(h.getKey(), h.getValue());
                    }
                }
            }
            // try-with-resources closes the response and frees its connection; the body is never
            // read.
            try (Response r = CLIENT.newCall(request.build()).execute()) {
                response.code = r.code();
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
        // commitId is not set here and stays 0.
        return response;
    }

    public static class Builder {
        private String baseUrl;
        private Map<String, String> headerMap;
        private Map<String, String> queryMap;
        /**
         * Defaults to empty, so a request without setBody posts an empty body instead of handing
         * null to RequestBody.create.
         */
        private String body = "";

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setHeaderMap(Map<String, String> headerMap) {
            this.headerMap = headerMap;
            return this;
        }

        public Builder setQueryMap(Map<String, String> queryMap) {
            this.queryMap = queryMap;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public RealRequest build() {
            return new RealRequest(this);
        }
    }
}
