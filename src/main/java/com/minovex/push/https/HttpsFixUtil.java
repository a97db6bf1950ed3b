/*
 * Returns a new OkHttp builder with no settings applied; callers add their own.
 */
package com.minovex.push.https;

import okhttp3.OkHttpClient;

public class HttpsFixUtil {
    public static OkHttpClient.Builder getFixHttpsBuilder() {
        return new OkHttpClient.Builder();
    }
}
