/*
 * Declares constants only: string keys, date and time patterns, default values with their allowed
 * ranges, provider ids, a coordinate pair and issue codes. Nothing here reads or writes data, so
 * changing a key's text means anything stored under the old text is no longer found through that
 * key.
 */
package nl.raltedor.wego;

public class WeGoPreferences {

    public static final String PREFIX_REVIEW_NOTIFICATION = "Beoordeel";

    /**
     * ActualRideActivity opens its SharedPreferences under this name with MODE_PRIVATE, so a
     * different name would open a separate, empty store.
     */
    public static final String PREFS_DATA_STORAGE = "preferences";

    /**
     * The four patterns use java.text.SimpleDateFormat letters: HH is the 0 to 23 hour, mm the
     * minutes, dd the day of the month, MMM a short month name and MM a two-digit month.
     */
    public static final String TIME_FORMAT = "HH:mm";
    public static final String DATE_FORMAT = "dd MMM yyyy";
    public static final String DATE_TIME_FORMAT = "dd MMM HH:mm";
    public static final String FULL_DATE_TIME_FORMAT = "dd-MM-yyyy HH:mm";

    /**
     * Handles and hashtags joined by OR into one search query string.
     */
    public static final String TWITTER_TAGS = "@WeGo_autodelen OR #autodelen OR #deelauto OR @toogethr";


    public static final String PARAM_ASKED_USE_CALENDAR = "paramAskedUseCalendar";
    public static final String PARAM_USE_CALENDAR = "paramUserCalendar";
    public static final String PARAM_USE_CALENDAR_ID = "paramUserCalendarId";

    public static final String PARAM_USE_NOTIFICATIONS = "paramUseNotifications";
    public static final String PARAM_ENABLE_PUSH_NOTIFICATIONS = "enablePushNotifications";
    public static final String PARAM_USE_PUSH_NOTIFICATIONS = "paramUsePushNotifications";
    public static final String PARAM_USE_TOOGETHR = "paramUserToogethr";

    /**
     * From here down to PARAM_LOGO_NAVIGATION_BAR, each key's text equals its own constant name.
     */
    public static final String PARAM_URL_SUBSCRIBE = "PARAM_URL_SUBSCRIBE";
    public static final String PARAM_URL_INSTRUCTION_MOVIE = "PARAM_URL_INSTRUCTION_MOVIE";
    public static final String PARAM_TYPES_OF_USE = "PARAM_TYPES_OF_USE";
    public static final String PARAM_VERSION = "PARAM_VERSION";
    public static final String PARAM_WEB_URL = "PARAM_WEB_URL";
    public static final String PARAM_IMAGE_URL = "PARAM_IMAGE_URL";
    public static final String PARAM_BACKGROUND = "PARAM_BACKGROUND";
    public static final String PARAM_SPLASH_SCREEN = "PARAM_SPLASH_SCREEN";
    public static final String PARAM_CHECK_CMS_PROVIDER = "PARAM_CHECK_CMS_PROVIDER";
    public static final String PARAM_ODO_START = "PARAM_ODO_START";
    public static final String PARAM_ODO_END = "PARAM_ODO_END";
    public static final String PARAM_EMAIL_DAMAGE_SUPPORT = "PARAM_EMAIL_DAMAGE_SUPPORT";
    public static final String PARAM_IS_TYPE_OF_USE_RELEVANT = "PARAM_IS_TYPE_OF_USE_RELEVANT";
    public static final String PARAM_ODO_SUGGESTION = "PARAM_ODO_SUGGESTION";
    public static final String PARAM_SHOW_EXPLORE_SCREEN = "PARAM_SHOW_EXPLORE_SCREEN";
    public static final String PARAM_SERVICE_PHONE_PROVIDER = "PARAM_SERVICE_PHONE_PROVIDER";
    public static final String PARAM_LOGO_NAVIGATION_BAR = "PARAM_LOGO_NAVIGATION_BAR";

    // BMU specific
    public static final String PARAM_NAMESPACE_BMU = "PARAM_NAMESPACE_BMU";
    /**
     * Follows the same rule: the key text equals the constant name.
     */
    public static final String PARAM_APPLICATION_CODE_BMU = "PARAM_APPLICATION_CODE_BMU";


    // Receive App Reset
    public static final String PARAM_RESET_APP = "resetApp";

    // Receive notification message
    public static final String PARAM_NOTIFICATION_MESSAGE = "PARAM_NOTIFICATION_MESSAGE";

    /**
     * Broadcast intent, to switch to the desired tab
     */
    public static final String BROADCAST_SWITCH_TO_TAB = "nl.raltedor.wego.BROADCAST_SWITCH_TO_TAB";
    public static final String PARAM_SELECTED_TAB = "PARAM_SELECTED_TAB";

    /**
     * The action strings start with the package name, which is the Android convention for keeping
     * custom broadcast actions distinct from those of other apps.
     */
    public static final String BROADCAST_APP_RESET = "nl.raltedor.wego.APP_RESET";

