package com.g.gysdk;

public final class R {
    private R() {}

    public static final class anim {
        public static int gy_anim_loading = 2130772045;
        public static int umcsdk_anim_loading = 2130772076;
        private anim() {}
    }

    public static final class attr {
        public static int gtGif = 2130969013;
        public static int gtGifViewStyle = 2130969014;
        public static int gtPaused = 2130969015;
        private attr() {}
    }

    public static final class dimen {
        public static int umcsdk_btn_height = 2131165861;
        public static int umcsdk_capaids_margin = 2131165862;
        public static int umcsdk_dimen_eight = 2131165863;
        public static int umcsdk_dimen_fifteen = 2131165864;
        public static int umcsdk_dimen_ten = 2131165865;
        public static int umcsdk_dimen_twenty = 2131165866;
        public static int umcsdk_font_eighteen = 2131165867;
        public static int umcsdk_font_eleven = 2131165868;
        public static int umcsdk_font_fourteen = 2131165869;
        public static int umcsdk_font_seventeen = 2131165870;
        public static int umcsdk_font_sixteen = 2131165871;
        public static int umcsdk_font_ten = 2131165872;
        public static int umcsdk_font_thirteen = 2131165873;
        public static int umcsdk_font_twenteen = 2131165874;
        public static int umcsdk_loginbtn_left = 2131165875;
        public static int umcsdk_loginbtn_margin = 2131165876;
        public static int umcsdk_min_width = 2131165877;
        public static int umcsdk_mobilelogo_margin = 2131165878;
        public static int umcsdk_padding_account = 2131165879;
        public static int umcsdk_padding_container = 2131165880;
        public static int umcsdk_server_checkbox_size = 2131165881;
        public static int umcsdk_server_clause_margin = 2131165882;
        public static int umcsdk_smscode_login_margin = 2131165883;
        public static int umcsdk_smscode_margin = 2131165884;
        public static int umcsdk_title_height = 2131165885;
        public static int umcsdk_version_margin = 2131165886;
        private dimen() {}
    }

    public static final class drawable {
        public static int dialog_loading = 2131230934;
        public static int gy_load_dot_white = 2131230937;
        public static int gy_logo = 2131230938;
        public static int gy_one_login_bg = 2131230939;
        public static int gy_one_login_btn_normal = 2131230940;
        public static int gy_one_login_checked = 2131230941;
        public static int gy_one_login_ic_chevron_left_black = 2131230942;
        public static int gy_one_login_unchecked = 2131230943;
        public static int loading = 2131231221;
        public static int umcsdk_check_image = 2131231505;
        public static int umcsdk_exception_bg = 2131231506;
        public static int umcsdk_exception_icon = 2131231507;
        public static int umcsdk_get_smscode_btn_bg = 2131231508;
        public static int umcsdk_load_complete_w = 2131231509;
        public static int umcsdk_load_dot_white = 2131231510;
        public static int umcsdk_login_btn_bg = 2131231511;
        public static int umcsdk_login_btn_normal = 2131231512;
        public static int umcsdk_login_btn_press = 2131231513;
        public static int umcsdk_login_btn_unable = 2131231514;
        public static int umcsdk_mobile_logo = 2131231515;
        public static int umcsdk_return_bg = 2131231516;
        public static int umcsdk_shape_input = 2131231517;
        public static int umcsdk_sms_normal = 2131231518;
        public static int umcsdk_sms_press = 2131231519;
        public static int umcsdk_sms_unable = 2131231520;
        public static int umcsdk_toast_bg = 2131231521;
        public static int umcsdk_uncheck_image = 2131231522;
        private drawable() {}
    }

