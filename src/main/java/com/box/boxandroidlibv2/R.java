package com.box.boxandroidlibv2;

public final class R {

    public static final class drawable {
        public static final int boxandroidlibv2_box_background_header = 2130837603;
        public static final int boxandroidlibv2_btn_bar_press = 2130837604;
        public static final int boxandroidlibv2_btn_bar_selector = 2130837605;
        public static final int boxandroidlibv2_btn_bar_white = 2130837606;
        public static final int boxandroidlibv2_btn_cta_blue = 2130837607;
        public static final int boxandroidlibv2_btn_cta_blue_press = 2130837608;
        public static final int boxandroidlibv2_btn_cta_states = 2130837609;
        public static final int boxandroidlibv2_btn_round_blue = 2130837610;
        public static final int boxandroidlibv2_btn_round_blue_press = 2130837611;
        public static final int boxandroidlibv2_btn_toggle_round_blue_states = 2130837612;
        public static final int boxandroidlibv2_dialog_warning = 2130837613;
        public static final int boxandroidlibv2_generic = 2130837614;
        public static final int boxandroidlibv2_ic_breadcrumb_arrow = 2130837615;
        public static final int boxandroidlibv2_ic_newfolder = 2130837616;
        public static final int boxandroidlibv2_ic_progress_spinner = 2130837617;
        public static final int boxandroidlibv2_icon_folder_personal = 2130837618;
        public static final int boxandroidlibv2_line_divider = 2130837619;
        public static final int boxandroidlibv2_list_item_divider = 2130837620;
        public static final int boxandroidlibv2_list_item_selector = 2130837621;
        public static final int boxandroidlibv2_list_selected_state = 2130837622;
        public static final int boxandroidlibv2_modal_divider = 2130837623;
        public static final int boxandroidlibv2_navigation_selector = 2130837624;
        public static final int boxandroidlibv2_progress_spinner = 2130837625;
        public static final int boxandroidlibv2_rectangle_light_blue = 2130837626;
        public static final int boxandroidlibv2_rectangle_light_grey = 2130837627;
    }

    public static final class id {
        public static final int PickerListView = 2131296372;
        public static final int boxItemMain = 2131296365;
        public static final int btnChoose = 2131296374;
        public static final int customTitle = 2131296370;
        public static final int folderChooserSpinner = 2131296371;
        public static final int icon = 2131296328;
        public static final int metaline = 2131296368;
        public static final int metaline_description = 2131296369;
        public static final int name = 2131296367;
        public static final int oauthview = 2131296360;
        public static final int password_edit = 2131296364;
        public static final int password_view = 2131296363;
        public static final int spinner = 2131296366;
        public static final int textView_navigationItem = 2131296375;
        public static final int transfersLayout = 2131296373;
        public static final int username_edit = 2131296362;
        public static final int username_view = 2131296361;
    }

    public static final class layout {
        public static final int boxandroidlibv2_activity_oauth = 2130903068;
        public static final int boxandroidlibv2_alert_dialog_text_entry = 2130903069;
        public static final int boxandroidlibv2_box_folder_list_item = 2130903070;
        public static final int boxandroidlibv2_box_list_item = 2130903071;
        public static final int boxandroidlibv2_custom_title = 2130903072;
        public static final int boxandroidlibv2_layout_file_picker = 2130903073;
        public static final int boxandroidlibv2_layout_folder_picker = 2130903074;
        public static final int boxandroidlibv2_layout_picker = 2130903075;
        public static final int boxandroidlibv2_navigation_dropdown_item_folder = 2130903076;
        public static final int boxandroidlibv2_navigation_item_folder = 2130903077;
    }

    public static final class string {
        public static final int boxandroidlibv2_Authenticating = 2131165195;
        public static final int boxandroidlibv2_Cancel = 2131165191;
        public static final int boxandroidlibv2_Continue = 2131165205;
        public static final int boxandroidlibv2_Create_folder = 2131165194;
        public static final int boxandroidlibv2_Go_back = 2131165206;
        public static final int boxandroidlibv2_Please_wait = 2131165192;
        public static final int boxandroidlibv2_Problem_fetching_folder = 2131165193;
        public static final int boxandroidlibv2_Security_Warning = 2131165203;
        public static final int boxandroidlibv2_Select = 2131165190;
        public static final int boxandroidlibv2_There_are_problems_with_the_security_certificate_for_this_site = 2131165204;
        public static final int boxandroidlibv2_alert_dialog_cancel = 2131165184;
        public static final int boxandroidlibv2_alert_dialog_ok = 2131165185;
        public static final int boxandroidlibv2_alert_dialog_password = 2131165186;
        public static final int boxandroidlibv2_alert_dialog_text_entry = 2131165187;
        public static final int boxandroidlibv2_alert_dialog_username = 2131165188;
        public static final int boxandroidlibv2_ssl_error_warning_DATE_INVALID = 2131165196;
        public static final int boxandroidlibv2_ssl_error_warning_EXPIRED = 2131165197;
        public static final int boxandroidlibv2_ssl_error_warning_ID_MISMATCH = 2131165198;
        public static final int boxandroidlibv2_ssl_error_warning_INVALID = 2131165199;
        public static final int boxandroidlibv2_ssl_error_warning_NOT_YET_VALID = 2131165200;
        public static final int boxandroidlibv2_ssl_error_warning_UNTRUSTED = 2131165201;
        public static final int boxandroidlibv2_ssl_should_not_proceed = 2131165202;
        public static final int boxandroidlibv2_title_activity_oauth = 2131165189;
    }

    public static final class style {
        public static final int Theme_Boxandroidlibv2_DialogNoTitle = 2131230720;
    }
}
