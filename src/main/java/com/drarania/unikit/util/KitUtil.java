/*
 * Small context and URL helpers that return a neutral value instead of throwing: false for a null
 * context, an empty version name when the lookup fails, and the unchanged url when it cannot be
 * rebuilt.
 */
package com.drarania.unikit.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public class KitUtil {

    public static boolean isDebugApk(Context context) {
        if (context == null) {
            return false;
        }
        // FLAG_DEBUGGABLE mirrors android:debuggable in the manifest, which debug builds set.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getVersionName(Context context) {
        try {
            // Catching Exception covers both NameNotFoundException and a null context, so both of
            // these cases give "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sets (or replaces) the query parameter {@code param} of {@code url} to the device language;
     * an empty or unparsable url is returned unchanged.
     */
    public static String getLocalizedUrl(String url, String param) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            // A url with no scheme, or an opaque one such as mailto:x, has no hierarchical query
            // to edit, so it is returned as is.
            if (uri.getScheme() == null || uri.isOpaque()) {
                return url;
            }
            // The query is rebuilt from scratch. Each other parameter is copied back with all of
            // its values, and param is appended once at the end. For example, ?lang=fr&a=1 with
            // param "lang" on an English device becomes ?a=1&lang=en.
            Uri.Builder builder = uri.buildUpon().clearQuery();
            for (String name : uri.getQueryParameterNames()) {
                if (!name.equals(param)) {
                    for (String value : uri.getQueryParameters(name)) {
                        builder.appendQueryParameter(name, value);
                    }
                }
            }
            return builder.appendQueryParameter(param, Locale.getDefault().getLanguage()).build().toString();
        } catch (Exception e) {
            return url;
        }
    }
}
