/*
 * Serves the advertising id from a volatile cache, reading it only while the cache is empty.
 */
package com.minovex.adsdk.common;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The advertising id, read once off the main thread and cached; "" until known.
 */
public class AdGaid {

    private static final AdGaid INSTANCE = new AdGaid();
    private volatile String mGaid = "";

    public static AdGaid getInstance() {
        return INSTANCE;
    }

    public String getGaid(Context context) {
        if (TextUtils.isEmpty(mGaid) && context != null) {
            // The lookup blocks, so on the main thread it runs on a new thread and the caller gets
            // the still-empty value; other threads read inline.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(() -> read(context)).start();
            } else {
                read(context);
            }
        }
        return mGaid;
    }

    private void read(Context context) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
            // A null id or a failure leaves the cache empty, so a later call retries.
            if (id != null) {
                mGaid = id;
            }
        } catch (Throwable ignored) {
        }
    }
}
