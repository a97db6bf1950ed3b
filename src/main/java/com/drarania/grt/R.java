package com.drarania.grt;

public final class R {

    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_grt_debug = 0x7f0d001e;

    }

    public static final class id {
        private id() {
        }

        public static int back_tv = 0x7f0a009d;
        public static int btn_buy_suc = 0x7f0a0116;
        public static int btn_change_installtime = 0x7f0a0117;
        public static int btn_ecpm_1 = 0x7f0a011a;
        public static int btn_ecpm_2 = 0x7f0a011b;
        public static int btn_recover_installtime = 0x7f0a0121;
        public static int edit_advalue = 0x7f0a01c0;
        public static int edit_price = 0x7f0a01c3;
        public static int tv_installTime = 0x7f0a0612;

    }
}
