package com.minovex.push;

public final class R {
    private R() {}

    public static final class drawable {

        public static int hms_default_notification_icon = 2131231271;
        public static int push_permission_default_shape = 2131231721;
        private drawable() {}
    }

    public static final class id {
        public static int back_tv = 2131361949;
        public static int bg_img = 2131361972;
        public static int fl_action = 2131362334;
        public static int frame_root = 2131362341;
        public static int header_icon = 2131362353;
        public static int header_time = 2131362354;
        public static int header_title = 2131362355;
        public static int header_view = 2131362356;
        public static int iv_action = 2131362687;
        public static int iv_bg = 2131362688;
        public static int iv_icon = 2131362693;
        public static int iv_logo = 2131362694;
        public static int large_bg = 2131362702;
        public static int large_content = 2131362703;
        public static int large_icon = 2131362704;
        public static int large_title = 2131362705;
        public static int left_btn_bg = 2131362718;
        public static int linear_parent = 2131362726;
        public static int relative_parent = 2131363155;
        public static int right_btn_bg = 2131363165;
        public static int right_img = 2131363167;
        public static int root_view = 2131363170;
        public static int token_btn = 2131363309;
        public static int token_tv = 2131363310;
        public static int tv_action = 2131363336;
        public static int tv_cancel = 2131363337;
        public static int tv_confirm = 2131363340;
        public static int tv_content = 2131363341;
        public static int tv_left = 2131363347;
        public static int tv_right = 2131363348;
        public static int tv_title = 2131363349;
        private id() {}
    }

    public static final class layout {
        public static int activity_push_debug = 2131558433;
        public static int activity_push_permission = 2131558434;
        public static int notification_img_right_above11 = 2131558874;
        public static int notification_img_right_below11 = 2131558875;
        public static int notification_large_bg_color = 2131558876;
        public static int notification_large_bg_image = 2131558877;
        public static int notification_large_icon_content_btn = 2131558878;
        public static int notification_large_title_content_btn = 2131558879;
        public static int notification_small_bg_color_48 = 2131558882;
        public static int notification_small_bg_color_64 = 2131558883;
        public static int notification_small_bg_image_48 = 2131558884;
        public static int notification_small_bg_image_64 = 2131558885;
        public static int notification_small_left_icon_48 = 2131558886;
        public static int notification_small_left_icon_64 = 2131558887;
        public static int push_default_permission_dialog = 2131558930;
        private layout() {}
    }

    public static final class style {
        public static int PushNoTitleDialog = 2132017606;

        private style() {}
    }

    public static final class xml {
        public static int push_provider_paths = 2132148237;
        private xml() {}
    }

}
