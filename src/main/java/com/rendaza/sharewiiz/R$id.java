/*
 * Declares one class of 384 named int constants and nothing else, so there are no methods, no
 * instance fields, no mutable state and no call order to follow. Each constant is a compile-time
 * value whose top half is 0x7f0d. Code elsewhere that names one gets the number copied into its
 * own compiled class. Entries are listed by name rather than by value, so a constant's position in
 * the file says nothing about its size. Several groups of names, noted below, hold values at fixed
 * offsets from one another.
 */
package com.rendaza.sharewiiz;

/**
 * Being final, the class cannot be extended. Because it declares no constructor, Java supplies a
 * public no-argument one, but an instance would carry no state since every member is static. Each
 * member is a constant variable, so reading one does not initialise the class: the compiler writes
 * the literal into the using class instead. A changed value therefore reaches other classes only
 * when they are recompiled.
 */
public final class R$id {
    /**
     * 0x7f0d0032 is 2130706432 + 851968 + 50 = 2131558450 in decimal. Like every value here it
     * stays below 0x7fffffff, so the hex literal remains a positive int. The next entry,
     * abs__action_bar_container, is one less at 0x7f0d0031, which shows that values do not rise in
     * listing order.
     */
    public static final int abs__action_bar = 0x7f0d0032;
    public static final int abs__action_bar_container = 0x7f0d0031;
    public static final int abs__action_bar_subtitle = 0x7f0d0023;
    public static final int abs__action_bar_title = 0x7f0d0022;
    public static final int abs__action_context_bar = 0x7f0d0033;
    /**
     * Here the low half is zero. abs__action_menu_presenter, abs__home, abs__progress_circular,
     * abs__progress_horizontal and abs__up follow at 1 through 5, even though the listing spreads
     * them across the abs__ block.
     */
    public static final int abs__action_menu_divider = 0x7f0d0000;
    public static final int abs__action_menu_presenter = 0x7f0d0001;
    public static final int abs__action_mode_bar = 0x7f0d0037;
    public static final int abs__action_mode_bar_stub = 0x7f0d0036;
    public static final int abs__action_mode_close_button = 0x7f0d0026;
    public static final int abs__activity_chooser_view_content = 0x7f0d0027;
    public static final int abs__checkbox = 0x7f0d002e;
    public static final int abs__content = 0x7f0d0034;
    public static final int abs__default_activity_button = 0x7f0d002a;
    public static final int abs__expand_activities_button = 0x7f0d0028;
    public static final int abs__home = 0x7f0d0002;
    public static final int abs__icon = 0x7f0d002c;
    public static final int abs__image = 0x7f0d0029;
    public static final int abs__imageButton = 0x7f0d0024;
    public static final int abs__list_item = 0x7f0d002b;
    public static final int abs__progress_circular = 0x7f0d0003;
    public static final int abs__progress_horizontal = 0x7f0d0004;
    public static final int abs__radio = 0x7f0d002f;
    public static final int abs__search_badge = 0x7f0d003a;
    public static final int abs__search_bar = 0x7f0d0039;
    public static final int abs__search_button = 0x7f0d003b;
    public static final int abs__search_close_btn = 0x7f0d0040;
    public static final int abs__search_edit_frame = 0x7f0d003c;
    public static final int abs__search_go_btn = 0x7f0d0042;
    public static final int abs__search_mag_icon = 0x7f0d003d;
    public static final int abs__search_plate = 0x7f0d003e;
    public static final int abs__search_src_text = 0x7f0d003f;
    public static final int abs__search_voice_btn = 0x7f0d0043;
    public static final int abs__shortcut = 0x7f0d0030;
    public static final int abs__split_action_bar = 0x7f0d0035;
    public static final int abs__submit_area = 0x7f0d0041;
    public static final int abs__textButton = 0x7f0d0025;
    public static final int abs__title = 0x7f0d002d;
    public static final int abs__up = 0x7f0d0005;
    /**
     * The eighteen action_ names take the eighteen consecutive values 0x7f0d016e through
     * 0x7f0d017f, but in a different order from the listing. action_settings holds the smallest,
     * 0x16e, action_save the largest, 0x17f, and action_barcode sits between them at 0x179.
     */
    public static final int action_barcode = 0x7f0d0179;
    public static final int action_cancel = 0x7f0d016f;
    public static final int action_continue = 0x7f0d0177;
    public static final int action_createcontact = 0x7f0d0176;
    public static final int action_delete = 0x7f0d0173;
    public static final int action_feedback = 0x7f0d017d;
    public static final int action_filter = 0x7f0d0178;
    public static final int action_friendinvite = 0x7f0d017c;
    public static final int action_help = 0x7f0d017e;
    public static final int action_import_contact_card = 0x7f0d0172;
    public static final int action_importcontact = 0x7f0d0175;
    public static final int action_save = 0x7f0d017f;
    public static final int action_settings = 0x7f0d016e;
    public static final int action_setup_bcard = 0x7f0d0170;
    public static final int action_setup_ccard = 0x7f0d0171;
    public static final int action_share = 0x7f0d0174;
    public static final int action_sharebeacon = 0x7f0d017b;
    public static final int action_transfers = 0x7f0d017a;
    public static final int addContactButton = 0x7f0d00b1;
    public static final int addEmailButton = 0x7f0d00c5;
    public static final int addressButton = 0x7f0d00bf;
    public static final int addressCheckBox = 0x7f0d00b7;
    public static final int addressInfoLayout = 0x7f0d0095;
    public static final int addressLabel = 0x7f0d015d;
    public static final int addressSpinner = 0x7f0d00ba;
    public static final int addressTextBox = 0x7f0d00a1;
    public static final int addressTypeSpinner = 0x7f0d0094;
    public static final int arrow_down = 0x7f0d00fa;
    public static final int arrow_up = 0x7f0d00f9;
    public static final int barcodeImageView = 0x7f0d0046;
    public static final int barcodeLabel = 0x7f0d0088;
    public static final int barcodeView1 = 0x7f0d0089;
    public static final int blueFooterLine = 0x7f0d008a;
    public static final int book_now = 0x7f0d001c;
    /**
     * bottomButtonLayout1 through 5 step by 4 (0x140, 0x144, 0x148, 0x14c, 0x150), while 6 jumps
     * by 5 to 0x155. In each of the six groups, previousButtonN is bottomButtonLayoutN plus 1 and
     * nextButtonN is plus 2; for N = 3 that gives 0x148, 0x149 and 0x14a. Each is still a separate
     * literal, so editing one does not move the others.
     */
    public static final int bottomButtonLayout1 = 0x7f0d0140;
    public static final int bottomButtonLayout2 = 0x7f0d0144;
    public static final int bottomButtonLayout3 = 0x7f0d0148;
    public static final int bottomButtonLayout4 = 0x7f0d014c;
    public static final int bottomButtonLayout5 = 0x7f0d0150;
    public static final int bottomButtonLayout6 = 0x7f0d0155;
    public static final int bottomCardLayout = 0x7f0d0160;
    public static final int browseFileClickButton = 0x7f0d00cb;
    public static final int businessCardButton = 0x7f0d0126;
    public static final int businessCardControl = 0x7f0d00fb;
    public static final int buttonLayout = 0x7f0d010b;
    /**
     * buttonRow1 to buttonRow4 step by 3 (0x11b, 0x11e, 0x121, 0x124), and the two values after
     * each row belong to other names. These are contactButton and noteButton at 0x11c and 0x11d,
     * fileButton and linkButton at 0x11f and 0x120, eventButton and locationButton at 0x122 and
     * 0x123, and siteButton and businessCardButton at 0x125 and 0x126.
     */
    public static final int buttonRow1 = 0x7f0d011b;
    public static final int buttonRow2 = 0x7f0d011e;
    public static final int buttonRow3 = 0x7f0d0121;
    public static final int buttonRow4 = 0x7f0d0124;
    public static final int buttonfriendInvite2r = 0x7f0d005c;
    public static final int buyButton = 0x7f0d0019;
    public static final int buy_now = 0x7f0d001d;
    public static final int buy_with_google = 0x7f0d001e;
    public static final int cancelButton = 0x7f0d0076;
    public static final int centerCardLayout = 0x7f0d015b;
    public static final int checkedTextView = 0x7f0d00c9;
    public static final int chooseContactButton = 0x7f0d00b0;
    public static final int chooseFriendButton = 0x7f0d00d9;
    public static final int cityTextBox = 0x7f0d0097;
    public static final int classic = 0x7f0d001f;
    public static final int clearButton = 0x7f0d00bc;
    public static final int commentLabel = 0x7f0d00de;
    public static final int commentTextBox = 0x7f0d00df;
    public static final int companyLabel = 0x7f0d0158;
    public static final int companyTextBox = 0x7f0d009c;
    /**
     * The nine names contactTitleLayout, contactImage, contactName, contactInfoLayout,
     * contactEmail, contactPhone, contactAddress, contactIM and moreLessLabel hold consecutive
     * values 0xa5 to 0xad in that order.
     */
    public static final int contactAddress = 0x7f0d00ab;
    public static final int contactButton = 0x7f0d011c;
    public static final int contactEmail = 0x7f0d00a9;
    public static final int contactIM = 0x7f0d00ac;
    public static final int contactImage = 0x7f0d00a6;
    public static final int contactInfoLayout = 0x7f0d00a8;
    public static final int contactLayout = 0x7f0d00b2;
    public static final int contactName = 0x7f0d00a7;
    public static final int contactPhone = 0x7f0d00aa;
    public static final int contactTitleLayout = 0x7f0d00a5;
    public static final int contactsListView = 0x7f0d010d;
    public static final int contactsTextBox = 0x7f0d00ae;
    /**
     * contentLayout0 to contentLayout4 do not grow with their suffix: they hold 0x4c, 0x53, 0x71,
     * 0x6b and 0x81, so contentLayout3 is smaller than contentLayout2. For each suffix N from 0 to
     * 4, and for the unsuffixed trio starting at 0x12a, expandButtonN is contentLayoutN plus 1 and
     * headerLayoutN is plus 2. With N = 2 that gives 0x71, 0x72 and 0x73.
     */
    public static final int contentLayout = 0x7f0d012a;
    public static final int contentLayout0 = 0x7f0d004c;
    public static final int contentLayout1 = 0x7f0d0053;
    public static final int contentLayout2 = 0x7f0d0071;
    public static final int contentLayout3 = 0x7f0d006b;
    public static final int contentLayout4 = 0x7f0d0081;
    public static final int coordinatesCheckBox = 0x7f0d0117;
    public static final int coordinatesLayout = 0x7f0d0118;
    public static final int countryTextBox = 0x7f0d009a;
    public static final int currentSiteUrlTextBox = 0x7f0d0132;
    public static final int customContactButton = 0x7f0d010c;
    public static final int dateTextView = 0x7f0d00d4;
    public static final int departmentLabel = 0x7f0d015a;
    public static final int departmentTextBox = 0x7f0d009d;
    public static final int descriptionLabel = 0x7f0d00cd;
    public static final int descriptionTextBox = 0x7f0d00ce;
    public static final int detailsTextView = 0x7f0d00d3;
    public static final int deviceImageView = 0x7f0d00c8;
    public static final int devicesLabel = 0x7f0d007d;
    public static final int devicesListView = 0x7f0d007e;
    public static final int devicesPanel = 0x7f0d007c;
    public static final int dialogSearchListView = 0x7f0d00d6;
    /**
     * disableHome, homeAsUp, showCustom, showHome, showTitle, useLogo and wrap_content take 0x0d
     * through 0x13 in that order. Just before them, listMode and tabMode hold 0x0b and 0x0c.
     */
    public static final int disableHome = 0x7f0d000d;
    public static final int editTextfriendInvite = 0x7f0d0058;
    public static final int editTextfriendInvite2 = 0x7f0d005b;
    public static final int edit_query = 0x7f0d0038;
    public static final int email = 0x7f0d0102;
    public static final int emailButton = 0x7f0d00bd;
    public static final int emailCheckBox = 0x7f0d00b5;
    public static final int emailLabel = 0x7f0d0163;
    public static final int emailListView = 0x7f0d00c6;
    public static final int emailSMSLabel = 0x7f0d006e;
    public static final int emailSMSPanel = 0x7f0d006a;
    public static final int emailSpinner = 0x7f0d00b8;
    public static final int emailTextBox = 0x7f0d00a2;
    public static final int emailWebsiteLayout = 0x7f0d0161;
    public static final int eventButton = 0x7f0d0122;
    public static final int eventNameTextBox = 0x7f0d010f;
    public static final int expandButton = 0x7f0d012b;
    public static final int expandButton0 = 0x7f0d004d;
    public static final int expandButton1 = 0x7f0d0054;
    public static final int expandButton2 = 0x7f0d0072;
    public static final int expandButton3 = 0x7f0d006c;
    public static final int expandButton4 = 0x7f0d0082;
    public static final int faxLabel = 0x7f0d0166;
    public static final int faxTextBox = 0x7f0d00a0;
    public static final int fileBrowserListView = 0x7f0d0115;
    public static final int fileButton = 0x7f0d011f;
    public static final int fileCheckBox = 0x7f0d00d0;
    public static final int fileIcon = 0x7f0d00d1;
    public static final int fileItemSubLayout = 0x7f0d00cf;
    public static final int fileNameTextBox = 0x7f0d00cc;
    public static final int filterLabel = 0x7f0d00ec;
    public static final int firstName = 0x7f0d0100;
    public static final int footerLayout = 0x7f0d007a;
    public static final int friendBarcodeWaitLabel = 0x7f0d0050;
    public static final int friendCheckBox = 0x7f0d00d8;
    public static final int friendEmailLabel = 0x7f0d0057;
    public static final int friendInviteLayout = 0x7f0d0048;
    /**
     * friendInviteScrollLayout 0x47, friendInviteLayout 0x48, friendNfcLabel 0x49,
     * nfcProgressBarfriendInvite 0x4a and inviteBarcodePanel 0x4b form one run that continues into
     * contentLayout0 at 0x4c, even though their names scatter them through the listing.
     */
    public static final int friendInviteScrollLayout = 0x7f0d0047;
    public static final int friendMessageLabel = 0x7f0d005a;
    public static final int friendNfcLabel = 0x7f0d0049;
    public static final int friendTextBox = 0x7f0d00da;
    public static final int friendTextView = 0x7f0d00d7;
    public static final int friendsLabel = 0x7f0d0066;
    public static final int friendsListView = 0x7f0d007f;
    public static final int friendsPanel = 0x7f0d0065;
    public static final int genericEntryTextBox = 0x7f0d00e3;
    public static final int genericTypeSpinner = 0x7f0d00e2;
    /**
     * gifView2, gifView3 and gifView4 each sit 3 above bottomButtonLayout2, 3 and 4; for example,
     * 0x144 + 3 = 0x147. tutImgView1 at 0x143 has the same offset from bottomButtonLayout1 at
     * 0x140.
     */
    public static final int gifView2 = 0x7f0d0147;
    public static final int gifView3 = 0x7f0d014b;
    public static final int gifView4 = 0x7f0d014f;
    public static final int grayscale = 0x7f0d0020;
    public static final int headerLayout = 0x7f0d012c;
    public static final int headerLayout0 = 0x7f0d004e;
    public static final int headerLayout1 = 0x7f0d0055;
    public static final int headerLayout2 = 0x7f0d0073;
    public static final int headerLayout3 = 0x7f0d006d;
    public static final int headerLayout4 = 0x7f0d0083;
    public static final int helpWebView = 0x7f0d005e;
    public static final int holo_dark = 0x7f0d0014;
    public static final int holo_light = 0x7f0d0015;
    public static final int homeAsUp = 0x7f0d000e;
    public static final int hybrid = 0x7f0d0006;
    public static final int imButton = 0x7f0d00c2;
    public static final int imCheckBox = 0x7f0d00c0;
    public static final int imSpinner = 0x7f0d00c1;
    public static final int imageViewfriendInvite = 0x7f0d0051;
    public static final int importButton = 0x7f0d0059;
    public static final int importEmailButton = 0x7f0d00c3;
    public static final int introWizardPager = 0x7f0d0060;
    public static final int inviteBarcodeLabel = 0x7f0d004f;
    public static final int inviteBarcodePanel = 0x7f0d004b;
    public static final int inviteFriendLabel = 0x7f0d0056;
    public static final int inviteFriendPanel = 0x7f0d0052;
    public static final int inviteTextBox = 0x7f0d0104;
    public static final int invitesCheckBox = 0x7f0d0111;
    public static final int iv_icon = 0x7f0d0044;
    public static final int jobTextBox = 0x7f0d009e;
    public static final int lastName = 0x7f0d0101;
    public static final int latitudeTextBox = 0x7f0d011a;
    public static final int linkButton = 0x7f0d0120;
    public static final int linkLabel = 0x7f0d00ca;
    public static final int linkTextBox = 0x7f0d00fd;
    public static final int listDescription = 0x7f0d010a;
    public static final int listImage = 0x7f0d0108;
    public static final int listItemLinearLayout = 0x7f0d00f1;
    public static final int listMode = 0x7f0d000b;
    public static final int listTitle = 0x7f0d0109;
    public static final int listView1 = 0x7f0d0069;
    public static final int locationButton = 0x7f0d0123;
    public static final int locationTextBox = 0x7f0d0110;
    public static final int loginButton = 0x7f0d00e7;
    public static final int loginLink = 0x7f0d0107;
    public static final int logoImageView = 0x7f0d00e4;
    public static final int longitudeTextBox = 0x7f0d0119;
    public static final int mainShareLayout = 0x7f0d007b;
    public static final int main_content = 0x7f0d005d;
    public static final int masterContainer = 0x7f0d00eb;
    /**
     * Because every member is a constant variable, any of them, including this one, can serve as a
     * case label. A switch that lists two names holding the same number would fail to compile with
     * a duplicate label.
     */
    public static final int match_parent = 0x7f0d001b;
    public static final int meButton = 0x7f0d00af;
    public static final int monochrome = 0x7f0d0021;
    public static final int moreLessLabel = 0x7f0d00ad;
    public static final int myLocationButton = 0x7f0d0116;
    public static final int mySharesLabel = 0x7f0d00ee;
    public static final int mySitesLabel = 0x7f0d012d;
    public static final int mySitesPanel = 0x7f0d0129;
    public static final int nameCheckBox = 0x7f0d00b3;
    public static final int nameLabel = 0x7f0d015e;
    public static final int namePositionLayout = 0x7f0d015c;
    public static final int nameSpinner = 0x7f0d00b4;
    public static final int nameTextBox = 0x7f0d009b;
    public static final int nameTextView = 0x7f0d00d2;
    public static final int nextButton1 = 0x7f0d0142;
    public static final int nextButton2 = 0x7f0d0146;
    public static final int nextButton3 = 0x7f0d014a;
    public static final int nextButton4 = 0x7f0d014e;
    public static final int nextButton5 = 0x7f0d0152;
    public static final int nextButton6 = 0x7f0d0157;
    public static final int nfcLabel = 0x7f0d0063;
    public static final int nfcProgressBar = 0x7f0d0064;
    public static final int nfcProgressBarfriendInvite = 0x7f0d004a;
    public static final int noAccountButton = 0x7f0d0138;
    public static final int noContactsLabel = 0x7f0d010e;
    public static final int noEmailsLabel = 0x7f0d00c7;
    public static final int noSitesLabel = 0x7f0d012e;
    public static final int noTransfersImage = 0x7f0d0092;
    public static final int noTransfersLabel = 0x7f0d0093;
    public static final int noTransfersLayout = 0x7f0d0091;
    public static final int none = 0x7f0d0007;
    public static final int normal = 0x7f0d0008;
    public static final int noteButton = 0x7f0d011d;
    public static final int notificationListView = 0x7f0d00f4;
    public static final int notificationsLabel = 0x7f0d00f6;
    public static final int notifyDate = 0x7f0d00f0;
    public static final int notifyDescription = 0x7f0d00f3;
    /**
     * notifyImage 0xef, notifyDate 0xf0, listItemLinearLayout 0xf1, notifyTitle 0xf2 and
     * notifyDescription 0xf3 are consecutive, with listItemLinearLayout falling in the middle of
     * the notify run.
     */
    public static final int notifyImage = 0x7f0d00ef;
    public static final int notifyProgressBar = 0x7f0d00f5;
    public static final int notifyTitle = 0x7f0d00f2;
    public static final int operationLabel = 0x7f0d013a;
    public static final int orLabel = 0x7f0d00e9;
    public static final int orText = 0x7f0d0137;
    public static final int otherListView = 0x7f0d0087;
    public static final int otherPanel = 0x7f0d0086;
    public static final int pager = 0x7f0d0061;
    public static final int parentPreferenceScreen = 0x7f0d016d;
    public static final int password = 0x7f0d00e6;
    public static final int passwordCheckBox = 0x7f0d008c;
    public static final int passwordTextBox = 0x7f0d0103;
    public static final int phoneButton = 0x7f0d00be;
    public static final int phoneCheckBox = 0x7f0d00b6;
    public static final int phoneFaxLayout = 0x7f0d0162;
    public static final int phoneLabel = 0x7f0d0165;
    public static final int phoneSpinner = 0x7f0d00b9;
    public static final int phoneTextBox = 0x7f0d009f;
    public static final int positionLabel = 0x7f0d015f;
    public static final int previewCardButton = 0x7f0d00a4;
    public static final int previousButton1 = 0x7f0d0141;
    public static final int previousButton2 = 0x7f0d0145;
    public static final int previousButton3 = 0x7f0d0149;
    public static final int previousButton4 = 0x7f0d014d;
    public static final int previousButton5 = 0x7f0d0151;
    public static final int previousButton6 = 0x7f0d0156;
    /**
     * production, sandbox and strict_sandbox hold 0x16, 0x17 and 0x18 in their low half, right
     * after holo_dark 0x14 and holo_light 0x15. These five form one consecutive run even though
     * they sit far apart in the file.
     */
    public static final int production = 0x7f0d0016;
    public static final int progressBar1 = 0x7f0d008f;
    public static final int ratingBar = 0x7f0d00dc;
    public static final int ratingLabel = 0x7f0d00db;
    public static final int registerButton = 0x7f0d0105;
    public static final int registerLink = 0x7f0d00e8;
    public static final int replyButton = 0x7f0d0114;
    public static final int rsvpCheckBox = 0x7f0d0113;
    public static final int sandbox = 0x7f0d0017;
    public static final int satellite = 0x7f0d0009;
    public static final int scanLabel = 0x7f0d0074;
    public static final int scanPanel = 0x7f0d0070;
    public static final int scannerLayout = 0x7f0d0062;
    public static final int scroller = 0x7f0d00f7;
    public static final int searchTextBox = 0x7f0d00d5;
    public static final int selectionDetails = 0x7f0d001a;
    public static final int sendButton = 0x7f0d0077;
    public static final int shareActivityFooter = 0x7f0d008b;
    public static final int shareButton = 0x7f0d00bb;
    public static final int shareScrollLayout = 0x7f0d0079;
    public static final int sharedContactsListView = 0x7f0d00fc;
    public static final int sharesListView = 0x7f0d00ed;
    public static final int showCustom = 0x7f0d000f;
    public static final int showHome = 0x7f0d0010;
    public static final int showTitle = 0x7f0d0011;
    public static final int shva_descTextBox = 0x7f0d0130;
    public static final int shva_titleTextBox = 0x7f0d012f;
    public static final int signInButton = 0x7f0d0135;
    public static final int signUpButton = 0x7f0d0136;
    public static final int siteAliasLabel = 0x7f0d0133;
    public static final int siteAliasTextBox = 0x7f0d0134;
    public static final int siteButton = 0x7f0d0125;
    public static final int sitePrivacyLabel = 0x7f0d0127;
    public static final int sitePrivacySpinner = 0x7f0d0128;
    public static final int siteUrlLabel = 0x7f0d0131;
    public static final int sitesLabel = 0x7f0d0084;
    public static final int sitesListView = 0x7f0d0085;
    public static final int sitesPanel = 0x7f0d0080;
    public static final int splitterLine = 0x7f0d0159;
    public static final int stateTextBox = 0x7f0d0098;
    public static final int streetTextBox = 0x7f0d0096;
    public static final int strict_sandbox = 0x7f0d0018;
    public static final int submitButton = 0x7f0d00e1;
    public static final int suggestionsTextBox = 0x7f0d0068;
    public static final int tabMode = 0x7f0d000c;
    public static final int target_view = 0x7f0d005f;
    public static final int tempAccountLink = 0x7f0d00ea;
    public static final int termsLink = 0x7f0d0106;
    public static final int terrain = 0x7f0d000a;
    public static final int textBoxSplitter = 0x7f0d00c4;
    public static final int textView1 = 0x7f0d008e;
    public static final int timeTextBox = 0x7f0d0112;
    public static final int tipsTitleLabel = 0x7f0d0153;
    public static final int tipsWebView = 0x7f0d0154;
    public static final int titleLabel = 0x7f0d00fe;
    public static final int titleTextBox = 0x7f0d00ff;
    public static final int tracks = 0x7f0d00f8;
    /**
     * transferImage, operationLabel, transferLabel, transferProgressBar, transferProgressLabel and
     * transferSpeedLabel take 0x139 to 0x13e in that order. The six wifi-prefixed counterparts
     * repeat that order at 0x167 to 0x16c, each exactly 0x2e higher; for example,
     * transferSpeedLabel 0x13e plus 0x2e gives wifiTransferSpeedLabel 0x16c.
     */
    public static final int transferImage = 0x7f0d0139;
    public static final int transferLabel = 0x7f0d013b;
    public static final int transferListView = 0x7f0d0090;
    public static final int transferProgressBar = 0x7f0d013c;
    public static final int transferProgressLabel = 0x7f0d013d;
    public static final int transferSpeedLabel = 0x7f0d013e;
    public static final int tutImgView1 = 0x7f0d0143;
    public static final int tv_title = 0x7f0d0045;
    public static final int underline1 = 0x7f0d00dd;
    public static final int underline2 = 0x7f0d00e0;
    public static final int useLogo = 0x7f0d0012;
    public static final int userName = 0x7f0d00e5;
    public static final int view1 = 0x7f0d0067;
    public static final int view2 = 0x7f0d0075;
    public static final int view3 = 0x7f0d006f;
    public static final int websiteLabel = 0x7f0d0164;
    public static final int websiteTextBox = 0x7f0d00a3;
    public static final int welcomeLabel = 0x7f0d013f;
    public static final int wifiDirectCheckBox = 0x7f0d008d;
    public static final int wifiOperationLabel = 0x7f0d0168;
    public static final int wifiTransferImage = 0x7f0d0167;
    public static final int wifiTransferLabel = 0x7f0d0169;
    public static final int wifiTransferProgressBar = 0x7f0d016a;
    public static final int wifiTransferProgressLabel = 0x7f0d016b;
    public static final int wifiTransferSpeedLabel = 0x7f0d016c;
    public static final int wizardPager = 0x7f0d0078;
    public static final int wrap_content = 0x7f0d0013;
    /**
     * zipCodeTextBox 0x99 sits between stateTextBox 0x98 and countryTextBox 0x9a. Together with
     * streetTextBox 0x96 and cityTextBox 0x97, these five take consecutive values, although the
     * listing scatters them across the file.
     */
    public static final int zipCodeTextBox = 0x7f0d0099;
}
