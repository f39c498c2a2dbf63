package com.huawei.hms.ads.base;

public final class R {

    public static final class attr {
        public static final int hiad_adId = 2130772315;
        public static final int hiad_bannerSize = 2130772314;
        public static final int hiad_roundCorner = 2130772316;

        private attr() {
        }
    }

    public static final class color {
        public static final int emui_color_bg = 2131427328;
        public static final int hiad_0_percent_black = 2131427486;
        public static final int hiad_10_percent_black = 2131427487;
        public static final int hiad_10_percent_white = 2131427488;
        public static final int hiad_15_percent_white = 2131427489;
        public static final int hiad_20_percent_black = 2131427490;
        public static final int hiad_25_percent_white = 2131427491;
        public static final int hiad_30_percent_black = 2131427492;
        public static final int hiad_30_percent_white = 2131427493;
        public static final int hiad_40_percent_white = 2131427494;
        public static final int hiad_50_percent_black = 2131427495;
        public static final int hiad_50_percent_white = 2131427496;
        public static final int hiad_60_percent_black = 2131427497;
        public static final int hiad_62_percent_black = 2131427498;
        public static final int hiad_70_percent_black = 2131427499;
        public static final int hiad_80_percent_black = 2131427500;
        public static final int hiad_80_percent_white = 2131427501;
        public static final int hiad_activie_app_desc_color = 2131427329;
        public static final int hiad_app_down_installing_bg = 2131427502;
        public static final int hiad_app_down_installing_stroke = 2131427503;
        public static final int hiad_app_down_installing_text = 2131427504;
        public static final int hiad_app_down_processing_backgroud = 2131427505;
        public static final int hiad_app_down_processing_progress = 2131427506;
        public static final int hiad_app_down_processing_text = 2131427507;
        public static final int hiad_app_text_color = 2131427508;
        public static final int hiad_continue_play_btn_text = 2131427511;
        public static final int hiad_dialog_gray_10 = 2131427512;
        public static final int hiad_down_normal_bg = 2131427513;
        public static final int hiad_down_normal_bg_press = 2131427514;
        public static final int hiad_down_normal_stroke = 2131427515;
        public static final int hiad_down_normal_text = 2131427516;
        public static final int hiad_emui_8_btn_color = 2131427519;
        public static final int hiad_emui_9_btn_color = 2131427520;
        public static final int hiad_emui_accent = 2131427521;
        public static final int hiad_emui_black = 2131427522;
        public static final int hiad_emui_color_1 = 2131427523;
        public static final int hiad_emui_color_10 = 2131427524;
        public static final int hiad_emui_color_11 = 2131427525;
        public static final int hiad_emui_color_2 = 2131427526;
        public static final int hiad_emui_color_3 = 2131427527;
        public static final int hiad_emui_color_4 = 2131427528;
        public static final int hiad_emui_color_5 = 2131427529;
        public static final int hiad_emui_color_6 = 2131427530;
        public static final int hiad_emui_color_7 = 2131427531;
        public static final int hiad_emui_color_8 = 2131427532;
        public static final int hiad_emui_color_9 = 2131427533;
        public static final int hiad_emui_color_gray_1 = 2131427534;
        public static final int hiad_emui_color_gray_10 = 2131427535;
        public static final int hiad_emui_color_gray_2 = 2131427536;
        public static final int hiad_emui_color_gray_3 = 2131427537;
        public static final int hiad_emui_color_gray_4 = 2131427538;
        public static final int hiad_emui_color_gray_5 = 2131427539;
        public static final int hiad_emui_color_gray_6 = 2131427540;
        public static final int hiad_emui_color_gray_7 = 2131427541;
        public static final int hiad_emui_color_gray_8 = 2131427542;
        public static final int hiad_emui_color_gray_9 = 2131427543;
        public static final int hiad_emui_functional_blue = 2131427544;
        public static final int hiad_emui_functional_green = 2131427545;
        public static final int hiad_emui_functional_red = 2131427546;
        public static final int hiad_emui_primary = 2131427547;
        public static final int hiad_emui_white = 2131427548;
        public static final int hiad_landing_app_down_normal_bg = 2131427549;
        public static final int hiad_landing_app_down_normal_bg_pressed = 2131427550;
        public static final int hiad_open_btn_normal_bg = 2131427330;
        public static final int hiad_open_btn_pressed_bg = 2131427331;
        public static final int hiad_seekbar_thumb_edge_color = 2131427551;
        public static final int hiad_text_color_ad_hiden = 2131427552;
        public static final int hiad_text_shadow_color = 2131427553;
        public static final int hiad_transparent = 2131427554;
        public static final int hiad_video_buffer_progress_end = 2131427555;
        public static final int hiad_video_buffer_progress_start = 2131427556;
        public static final int hiad_video_progress_bg = 2131427557;
        public static final int hiad_video_progress_blue = 2131427558;
        public static final int hiad_video_progress_buffer = 2131427559;
        public static final int hiad_video_time_txt = 2131427560;
        public static final int hiad_whythisad_btn_fb_bg_normal_color = 2131427561;
        public static final int hiad_whythisad_btn_fb_bg_special_color = 2131427562;
        public static final int hiad_whythisad_btn_fb_text_color = 2131427563;
        public static final int hiad_whythisad_btn_hide_text_color = 2131427564;
        public static final int hiad_whythisad_btn_why_text_color = 2131427565;
        public static final int hiad_whythisad_normal_bg = 2131427566;
        public static final int hiad_whythisad_normal_bg_pressed = 2131427567;
        public static final int hiad_whythisad_root_bg = 2131427332;

