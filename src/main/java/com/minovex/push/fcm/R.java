package com.minovex.push.fcm;

public final class R {
    private R() {

    }

    public static final class string {
        public static int minovex_push_channel_name = 2131952046;
        public static int minovex_push_channel_id = 2131952045;

        private string() {
        }
    }

}
