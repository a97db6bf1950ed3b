/*
 * Returns the app's label by resolving its label resource through the context.
 */
package com.minovex.push.util;

import android.content.Context;

public class AppUtil {

    public static String getAppName(Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }

}
