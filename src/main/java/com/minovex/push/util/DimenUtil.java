/*
 * Converts dp to whole pixels: dp times density, plus 0.5, truncated.
 */
package com.minovex.push.util;

import android.content.Context;

public class DimenUtil {
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
