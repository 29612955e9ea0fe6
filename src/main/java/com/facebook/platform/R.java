package com.facebook.platform;

public final class R {

    public static final class styleable {
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        public static final int com_facebook_like_view_com_facebook_style = 3;
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
        public static final int[] com_facebook_like_view = {2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017};
        public static final int[] com_facebook_login_view = {2130772006, 2130772007, 2130772008, 2130772009};
        public static final int[] com_facebook_profile_picture_view = {2130772010, 2130772011};
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165210;
        public static final int AppTheme = 2131165211;
        public static final int MessengerButton = 2131165189;
        public static final int MessengerButtonText = 2131165196;
        public static final int MessengerButtonText_Blue = 2131165197;
        public static final int MessengerButtonText_Blue_Large = 2131165198;
        public static final int MessengerButtonText_Blue_Small = 2131165199;
        public static final int MessengerButtonText_White = 2131165200;
        public static final int MessengerButtonText_White_Large = 2131165201;
        public static final int MessengerButtonText_White_Small = 2131165202;
        public static final int MessengerButton_Blue = 2131165190;
        public static final int MessengerButton_Blue_Large = 2131165191;
        public static final int MessengerButton_Blue_Small = 2131165192;
        public static final int MessengerButton_White = 2131165193;
        public static final int MessengerButton_White_Large = 2131165194;
        public static final int MessengerButton_White_Small = 2131165195;
        public static final int com_facebook_button = 2131165204;
        public static final int com_facebook_button_like = 2131165205;
        public static final int com_facebook_button_send = 2131165208;
        public static final int com_facebook_button_share = 2131165209;
        public static final int com_facebook_loginview_default_style = 2131165206;
        public static final int com_facebook_loginview_silver_style = 2131165207;
        public static final int tooltip_bubble_text = 2131165203;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int com_facebook_image_download_unknown_error = 2131099701;
        public static final int com_facebook_internet_permission_error_message = 2131099699;
        public static final int com_facebook_internet_permission_error_title = 2131099698;
        public static final int com_facebook_like_button_liked = 2131099689;
        public static final int com_facebook_like_button_not_liked = 2131099688;
        public static final int com_facebook_loading = 2131099697;
        public static final int com_facebook_loginview_cancel_action = 2131099696;
        public static final int com_facebook_loginview_log_in_button = 2131099691;
        public static final int com_facebook_loginview_log_in_button_long = 2131099692;
        public static final int com_facebook_loginview_log_out_action = 2131099695;
        public static final int com_facebook_loginview_log_out_button = 2131099690;
        public static final int com_facebook_loginview_logged_in_as = 2131099693;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131099694;
        public static final int com_facebook_send_button_text = 2131099703;
        public static final int com_facebook_share_button_text = 2131099702;
        public static final int com_facebook_tooltip_default = 2131099700;
        public static final int messenger_send_button_text = 2131099687;
    }

    public static final class raw {
        public static final int sound_notification = 2131034113;
    }

    public static final class layout {
        public static final int com_facebook_activity_layout = 2130903040;
        public static final int com_facebook_login_fragment = 2130903041;
        public static final int com_facebook_tooltip_bubble = 2130903042;
        public static final int messenger_button_send_blue_large = 2130903043;
        public static final int messenger_button_send_blue_round = 2130903044;
        public static final int messenger_button_send_blue_small = 2130903045;
        public static final int messenger_button_send_white_large = 2130903046;
        public static final int messenger_button_send_white_round = 2130903047;
        public static final int messenger_button_send_white_small = 2130903048;
    }

    public static final class id {
        public static final int automatic = 2131427352;
        public static final int bottom = 2131427363;
        public static final int box_count = 2131427360;
        public static final int button = 2131427361;
        public static final int center = 2131427366;
        public static final int com_facebook_body_frame = 2131427371;
        public static final int com_facebook_button_xout = 2131427373;
        public static final int com_facebook_fragment_container = 2131427369;
        public static final int com_facebook_login_activity_progress_bar = 2131427370;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131427375;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131427374;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131427372;
        public static final int display_always = 2131427353;
        public static final int inline = 2131427364;
        public static final int large = 2131427355;
        public static final int left = 2131427367;
        public static final int messenger_send_button = 2131427376;
        public static final int never_display = 2131427354;
        public static final int normal = 2131427332;
        public static final int open_graph = 2131427357;
        public static final int page = 2131427358;
        public static final int right = 2131427368;
        public static final int small = 2131427356;
        public static final int standard = 2131427362;
        public static final int top = 2131427365;
        public static final int unknown = 2131427359;
    }

