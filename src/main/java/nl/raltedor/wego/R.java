package nl.raltedor.wego;

public final class R {
  public static final class anim {
    public static final int push_down_in = 0x7f040000;
    public static final int push_down_out = 0x7f040001;
    public static final int push_up_in = 0x7f040002;
    public static final int push_up_out = 0x7f040003;
    public static final int slide_in_from_bottom = 0x7f040004;
    public static final int slide_in_from_top = 0x7f040005;
    public static final int slide_out_to_bottom = 0x7f040006;
    public static final int slide_out_to_top = 0x7f040007;
  }
  public static final class attr {
    public static final int ptrAdapterViewBackground = 0x7f010010;
    public static final int ptrAnimationStyle = 0x7f01000c;
    public static final int ptrDrawable = 0x7f010006;
    public static final int ptrDrawableBottom = 0x7f010012;
    public static final int ptrDrawableEnd = 0x7f010008;
    public static final int ptrDrawableStart = 0x7f010007;
    public static final int ptrDrawableTop = 0x7f010011;
    public static final int ptrHeaderBackground = 0x7f010001;
    public static final int ptrHeaderSubTextColor = 0x7f010003;
    public static final int ptrHeaderTextAppearance = 0x7f01000a;
    public static final int ptrHeaderTextColor = 0x7f010002;
    public static final int ptrListViewExtrasEnabled = 0x7f01000e;
    public static final int ptrMode = 0x7f010004;
    public static final int ptrOverScroll = 0x7f010009;
    public static final int ptrRefreshableViewBackground = 0x7f010000;
    public static final int ptrRotateDrawableWhilePulling = 0x7f01000f;
    public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01000d;
    public static final int ptrShowIndicator = 0x7f010005;
    public static final int ptrSubHeaderTextAppearance = 0x7f01000b;
  }
  public static final class color {
    public static final int alternatingGray = 0x7f090006;
    public static final int black = 0x7f090001;
    public static final int default_text_color = 0x7f090008;
    public static final int fill_in = 0x7f090004;
    public static final int gray = 0x7f090007;
    public static final int grayBackground = 0x7f090003;
    public static final int orange = 0x7f090000;
    public static final int tab_unselected = 0x7f090005;
    public static final int white = 0x7f090002;
  }
  public static final class dimen {
    public static final int button_height = 0x7f07000b;
    public static final int button_textview = 0x7f070005;
    public static final int header_footer_left_right_padding = 0x7f070003;
    public static final int header_footer_top_bottom_padding = 0x7f070004;
    public static final int indicator_corner_radius = 0x7f070001;
    public static final int indicator_internal_padding = 0x7f070002;
    public static final int indicator_right_padding = 0x7f070000;
    public static final int kop = 0x7f070006;
    public static final int kop_margin = 0x7f07000a;
    public static final int links_rechts_marges = 0x7f070007;
    public static final int scheiding_rand = 0x7f070009;
    public static final int text_invoer = 0x7f070008;
  }
  public static final class drawable {
    public static final int app_icon_114px = 0x7f020001;
    public static final int app_icon_144px = 0x7f020003;
    public static final int app_icon_57px = 0x7f020008;
    public static final int app_icon_58px = 0x7f020009;
    public static final int app_icon_64px = 0x7f02000b;
    public static final int app_icon_72px = 0x7f02000c;
    public static final int app_icon_96px = 0x7f02000f;
    public static final int background = 0x7f020010;
    public static final int background_login = 0x7f020012;
    public static final int balloon_disclosure = 0x7f020014;
    public static final int balloon_overlay_bg_selector = 0x7f020015;
    public static final int balloon_overlay_close = 0x7f020016;
    public static final int balloon_overlay_focused = 0x7f020017;
    public static final int balloon_overlay_unfocused = 0x7f020018;
    public static final int blue_pin = 0x7f020019;
    public static final int btn_autogegevens_grijs = 0x7f02001a;
    public static final int btn_bel_gray = 0x7f02001b;
    public static final int btn_huidige = 0x7f02001c;
    public static final int btn_nieuwe = 0x7f02001d;
    public static final int btn_open = 0x7f02001e;
    public static final int btn_pech = 0x7f02001f;
    public static final int btn_sluiten = 0x7f020020;
    public static final int button_bel_volgende_huurder = 0x7f020021;
    public static final int button_pech_of_schade = 0x7f020022;
    public static final int button_red = 0x7f020023;
    public static final int button_red_2x = 0x7f020024;
    public static final int button_red_press = 0x7f020025;
    public static final int button_red_press_2x = 0x7f020026;
    public static final int calendar_selected = 0x7f020027;
    public static final int calendar_unselected = 0x7f020028;
    public static final int car_key_no_background = 0x7f020029;
    public static final int charging_pole = 0x7f02002a;
    public static final int checkmark_selected = 0x7f02002b;
    public static final int checkmark_unselected = 0x7f02002c;
    public static final int clock_selected = 0x7f02002d;
    public static final int clock_unselected = 0x7f02002e;
    public static final int compass_black = 0x7f02002f;
    public static final int create_selected = 0x7f020030;
    public static final int create_unselected = 0x7f020031;
    public static final int default_ptr_flip = 0x7f020032;
    public static final int default_ptr_rotate = 0x7f020033;
    public static final int delete_selected = 0x7f020034;
    public static final int delete_unselected = 0x7f020035;
    public static final int delivery_selected = 0x7f020036;
    public static final int delivery_unselected = 0x7f020037;
    public static final int dollar_selected = 0x7f020038;
    public static final int dollar_unselected = 0x7f020039;
    public static final int edit_selected = 0x7f02003a;
    public static final int edit_unselected = 0x7f02003b;
    public static final int electric_car = 0x7f02003c;
    public static final int exit_selected = 0x7f02003d;
    public static final int exit_unselected = 0x7f02003e;
    public static final int ezi_fuel_pin = 0x7f02003f;
    public static final int gazstation_pin = 0x7f020040;
    public static final int globe_selected = 0x7f020041;
    public static final int globe_unselected = 0x7f020042;
    public static final int green_marker = 0x7f020043;
    public static final int handlekey = 0x7f020044;
    public static final int home_selected = 0x7f020045;
    public static final int home_unselected = 0x7f020046;
    public static final int huurder_verhuurder_button = 0x7f020047;
    public static final int ic_launcher = 0x7f020048;
    public static final int ic_menu_add = 0x7f020049;
    public static final int ic_menu_delete = 0x7f02004a;
    public static final int ic_menu_edit = 0x7f02004b;
    public static final int ic_menu_favorite = 0x7f02004c;
    public static final int ic_menu_home = 0x7f02004d;
    public static final int icon = 0x7f02004e;
    public static final int icon_arrow_left = 0x7f02004f;
    public static final int icon_arrow_right = 0x7f020050;
    public static final int icon_checkmark = 0x7f020051;
    public static final int icon_info = 0x7f020052;
    public static final int icon_photos_tab = 0x7f020053;
    public static final int icon_refresh = 0x7f020054;
    public static final int icon_songs_tab = 0x7f020055;
    public static final int icon_star = 0x7f020056;
    public static final int icon_videos_tab = 0x7f020057;
    public static final int indicator_arrow = 0x7f020058;
    public static final int indicator_bg_bottom = 0x7f020059;
    public static final int indicator_bg_top = 0x7f02005a;
    public static final int list_selector = 0x7f02005b;
    public static final int list_selector_pressed = 0x7f02005c;
    public static final int list_selector_selected = 0x7f02005d;
    public static final int loginbalk_homescreen = 0x7f02005e;
    public static final int loginbutton_homescreen = 0x7f02005f;
    public static final int logo_wego = 0x7f020060;
    public static final int logo_wego_gray = 0x7f020061;
    public static final int logo_wego_word = 0x7f020062;
    public static final int marker = 0x7f020063;
    public static final int marker2 = 0x7f020064;
    public static final int marker3 = 0x7f020065;
    public static final int mywego = 0x7f020066;
    public static final int navigation_logo = 0x7f020067;
    public static final int orange_button = 0x7f020068;
    public static final int orange_button_pressed = 0x7f020069;
    public static final int park_icon = 0x7f02006a;
    public static final int photos_gray = 0x7f02006b;
    public static final int photos_white = 0x7f02006c;
    public static final int pijl_rechts = 0x7f02006d;
    public static final int pin_gray = 0x7f02006e;
    public static final int pin_gray_small = 0x7f02006f;
    public static final int pin_green = 0x7f020070;
    public static final int pin_green_small = 0x7f020071;
    public static final int pin_orange = 0x7f020072;
    public static final int pin_orange_small = 0x7f020073;
    public static final int pin_purple = 0x7f020074;
    public static final int pin_purple_small = 0x7f020075;
    public static final int pin_red = 0x7f020076;
    public static final int pin_red_small = 0x7f020077;
    public static final int pin_yellow_small = 0x7f020078;
    public static final int progress_bar = 0x7f020079;
    public static final int red_flag = 0x7f02007a;
    public static final int red_pin = 0x7f02007b;
    public static final int refresh_selected = 0x7f02007c;
    public static final int refresh_unselected = 0x7f02007d;
    public static final int rounded_corner_bottom_left = 0x7f02007e;
    public static final int rounded_corner_bottom_right = 0x7f02007f;
    public static final int rounded_corner_top_left = 0x7f020080;
    public static final int rounded_corner_top_right = 0x7f020081;
    public static final int rounded_corners = 0x7f020082;
    public static final int rounded_corners_bottom = 0x7f020083;
    public static final int rounded_corners_left = 0x7f020084;
    public static final int rounded_corners_right = 0x7f020085;
    public static final int rounded_corners_top = 0x7f020086;
    public static final int settings_selected = 0x7f020087;
    public static final int settings_unselected = 0x7f020088;
    public static final int shell_pin = 0x7f020089;
    public static final int smiley_1_gray = 0x7f02008a;
    public static final int smiley_1_green = 0x7f02008b;
    public static final int smiley_2_gray = 0x7f02008c;
    public static final int smiley_2_green = 0x7f02008d;
    public static final int smiley_3_gray = 0x7f02008e;
    public static final int smiley_3_green = 0x7f02008f;
    public static final int smiley_4_gray = 0x7f020090;
    public static final int smiley_4_green = 0x7f020091;
    public static final int smiley_5_gray = 0x7f020092;
    public static final int smiley_5_green = 0x7f020093;
    public static final int songs_gray = 0x7f020094;
    public static final int songs_white = 0x7f020095;
    public static final int splash_screen = 0x7f020096;
    public static final int star_gray = 0x7f020097;
    public static final int star_orange = 0x7f020098;
    public static final int star_selected = 0x7f020099;
    public static final int star_unselected = 0x7f02009a;
    public static final int straight_corners = 0x7f02009b;
    public static final int twitter_button_selected = 0x7f02009c;
    public static final int twitter_button_unselected = 0x7f02009d;
    public static final int verhuurder_huurder_button = 0x7f02009e;
    public static final int videos_gray = 0x7f02009f;
    public static final int videos_white = 0x7f0200a0;
    public static final int vink = 0x7f0200a1;
    public static final int vlinder = 0x7f0200a2;
    public static final int vvv = 0x7f0200a3;
    public static final int wego_gradient = 0x7f0200a4;
    public static final int zoom_selected = 0x7f0200a5;
    public static final int zoom_unselected = 0x7f0200a6;
  }
  public static final class id {
    public static final int Container = 0x7f0600aa;
    public static final int ImageView01 = 0x7f060017;
    public static final int ImageView02 = 0x7f060025;
    public static final int ImageView03 = 0x7f060026;
    public static final int ImageView04 = 0x7f060018;
    public static final int LL_Seperator = 0x7f06002a;
    public static final int LinearLayout = 0x7f06000e;
    public static final int LinearLayout1 = 0x7f060059;
    public static final int LinearLayout2 = 0x7f06008d;
    public static final int PhoneImageGrid = 0x7f060087;
    public static final int RelativeLayout1 = 0x7f060014;
    public static final int ScrollView11 = 0x7f060040;
    public static final int ScrollView13 = 0x7f060028;
    public static final int TextView01 = 0x7f06006b;
    public static final int TextView02 = 0x7f0600c3;
    public static final int TextView1 = 0x7f0600f9;
    public static final int TextView2 = 0x7f0600fb;
    public static final int ViewFlipperLogin = 0x7f0600ab;
    public static final int backgroundView = 0x7f06000f;
    public static final int balloon_close = 0x7f060001;
    public static final int balloon_disclosure = 0x7f06002f;
    public static final int balloon_inner_layout = 0x7f060000;
    public static final int balloon_item_image = 0x7f06003b;
    public static final int balloon_item_snippet = 0x7f06002e;
    public static final int balloon_item_title = 0x7f06002d;
    public static final int balloon_main_layout = 0x7f06002c;
    public static final int bookingImageChecked = 0x7f060038;
    public static final int bookingRemark = 0x7f060037;
    public static final int bookingStartEndTime = 0x7f060030;
    public static final int bookingStatus = 0x7f060035;
    public static final int both = 0x7f060005;
    public static final int buttonAutoinfo = 0x7f0600a1;
    public static final int buttonBackSide = 0x7f06007a;
    public static final int buttonCallDeveloper = 0x7f06006c;
    public static final int buttonCallNextDriver = 0x7f060020;
    public static final int buttonCallProvider = 0x7f0600f6;
    public static final int buttonCallWego = 0x7f060023;
    public static final int buttonCarCalendar = 0x7f060058;
    public static final int buttonCarDetails = 0x7f060015;
    public static final int buttonCarLocation = 0x7f060016;
    public static final int buttonChoosePlace = 0x7f060063;
    public static final int buttonCompass = 0x7f0600a5;
    public static final int buttonCurrentLocation = 0x7f060060;
    public static final int buttonDamage = 0x7f060021;
    public static final int buttonDamageSendPicture = 0x7f060069;
    public static final int buttonDamageTakePicture = 0x7f060068;
    public static final int buttonDeleteReservation = 0x7f060024;
    public static final int buttonFavorite = 0x7f06007e;
    public static final int buttonFavorites = 0x7f060062;
    public static final int buttonForgetMe = 0x7f0600bf;
    public static final int buttonFrontSide = 0x7f060079;
    public static final int buttonFuelHelp = 0x7f060022;
    public static final int buttonFuelStations = 0x7f060081;
    public static final int buttonHomeAddress = 0x7f060061;
    public static final int buttonHuurderVerhuurder = 0x7f0600b5;
    public static final int buttonInfo = 0x7f06006a;
    public static final int buttonLogin = 0x7f0600b0;
    public static final int buttonMailDeveloper = 0x7f06006d;
    public static final int buttonNextWeek = 0x7f06003c;
    public static final int buttonNotRegistered = 0x7f0600b2;
    public static final int buttonOpen = 0x7f0600a2;
    public static final int buttonPasswordForgotten = 0x7f0600b1;
    public static final int buttonPayDeposit = 0x7f0600f5;
    public static final int buttonPechofSchade = 0x7f0600a4;
    public static final int buttonPreviousWeek = 0x7f06003d;
    public static final int buttonRefresh = 0x7f060029;
    public static final int buttonRegister = 0x7f0600f4;
    public static final int buttonRepeatBooking = 0x7f0600fe;
    public static final int buttonRepeatEndDate = 0x7f060100;
    public static final int buttonReserveNow = 0x7f060102;
    public static final int buttonResetApp = 0x7f0600c0;
    public static final int buttonSearch = 0x7f06008b;
    public static final int buttonSearchPlaces = 0x7f060108;
    public static final int buttonSendDriverLicense = 0x7f06007b;
    public static final int buttonSendReview = 0x7f0600ee;
    public static final int buttonSiteInfo = 0x7f0600f2;
    public static final int buttonSluiten = 0x7f0600a3;
    public static final int buttonStar1 = 0x7f0600de;
    public static final int buttonStar2 = 0x7f0600e1;
    public static final int buttonStar3 = 0x7f0600e4;
    public static final int buttonStar4 = 0x7f0600e7;
    public static final int buttonStar5 = 0x7f0600ea;
    public static final int buttonUpdateOdometer = 0x7f0600bc;
    public static final int buttonUpdateReservation = 0x7f06001f;
    public static final int buttonVersion = 0x7f0600d0;
    public static final int buttonVideo = 0x7f06008a;
    public static final int buttonWordLid = 0x7f0600b7;
    public static final int button_select_provider = 0x7f0600d2;
    public static final int buttonbenzineinfo = 0x7f0600a0;
    public static final int calendar_table = 0x7f06003f;
    public static final int carAlias = 0x7f060104;
    public static final int carDescription = 0x7f060032;
    public static final int carImage = 0x7f060103;
    public static final int carLicensePlate = 0x7f060031;
    public static final int carLocation = 0x7f060034;
    public static final int carOptions = 0x7f060033;
    public static final int checkEnablePushNotifications = 0x7f0600c2;
    public static final int checkLoginAutomatically = 0x7f0600c4;
    public static final int checkLoginRemember = 0x7f0600c1;
    public static final int checkPublishLocation = 0x7f0600cd;
    public static final int checkSearchAllCars = 0x7f0600c8;
    public static final int checkUseCalendar = 0x7f0600c5;
    public static final int checkUseNotifications = 0x7f0600c7;
    public static final int costs = 0x7f060107;
    public static final int dayAvailability = 0x7f06003a;
    public static final int dayDescription = 0x7f060039;
    public static final int disabled = 0x7f060006;
    public static final int distance = 0x7f060105;
    public static final int editCarOdo = 0x7f060082;
    public static final int editTextKnownDamage = 0x7f060067;
    public static final int endDateDatepicker = 0x7f06005d;
    public static final int endDateTime = 0x7f060013;
    public static final int endDateTimepicker = 0x7f06005e;
    public static final int financialSection = 0x7f060050;
    public static final int fl_inner = 0x7f0600d3;
    public static final int flip = 0x7f06000c;
    public static final int flipper_media = 0x7f0600b4;
    public static final int gridview = 0x7f060002;
    public static final int home_etelage = 0x7f060041;
    public static final int imageCar = 0x7f06007c;
    public static final int imageFavorite = 0x7f06007d;
    public static final int imageLogoView = 0x7f06003e;
    public static final int imageNoActualRide = 0x7f060090;
    public static final int imageStar = 0x7f060106;
    public static final int imageView1 = 0x7f060064;
    public static final int imageView2 = 0x7f060098;
    public static final int imageViewBackgroundLogin = 0x7f0600ad;
    public static final int imageViewCurrentCar = 0x7f060097;
    public static final int intro = 0x7f0600ac;
    public static final int itemCheckBox = 0x7f060085;
    public static final int labelCalendarName = 0x7f0600c6;
    public static final int labelCarAlias = 0x7f060044;
    public static final int labelCarCostsPerDay = 0x7f060054;
    public static final int labelCarCostsPerWeek = 0x7f060056;
    public static final int labelCarCostsPerWeekend = 0x7f060055;
    public static final int labelCarDescription = 0x7f0600d8;
    public static final int labelCarFualCardCode = 0x7f06004e;
    public static final int labelCarFuelType = 0x7f06004d;
    public static final int labelCarHourRate = 0x7f060053;
    public static final int labelCarKilometerRate = 0x7f060052;
    public static final int labelCarLocation = 0x7f06004b;
    public static final int labelCarModelType = 0x7f060046;
    public static final int labelCarNotes = 0x7f060057;
    public static final int labelCarOptions = 0x7f06004a;
    public static final int labelCarRegistrationNumber = 0x7f060048;
    public static final int labelEndDateTime = 0x7f060012;
    public static final int labelEndTime = 0x7f0600fc;
    public static final int labelGasStations = 0x7f06004f;
    public static final int labelLastRide = 0x7f0600d9;
    public static final int labelLicensePlate = 0x7f0600fd;
    public static final int labelNrOfSeats = 0x7f060049;
    public static final int labelPublishInterval = 0x7f0600cf;
    public static final int labelRepeatBooking = 0x7f0600ff;
    public static final int labelRepeatEndDate = 0x7f060101;
    public static final int labelReviewExperience = 0x7f0600da;
    public static final int labelReviewPressStars = 0x7f0600db;
    public static final int labelReviewSuccesful = 0x7f0600f1;
    public static final int labelReviewWriteRequest = 0x7f0600ec;
    public static final int labelStartDateTime = 0x7f060010;
    public static final int labelStartTime = 0x7f0600fa;
    public static final int layoutCarKey = 0x7f06008e;
    public static final int layoutHorizontalButtons = 0x7f0600a6;
    public static final int layoutOpenCloseButtons = 0x7f0600a7;
    public static final int layoutReviewThanks = 0x7f0600f0;
    public static final int linearLayout = 0x7f0600b9;
    public static final int linearLayout1 = 0x7f0600f7;
    public static final int linearLayout2 = 0x7f06009e;
    public static final int linearLayout3 = 0x7f06009f;
    public static final int ll_country = 0x7f060027;
    public static final int loginNameText = 0x7f0600ae;
    public static final int main_valuedisplay = 0x7f0600bb;
    public static final int manualOnly = 0x7f060007;
    public static final int mapCurrentLocation = 0x7f060065;
    public static final int mapview = 0x7f0600b8;
    public static final int mapviewCustomMap = 0x7f060066;
    public static final int menuItemEdit = 0x7f060116;
    public static final int menuItemHome = 0x7f060115;
    public static final int menuItemLogout = 0x7f060118;
    public static final int menuItemReady = 0x7f06011a;
    public static final int menuItemRemove = 0x7f060117;
    public static final int menuItemReserve = 0x7f06011b;
    public static final int menuItemSettings = 0x7f060119;
    public static final int odometer = 0x7f0600ba;
    public static final int otherButton = 0x7f0600a8;
    public static final int pageViewer = 0x7f060083;
    public static final int passwordText = 0x7f0600af;
    public static final int placeName = 0x7f060088;
    public static final int placesList = 0x7f060109;
    public static final int progressBarTimeLeft = 0x7f06009b;
    public static final int publishMyLocationLayout = 0x7f0600cc;
    public static final int pullDownFromTop = 0x7f060008;
    public static final int pullFromEnd = 0x7f060009;
    public static final int pullFromStart = 0x7f06000a;
    public static final int pullUpFromBottom = 0x7f06000b;
    public static final int pull_to_refresh_image = 0x7f0600d4;
    public static final int pull_to_refresh_progress = 0x7f0600d5;
    public static final int pull_to_refresh_sub_text = 0x7f0600d7;
    public static final int pull_to_refresh_text = 0x7f0600d6;
    public static final int ratingLevel1 = 0x7f0600df;
    public static final int ratingLevel2 = 0x7f0600e2;
    public static final int ratingLevel3 = 0x7f0600e5;
    public static final int ratingLevel4 = 0x7f0600e8;
    public static final int ratingLevel5 = 0x7f0600eb;
    public static final int relativeLayoutNoActualRide = 0x7f06008f;
    public static final int reservations_table = 0x7f06002b;
    public static final int resources_home_location_table = 0x7f0600a9;
    public static final int reviewNote = 0x7f0600ed;
    public static final int rotate = 0x7f06000d;
    public static final int rowAccountPhoto = 0x7f06010d;
    public static final int rowDateTime = 0x7f06010b;
    public static final int rowTweet = 0x7f06010c;
    public static final int rowTwitterAccount = 0x7f06010a;
    public static final int scrollDownImage = 0x7f0600b3;
    public static final int scrollView1 = 0x7f0600f8;
    public static final int scrollViewHome = 0x7f06008c;
    public static final int scrollview = 0x7f060004;
    public static final int sectionChooseLocation = 0x7f06005f;
    public static final int sectionChoosePeriod = 0x7f06005a;
    public static final int seekBarEndTime = 0x7f06001d;
    public static final int seekBarRadius = 0x7f0600ca;
    public static final int seekbarPublicLocationFrequency = 0x7f0600ce;
    public static final int selectBtn = 0x7f060086;
    public static final int starButtonsLayout = 0x7f0600dc;
    public static final int starDescriptionLayout = 0x7f0600ef;
    public static final int starFiveLayout = 0x7f0600e9;
    public static final int starFourLayout = 0x7f0600e6;
    public static final int starOneLayout = 0x7f0600dd;
    public static final int starThreeLayout = 0x7f0600e3;
    public static final int starTwoLayout = 0x7f0600e0;
    public static final int startDateDatepicker = 0x7f06005b;
    public static final int startDateTime = 0x7f060011;
    public static final int startDateTimepicker = 0x7f06005c;
    public static final int textEmailAddress = 0x7f0600f3;
    public static final int textGroup = 0x7f060089;
    public static final int textView1 = 0x7f060036;
    public static final int textView10 = 0x7f060077;
    public static final int textView11 = 0x7f060078;
    public static final int textView2 = 0x7f060042;
    public static final int textView3 = 0x7f060043;
    public static final int textView4 = 0x7f060045;
    public static final int textView4a = 0x7f06006e;
    public static final int textView4b = 0x7f06006f;
    public static final int textView4c = 0x7f060071;
    public static final int textView4d = 0x7f060073;
    public static final int textView5 = 0x7f060047;
    public static final int textView6 = 0x7f06004c;
    public static final int textView7 = 0x7f060051;
    public static final int textView8 = 0x7f060075;
    public static final int textView9 = 0x7f060076;
    public static final int textViewActualEndTime = 0x7f06001b;
    public static final int textViewActualTime = 0x7f06001a;
    public static final int textViewAppApi = 0x7f060074;
    public static final int textViewAppNameSpace = 0x7f060072;
    public static final int textViewAppVersion = 0x7f060070;
    public static final int textViewAutoBeschikbaarheid = 0x7f060092;
    public static final int textViewBeschikbaarheidWijzigen = 0x7f060094;
    public static final int textViewCarLocation = 0x7f0600be;
    public static final int textViewCarType = 0x7f0600bd;
    public static final int textViewCurrentCar = 0x7f06009d;
    public static final int textViewCurrentcarverhuur = 0x7f060095;
    public static final int textViewFuelCardCode = 0x7f060080;
    public static final int textViewFuelType = 0x7f06007f;
    public static final int textViewRadius = 0x7f0600cb;
    public static final int textViewRitBeginTijd = 0x7f060099;
    public static final int textViewRitEindTijd = 0x7f06009a;
    public static final int textViewSearchAllCars = 0x7f0600c9;
    public static final int textViewStartTimeSuccessor = 0x7f06001c;
    public static final int textViewTankDamage = 0x7f06001e;
    public static final int textViewTijdBeschikbaarheid = 0x7f060093;
    public static final int textViewUpdateReservation = 0x7f060019;
    public static final int textViewVerlengen = 0x7f06009c;
    public static final int text_edit_provider_id = 0x7f0600d1;
    public static final int thumbImage = 0x7f060084;
    public static final int viewCurrentRideDriver = 0x7f060096;
    public static final int viewCurrentRideOwner = 0x7f060091;
    public static final int wVHuurdersVerhuurders = 0x7f0600b6;
    public static final int webView = 0x7f06010e;
    public static final int webview = 0x7f060003;
    public static final int widget_odometer_spinner_1 = 0x7f060114;
    public static final int widget_odometer_spinner_10 = 0x7f060113;
    public static final int widget_odometer_spinner_100 = 0x7f060112;
    public static final int widget_odometer_spinner_100k = 0x7f06010f;
    public static final int widget_odometer_spinner_10k = 0x7f060110;
    public static final int widget_odometer_spinner_1k = 0x7f060111;
  }
  public static final class layout {
    public static final int actual_ride = 0x7f030000;
    public static final int actual_rides_list = 0x7f030001;
    public static final int balloon_overlay = 0x7f030002;
    public static final int booking_row = 0x7f030003;
    public static final int calendar_row = 0x7f030004;
    public static final int callout_overlay = 0x7f030005;
    public static final int car_calendar = 0x7f030006;
    public static final int car_resource = 0x7f030007;
    public static final int create_reservation = 0x7f030008;
    public static final int current_location = 0x7f030009;
    public static final int custom_map = 0x7f03000a;
    public static final int damage_layout = 0x7f03000b;
    public static final int disclaimer = 0x7f03000c;
    public static final int driver_license = 0x7f03000d;
    public static final int edit_reservation = 0x7f03000e;
    public static final int fuel_help = 0x7f03000f;
    public static final int gallery_view = 0x7f030010;
    public static final int galleryitem = 0x7f030011;
    public static final int galleryview = 0x7f030012;
    public static final int google_place_row = 0x7f030013;
    public static final int green_line = 0x7f030014;
    public static final int group_bar = 0x7f030015;
    public static final int home_layout = 0x7f030016;
    public static final int home_location = 0x7f030017;
    public static final int login = 0x7f030018;
    public static final int login_scherm_2 = 0x7f030019;
    public static final int main = 0x7f03001a;
    public static final int main_example3 = 0x7f03001b;
    public static final int odometer_layout = 0x7f03001c;
    public static final int orange_line = 0x7f03001d;
    public static final int own_reservation = 0x7f03001e;
    public static final int preferences_layout = 0x7f03001f;
    public static final int provider_layout = 0x7f030020;
    public static final int pull_to_refresh_header_horizontal = 0x7f030021;
    public static final int pull_to_refresh_header_vertical = 0x7f030022;
    public static final int rating_and_review = 0x7f030023;
    public static final int rating_and_review_thanks = 0x7f030024;
    public static final int register = 0x7f030025;
    public static final int rent_list = 0x7f030026;
    public static final int reservation_list = 0x7f030027;
    public static final int reservation_readonly = 0x7f030028;
    public static final int reserve_now = 0x7f030029;
    public static final int resource_row = 0x7f03002a;
    public static final int search_places = 0x7f03002b;
    public static final int tweet_row = 0x7f03002c;
    public static final int webview = 0x7f03002d;
    public static final int widget_odometer = 0x7f03002e;
  }
  public static final class menu {
    public static final int edit_menu = 0x7f0b0000;
    public static final int home_menu = 0x7f0b0001;
    public static final int ready_menu = 0x7f0b0002;
    public static final int reserve_menu = 0x7f0b0003;
  }
  public static final class string {
    public static final int Business = 0x7f0801af;
    public static final int Commute = 0x7f0801b1;
    public static final int Private = 0x7f0801b0;
    public static final int _6473_option_driver = 0x7f0801b3;
    public static final int _6473_option_owner = 0x7f0801b4;
    public static final int alert_error_message = 0x7f08000a;
    public static final int alert_error_provider_id_message = 0x7f08000c;
    public static final int alert_error_provider_id_title = 0x7f08000b;
    public static final int app_name = 0x7f080006;
    public static final int bmu_host = 0x7f0801b2;
    public static final int buttonUnregistered = 0x7f08000d;
    public static final int button_actual_ride_help = 0x7f08000e;
    public static final int button_add_favorite = 0x7f08003d;
    public static final int button_beschikbaarheid_wijzigen = 0x7f08015f;
    public static final int button_call_next_driver = 0x7f08000f;
    public static final int button_call_provider = 0x7f080010;
    public static final int button_call_wego = 0x7f080011;
    public static final int button_car_calendar = 0x7f080012;
    public static final int button_choose_place = 0x7f080013;
    public static final int button_current_location = 0x7f080014;
    public static final int button_damage = 0x7f080015;
    public static final int button_damage_send_picture = 0x7f080016;
    public static final int button_damage_take_picture = 0x7f080017;
    public static final int button_delete_actual_ride = 0x7f080019;
    public static final int button_delete_booking = 0x7f080018;
    public static final int button_extend_booking = 0x7f08001a;
    public static final int button_favorites = 0x7f08001b;
    public static final int button_forget_me = 0x7f08001c;
    public static final int button_fuel_help = 0x7f08001d;
    public static final int button_fuel_stations = 0x7f08001e;
    public static final int button_info = 0x7f08001f;
    public static final int button_login = 0x7f080020;
    public static final int button_my_current_location = 0x7f080021;
    public static final int button_my_favorites = 0x7f080022;
    public static final int button_my_home_address = 0x7f080023;
    public static final int button_my_location_list = 0x7f080024;
    public static final int button_new_booking = 0x7f080025;
    public static final int button_now = 0x7f080026;
    public static final int button_password_forgotten = 0x7f080027;
    public static final int button_pay_deposit = 0x7f080028;
    public static final int button_photo_back = 0x7f080029;
    public static final int button_photo_front = 0x7f08002a;
    public static final int button_photo_send = 0x7f08002b;
    public static final int button_refresh = 0x7f08002c;
    public static final int button_register_process = 0x7f08002d;
    public static final int button_register_user = 0x7f08002e;
    public static final int button_remove_favorite = 0x7f08003e;
    public static final int button_repeat_booking = 0x7f08002f;
    public static final int button_repeat_end_date = 0x7f080030;
    public static final int button_report_damage = 0x7f080031;
    public static final int button_reserve_now = 0x7f080032;
    public static final int button_reset_app = 0x7f080033;
    public static final int button_review_thanks_site_info = 0x7f080184;
    public static final int button_select_images = 0x7f080034;
    public static final int button_select_provider = 0x7f08003f;
    public static final int button_send_driverlicense = 0x7f080035;
    public static final int button_send_review = 0x7f08017e;
    public static final int button_shorten_booking = 0x7f080036;
    public static final int button_stop_booking = 0x7f080037;
    public static final int button_unregistered = 0x7f080038;
    public static final int button_update_booking = 0x7f080039;
    public static final int button_update_odometer = 0x7f08003a;
    public static final int button_verlengen = 0x7f080161;
    public static final int button_version = 0x7f08003b;
    public static final int button_video = 0x7f08003c;
    public static final int button_word_lid = 0x7f08015e;
    public static final int calendar_event_description = 0x7f080040;
    public static final int calendar_event_location = 0x7f080041;
    public static final int calendar_event_title = 0x7f080042;
    public static final int choise_car_calendar = 0x7f080043;
    public static final int choise_car_detail = 0x7f080044;
    public static final int choise_car_reserve = 0x7f080045;
    public static final int choise_car_use_direct = 0x7f080046;
    public static final int contact_mail_subject = 0x7f080047;
    public static final int currency_value = 0x7f080048;
    public static final int day_1 = 0x7f080170;
    public static final int day_2 = 0x7f080171;
    public static final int day_3 = 0x7f080172;
    public static final int day_4 = 0x7f080173;
    public static final int day_5 = 0x7f080174;
    public static final int day_6 = 0x7f080175;
    public static final int day_7 = 0x7f080176;
    public static final int developer = 0x7f080049;
    public static final int developer_mail = 0x7f08004a;
    public static final int developer_phone = 0x7f08004b;
    public static final int developer_twitter = 0x7f08004c;
    public static final int dialog_add_multiple_bookings = 0x7f08004d;
    public static final int dialog_answer_business = 0x7f080050;
    public static final int dialog_answer_no = 0x7f08004e;
    public static final int dialog_answer_private = 0x7f080051;
    public static final int dialog_answer_yes = 0x7f08004f;
    public static final int dialog_car_available_others = 0x7f080052;
    public static final int dialog_car_clean = 0x7f0801ad;
    public static final int dialog_check_in_confirmation = 0x7f080053;
    public static final int dialog_choose_calendar = 0x7f080054;
    public static final int dialog_choose_contract = 0x7f080055;
    public static final int dialog_choose_period = 0x7f080056;
    public static final int dialog_choose_role = 0x7f080057;
    public static final int dialog_choose_type_of_user = 0x7f080058;
    public static final int dialog_close_car_driver = 0x7f080059;
    public static final int dialog_close_car_owner = 0x7f08005a;
    public static final int dialog_damage = 0x7f08005c;
    public static final int dialog_damage_current_situation = 0x7f0801a3;
    public static final int dialog_damage_title = 0x7f0801a4;
    public static final int dialog_no_damage = 0x7f08005b;
    public static final int dialog_remove_booking = 0x7f080061;
    public static final int dialog_repeat_choose_schedule = 0x7f080062;
    public static final int dialog_reservation_agreement = 0x7f080064;
    public static final int dialog_reservation_button_show_agreement = 0x7f080065;
    public static final int dialog_reservation_confirmation = 0x7f080063;
    public static final int dialog_show_video = 0x7f080066;
    public static final int dialog_title_close = 0x7f08005d;
    public static final int dialog_title_damage = 0x7f08005e;
    public static final int dialog_title_no_car = 0x7f080060;
    public static final int dialog_title_type_of_use = 0x7f08005f;
    public static final int error_10000 = 0x7f08018b;
    public static final int error_12323 = 0x7f08018c;
    public static final int error_12324 = 0x7f08018d;
    public static final int error_12325 = 0x7f08018e;
    public static final int error_12852 = 0x7f08018f;
    public static final int error_12853 = 0x7f080190;
    public static final int error_13111 = 0x7f080191;
    public static final int error_13112 = 0x7f080192;
    public static final int error_13113 = 0x7f080193;
    public static final int error_13115 = 0x7f080194;
    public static final int error_13117 = 0x7f080195;
    public static final int error_13122 = 0x7f080196;
    public static final int error_13124 = 0x7f080197;
    public static final int error_13125 = 0x7f080198;
    public static final int error_13211 = 0x7f080199;
    public static final int error_13511 = 0x7f08019a;
    public static final int error_13512 = 0x7f08019b;
    public static final int error_13513 = 0x7f08019c;
    public static final int error_13517 = 0x7f08019d;
    public static final int error_17126 = 0x7f08019e;
    public static final int error_17202 = 0x7f08019f;
    public static final int font_name_bold = 0x7f0801a6;
    public static final int font_name_italic = 0x7f0801a8;
    public static final int font_name_regular = 0x7f0801a7;
    public static final int header_actual_ride = 0x7f080067;
    public static final int header_actual_rides_list = 0x7f080068;
    public static final int header_app_info = 0x7f080069;
    public static final int header_availability = 0x7f08006a;
    public static final int header_available_cars = 0x7f080087;
    public static final int header_car_calendar = 0x7f08006b;
    public static final int header_car_resource = 0x7f08006c;
    public static final int header_choose_location = 0x7f080086;
    public static final int header_create_reservation = 0x7f08006d;
    public static final int header_custom_gallery = 0x7f08006e;
    public static final int header_damage = 0x7f08006f;
    public static final int header_disclaimer = 0x7f080168;
    public static final int header_driver_license = 0x7f080070;
    public static final int header_edit_reservation = 0x7f080071;
    public static final int header_favorite = 0x7f080072;
    public static final int header_fuel_help = 0x7f080073;
    public static final int header_garage_list = 0x7f080074;
    public static final int header_gaz_stations = 0x7f080075;
    public static final int header_home = 0x7f080076;
    public static final int header_home_location = 0x7f080077;
    public static final int header_instellingen = 0x7f080167;
    public static final int header_login_view = 0x7f080078;
    public static final int header_nieuwe_reservering = 0x7f080165;
    public static final int header_odometer = 0x7f080079;
    public static final int header_own_reservation = 0x7f08007a;
    public static final int header_owner_resources = 0x7f08007b;
    public static final int header_pick_date_time = 0x7f08007c;
    public static final int header_preferences = 0x7f08007d;
    public static final int header_rating_and_review = 0x7f08017b;
    public static final int header_register_member = 0x7f08007e;
    public static final int header_rent_list = 0x7f08007f;
    public static final int header_reservation_list = 0x7f080080;
    public static final int header_reservation_read_only = 0x7f080081;
    public static final int header_reserveringen = 0x7f080166;
    public static final int header_resources_current_location = 0x7f080082;
    public static final int header_resources_home_location = 0x7f080083;
    public static final int header_tank_damage = 0x7f080084;
    public static final int header_update_reservation = 0x7f080085;
    public static final int hint_edit_provider_id = 0x7f080088;
    public static final int labelRatingLevel1 = 0x7f080186;
    public static final int labelRatingLevel2 = 0x7f080187;
    public static final int labelRatingLevel3 = 0x7f080188;
    public static final int labelRatingLevel4 = 0x7f080189;
    public static final int labelRatingLevel5 = 0x7f08018a;
    public static final int label_action = 0x7f080089;
    public static final int label_api = 0x7f08008a;
    public static final int label_car_advertisement = 0x7f08008b;
    public static final int label_car_alias = 0x7f08008c;
    public static final int label_car_board_computer = 0x7f08008d;
    public static final int label_car_brand = 0x7f08008e;
    public static final int label_car_characteristics = 0x7f08008f;
    public static final int label_car_color = 0x7f080090;
    public static final int label_car_costs_per_day = 0x7f080091;
    public static final int label_car_costs_per_week = 0x7f080092;
    public static final int label_car_costs_per_weekend = 0x7f080093;
    public static final int label_car_fuel_card_code = 0x7f080096;
    public static final int label_car_fuel_costs = 0x7f080094;
    public static final int label_car_fuel_type = 0x7f080095;
    public static final int label_car_hour_rate = 0x7f080097;
    public static final int label_car_kilometer_rate = 0x7f080098;
    public static final int label_car_known_damage = 0x7f080099;
    public static final int label_car_location = 0x7f08009a;
    public static final int label_car_max_hours = 0x7f08009b;
    public static final int label_car_model_type = 0x7f08009c;
    public static final int label_car_notes = 0x7f08009d;
    public static final int label_car_number_of_seats = 0x7f08009e;
    public static final int label_car_odo = 0x7f08009f;
    public static final int label_car_options = 0x7f0800a0;
    public static final int label_car_registration_number = 0x7f0800a1;
    public static final int label_contact = 0x7f0800a2;
    public static final int label_damage = 0x7f0801a1;
    public static final int label_developer = 0x7f0800a3;
    public static final int label_driver = 0x7f0800bf;
    public static final int label_emailaddress = 0x7f0800a4;
    public static final int label_enable_push_notifications = 0x7f0800a5;
    public static final int label_end_time = 0x7f0800a6;
    public static final int label_frequency = 0x7f080164;
    public static final int label_home_view = 0x7f0800a7;
    public static final int label_know_more = 0x7f0800a8;
    public static final int label_known_damage = 0x7f0800a9;
    public static final int label_last_ride = 0x7f080177;
    public static final int label_last_used_car = 0x7f080178;
    public static final int label_login_automatically = 0x7f0800bc;
    public static final int label_login_remember = 0x7f0800bd;
    public static final int label_name_space = 0x7f0800aa;
    public static final int label_need_a_car = 0x7f0800ab;
    public static final int label_new_damage = 0x7f0800ac;
    public static final int label_no_current_ride = 0x7f0800ad;
    public static final int label_ontdek_wego = 0x7f080160;
    public static final int label_owner = 0x7f0800be;
    public static final int label_password = 0x7f0800ae;
    public static final int label_publish_location_frequency = 0x7f0800c1;
    public static final int label_publish_my_location = 0x7f0800c0;
    public static final int label_radius = 0x7f0800af;
    public static final int label_remark = 0x7f0800b0;
    public static final int label_reserved_own_use = 0x7f080163;
    public static final int label_review_experience = 0x7f080181;
    public static final int label_review_press_stars = 0x7f080182;
    public static final int label_review_succesful = 0x7f080180;
    public static final int label_review_write_request = 0x7f080183;
    public static final int label_search_all_cars = 0x7f0800b1;
    public static final int label_sleutel = 0x7f080162;
    public static final int label_start_time = 0x7f0800b2;
    public static final int label_status = 0x7f0800b3;
    public static final int label_supplied_by = 0x7f0800b4;
    public static final int label_supplier = 0x7f0800b5;
    public static final int label_twitter = 0x7f0800b6;
    public static final int label_unregistered_view = 0x7f0800b7;
    public static final int label_use_calendar = 0x7f0800b8;
    public static final int label_use_notifications = 0x7f0800b9;
    public static final int label_version = 0x7f0800ba;
    public static final int label_voordelen_wego = 0x7f08015d;
    public static final int label_which_location = 0x7f0800bb;
    public static final int mail_contact_body = 0x7f0800c4;
    public static final int mail_contact_driver_body = 0x7f0800c6;
    public static final int mail_contact_driver_subject = 0x7f0800c7;
    public static final int mail_contact_subject = 0x7f0800c5;
    public static final int mail_damage_body = 0x7f0800c8;
    public static final int mail_damage_subject = 0x7f0800c9;
    public static final int mail_driver_license_body = 0x7f0800c2;
    public static final int mail_driver_license_subject = 0x7f0800c3;
    public static final int menu_add = 0x7f0800ca;
    public static final int menu_edit = 0x7f0800cb;
    public static final int menu_home = 0x7f0800cc;
    public static final int menu_logout = 0x7f0800cd;
    public static final int menu_ready = 0x7f0800ce;
    public static final int menu_remove = 0x7f0800cf;
    public static final int menu_settings = 0x7f080179;
    public static final int message_accept_environment = 0x7f0800d0;
    public static final int message_activate_gps = 0x7f0800d1;
    public static final int message_availability_updated_succesfully = 0x7f0800d2;
    public static final int message_booking_added_succesfully = 0x7f0800d3;
    public static final int message_booking_can_not_be_updated = 0x7f0800d4;
    public static final int message_booking_updated_succesfully = 0x7f0800d5;
    public static final int message_car_not_available = 0x7f0800d7;
    public static final int message_car_not_found = 0x7f0801ae;
    public static final int message_checked_in_succesfully = 0x7f0800d8;
    public static final int message_could_not_close_car = 0x7f0800f2;
    public static final int message_could_not_open_car = 0x7f0800f1;
    public static final int message_date_not_passed = 0x7f0800d6;
    public static final int message_emailaddress_fillin = 0x7f0800d9;
    public static final int message_end_date_not_before_start_date = 0x7f0800da;
    public static final int message_error_during_login = 0x7f08016b;
    public static final int message_error_no_reply_server = 0x7f08016c;
    public static final int message_invalid_login = 0x7f0800db;
    public static final int message_invalid_odo = 0x7f08016d;
    public static final int message_invalid_repeat_end_date = 0x7f0800dc;
    public static final int message_invalid_response = 0x7f0800dd;
    public static final int message_login_removed = 0x7f0800ed;
    public static final int message_no_actual_ride_found = 0x7f0800de;
    public static final int message_no_booking_found = 0x7f0800e0;
    public static final int message_no_car_found = 0x7f0800e1;
    public static final int message_no_damage = 0x7f0800e2;
    public static final int message_no_driver_role = 0x7f0800e3;
    public static final int message_no_last_known_location = 0x7f0800df;
    public static final int message_no_memory_card = 0x7f08016a;
    public static final int message_no_network_available = 0x7f0800e4;
    public static final int message_no_previous_ride_found = 0x7f0801a9;
    public static final int message_no_rents_found = 0x7f0800e5;
    public static final int message_no_response_received = 0x7f0800f3;
    public static final int message_nr_images_selected = 0x7f0800e6;
    public static final int message_odometer_updated_succesfully = 0x7f0800e7;
    public static final int message_owner_car_available_rent = 0x7f0800ee;
    public static final int message_owner_car_available_self = 0x7f0800ef;
    public static final int message_owner_no_car = 0x7f0800f0;
    public static final int message_pincode_hidden = 0x7f0800e9;
    public static final int message_registered_succesfully = 0x7f0800ea;
    public static final int message_select_image = 0x7f0800e8;
    public static final int message_time_not_passed = 0x7f0800eb;
    public static final int message_timeframe_changed = 0x7f0800ec;
    public static final int message_title_memory_card = 0x7f080169;
    public static final int notification_alert_title = 0x7f0801a2;
    public static final int notification_title_reservation = 0x7f0801a0;
    public static final int option_business = 0x7f0800f5;
    public static final int option_clean_both = 0x7f0801ac;
    public static final int option_clean_only_inside = 0x7f0801aa;
    public static final int option_clean_only_outside = 0x7f0801ab;
    public static final int option_driver = 0x7f0800f6;
    public static final int option_no_calendar_item = 0x7f0800f8;
    public static final int option_private = 0x7f0800f4;
    public static final int option_owner = 0x7f0800f7;
    public static final int org_intro = 0x7f0800f9;
    public static final int placeholder_email = 0x7f0800fa;
    public static final int pull_to_refresh_from_bottom_pull_label = 0x7f080003;
    public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f080005;
    public static final int pull_to_refresh_from_bottom_release_label = 0x7f080004;
    public static final int pull_to_refresh_pull_label = 0x7f080000;
    public static final int pull_to_refresh_refreshing_label = 0x7f080002;
    public static final int pull_to_refresh_release_label = 0x7f080001;
    public static final int review_view_placeholder_b2b_text = 0x7f08017d;
    public static final int review_view_placeholder_p2p_text = 0x7f08017c;
    public static final int search_hint = 0x7f0800fb;
    public static final int section_calendar = 0x7f0800fc;
    public static final int section_carpool = 0x7f0800fd;
    public static final int section_choose_location = 0x7f0800fe;
    public static final int section_choose_period = 0x7f0800ff;
    public static final int section_choose_period_own_car = 0x7f080100;
    public static final int section_contact = 0x7f080101;
    public static final int section_disclaimer = 0x7f080105;
    public static final int section_enddate = 0x7f080106;
    public static final int section_geometry = 0x7f08010b;
    public static final int section_info = 0x7f08010a;
    public static final int section_known_damage = 0x7f080102;
    public static final int section_my_car = 0x7f080103;
    public static final int section_new_damage = 0x7f080104;
    public static final int section_privacy = 0x7f080109;
    public static final int section_publish_my_location = 0x7f08010c;
    public static final int section_startdate = 0x7f080107;
    public static final int section_tank_info = 0x7f080108;
    public static final int spinner_message_checkin = 0x7f08010e;
    public static final int spinner_message_checkout = 0x7f08010f;
    public static final int spinner_message_close = 0x7f080110;
    public static final int spinner_message_close_direct = 0x7f080111;
    public static final int spinner_message_close_finished = 0x7f080112;
    public static final int spinner_message_driver_not_open = 0x7f080114;
    public static final int spinner_message_logging_in = 0x7f08010d;
    public static final int spinner_message_open = 0x7f080113;
    public static final int spinner_message_owner_not_open = 0x7f080115;
    public static final int spinner_message_retreiving_data = 0x7f080116;
    public static final int spinner_removing_booking = 0x7f080117;
    public static final int spinner_reporting_issue = 0x7f0801a5;
    public static final int spinner_retreiving_actual_rides = 0x7f080119;
    public static final int spinner_retreiving_booking = 0x7f08011a;
    public static final int spinner_retreiving_bookings = 0x7f08011b;
    public static final int spinner_retreiving_last_known_location = 0x7f080118;
    public static final int spinner_retreiving_places = 0x7f08011c;
    public static final int spinner_retreiving_rents = 0x7f08011d;
    public static final int spinner_retreiving_resource = 0x7f08011e;
    public static final int spinner_retreiving_resources = 0x7f08011f;
    public static final int spinner_sending_review = 0x7f08017f;
    public static final int spinner_txt_check_in = 0x7f080120;
    public static final int spinner_txt_create_booking = 0x7f080121;
    public static final int spinner_txt_subscribe_user = 0x7f080124;
    public static final int spinner_txt_update_availability = 0x7f080122;
    public static final int spinner_txt_update_booking = 0x7f080125;
    public static final int spinner_txt_update_odometer = 0x7f080123;
    public static final int spinner_update_booking = 0x7f080126;
    public static final int tabspec_actual_ride = 0x7f080127;
    public static final int tabspec_history = 0x7f08012a;
    public static final int tabspec_home = 0x7f080129;
    public static final int tabspec_my_cars = 0x7f08012b;
    public static final int tabspec_new_reservation = 0x7f08012c;
    public static final int tabspec_new_reservation_owner = 0x7f080128;
    public static final int tabspec_preferences = 0x7f08012d;
    public static final int tabspec_rating_and_review = 0x7f08017a;
    public static final int tabspec_rent_list = 0x7f08012e;
    public static final int tabspec_requests = 0x7f08012f;
    public static final int tabspec_reservations = 0x7f080130;
    public static final int tabspec_twitter = 0x7f080131;
    public static final int text_app_info = 0x7f080132;
    public static final int text_disclaimer_1 = 0x7f080133;
    public static final int text_disclaimer_2 = 0x7f080134;
    public static final int text_disclaimer_3 = 0x7f080135;
    public static final int text_disclaimer_4 = 0x7f080136;
    public static final int text_driver_license_intro = 0x7f080137;
    public static final int text_driver_license_post = 0x7f080138;
    public static final int text_register_process = 0x7f080139;
    public static final int text_register_steps = 0x7f08013a;
    public static final int title_invalid_odo = 0x7f08016e;
    public static final int unit_hour = 0x7f08016f;
    public static final int value_car_description = 0x7f08013c;
    public static final int value_car_distance_load_percentage_alias = 0x7f080149;
    public static final int value_car_distance_seats_options = 0x7f080148;
    public static final int value_car_license_plate = 0x7f08013d;
    public static final int value_charging_percentage = 0x7f080146;
    public static final int value_checked_in = 0x7f08013b;
    public static final int value_costs = 0x7f080147;
    public static final int value_numer_of_seats = 0x7f08013e;
    public static final int value_on_date = 0x7f08014a;
    public static final int value_price_per_day = 0x7f080141;
    public static final int value_price_per_hour = 0x7f08013f;
    public static final int value_price_per_km = 0x7f080140;
    public static final int value_price_per_km_and_per_hour = 0x7f080144;
    public static final int value_price_per_week = 0x7f080142;
    public static final int value_price_per_weekend = 0x7f080143;
    public static final int value_rent_distance = 0x7f08014b;
    public static final int value_rent_duration = 0x7f08014c;
    public static final int value_review_thanks_site_info = 0x7f080185;
    public static final int value_schedule_incidentally = 0x7f08014d;
    public static final int value_schedule_unknown = 0x7f08014f;
    public static final int value_schedule_weekly = 0x7f08014e;
    public static final int value_status_aborted = 0x7f080154;
    public static final int value_status_accepted = 0x7f080151;
    public static final int value_status_blocked = 0x7f080159;
    public static final int value_status_canceled = 0x7f080156;
    public static final int value_status_ended = 0x7f080153;
    public static final int value_status_finished = 0x7f080158;
    public static final int value_status_inuse = 0x7f08015b;
    public static final int value_status_paused = 0x7f08015a;
    public static final int value_status_rejected = 0x7f080157;
    public static final int value_status_requested = 0x7f080150;
    public static final int value_status_revoked = 0x7f080155;
    public static final int value_status_started = 0x7f080152;
    public static final int value_status_unknown = 0x7f08015c;
    public static final int value_version = 0x7f080145;
    public static final int wego_email_damage_support = 0x7f080009;
    public static final int wego_phonenumber_next_driver = 0x7f080007;
    public static final int wego_phonenumber_support = 0x7f080008;
  }
  public static final class style {
    public static final int ButtonBlauwText = 0x7f0a000d;
    public static final int ButtonZwartText = 0x7f0a000e;
    public static final int InfoText = 0x7f0a0011;
    public static final int InvoerText = 0x7f0a000f;
    public static final int KopText = 0x7f0a0010;
    public static final int ListView = 0x7f0a0000;
    public static final int Theme_Transparent = 0x7f0a0012;
    public static final int button = 0x7f0a000c;
    public static final int buttonSmall = 0x7f0a000b;
    public static final int data = 0x7f0a0009;
    public static final int dataForTablet = 0x7f0a0008;
    public static final int dataSmall = 0x7f0a0006;
    public static final int dataVerySmall = 0x7f0a0007;
    public static final int group = 0x7f0a0003;
    public static final int header = 0x7f0a0001;
    public static final int input = 0x7f0a000a;
    public static final int label = 0x7f0a0004;
    public static final int row_line = 0x7f0a0005;
    public static final int section = 0x7f0a0002;
  }
  public static final class styleable {
    /** Attributes that can be used with a PullToRefresh.
       @see #PullToRefresh_ptrAdapterViewBackground
       @see #PullToRefresh_ptrAnimationStyle
       @see #PullToRefresh_ptrDrawable
       @see #PullToRefresh_ptrDrawableBottom
       @see #PullToRefresh_ptrDrawableEnd
       @see #PullToRefresh_ptrDrawableStart
       @see #PullToRefresh_ptrDrawableTop
       @see #PullToRefresh_ptrHeaderBackground
       @see #PullToRefresh_ptrHeaderSubTextColor
       @see #PullToRefresh_ptrHeaderTextAppearance
       @see #PullToRefresh_ptrHeaderTextColor
       @see #PullToRefresh_ptrListViewExtrasEnabled
       @see #PullToRefresh_ptrMode
       @see #PullToRefresh_ptrOverScroll
       @see #PullToRefresh_ptrRefreshableViewBackground
       @see #PullToRefresh_ptrRotateDrawableWhilePulling
       @see #PullToRefresh_ptrScrollingWhileRefreshingEnabled
       @see #PullToRefresh_ptrShowIndicator
       @see #PullToRefresh_ptrSubHeaderTextAppearance
     */
    public static final int[] PullToRefresh = {
      0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
      0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
      0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
      0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
      0x7f010010, 0x7f010011, 0x7f010012
    };
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrAdapterViewBackground}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrAdapterViewBackground
    */
    public static final int PullToRefresh_ptrAdapterViewBackground = 16;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrAnimationStyle}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrAnimationStyle
    */
    public static final int PullToRefresh_ptrAnimationStyle = 12;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrDrawable}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrDrawable
    */
    public static final int PullToRefresh_ptrDrawable = 6;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrDrawableBottom}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrDrawableBottom
    */
    public static final int PullToRefresh_ptrDrawableBottom = 18;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrDrawableEnd}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrDrawableEnd
    */
    public static final int PullToRefresh_ptrDrawableEnd = 8;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrDrawableStart}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrDrawableStart
    */
    public static final int PullToRefresh_ptrDrawableStart = 7;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrDrawableTop}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrDrawableTop
    */
    public static final int PullToRefresh_ptrDrawableTop = 17;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrHeaderBackground}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrHeaderBackground
    */
    public static final int PullToRefresh_ptrHeaderBackground = 1;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrHeaderSubTextColor}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrHeaderSubTextColor
    */
    public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrHeaderTextAppearance}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrHeaderTextAppearance
    */
    public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrHeaderTextColor}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrHeaderTextColor
    */
    public static final int PullToRefresh_ptrHeaderTextColor = 2;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrListViewExtrasEnabled}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrListViewExtrasEnabled
    */
    public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrMode}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrMode
    */
    public static final int PullToRefresh_ptrMode = 4;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrOverScroll}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrOverScroll
    */
    public static final int PullToRefresh_ptrOverScroll = 9;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrRefreshableViewBackground}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrRefreshableViewBackground
    */
    public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrRotateDrawableWhilePulling}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrRotateDrawableWhilePulling
    */
    public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrScrollingWhileRefreshingEnabled}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrScrollingWhileRefreshingEnabled
    */
    public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrShowIndicator}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrShowIndicator
    */
    public static final int PullToRefresh_ptrShowIndicator = 5;
    /**
      <p>This symbol is the offset where the {@link nl.raltedor.wego.R.attr#ptrSubHeaderTextAppearance}
      attribute's value can be found in the {@link #PullToRefresh} array.
      @attr name nl.raltedor.wego:ptrSubHeaderTextAppearance
    */
    public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
  }
  public static final class xml {
    public static final int searchable = 0x7f050000;
  }
}
