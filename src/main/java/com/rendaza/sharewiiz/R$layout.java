/*
 * Declares 92 named int constants in one final class, with no methods or mutable state. Unlike
 * R$id, listing order and numeric order agree here: the first entry holds 0x7f030000 and each
 * following entry is exactly one higher, ending at 0x7f03005b. Every value has top half 0x7f03, so
 * none can equal a value from R$id, R$integer or R$menu, whose top halves are 0x7f0d, 0x7f09 and
 * 0x7f0e.
 */
package com.rendaza.sharewiiz;

/**
 * Each member is a compile-time constant, so other classes hold a copied literal. If an entry were
 * inserted and the ones after it renumbered, already-compiled callers would keep the old numbers,
 * which would now belong to different names, until those callers were rebuilt.
 */
public final class R$layout {
    /**
     * This first value sets the base: each entry's value is 0x7f030000 plus the number of entries
     * before it, so abs__action_bar_tab on the next line is 0x7f030001.
     */
    public static final int abs__action_bar_home = 0x7f030000;
    public static final int abs__action_bar_tab = 0x7f030001;
    public static final int abs__action_bar_tab_bar_view = 0x7f030002;
    public static final int abs__action_bar_title_item = 0x7f030003;
    public static final int abs__action_menu_item_layout = 0x7f030004;
    public static final int abs__action_menu_layout = 0x7f030005;
    public static final int abs__action_mode_bar = 0x7f030006;
    public static final int abs__action_mode_close_item = 0x7f030007;
    public static final int abs__activity_chooser_view = 0x7f030008;
    public static final int abs__activity_chooser_view_list_item = 0x7f030009;
    public static final int abs__list_menu_item_checkbox = 0x7f03000a;
    public static final int abs__list_menu_item_icon = 0x7f03000b;
    public static final int abs__list_menu_item_radio = 0x7f03000c;
    public static final int abs__popup_menu_item_layout = 0x7f03000d;
    public static final int abs__screen_action_bar = 0x7f03000e;
    public static final int abs__screen_action_bar_overlay = 0x7f03000f;
    public static final int abs__screen_simple = 0x7f030010;
    public static final int abs__screen_simple_overlay_action_mode = 0x7f030011;
    public static final int abs__search_dropdown_item_icons_2line = 0x7f030012;
    public static final int abs__search_view = 0x7f030013;
    public static final int abs__simple_dropdown_hint = 0x7f030014;
    public static final int action_item_horizontal = 0x7f030015;
    public static final int action_item_vertical = 0x7f030016;
    public static final int activity_barcode_display = 0x7f030017;
    public static final int activity_friend_invite = 0x7f030018;
    public static final int activity_help = 0x7f030019;
    public static final int activity_intro_wizard = 0x7f03001a;
    public static final int activity_main = 0x7f03001b;
    public static final int activity_send_contact = 0x7f03001c;
    public static final int activity_setup_wizard = 0x7f03001d;
    public static final int activity_share = 0x7f03001e;
    public static final int activity_share_via_nfc = 0x7f03001f;
    public static final int activity_share_video = 0x7f030020;
    public static final int activity_transfers = 0x7f030021;
    public static final int address_entry_dialog = 0x7f030022;
    public static final int basic_list_item = 0x7f030023;
    public static final int configure_business_card = 0x7f030024;
    public static final int contacts_list_adapter = 0x7f030025;
    public static final int contacts_tab = 0x7f030026;
    public static final int custom_contact_page = 0x7f030027;
    public static final int customlistviewdialog = 0x7f030028;
    public static final int devices_list_item = 0x7f030029;
    public static final int edit_files_page = 0x7f03002a;
    public static final int file_browser_adapter = 0x7f03002b;
    public static final int friendinfo_selection_dialog = 0x7f03002c;
    public static final int friends_list_item = 0x7f03002d;
    public static final int friendslot_tab = 0x7f03002e;
    public static final int generic_entry_dialog = 0x7f03002f;
    public static final int horiz_separator = 0x7f030030;
    /**
     * layout1 has 49 entries before it, and 49 is 0x31, which gives 0x7f030031; layout2 follows at
     * 0x7f030032.
     */
    public static final int layout1 = 0x7f030031;
    public static final int layout2 = 0x7f030032;
    public static final int login_page = 0x7f030033;
    public static final int master_layout = 0x7f030034;
    public static final int myshares_tab = 0x7f030035;
    public static final int notification_adapter = 0x7f030036;
    public static final int notifications_tab = 0x7f030037;
    public static final int popup_horizontal = 0x7f030038;
    public static final int popup_vertical = 0x7f030039;
    public static final int preview_business_card = 0x7f03003a;
    public static final int preview_contacts_page = 0x7f03003b;
    public static final int preview_files_page = 0x7f03003c;
    public static final int preview_links_page = 0x7f03003d;
    public static final int preview_page = 0x7f03003e;
    public static final int qrscanner_page = 0x7f03003f;
    public static final int registration_page = 0x7f030040;
    public static final int searchable_list_dialog = 0x7f030041;
    public static final int share_adapter = 0x7f030042;
    public static final int share_contacts_page = 0x7f030043;
    public static final int share_event_page = 0x7f030044;
    public static final int share_files_page = 0x7f030045;
    public static final int share_link_page = 0x7f030046;
    public static final int share_location_page = 0x7f030047;
    public static final int share_menu_tab = 0x7f030048;
    public static final int share_notes_page = 0x7f030049;
    public static final int share_site_page = 0x7f03004a;
    public static final int sherlock_spinner_dropdown_item = 0x7f03004b;
    public static final int sherlock_spinner_item = 0x7f03004c;
    public static final int shviewer_note_page = 0x7f03004d;
    public static final int simple_list_item = 0x7f03004e;
    public static final int site_alias_dialog = 0x7f03004f;
    public static final int spinner_dropdown_item = 0x7f030050;
    public static final int spinner_item = 0x7f030051;
    public static final int startup_page = 0x7f030052;
    public static final int transfer_list_item = 0x7f030053;
    /**
     * tutorial_page1 to tutorial_page6 are adjacent in the listing, so they run consecutively from
     * 0x7f030054 to 0x7f030059.
     */
    public static final int tutorial_page1 = 0x7f030054;
    public static final int tutorial_page2 = 0x7f030055;
    public static final int tutorial_page3 = 0x7f030056;
    public static final int tutorial_page4 = 0x7f030057;
    public static final int tutorial_page5 = 0x7f030058;
    public static final int tutorial_page6 = 0x7f030059;
    public static final int view_business_card = 0x7f03005a;
    /**
     * As the 92nd entry, 91 places after the first, this holds 0x7f030000 + 91 = 0x7f03005b, the
     * highest value in the class.
     */
    public static final int wifi_direct_dialog = 0x7f03005b;
}
