package com.minovex.adsdk.mediation.applovinmax;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static int adBtn = 2131361872;
        public static int adChoicesContainer = 2131361874;
        public static int adDescTv = 2131361877;
        public static int adIconImg = 2131361878;
        public static int adMediaView = 2131361879;
        public static int adTitleTv = 2131361882;
    }

    public static final class layout {
        private layout() {
        }

        public static int ad_max_native_banner_50 = 2131558446;
        public static int ad_max_native_banner_90 = 2131558447;
    }
}
