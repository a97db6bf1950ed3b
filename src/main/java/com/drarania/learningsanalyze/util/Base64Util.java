package com.drarania.learningsanalyze.util;

import android.util.Base64;

public final class Base64Util {
    private Base64Util() {
    }

    /**
     * One line, no wrapping: the same text is signed and sent.
     */
    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