    // Default value for INTERVAL to send PUBLISH_MY_LOCATION to the API (15 minutes)
    public static final String PARAM_PUBLISH_MY_LOCATION = "PARAM_PUBLISH_MY_LOCATION";
    public static final boolean PARAM_DEFAULT_VALUE_PUBLISH_MY_LOCATION = false;
    public static final String PARAM_PUBLISH_MY_LOCATION_INTERVAL = "PARAM_PUBLISH_MY_LOCATION_INTERVAL";

    /**
     * The minute values keep 5 ≤ 15 ≤ 60, so a changed default should stay between the min and max
     * pair.
     */
    public static final int PARAM_DEFAULT_VALUE_PUBLISH_MY_LOCATION_INTERVAL = 15;
    public static final int PARAM_MIN_VALUE_PUBLISH_MY_LOCATION_INTERVAL = 5;
    public static final int PARAM_MAX_VALUE_PUBLISH_MY_LOCATION_INTERVAL = 60;

    // Search all cars by default?
    public static final boolean PARAM_DEFAULT_VALUE_SEARCH_ALL_CARS = false;
    public static final String PARAM_SEARCH_ALL_CARS = "PARAM_SEARCH_ALL_CARS";


    public static final boolean PARAM_DEFAULT_VALUE_REMEMBER_ME = true;
    public static final boolean PARAM_DEFAULT_VALUE_LOGIN_AUTOMATICALLY = true;

    public static final String PARAM_LOGIN_EMAIL_ADDRESS = "paramLoginEmailAddress";
    public static final String PARAM_LOGIN_PASSWORD = "paramLoginPassword";
    public static final String PARAM_REMEMBER_ME = "paramRememberMe";
    public static final String PARAM_LOGIN_AUTOMATICALLY = "paramLoginAutomatically";

    public static final String PARAM_QUESTION_INSTRUCTION_VIDEO = "PARAM_QUESTION_INSTRUCTION_VIDEO";
    public static final String PARAM_FIXED_RESERVATION_MINUTES = "PARAM_FIXED_RESERVATION_MINUTES";
    public static final String PARAM_IS_USING_WEGO_DIRECT = "PARAM_IS_USING_WEGO_DIRECT";

    public static final String PARAM_BACKGROUND_LOGIN = "PARAM_BACKGROUND_LOGIN";
    public static final String PARAM_BACKGROUND_RESERVE = "PARAM_BACKGROUND_RESERVE";

    /**
     * Six zero digits held as text rather than a number, so the leading zeros are kept.
     */
    public static final String PARAM_DEFAULT_VALUE_CAR_ODO = "000000";

    public static final String PARAM_CAR_ODO = "paramCarOdo";

    public static final String PARAM_HOST_URI = "PARAM_HOST_URI";

    // Providers and their id's
    public static final String PARAM_PROVIDER_ID = "paramProviderId";
    /**
     * Provider ids are text values, not ints.
     */
    public static final String PARAM_VALUE_PROVIDER_WEGO = "1";
    public static final String PARAM_VALUE_PROVIDER_SRAIL = "6469";
    public static final String PARAM_VALUE_PROVIDER_AMSTERDAM = "6473";
    public static final String PARAM_VALUE_PROVIDER_TERSCHELLING = "6474";

    // Center of Amsterdam
    public static final double LAT_AMSTERDAM = 52.370;
    /**
     * Decimal degrees, latitude north and longitude east; three decimals give a precision of
     * roughly a hundred meters.
     */
    public static final double LONG_AMSTERDAM = 4.890;

    /**
     * The radius bounds in meters keep 2000 ≤ 5000 ≤ 20000, so a changed default should stay
     * between the min and max.
     */
    public static final int PARAM_DEFAULT_VALUE_RADIUS = 5000; // meters
    public static final int PARAM_MIN_VALUE_RADIUS = 2000; // meters
    public static final int PARAM_MAX_VALUE_RADIUS = 20000; // meters
    public static final String PARAM_RADIUS = "paramRadius";

    public static final String KEY_TIME_FRAME = "KEY_TIME_FRAME";

    // Token keys
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String DEVICE_TOKEN = "device_token";
    public static final String LAST_TOKEN_UPDATE = "lastTokenUpdate";

    public static final String LAST_BOOKING_ID = "lastBookingId";

    // Issues
    public static final String ISSUE_KEY_CLEAN = "Clean";
    /**
     * Three values are declared for the Clean key and none for Damage.
     */
    public static final String ISSUE_VALUE_CLEAN_ONLY_INSIDE = "OnlyInside";
    public static final String ISSUE_VALUE_CLEAN_ONLY_OUTSIDE = "OnlyOutside";
    public static final String ISSUE_VALUE_CLEAN_OUTSIDE_INSIDE = "OutsideAndInside";
    public static final String ISSUE_KEY_DAMAGE = "Damage";

    // Intent params
    public static final String PARAM_BOOKING_ID = "bookingId";
    /**
     * ActualRideActivity writes the literal "resourceId" instead of this constant when it opens
     * the car, damage and fuel-help screens, so this value and that literal must stay equal. It
     * also reads PARAM_BOOKING_ID with getInt, so senders must store an int under that key.
     */
    public static final String PARAM_RESOURCE_ID = "resourceId";
}