        private color() {
        }
    }

    public static final class dimen {
        public static final int hiad_10_dp = 2131296516;
        public static final int hiad_12_dp = 2131296517;
        public static final int hiad_14_dp = 2131296518;
        public static final int hiad_16_dp = 2131296519;
        public static final int hiad_17_dp = 2131296520;
        public static final int hiad_1_dp = 2131296522;
        public static final int hiad_20_dp = 2131296523;
        public static final int hiad_22_dp = 2131296524;
        public static final int hiad_24_dp = 2131296525;
        public static final int hiad_2_dp = 2131296526;
        public static final int hiad_32_dp = 2131296527;
        public static final int hiad_36_dp = 2131296528;
        public static final int hiad_3_dp = 2131296529;
        public static final int hiad_40_dp = 2131296530;
        public static final int hiad_48_dp = 2131296531;
        public static final int hiad_4_dp = 2131296532;
        public static final int hiad_54_dp = 2131296533;
        public static final int hiad_56_dp = 2131296534;
        public static final int hiad_66_dp = 2131296536;
        public static final int hiad_6_dp = 2131296537;
        public static final int hiad_72_dp = 2131296538;
        public static final int hiad_7_dp = 2131296539;
        public static final int hiad_8_dp = 2131296540;
        public static final int hiad_ad_label_margin_bottom = 2131296541;
        public static final int hiad_ad_label_margin_start = 2131296542;
        public static final int hiad_ad_label_text_size = 2131296543;
        public static final int hiad_alert_msg_margin_b = 2131296544;
        public static final int hiad_app_detail_height = 2131296545;
        public static final int hiad_app_detail_padding = 2131296546;
        public static final int hiad_app_download_height = 2131296547;
        public static final int hiad_app_download_padding = 2131296548;
        public static final int hiad_app_download_width = 2131296549;
        public static final int hiad_app_icon_size = 2131296550;
        public static final int hiad_app_permission_width = 2131296551;
        public static final int hiad_download_bar_height = 2131296552;
        public static final int hiad_download_bar_item_icon_size = 2131296553;
        public static final int hiad_download_bar_item_min_text = 2131296554;
        public static final int hiad_download_bar_item_text = 2131296555;
        public static final int hiad_download_button_radius = 2131296556;
        public static final int hiad_download_button_stroke_processing_width = 2131296557;
        public static final int hiad_download_button_stroke_width = 2131296558;
        public static final int hiad_emui_master_body_1 = 2131296560;
        public static final int hiad_emui_master_body_2 = 2131296561;
        public static final int hiad_emui_master_caption_1 = 2131296562;
        public static final int hiad_emui_master_caption_2 = 2131296563;
        public static final int hiad_emui_master_display_1 = 2131296564;
        public static final int hiad_emui_master_display_2 = 2131296565;
        public static final int hiad_emui_master_display_3 = 2131296566;
        public static final int hiad_emui_master_display_4 = 2131296567;
        public static final int hiad_emui_master_display_5 = 2131296568;
        public static final int hiad_emui_master_subtitle = 2131296569;
        public static final int hiad_emui_master_title_1 = 2131296570;
        public static final int hiad_emui_master_title_2 = 2131296571;
        public static final int hiad_extand_download_button_radius = 2131296572;
        public static final int hiad_linespacing_l = 2131296573;
        public static final int hiad_linespacing_m = 2131296574;
        public static final int hiad_linespacing_s = 2131296575;
        public static final int hiad_margin_l = 2131296576;
        public static final int hiad_margin_m = 2131296577;
        public static final int hiad_margin_s = 2131296578;
        public static final int hiad_margin_xl = 2131296579;
        public static final int hiad_margin_xs = 2131296580;
        public static final int hiad_native_video_play_btn_h = 2131296584;
        public static final int hiad_native_video_play_btn_w = 2131296585;
        public static final int hiad_non_wifi_alert_msg_text_margin_side = 2131296586;
        public static final int hiad_non_wifi_alert_msg_text_size = 2131296587;
        public static final int hiad_non_wifi_play_button_h = 2131296588;
        public static final int hiad_non_wifi_play_button_w = 2131296589;
        public static final int hiad_padding_l = 2131296590;
        public static final int hiad_padding_m = 2131296591;
        public static final int hiad_padding_s = 2131296592;
        public static final int hiad_padding_xl = 2131296593;
        public static final int hiad_padding_xs = 2131296594;
        public static final int hiad_page_margin_side = 2131296595;
        public static final int hiad_radius_l = 2131296596;
        public static final int hiad_radius_m = 2131296597;
        public static final int hiad_radius_s = 2131296598;
        public static final int hiad_reward_button_height = 2131296599;
        public static final int hiad_text_12_sp = 2131296600;
        public static final int hiad_text_13_sp = 2131296601;
        public static final int hiad_text_14_sp = 2131296602;
        public static final int hiad_text_15_sp = 2131296603;
        public static final int hiad_text_16_sp = 2131296604;
        public static final int hiad_text_18_sp = 2131296605;
        public static final int hiad_text_9_sp = 2131296606;
        public static final int hiad_video_buffering_w = 2131296607;
        public static final int hiad_video_play_time_marge_l = 2131296608;
        public static final int hiad_video_progressbar_h = 2131296609;
        public static final int hiad_video_sound_toggle_h = 2131296610;
        public static final int hiad_video_sound_toggle_w = 2131296611;
        public static final int hiad_video_time_margin_b = 2131296612;
        public static final int hiad_video_total_time_marge_r = 2131296613;
        public static final int hiad_wifi_preload_label_v_m = 2131296614;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int hiad_bg_permission_circle = 2130837756;
        public static final int hiad_choices_adchoice = 2130837760;
        public static final int hiad_choices_whythisad_info = 2130837768;
        public static final int hiad_choices_whythisad_x = 2130837769;

