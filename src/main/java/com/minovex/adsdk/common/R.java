package com.minovex.adsdk.common;

public final class R {
    private R() {
    }

    public static final class id {
        public static int adBanner = 2131361871;
        public static int adBtn = 2131361872;
        public static int adChoices = 2131361873;
        public static int adChoicesContainer = 2131361874;
        public static int adChoicesTv = 2131361875;
        public static int adDescTv = 2131361877;
        public static int adIconImg = 2131361878;
        public static int adMediaView = 2131361879;
        public static int adParent = 2131361880;
        public static int adSplash = 2131361881;
        public static int adTitleTv = 2131361882;
        public static int amazon_adBanner = 2131361911;

        private id() {
        }
    }

    public static final class string {
        public static int app_name = 2131951654;

        private string() {
        }
    }
}
