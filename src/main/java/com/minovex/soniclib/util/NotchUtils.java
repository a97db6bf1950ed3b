/*
 * Detects a display cutout on the current Unity activity's window and caches the result in static
 * fields. The first isNotch call computes both the flag and notchSize. getNotchSize therefore
 * returns 0 until isNotch has run.
 */
package com.minovex.soniclib.util;

import android.graphics.Rect;
import android.view.Window;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class NotchUtils {
    private static Boolean _isNotch = null;
    private static int notchSize = 0;

    public static boolean isNotch() {
        // The first result is cached even when it is false only because the window or insets were
        // not yet available; it is never recomputed.
        if (_isNotch != null) {
            return _isNotch;
        }

        _isNotch = false;
        final Window win = UnityPlayer.currentActivity.getWindow();
        if (win != null) {
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(win.getDecorView());
            if (insets != null) {
                DisplayCutoutCompat cut = insets.getDisplayCutout();
                if (cut != null) {
                    List<Rect> rects = cut.getBoundingRects();
                    // Only the first cutout rectangle is considered.
                    if (rects.size() > 0) {
                        Rect r = rects.get(0);
                        // A cutout whose top is more than 200 px down counts as no notch.
                        // Otherwise the size is its bottom edge; for example, top 0 and height 80
                        // give 80.
                        if (r.top > 200) {
                            notchSize = 0;
                        } else {
                            notchSize = r.top + r.height();
                        }
                        _isNotch = notchSize > 0;
                    }
                }
            }
        }

        return _isNotch;
    }

    public static int getNotchSize() {
        return notchSize;
    }
}