    public static final class id {
        public static int gy_e_login_animate_surface_view = 2131296665;
        public static int gy_e_login_bg_layout = 2131296666;
        public static int gy_e_login_brand = 2131296667;
        public static int gy_e_login_check = 2131296668;
        public static int gy_e_login_fr_nav = 2131296669;
        public static int gy_e_login_logo = 2131296670;
        public static int gy_e_login_main_layout = 2131296671;
        public static int gy_e_login_nav_back = 2131296672;
        public static int gy_e_login_nav_layout = 2131296673;
        public static int gy_e_login_nav_title = 2131296674;
        public static int gy_e_login_number_tv = 2131296675;
        public static int gy_e_login_param_tv = 2131296676;
        public static int gy_e_login_privacy_ll = 2131296677;
        public static int gy_e_login_submit_gif = 2131296678;
        public static int gy_e_login_submit_iv = 2131296679;
        public static int gy_e_login_submit_layout = 2131296680;
        public static int gy_e_login_submit_tv = 2131296681;
        public static int gy_e_login_switch_tv = 2131296682;
        public static int gy_e_login_web = 2131296683;
        public static int gy_e_login_web_bg_layout = 2131296684;
        private id() {}
    }

    public static final class layout {
        public static int gy_activity_e_login = 2131492994;
        public static int gy_activity_e_login_web = 2131492995;
        public static int gy_e_login_nav = 2131492996;
        public static int gy_progress_dialog = 2131492997;
        private layout() {}
    }

    public static final class string {
        public static int app_name = 2131820689;
        public static int umcsdk_account_login = 2131821690;
        public static int umcsdk_account_name = 2131821691;
        public static int umcsdk_auto_login = 2131821692;
        public static int umcsdk_auto_login_ing = 2131821693;
        public static int umcsdk_capability = 2131821694;
        public static int umcsdk_capaids_text = 2131821695;
        public static int umcsdk_cmcc_wap = 2131821697;
        public static int umcsdk_cmcc_wifi = 2131821698;
        public static int umcsdk_get = 2131821699;
        public static int umcsdk_get_sms_code = 2131821700;
        public static int umcsdk_getphonenumber_timeout = 2131821701;
        public static int umcsdk_getsmscode_failure = 2131821702;
        public static int umcsdk_hint_passwd = 2131821703;
        public static int umcsdk_hint_username = 2131821704;
        public static int umcsdk_local_mobile = 2131821705;
        public static int umcsdk_login = 2131821706;
        public static int umcsdk_login_account_info_expire = 2131821707;
        public static int umcsdk_login_failure = 2131821708;
        public static int umcsdk_login_ing = 2131821709;
        public static int umcsdk_login_limit = 2131821710;
        public static int umcsdk_login_other_number = 2131821711;
        public static int umcsdk_login_owner_number = 2131821712;
        public static int umcsdk_login_success = 2131821713;
        public static int umcsdk_network_error = 2131821714;
        public static int umcsdk_oauth_version_name = 2131821715;
        public static int umcsdk_openapi_error = 2131821716;
        public static int umcsdk_other_wap = 2131821717;
        public static int umcsdk_other_wifi = 2131821718;
        public static int umcsdk_permission = 2131821719;
        public static int umcsdk_permission_no = 2131821720;
        public static int umcsdk_permission_ok = 2131821721;
        public static int umcsdk_permission_tips = 2131821722;
        public static int umcsdk_phonenumber_failure = 2131821723;
        public static int umcsdk_pref_about = 2131821724;
        public static int umcsdk_pref_item1 = 2131821725;
        public static int umcsdk_pref_item2 = 2131821726;
        public static int umcsdk_pref_value1 = 2131821727;
        public static int umcsdk_pref_value2 = 2131821728;
        public static int umcsdk_sms_login = 2131821729;
        public static int umcsdk_smscode_error = 2131821730;
        public static int umcsdk_smscode_wait_time = 2131821731;
        public static int umcsdk_smslogin_failure = 2131821732;
        public static int umcsdk_sure = 2131821733;
        public static int umcsdk_switch_account = 2131821734;
        public static int umcsdk_verify_identity = 2131821735;
        public static int umcsdk_version_name = 2131821736;
        private string() {}
    }

    public static final class style {
        public static int gtWidget_GifView = 2131886878;
        private style() {}
    }

    public static final class styleable {
        public static int gtCustomTheme_gtGifViewStyle = 0;
        public static int[] gtCustomTheme = { 2130969014 };
        public static int gtGifView_gtGif = 0;
        public static int gtGifView_gtPaused = 1;
        public static int[] gtGifView = { 2130969013, 2130969015 };
        private styleable() {}
    }
}
