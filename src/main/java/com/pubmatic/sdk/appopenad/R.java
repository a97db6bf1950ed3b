package com.pubmatic.sdk.appopenad;

public final class R {
    private R() {
    }

    public static final class animator {
        public static int pob_progress_animator = 2130837544;

        private animator() {
        }
    }


    public static final class color {
        public static int pob_app_name_text_color = 2131100817;
        public static int pob_app_open_header_bg = 2131100818;
        public static int pob_background_white = 2131100819;
        public static int pob_button_background = 2131100820;
        public static int pob_button_pressed = 2131100821;
        public static int pob_content_background = 2131100822;
        public static int pob_custom_page_background_color = 2131100826;
        public static int pob_forward_arrow_blue = 2131100827;
        public static int pob_forward_arrow_color = 2131100828;
        public static int pob_forward_text_color = 2131100829;
        public static int pob_forward_text_gray = 2131100830;
        public static int pob_semi_transparent_color = 2131100837;
        public static int pob_spinner_background = 2131100839;

        private color() {
        }
    }


    public static final class dimen {
        public static int pob_app_icon_margin_end = 2131167268;
        public static int pob_app_icon_size = 2131167269;
        public static int pob_app_name_max_width = 2131167270;
        public static int pob_app_name_text_size = 2131167271;
        public static int pob_content_padding = 2131167276;
        public static int pob_continue_text_margin_end = 2131167277;
        public static int pob_continue_text_size = 2131167278;
        public static int pob_forward_arrow_margin_end = 2131167348;
        public static int pob_forward_arrow_size = 2131167349;
        public static int pob_forward_btn_margin_start = 2131167350;
        public static int pob_forward_btn_padding_end = 2131167351;
        public static int pob_forward_btn_padding_start = 2131167352;
        public static int pob_forward_btn_size = 2131167353;
        public static int pob_header_bottom_margin = 2131167354;
        public static int pob_header_height = 2131167355;
        public static int pob_header_item_spacing = 2131167356;
        public static int pob_header_left_corner_radius = 2131167357;
        public static int pob_header_padding = 2131167358;
        public static int pob_header_padding_start = 2131167359;
        public static int pob_header_right_corner_radius = 2131167360;
        public static int pob_header_width = 2131167361;
        public static int pob_loading_indicator_margin_end = 2131167375;
        public static int pob_vector_icon_height = 2131167393;
        public static int pob_vector_icon_width = 2131167394;
        public static int pob_webview_corner_radius = 2131167395;

        private dimen() {
        }
    }


    public static final class drawable {
        public static int pob_circular_progress_drawable = 2131231692;
        public static int pob_header_rounded_background = 2131231697;
        public static int pob_ic_forward_arrow_blue = 2131231705;
        public static int pob_webview_rounded_background = 2131231719;

        private drawable() {
        }
    }


    public static final class id {
        public static int pob_app_icon = 2131363081;
        public static int pob_app_name = 2131363082;
        public static int pob_app_open_forward_btn = 2131363083;
        public static int pob_app_open_forward_icon = 2131363084;
        public static int pob_content_container = 2131363086;
        public static int pob_continue_to_app = 2131363087;
        public static int pob_header_action_container = 2131363099;
        public static int pob_header_container = 2131363100;
        public static int pob_loading_indicator = 2131363107;

        private id() {
        }
    }


    public static final class layout {
        public static int pob_app_open_ad_container = 2131558902;

        private layout() {
        }
    }


    public static final class string {
        public static int app_name = 2131951654;
        public static int pob_app_icon_description = 2131952183;
        public static int pob_continue_to_app = 2131952184;
        public static int pob_forward_button_description = 2131952185;
        public static int pob_loading_progress_description = 2131952186;

        private string() {
        }
    }

}