    public static final class drawable {
        public static final int com_facebook_button_background = 2130837504;
        public static final int com_facebook_button_icon = 2130837505;
        public static final int com_facebook_button_like_background = 2130837506;
        public static final int com_facebook_button_like_icon_selected = 2130837507;
        public static final int com_facebook_button_login_silver_background = 2130837508;
        public static final int com_facebook_button_send_background = 2130837509;
        public static final int com_facebook_button_send_icon = 2130837510;
        public static final int com_facebook_close = 2130837511;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837512;
        public static final int com_facebook_profile_picture_blank_square = 2130837513;
        public static final int com_facebook_tooltip_black_background = 2130837514;
        public static final int com_facebook_tooltip_black_bottomnub = 2130837515;
        public static final int com_facebook_tooltip_black_topnub = 2130837516;
        public static final int com_facebook_tooltip_black_xout = 2130837517;
        public static final int com_facebook_tooltip_blue_background = 2130837518;
        public static final int com_facebook_tooltip_blue_bottomnub = 2130837519;
        public static final int com_facebook_tooltip_blue_topnub = 2130837520;
        public static final int com_facebook_tooltip_blue_xout = 2130837521;
        public static final int ic_launcher = 2130837549;
        public static final int ic_notification = 2130837550;
        public static final int messenger_bubble_large_blue = 2130837555;
        public static final int messenger_bubble_large_white = 2130837556;
        public static final int messenger_bubble_small_blue = 2130837557;
        public static final int messenger_bubble_small_white = 2130837558;
        public static final int messenger_button_blue_bg_round = 2130837559;
        public static final int messenger_button_blue_bg_selector = 2130837560;
        public static final int messenger_button_send_round_shadow = 2130837561;
        public static final int messenger_button_white_bg_round = 2130837562;
        public static final int messenger_button_white_bg_selector = 2130837563;
    }

    public static final class dimen {
        public static final int com_facebook_likeboxcountview_border_radius = 2131361797;
        public static final int com_facebook_likeboxcountview_border_width = 2131361798;
        public static final int com_facebook_likeboxcountview_caret_height = 2131361796;
        public static final int com_facebook_likeboxcountview_caret_width = 2131361795;
        public static final int com_facebook_likeboxcountview_text_padding = 2131361800;
        public static final int com_facebook_likeboxcountview_text_size = 2131361799;
        public static final int com_facebook_likeview_edge_padding = 2131361793;
        public static final int com_facebook_likeview_internal_padding = 2131361794;
        public static final int com_facebook_likeview_text_size = 2131361792;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131361803;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131361802;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131361801;
        public static final int com_facebook_share_button_compound_drawable_padding = 2131361804;
        public static final int com_facebook_share_button_padding_bottom = 2131361805;
        public static final int com_facebook_share_button_padding_left = 2131361806;
        public static final int com_facebook_share_button_padding_right = 2131361807;
        public static final int com_facebook_share_button_padding_top = 2131361808;
        public static final int com_facebook_share_button_text_size = 2131361809;
        public static final int com_facebook_tooltip_horizontal_padding = 2131361810;
    }

    public static final class color {
        public static final int com_facebook_blue = 2131230743;
        public static final int com_facebook_button_background_color = 2131230748;
        public static final int com_facebook_button_background_color_disabled = 2131230749;
        public static final int com_facebook_button_background_color_pressed = 2131230750;
        public static final int com_facebook_button_like_background_color_selected = 2131230751;
        public static final int com_facebook_button_login_silver_background_color = 2131230752;
        public static final int com_facebook_button_login_silver_background_color_pressed = 2131230753;
        public static final int com_facebook_button_send_background_color = 2131230754;
        public static final int com_facebook_button_send_background_color_pressed = 2131230755;
        public static final int com_facebook_likeboxcountview_border_color = 2131230745;
        public static final int com_facebook_likeboxcountview_text_color = 2131230746;
        public static final int com_facebook_likeview_text_color = 2131230744;
        public static final int com_facebook_share_button_text_color = 2131230747;
    }

    public static final class attr {
        public static final int com_facebook_auxiliary_view_position = 2130772016;
        public static final int com_facebook_confirm_logout = 2130772006;
        public static final int com_facebook_foreground_color = 2130772012;
        public static final int com_facebook_horizontal_alignment = 2130772017;
        public static final int com_facebook_is_cropped = 2130772011;
        public static final int com_facebook_login_text = 2130772007;
        public static final int com_facebook_logout_text = 2130772008;
        public static final int com_facebook_object_id = 2130772013;
        public static final int com_facebook_object_type = 2130772014;
        public static final int com_facebook_preset_size = 2130772010;
        public static final int com_facebook_style = 2130772015;
        public static final int com_facebook_tooltip_mode = 2130772009;
    }
}
