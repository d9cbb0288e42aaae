/*
 * Declares 21 int constants whose values rise by one per entry in listing order, from 0x7f0e0000
 * to 0x7f0e0014 for shviewer. The top half 0x7f0e keeps them distinct from layout values that
 * share a name, such as configure_business_card.
 */
package com.rendaza.sharewiiz;

public final class R$menu {
    public static final int barcode_display = 0x7f0e0000;
    public static final int configure_business_card = 0x7f0e0001;
    public static final int configure_contact_card = 0x7f0e0002;
    public static final int contacts = 0x7f0e0003;
    public static final int custom_contact = 0x7f0e0004;
    public static final int emptymenuoptions = 0x7f0e0005;
    public static final int file_browser = 0x7f0e0006;
    public static final int friends_lot = 0x7f0e0007;
    public static final int login = 0x7f0e0008;
    /**
     * main is the tenth entry, so it holds 0x7f0e0000 + 9 = 0x7f0e0009.
     */
    public static final int main = 0x7f0e0009;
    public static final int my_shares = 0x7f0e000a;
    public static final int notificationpreview = 0x7f0e000b;
    public static final int notifications = 0x7f0e000c;
    public static final int register = 0x7f0e000d;
    public static final int scan_code = 0x7f0e000e;
    public static final int setup_wizard = 0x7f0e000f;
    public static final int share_menu = 0x7f0e0010;
    public static final int share_via_nfc = 0x7f0e0011;
    public static final int share_video = 0x7f0e0012;
    public static final int share_window = 0x7f0e0013;
    public static final int shviewer = 0x7f0e0014;
}