        private drawable() {
        }
    }

    public static final class id {
        public static final int hiad_id_video_texture_view = 2131690988;
        public static final int hiad_permissions_dialog_child_tv = 2131690968;
        public static final int hiad_permissions_dialog_content_lv = 2131690970;
        public static final int hiad_permissions_dialog_content_title_tv = 2131690969;
        public static final int hiad_permissions_dialog_parent_tv = 2131690971;

        private id() {
        }
    }

    public static final class layout {
        public static final int hiad_permission_dialog_child_item = 2130903292;
        public static final int hiad_permission_dialog_cotent = 2130903293;
        public static final int hiad_permission_dialog_parent_item = 2130903294;
        public static final int hiad_view_video = 2130903301;

        private layout() {
        }
    }

    public static final class plurals {
        public static final int hiad_dismiss_dilaog = 2131230720;
        public static final int hiad_no_prompt_in_days = 2131230721;
        public static final int hiad_reward_countdown = 2131230722;

        private plurals() {
        }
    }

    public static final class string {
        public static final int hiad_ad_label = 2131165205;
        public static final int hiad_ad_label_new = 2131165206;
        public static final int hiad_app_installed = 2131165207;
        public static final int hiad_app_open_notification = 2131165208;
        public static final int hiad_app_permission = 2131165209;
        public static final int hiad_choices_ad_closed = 2131165210;
        public static final int hiad_choices_ad_no_interest = 2131165211;
        public static final int hiad_choices_hide = 2131165212;
        public static final int hiad_choices_whythisad = 2131165213;
        public static final int hiad_consume_data_to_play_video = 2131165214;
        public static final int hiad_consume_data_to_play_video_no_data_size = 2131165215;
        public static final int hiad_continue_download = 2131165216;
        public static final int hiad_continue_download_new = 2131165217;
        public static final int hiad_continue_to_play = 2131165218;
        public static final int hiad_copy_link = 2131165219;
        public static final int hiad_data_size_prompt = 2131165220;
        public static final int hiad_default_app_name = 2131165221;
        public static final int hiad_default_skip_text = 2131165222;
        public static final int hiad_default_skip_text_time = 2131165223;
        public static final int hiad_detail = 2131165224;
        public static final int hiad_detail_download_now = 2131165225;
        public static final int hiad_dialog_accept = 2131165226;
        public static final int hiad_dialog_allow = 2131165227;
        public static final int hiad_dialog_cancel = 2131165228;
        public static final int hiad_dialog_close = 2131165229;
        public static final int hiad_dialog_continue = 2131165230;
        public static final int hiad_dialog_dismiss = 2131165231;
        public static final int hiad_dialog_install_desc = 2131165232;
        public static final int hiad_dialog_install_source = 2131165233;
        public static final int hiad_dialog_ok = 2131165234;
        public static final int hiad_dialog_open = 2131165235;
        public static final int hiad_dialog_reject = 2131165236;
        public static final int hiad_dialog_title = 2131165237;
        public static final int hiad_dialog_title_tip = 2131165238;
        public static final int hiad_download_app_via_mobile_data = 2131165239;
        public static final int hiad_download_download = 2131165240;
        public static final int hiad_download_download_with_size = 2131165241;
        public static final int hiad_download_failed_toast_content = 2131165242;
        public static final int hiad_download_file_corrupted = 2131165243;
        public static final int hiad_download_file_not_exist = 2131165244;
        public static final int hiad_download_install = 2131165245;
        public static final int hiad_download_installing = 2131165246;
        public static final int hiad_download_no_space = 2131165247;
        public static final int hiad_download_open = 2131165248;
        public static final int hiad_download_resume = 2131165249;
        public static final int hiad_download_retry_toast_content = 2131165250;
        public static final int hiad_download_use_mobile_network = 2131165251;
        public static final int hiad_download_use_mobile_network_zh = 2131165252;
        public static final int hiad_install_completed = 2131165253;
        public static final int hiad_landing_page_open_app = 2131165254;
        public static final int hiad_link_already_copied = 2131165255;
        public static final int hiad_mobile_download_prompt = 2131165256;
        public static final int hiad_network_error = 2131165257;
        public static final int hiad_network_no_available = 2131165258;
        public static final int hiad_no_more_remind = 2131165259;
        public static final int hiad_non_wifi_download_prompt = 2131165260;
        public static final int hiad_non_wifi_download_prompt_zh = 2131165261;
        public static final int hiad_open_in_browser = 2131165262;
        public static final int hiad_page_load_failed = 2131165263;
        public static final int hiad_permission_dialog_title = 2131165264;
        public static final int hiad_prepare_download = 2131165265;
        public static final int hiad_prepare_download_title = 2131165266;
        public static final int hiad_prepare_download_zh = 2131165267;
        public static final int hiad_privacy_policy = 2131165268;
        public static final int hiad_refresh = 2131165269;
        public static final int hiad_reminder_app_over_size = 2131165270;
        public static final int hiad_reward_close_dialog_close = 2131165271;
        public static final int hiad_reward_close_dialog_continue = 2131165272;
        public static final int hiad_reward_close_dialog_message = 2131165273;
        public static final int hiad_whether_download = 2131165274;
        public static final int hiad_wifi_loaded_already = 2131165275;
        public static final int hiad_wifi_loaded_already_zh = 2131165276;

        private string() {
        }
    }

    public static final class style {
        public static final int HIAD_Permissions_child_text = 2131362033;
        public static final int HIAD_Permissions_parent_text = 2131362034;
        public static final int HIAD_Permissions_title_text = 2131362035;

        private style() {
        }
    }

    public static final class styleable {
        public static final int PPSBannerView_hiad_adId = 1;
        public static final int PPSBannerView_hiad_bannerSize = 0;
        public static final int PPSRoundCornerLayout_hiad_roundCorner = 0;
        public static final int[] PPSBannerView = new int[]{R.attr.hiad_bannerSize, R.attr.hiad_adId};
        public static final int[] PPSRoundCornerLayout = new int[]{R.attr.hiad_roundCorner};

        private styleable() {
        }
    }

    private R() {
    }
}
