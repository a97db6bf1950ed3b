/*
 * Converts between resource ids and full resource names of the form package:type/entry.
 */
package com.minovex.push.util;

import android.content.Context;
import android.text.TextUtils;

public class ResourceUtil {
    public static String getFullResourceName(Context context, int resourceId) {
        String akResourceName = null;
        try {
            // Returns null when the id cannot be resolved.
            akResourceName = context.getResources().getResourceName(resourceId);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return akResourceName;
    }

    /**
     * Example: com.app:drawable/icon becomes getIdentifier("icon", "drawable", "com.app"). A name
     * without ':' or '/' throws an index error, which is caught. That case, an empty name and a
     * name getIdentifier cannot match all return 0.
     */
    public static int getResourceId(Context context, String fullResourceName) {
        if (TextUtils.isEmpty(fullResourceName)) {
            return 0;
        }
        try {
            String[] resourceNamePack = fullResourceName.split(":", 2);
            String[] split = resourceNamePack[1].split("/", 2);
            String packageStr = resourceNamePack[0];
            String typeStr = split[0];
            String idStr = split[1];

            return context.getResources().getIdentifier(idStr, typeStr, packageStr);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return 0;
    }
}
