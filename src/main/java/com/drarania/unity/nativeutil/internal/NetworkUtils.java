/*
 * Runs blocking HTTP GETs through one shared OkHttp client and reports the device's network type
 * as one of five strings. The type is cached in a volatile field. registerNetworkListener fills
 * that field at once from the active network and then keeps it current from the default-network
 * callback. Until registration runs, getNetworkType asks ConnectivityManager on every call. Both
 * paths classify through typeOf.
 */
package com.drarania.unity.nativeutil.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.drarania.analytics.common.SdkServer;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkUtils {

    private static final String TYPE_NONE = "none";
    private static final String TYPE_WIFI = "wifi";
    private static final String TYPE_MOBILE = "mobile";
    private static final String TYPE_ETHERNET = "ethernet";
    private static final String TYPE_OTHER = "other";

    /**
     * A single client serves every request, so all calls share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * Kept up to date by the listener once {@link #registerNetworkListener} ran; null before.
     */
    private static volatile String sNetworkType;

    /**
     * GET {@code url} (its host replaced by the sdk.server setting when set) with the given headers
     * and query parameters; the caller closes the response.
     */
    public static Response doOkHttpGet(String url, Map<String, String> headers, Map<String, String> params) throws IOException {
        // HttpUrl.get throws IllegalArgumentException for a string that is not a valid http or
        // https url, so such input fails before any request is made.
        HttpUrl.Builder urlBuilder = HttpUrl.get(SdkServer.url(url)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // addQueryParameter encodes the key and value and appends them after any query the
                // url already has.
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces an earlier value of the same name, so each header name ends up
                // with a single value.
                request.header(header.getKey(), header.getValue());
            }
        }
        // execute blocks the calling thread until the response headers arrive; on Android's main
        // thread it throws NetworkOnMainThreadException.
        return sClient.newCall(request.build()).execute();
    }

    public static void registerNetworkListener(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The type is read once here so the cache is correct before the first callback arrives.
        sNetworkType = readNetworkType(manager);
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                // Also fires when the default network switches, for example from wifi to cellular,
                // so the cached type follows the new network.
                sNetworkType = typeOf(capabilities);
            }

            @Override
            public void onLost(Network network) {
                // Losing the default network gives "none"; the next network to connect reports its
                // own type through onCapabilitiesChanged.
                sNetworkType = TYPE_NONE;
            }
        });
    }

    public static String getNetworkType(Context context) {
        // The volatile field is read once into a local so that the null check and the return see
        // the same value even if a callback writes in between.
        String type = sNetworkType;
        if (type != null) {
            return type;
        }
        return readNetworkType((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private static String readNetworkType(ConnectivityManager manager) {
        Network network = manager.getActiveNetwork();
        // No active network, or no capabilities returned for it, both end up as "none".
        return network == null ? TYPE_NONE : typeOf(manager.getNetworkCapabilities(network));
    }

    /**
     * Checks run wifi, then cellular, then ethernet, so a network carrying both wifi and cellular
     * reports "wifi". A network with none of the three, such as Bluetooth only, gives "other".
     */
    private static String typeOf(NetworkCapabilities capabilities) {
        if (capabilities == null) {
            return TYPE_NONE;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return TYPE_WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return TYPE_MOBILE;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return TYPE_ETHERNET;
        }
        return TYPE_OTHER;
    }
}
