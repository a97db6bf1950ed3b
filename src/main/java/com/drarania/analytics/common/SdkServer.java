package com.drarania.analytics.common;

import android.text.TextUtils;

/**
 * The one setting that points the SDK's servers elsewhere: the Java system property {@code sdk.server}
 * (for example {@code http://127.0.0.1:8765}). When set, it replaces a URL's scheme and host, path and
 * query kept; unset, every URL stays as written.
 */
public final class SdkServer {
    private SdkServer() {
    }

    public static String url(String url) {
        String server = System.getProperty("sdk.server");
        int host = url.indexOf("://");
        if (TextUtils.isEmpty(server) || host < 0) {
            return url;
        }
        int path = url.indexOf('/', host + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
