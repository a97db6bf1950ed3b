/*
 * Produces one persistent id per install and reports it, with its type string, to the callback. A
 * run first returns any id already in private preferences. Otherwise it asks Google Play services
 * for the advertising id and keeps it only when ad tracking isn't limited and the id isn't null or
 * all zeros. Failing that, it generates a random UUID. The result is stored under a class-wide
 * lock, so concurrent runs in one process report the first stored id.
 */
package com.drarania.uniqueid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

/**
 * Fetches the gaid once and caches it on the client, so the returned value stays the same
 */
public class GetUniqueIdTask implements Runnable {

    private final static String LOG_TAG = "[UniqueId]";
    private final static String PREF_NAME = "get_gaid_cache";
    private final static String PREF_KEY_ID_TYPE = "id_type";
    private final static String PREF_KEY_CACHE_GAID = "id";

    private final Context context;
    private final UniqueIdCallback callback;
    private final boolean isDebug;

    GetUniqueIdTask(Context context, UniqueIdCallback callback, boolean isDebugging) {
        this.context = context;
        this.callback = callback;
        this.isDebug = isDebugging;
    }

    @Override
    public void run() {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String idType = null;
        String gaid = sp.getString(PREF_KEY_CACHE_GAID, null);
        if (null != gaid) {
            // "error" is reported as the type if an id is stored but its type key is missing.
            idType = sp.getString(PREF_KEY_ID_TYPE, "error");
            if (isDebug) {
                Log.d(LOG_TAG, "cached gaid found type=" + idType + "\ngaid=" + gaid);
            }
            callback.OnGetUniqueIdResult(gaid, idType);
            return;
        }

        if (isDebug) {
            Log.d(LOG_TAG, "no gaid cache found, start fetch gaid...");
        }

        // first get gaid, this may fail
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
            if (isDebug) {
                Log.d(LOG_TAG, "fetch gaid success, isLimit=" + info.isLimitAdTrackingEnabled()
                        + ", gaid=" + info.getId());
            }
            // With limited ad tracking gaid stays null, which sends the run to the client UUID
            // below.
            if (!info.isLimitAdTrackingEnabled()) {
                gaid = info.getId();
                if (null != gaid) {
                    idType = IdType.GaId.toString();
                }
            }
        }
        catch (Exception exception) {
            if (isDebug) {
                Log.e(LOG_TAG, "fetch gaid failed !");
            }
            exception.printStackTrace();
        }

        // fake user id, for users who limit ad tracking or have no valid gaid
        if (gaid == null || isAllZero(gaid)) {
            gaid = generateFakeId();
            idType = IdType.ClientUUID.toString();
            if (isDebug) {
                Log.w(LOG_TAG, "client generate fake gaid=" + gaid);
            }
        }

        // finally save and notify
        // an id cached meanwhile by another run is kept and reported instead
        synchronized (GetUniqueIdTask.class) {
            String cachedGaid = sp.getString(PREF_KEY_CACHE_GAID, null);
            if (null != cachedGaid) {
                gaid = cachedGaid;
                idType = sp.getString(PREF_KEY_ID_TYPE, "error");
            } else {
                // Id and type go into one commit, so the type key exists whenever the id does.
                sp.edit().putString(PREF_KEY_CACHE_GAID, gaid)
                        .putString(PREF_KEY_ID_TYPE, idType)
                        .commit();
            }
        }

        callback.OnGetUniqueIdResult(gaid, idType);
    }

    /**
     * Dashes are removed first, so "000-00" becomes "00000" and counts as all zero; null or empty
     * also returns true.
     */
    private static boolean isAllZero(String gaid) {
        if (gaid == null || gaid.length() == 0) {
            return true;
        }
        gaid = gaid.replace("-", "");
        for (int i = 0; i < gaid.length(); i++) {
            if (gaid.charAt(i) != '0') {
                return false;
            }
        }
        return true;
    }

    private static String generateFakeId() {
        String uuid = UUID.randomUUID().toString();
        // UUID.toString gives 36 characters with 4 dashes, leaving 32 after stripping.
        return uuid.replaceAll("-", "");
    }

    /**
     * commit writes synchronously, so a task started after this returns finds no cached id and
     * fetches again.
     */
    public static void CleanCache(Context context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
