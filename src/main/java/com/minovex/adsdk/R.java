package com.minovex.adsdk;

public final class R {
    private R() {

    }

    public static final class id {
        public static int back_tv = 0x7f0a009d;
        public static int debug_setting_tv = 0x7f0a0a70;
        public static int debug_sw = 0x7f0a0a71;
        public static int delete_btn = 0x7f0a0a72;
        public static int download_tv = 0x7f0a0a73;
        public static int log_btn = 0x7f0a0a74;
        public static int log_file_tv = 0x7f0a0a75;
        public static int log_sw = 0x7f0a0a76;
        public static int log_tv = 0x7f0a0a77;
        public static int online_setting_tv = 0x7f0a0a78;
        public static int onlone_sw = 0x7f0a0a79;
        public static int release_setting_tv = 0x7f0a0a7a;
        public static int release_sw = 0x7f0a0a7b;
        public static int time_setting_tv = 0x7f0a05e4;
        public static int time_sw = 0x7f0a05e5;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_ad_debug = 0x7f0d0a70;
        public static int activity_ad_log = 0x7f0d0a71;

        private layout() {
        }
    }
}
