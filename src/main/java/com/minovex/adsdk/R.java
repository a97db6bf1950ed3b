package com.minovex.adsdk;

public final class R {
    private R() {

    }
}
