package com.minovex.push.util;

import android.graphics.Bitmap;

/**
 * A loaded bitmap, or null with an error code ("0_1" network, "0_2" decode, "0_3" empty url) and
 * message.
 */
public class BitMapLoadResult {
    private final Bitmap bitmap;
    private final String code;
    private final String msg;

    public BitMapLoadResult(Bitmap bitmap) {
        this(bitmap, null, null);
    }

    public BitMapLoadResult(Bitmap bitmap, String code, String msg) {
        this.bitmap = bitmap;
        this.code = code;
        this.msg = msg;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public String toString() {
        return "BitMapLoadResult{code=" + code + ", msg=" + msg + "}";
    }
}
