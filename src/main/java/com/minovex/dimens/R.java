package com.minovex.dimens;

public final class R {
    private R() {}

    public static final class dimen {
        public static int dp_260 = 0x7f0701fb;
        private dimen() {}
    }
}
