/*
 * Gives each string name its own fixed int constant, so other code can refer to a string by a
 * compile-time number instead of by its text. The 79 values run from 2131099648 to 2131099726 with
 * no gaps and no repeats, and each value is 2131099648 plus the name's position in the list,
 * counting from 0. The class has no state and no methods and is read only through its static
 * fields. Each field is a constant expression, so classes that read it get the number copied into
 * them when they are compiled.
 */
package com.rendaza.sharewiiz;

/**
 * The numbers fit Android's packed resource ID layout: a package byte, then a type byte, then a
 * 16-bit entry index. 2131099648 is 0x7F060000, so every entry here shares the 0x7F06 prefix and
 * only the low 16 bits count up from 0.
 */
public final class R$string {
    /**
     * This is entry index 0. Because static final int constants are inlined, changing this value
     * or any other here leaves compiled readers holding the old number until every reader is
     * rebuilt.
     */
    public static final int common_google_play_services_enable_button = 2131099648;
    public static final int common_google_play_services_enable_text = 2131099649;
    public static final int common_google_play_services_enable_title = 2131099650;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131099651;
    public static final int common_google_play_services_install_button = 2131099652;
    public static final int common_google_play_services_install_text_phone = 2131099653;
    public static final int common_google_play_services_install_text_tablet = 2131099654;
    public static final int common_google_play_services_install_title = 2131099655;
    public static final int common_google_play_services_invalid_account_text = 2131099656;
    public static final int common_google_play_services_invalid_account_title = 2131099657;
    public static final int common_google_play_services_needs_enabling_title = 2131099658;
    public static final int common_google_play_services_network_error_text = 2131099659;
    public static final int common_google_play_services_network_error_title = 2131099660;
    public static final int common_google_play_services_notification_needs_installation_title = 2131099661;
    public static final int common_google_play_services_notification_needs_update_title = 2131099662;
    public static final int common_google_play_services_notification_ticker = 2131099663;
    public static final int common_google_play_services_unknown_issue = 2131099664;
    public static final int common_google_play_services_unsupported_date_text = 2131099665;
    public static final int common_google_play_services_unsupported_text = 2131099666;
    public static final int common_google_play_services_unsupported_title = 2131099667;
    public static final int common_google_play_services_update_button = 2131099668;
    public static final int common_google_play_services_update_text = 2131099669;
    public static final int common_google_play_services_update_title = 2131099670;
    public static final int common_signin_button_text = 2131099671;
    public static final int common_signin_button_text_long = 2131099672;
    /**
     * This is index 25 (2131099673 - 2131099648). The abs__ names that follow take indices 26 to
     * 38, and the numbering runs on without a gap across the change of prefix.
     */
    public static final int wallet_buy_button_place_holder = 2131099673;
    public static final int abs__action_bar_home_description = 2131099674;
    public static final int abs__action_bar_up_description = 2131099675;
    public static final int abs__action_menu_overflow_description = 2131099676;
    public static final int abs__action_mode_done = 2131099677;
    public static final int abs__activity_chooser_view_see_all = 2131099678;
    public static final int abs__activitychooserview_choose_application = 2131099679;
    public static final int abs__searchview_description_clear = 2131099680;
    public static final int abs__searchview_description_query = 2131099681;
    public static final int abs__searchview_description_search = 2131099682;
    public static final int abs__searchview_description_submit = 2131099683;
    public static final int abs__searchview_description_voice = 2131099684;
    public static final int abs__shareactionprovider_share_with = 2131099685;
    public static final int abs__shareactionprovider_share_with_application = 2131099686;
    /**
     * From index 39 on, the names drop the earlier prefixes, and the pref_ block below spans
     * indices 43 to 76. Unique values matter more than sequential ones here, because two names
     * sharing one number could not be told apart by anything that looks them up by number.
     */
    public static final int action_settings = 2131099687;
    public static final int app_name = 2131099688;
    public static final int hello = 2131099689;
    public static final int nfc_share_message = 2131099690;
    public static final int pref_about_title = 2131099691;
    public static final int pref_account_space = 2131099692;
    public static final int pref_app_mode = 2131099693;
    public static final int pref_app_version = 2131099694;
    public static final int pref_auto_download_size = 2131099695;
    public static final int pref_autoopen_d2d = 2131099696;
    public static final int pref_configure_business_card = 2131099697;
    public static final int pref_configure_contact_card = 2131099698;
    public static final int pref_create_sharewiiz_account = 2131099699;
    public static final int pref_device = 2131099700;
    public static final int pref_download_path = 2131099701;
    public static final int pref_email = 2131099702;
    public static final int pref_enable_extended_friendlist = 2131099703;
    public static final int pref_end_user_agreement = 2131099704;
    public static final int pref_exit_app = 2131099705;
    public static final int pref_max_show_friend_count = 2131099706;
    public static final int pref_privacy_policy = 2131099707;
    public static final int pref_refresh_rate = 2131099708;
    public static final int pref_report_problem = 2131099709;
    public static final int pref_restart_app = 2131099710;
    public static final int pref_show_all_sharewindow_options = 2131099711;
    public static final int pref_show_app_icon = 2131099712;
    public static final int pref_show_notification = 2131099713;
    public static final int pref_show_return_receipts = 2131099714;
    public static final int pref_sign_out = 2131099715;
    public static final int pref_skip_editor_window = 2131099716;
    public static final int pref_support_title = 2131099717;
    public static final int pref_terms_and_conditions = 2131099718;
    public static final int pref_title_advanced = 2131099719;
    public static final int pref_title_basic = 2131099720;
    public static final int pref_title_troubleshoot = 2131099721;
    public static final int pref_use_encryption_key = 2131099722;
    public static final int pref_user = 2131099723;
    public static final int pref_view_account_info = 2131099724;
    public static final int sharewiizErrorMsg = 2131099725;
    /**
     * This is the last entry, at index 78 (0x7F06004E), so the next unused number in this block is
     * 2131099727.
     */
    public static final int terms_of_service_link = 2131099726;
}
