package com.drarania.analyze;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static int back_tv = 2131361949;
        public static int crash_btn = 2131362163;
        public static int event_et = 2131362262;
        public static int send_btn = 2131363201;
        public static int time_setting_tv = 2131363300;
        public static int time_sw = 2131363301;
    }

    public static final class layout {
        private layout() {}

        public static int activity_inner_event_debug = 2131558431;
    }

    public static final class xml {
        private xml() {}

        public static int appsflyer_backup = 2132148224;
    }
}
