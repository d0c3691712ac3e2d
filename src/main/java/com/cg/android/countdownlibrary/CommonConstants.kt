/*
 * Holds shared settings and identifiers for the countdown apps as one process-wide object, so
 * every write to its var fields is seen by every reader. The appType flavor selector drives the
 * two computed store links, which read it on each access, so it should be set before either link
 * is used. Runtime code overwrites the layout and font-size vars after startup. The rest are
 * string keys for bundles, intents and stored data, timing and formatting constants, and enums
 * whose constants line up with the display arrays.
 */
package com.cg.android.countdownlibrary

object CommonConstants {

    /**
     * Numeric codes run from 0 for UNKNOWN to 4 for WEDDING, one per constant.
     */
    enum class AppType(val type: Int) {
        UNKNOWN(0),
        COUNTDOWN(1),
        BIRTHDAY(2),
        BABY(3),
        WEDDING(4)
    }

    /**
     * Starts at UNKNOWN, and in that case both link getters below return an empty string rather
     * than a store address.
     */
    var appType = AppType.UNKNOWN

    val FAMILY_ORGANIZER_PLAYSTORE_URI = "market://details?id=com.galbetra.familyorganizer"
    val WEDDING_PLANNER_PLAYSTORE_URI = "market://details?id=com.galbetra.weddingplanner"

    val PREGNANCY_TRACKER_PLAYSTORE_URI = "market://details?id=com.cg.android.pregnancytracker"

    /**
     * Has a getter and no backing field, so it is evaluated on every read and follows any later
     * change to appType. The market scheme is handled by the store app on the device.
     */
    val COUNTDOWN_PLAYSTORE_URI: String
        get() = when (appType) {
            CommonConstants.AppType.UNKNOWN -> ""
            CommonConstants.AppType.COUNTDOWN -> "market://details?id=com.cg.android.countdown"
            CommonConstants.AppType.BIRTHDAY -> "market://details?id=com.cg.android.birthdaycountdown"
            CommonConstants.AppType.BABY -> "market://details?id=com.cg.android.babycountdown"
            CommonConstants.AppType.WEDDING -> "market://details?id=com.cg.android.weddingcountdown"
        }

    /**
     * Matches COUNTDOWN_PLAYSTORE_URI case for case, giving the https form of the same listing id,
     * which a browser can open.
     */
    val COUNTDOWN_GOOGLEPLAY_URL: String
        get() = when (appType) {
            CommonConstants.AppType.UNKNOWN -> ""
            CommonConstants.AppType.COUNTDOWN -> "https://play.google.com/store/apps/details?id=com.cg.android.countdown"
            CommonConstants.AppType.BIRTHDAY -> "https://play.google.com/store/apps/details?id=com.cg.android.birthdaycountdown"
            CommonConstants.AppType.BABY -> "https://play.google.com/store/apps/details?id=com.cg.android.babycountdown"
            CommonConstants.AppType.WEDDING -> "https://play.google.com/store/apps/details?id=com.cg.android.weddingcountdown"
        }

    val REWARDED_APP_WIDGET_ID_LIST_KEY = "REWARDED_APP_WIDGET_ID_LIST_KEY"

    val APP_WIDGET_REQUEST_INT_KEY = "APP_WIDGET_REQUEST_INT_KEY"

    val APP_WIDGET_ID_INT_KEY = "APP_WIDGET_ID_INT_KEY"

    enum class AppWidgetRequest {
        SCROLL_TO_APP_WIDGET,
        AD_VIEW_REQUEST_APP_WIDGET
    }

    private val TAG = "CommonConstants"
    /**
     * Evaluated once when the object is first initialized, by a case-sensitive substring match, so
     * any build type whose name contains "release" counts as production.
     */
    val USE_PRODUCTION_SERVERS: Boolean = BuildConfig.BUILD_TYPE.contains(
        "release"
    )

    val MUSIC_URI = "MUSIC_URI"
    val MUSIC_TITLE = "MUSIC_TITLE"
    val MUSIC_PLAY_ON_START_IS_ON = "MUSIC_PLAY_ON_START_IS_ON"
    val NOTIFICATION_COUNTDOWN_CHANNEL_ID_BASE = "channel_id_"
    val NOTIFICATION_COUNTDOWN_REMINDER_BUNDLE_KEY =
        "notification_countdown_reminder_bundle_key"
    val NOTIFICATION_COUNTDOWN_REMINDER_ID_KEY =
        "notification_countdown_reminder_id_key"
    val NOTIFICATION_COUNTDOWN_REMINDER_INTENT_FOR_PENDING_INTENT_KEY =
        "notification_countdown_reminder_intent_for_pending_intent_key"
    /**
     * Defaults to 0 until runtime code stores the measured height; readers that run earlier get 0.
     */
    var STATUS_BAR_HEIGHT: Int = 0

    /**
     * Both sizes default to 1080 pixels and are plain vars, so one assignment changes the size
     * every reader sees.
     */
    var DISPLAY_WIDTH = 1080
    var DISPLAY_HEIGHT = 1080

    var DISPLAY_EDITING_PREVIEW_IMAGE_WIDTH = 1080
    var DISPLAY_EDITING_PREVIEW_COUNTDOWN_HEIGHT = 1080

    /**
     * Both arrays start empty, so indexing them before they are filled throws
     * ArrayIndexOutOfBoundsException.
     */
    var countdownValueFontSizePixelIntArray = arrayOf<Int>()
    var countdownUnitFontSizePixelIntArray = arrayOf<Int>()

    var ALTERNATIVE_RECYCLER_VIEW_WIDTH = 1080
    var ALTERNATIVE_RECYCLER_VIEW_HEIGHT = 1080

    val PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress"
    /**
     * Each derived key is PACKAGE_NAME plus a dotted suffix, built once at object initialization.
     */
    val RECEIVER = PACKAGE_NAME + ".RECEIVER"
    val RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY"
    val LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA"
    val PREFERENCES = "my preferences"
    val COUNTDOWN_NOTIFICATION_ID = 1234
    val EDITING_ACTIVITY_DATE_TIME_UNIT_CHANGED_BOOLEAN_KEY =
        "EDITING_ACTIVITY_DATE_TIME_UNIT_CHANGED_BOOLEAN_KEY"
    val EDITING_ACTIVITY_REQUEST_CODE = 0

    enum class SlideshowType {
        RANDOM,
        FADE,
        DROP_IN,
        SLIDE,
        CHECKERBOARD,
        BARS
    }

    enum class SlideshowSpeed {
        EVERY_THREE_SECONDS,
        EVERY_FIVE_SECONDS,
        EVERY_TEN_SECONDS,
        EVERY_THIRTY_SECONDS,
        EVERY_MINUTE
    }

    /**
     * Declaration order matches displayReminderTypes entry for entry, so a constant's ordinal
     * indexes its label, for example HOURS_BEFORE at ordinal 3 maps to "hours before".
     */
    enum class ReminderTypes {
        OFF,
        ON_TIME,
        MINUTES_BEFORE,
        HOURS_BEFORE,
        DAYS_BEFORE,
        WEEKS_BEFORE
    }

    enum class PhotoType {
        SERVER_PHOTO,
        STOCK_PHOTO,
        CAMERA_OR_LIBRARY_PHOTO
    }

    val displayPhotoEditorBottomSheetOptions = arrayOf<String>(
        "Remove Photo"
    )

    val displayReminderTypes = arrayOf<String>(
        "Off",
        "On time",
        "minutes before",
        "hours before",
        "days before",
        "weeks before"
    )

    /**
     * Twelve labels from 5 to 60 in steps of 5. They are strings, so numeric use needs parsing,
     * for example "15".toInt() gives 15.
     */
    val displayMinutesReminder = arrayOf<String>(
        "5",
        "10",
        "15",
        "20",
        "25",
        "30",
        "35",
        "40",
        "45",
        "50",
        "55",
        "60"
    )

    /**
     * Four labels that line up with the first four SlideshowType constants in order. CHECKERBOARD
     * and BARS have no entry, so ordinal 4 or 5 is past the end of this array.
     */
    val displaySlideshowStyleTypes = arrayOf<String>(
        "Random",
        "Fade",
        "Drop In",
        "Slide"
    )

    /**
     * Five labels in the same order as SlideshowSpeed and as the first five interval constants
     * below, so index 2 reads "Every 10 seconds" and pairs with EVERY_TEN_SECONDS.
     */
    val displaySlideshowChangePhotoTimer = arrayOf<String>(
        "Every 3 seconds",
        "Every 5 seconds",
        "Every 10 seconds",
        "Every 30 seconds",
        "Every minute"
    )

    /**
     * Intervals are in milliseconds. The leading 1000L makes each product a Long, so ONE_DAY comes
     * to 86,400,000 with no Int arithmetic.
     */
    val SLIDESHOW_TIMER_INTERVAL_THREE_SECONDS = 1000L * 3
    val SLIDESHOW_TIMER_INTERVAL_FIVE_SECONDS = 1000L * 5
    val SLIDESHOW_TIMER_INTERVAL_TEN_SECONDS = 1000L * 10
    val SLIDESHOW_TIMER_INTERVAL_THIRTY_SECONDS = 1000L * 30
    val SLIDESHOW_TIMER_INTERVAL_ONE_MINUTE = 1000L * 60
    val SLIDESHOW_TIMER_INTERVAL_ONE_HOUR = 1000L * 60 * 60
    val SLIDESHOW_TIMER_INTERVAL_ONE_DAY = 1000L * 60 * 60 * 24

    val DIALOG_TITLE_TEXT_VIEW_PADDING_LEFT = 60
    val DIALOG_TITLE_TEXT_VIEW_PADDING_TOP = 50
    val DIALOG_TITLE_TEXT_VIEW_TEXT_SIZE = 20f

    /**
     * Unlike the millisecond durations elsewhere, these two values count seconds, so a caller that
     * works in milliseconds must multiply by 1000.
     */
    val SPLASH_SECONDS_DELAYED: Long = 1 // seconds
    val SECONDS_BEFORE_NOTIFY_PULL_IDLE: Long = 5 // seconds
    val NO_DELAY: Long = -1
    val AVOID_DIM_ANIMATION = "AVOID_DIM_ANIMATION"
    val FROM_ADD_BUTTON_ACTIVITY = "FROM_ADD_BUTTON_ACTIVITY"
    /**
     * Declared as nullable String? even though it holds a literal, so Kotlin callers must use
     * null-safe calls or !! wherever a non-null String is required.
     */
    val SHOPPINGLIST: String? = "SHOPPINGLIST"
    val SHOPPING_LIST_ITEM: String? = "SHOPPINGLISTITEM"
    val BASE_MODEL_ITEM = "base model item"
    val IS_SETUP = "IS_SETUP"
    val SCHEDULE = "schedule"
    val INITIAL_SUBSCRIPTION_BOOLEAN = "initial_subscription_boolean"
    val SCHEDULE_ID = "schedule_id"
    val MAIN_SCROLL_COUNTDOWN_ID = "main_scroll_date"
    val TODO = "todo"
    val TODO_ID: String = "todo_id"
    val RECIPE = "recipe"
    val FAMILY_MEMBER = "family_member"
    val WALLET_TRANSACTION = "WALLET_TRANSACTION"
    val WALLET_MONTH_MODEL = "WALLET_MONTH_MODEL"
    val POSITION = "position"
    val DATE = "date"
    val NAME = "name"
    val EMAIL = "email"
    val USER_EMAIL = "user_email"
    val RECIPE_TYPE = "recipetype"
    val RECIPE_ITEM: String? = "recipeItem"
    val EVENT_TYPE = "eventtype"
    val IS_NEW_ENTRY: String? = "IS_NEW_ENTRY"
    val COLOR_ID: String = "color_id"
    val ONLY_CHECKBOX: String? = "ONLY_CHECKBOX"
    val ONLY_SUBMIT: String? = "ONLY_SUBMIT"
    val DISABLED_BACK_BUTTON = "DISABLED_BACK_BUTTON"
    val HIDE_REMOVE_BUTTON_BOOLEAN = "hide_remove_button_boolean"
    val RESULT_ITEM = "item"
    val ANIMATION_NEEDED = "ANIMATION_NEEDED"
    val URI = "uri"
    val URI_NEEDS_ROTATION = "uri_needs_rotation"
    val IS_WALLET: String? = "is wallet"
    val TITLE = "title"
    val FILTER_SEARCH: String? = "filter search"
    val PURCHASE_MODEL = "purchase_model"
    val DELETED_BACKGROUND_PHOTOS = "deleted_background_photos"

    /**
     * The string values below are the names under which data is stored or passed. Editing one
     * leaves anything saved under the old name unread.
     */
    val HAS_PASSCODE = "has_passcode"
    val IS_UPGRADE = "IS_UPGRADE"
    val PASSCODE_STRING = "passcode_string"
    val PASSCODE_STATE = "passcode_state"
    val REMINDERS_SET: String? = "REMINDERS_SET"
    val SELECTED_FAMILY_MEMBER_DOC_ID = "selected_family_member_doc_id"
    val CURRENT_FIREBASE_TOKEN = "current_firebase_token"
    val PREVIOUSLY_LOGIN = "previously_login"
    val PASSED_INITIAL_SETUP = "passed_initial_setup"
    val PASSED_INITIAL_CREATE_MEMBER = "passed_initial_create_member"
    val PASSED_INITIAL_LAUNCH = "PASSED_INITIAL_LAUNCH"
    val LAST_VIEWED_COUNTDOWN_ID = "LAST_VIEWED_COUNTDOWN_ID"
    val PASSED_VERIFICATION = "passed_verification"
    val FILTER_MEMBER_ID = "filter member id"
    val EXPORTER = "export type"
    val MAIN_ACTIVITY_CREATE_COUNT = "main_activity_create_count"
    val MAIN_ACTIVITY_START_COUNT = "main_activity_resume_count"
    val TOTAL_NEW_COUNTDOWN_CREATED_COUNT = "total_new_countdown_created_count"
    val TUTORAL_SEARCH_SHARED = "TUTORAL_SEARCH_SHARED"
    val TUTORAL_ALL_SET_SHARED = "TUTORAL_ALL_SET_SHARED"
    val TUTORAL_ROTATE_SHARED = "TUTORAL_ROTATE_SHARED"
    val TUTORAL_CALENDAR_SHARED = "TUTORAL_CALENDAR_SHARED"
    val STATUS_BAR_HEIGHT_IN_PX = "STATUS_BAR_HEIGHT_IN_PX"
    val MAIN_GRAY_AREA_HEIGHT_IN_PX = "MAIN_GRAY_AREA_HEIGHT_IN_PX"
    val SHOW_ALL_ANDROID_CALENDARS = "SHOW_ALL_ANDROID_CALENDARS"
    val CAL_ID_LIST = "CAL_ID_LIST"
    val SELECTED_CAL_ID = "SELECTED_CAL_ID"
    val ID = "id"
    val AD_PREFERENCE = "AD_PREFERENCE"

    /**
     * Keys for values handed back to a caller.
     */
    val RESULT_EMAIL = "result email"
    val RESULT_DESCRIPTION = "description"
    val RESULT_POSITION = "result position"
    val RESULT_SHOPPING_LIST = "result position"
    val RESULT_CHECKLIST = "checklist"
    val RESULT_INGREDIENT = "new ingredient"
    val RESULT_ADDED_BACKGROUND_ID = "new ingredient"
    val RESULT_REMOVED_BACKGROUND_ID = "new ingredient"
    val RESULT_DIALOG_TITLE = "title"
    val RESULT_DELETE_ITEM = "remove"
    val RESULT_COLOR_ID = "color"
    val IS_FROM_MAIN: String? = "IS_FROM_MAIN"

    val TEMP_PIC_PREFIX = "IMG"
    val EMAIL_INTENT = 22

    val HAS_RATED = "HAS_RATED"
    val HAS_SHOWN_RATE = "HAS_SHOWN_RATE"

    val REGULAR_WIDGET = "REGULAR_WIDGET"
    val REGULAR_WIDGET_MISSING = "REGULAR_WIDGET_MISSING"
    val LARGE_WIDGET_DISPLAY_COUNTDOWN = "LARGE_WIDGET_DISPLAY_COUNTDOWN"
    val LARGE_WIDGET_AD_REQUIRED = "LARGE_WIDGET_AD_REQUIRED"
    val LARGE_WIDGET_MISSING = "LARGE_WIDGET_MISSING"


    val PATCH_IMAGES_URI_KEY = "PATCH_IMAGES_URI_KEY"
    val PATCH_GALLERY_DUPLICATE_KEY = "PATCH_GALLERY_DUPLICATE_KEY"
    val COUNTDOWN_MODEL_ID_KEY = "COUNTDOWN_MODEL_ID_KEY"
    val NEW_COUNTDOWN_CREATION_KEY = "NEW_COUNTDOWN_CREATION_KEY"
    val JUMP_TO_COUNTDOWN_ID_KEY = "JUMP_TO_COUNTDOWN_ID_KEY"

    val SELECTED_IMAGE_MODEL_ID_LIST_KEY = "SELETED_IMAGE_MODEL_ID_LIST_KEY"

    val SELECTED_GALLERY_MODEL_ID = "SELECTED_GALLERY_MODEL_ID"

    val SELECTED_STOCK_PHOTOS_URI_LIST_KEY = "SELECTED_STOCK_PHOTOS_URI_LIST_KEY"
    val SELECTED_IMAGE_URI = "SELECTED_IMAGE_URI"
    val STOCK_PHOTOS_URI_LIST = "STOCK_PHOTOS_URI_LIST"
    val STOCK_PHOTOS_MAX_SELECTION_COUNT = 5

    /**
     * Both durations are 300 milliseconds.
     */
    val COUNTDOWN_EDITING_ANIMATION_DURATION = 300L
    val LOADING_DIM_ANIMATION_DURATION = 300L

    /**
     * Holds color resource ids rather than ARGB values, so each entry must be resolved through a
     * Context, for example with ContextCompat.getColor, before it is drawn.
     */
    val EDITING_PRESET_COLOR_LIST = arrayOf<Int>(
        R.color.editorPresetBlack,
        R.color.editorPresetWhite,
        R.color.editorPresetBlue,
        R.color.editorPresetPurple,
        R.color.editorPresetGreen,
        R.color.editorPresetYellow,
        R.color.editorPresetRed,
        R.color.editorPresetOrange
    )

    /**
     * The quoted 'T' and 'Z' are literal characters, not zone fields, so the formatter's zone must
     * be set to DB_TIME_ZONE for the trailing Z to mean UTC. SSS adds three millisecond digits.
     */
    val DB_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    val DB_TIME_ZONE = "UTC"
    /**
     * With DecimalFormat, the single pattern renders 5 as "5" and 1234567 as "1,234,567". The
     * multiple pattern's "00" forces two digits, so 5 becomes "05".
     */
    val SINGLE_DECIMAL_FORMAT_PATTERN = "###,###,###,###,##0"
    val MULTIPLE_DECIMAL_FORMAT_PATTERN = "###,###,###,###,#00"

    /**
     * Each value is a distinct power of two, so several days combine into one Int bit mask, for
     * example monday or wednesday gives 2 or 8 = 10, and a day is tested with mask and value not
     * equal to 0.
     */
    enum class ScheduleRepeatWeekdays(value: Int) {
        sunday(value = 1),
        monday(value = 2),
        tuesday(value = 4),
        wednesday(value = 8),
        thursday(value = 16),
        friday(value = 32),
        saturday(value = 64);

        /**
         * Setter is internal, so code in the same module can reassign it. Because enum constants
         * are singletons, such a write changes the value for every user.
         */
        var value: Int = value
            internal set
    }

    /**
     * Each value equals the constant's ordinal, 0 and 1.
     */
    enum class EventType(value: Int) {
        newEvent(value = 0),
        editEvent(value = 1);

        var value: Int = value
            internal set
    }

    enum class RepeatType(value: String) {
        DoesNotRepeat(value = "Does not repeat"),
        Daily(value = "Daily"),
        Weekly(value = "Weekly"),
        BiWeekly(value = "Bi-Weekly"),
        Monthly(value = "Monthly"),
        Yearly(value = "Yearly"),
        Multiple(value = "Multiple");

        var value: String = value
            internal set

        /**
         * Returns the display label, so string templates and adapters show "Bi-Weekly" instead of
         * BiWeekly. valueOf still expects the constant name, not this label.
         */
        override fun toString(): String {
            return value
        }
    }

    enum class ScheduleRepeatIntervalType {
        dayOfTheMonth,
        lastDayOfTheMonth,
        weekOfTheMonth,
        lastWeekdayOfTheMonth,
        dayOfTheMonthOfTheYear,
        weekdayOfTheMonthOfTheYear,
        lastWeekdayOfTheMonthOfTheYear,
    }

    /**
     * Values equal the ordinals, from startDate at 0 to repeatUntil at 4.
     */
    enum class EditTextType(value: Int) {
        startDate(value = 0),
        endDate(value = 1),
        startTime(value = 2),
        endTime(value = 3),
        repeatUntil(value = 4);

        var value: Int = value
            internal set
    }

    val COUNTDOWN_PHOTOS_TITLE = "Countdown Photos"
    val COUNTDOWN_PHOTOS_DESCRIPTION = "Perfect for your next big event!"
    val COUNTDOWN_PHOTOS_KEY = "countdown_photos"
    val PHOTO_LIBRARY_TITLE = "Photo Library"
    val PHOTO_LIBRARY_DESCRIPTION = "From your awesome Camera Roll and Photo libraries"
    val PHOTO_LIBRARY_KEY = "library"
    val CAMERA_TITLE = "Camera"
    val CAMERA_DESCRIPTION = "Capture a great moment!"
    val CAMERA_KEY = "camera"

    /**
     * The date pattern gives an abbreviated weekday, an abbreviated month, the day without padding
     * and a four-digit year. The time pattern uses a 12-hour clock with an AM or PM marker.
     */
    val TOP_BAR_DATE_PATTERN = "EEE, MMM d, yyyy"
    val TOP_BAR_TIME_PATTERN = "h:mm a"

    enum class AnimationState {
        NoChange,
        Show,
        Hide
    }

    val VERSION_CODE_KEY = "VERSION_CODE_KEY"
    val IS_IN_MIDDLE_OF_MIGRATION = "IS_IN_MIDDLE_OF_MIGRATION"
    val HAS_MIGRATED = "HAS_MIGRATED"

    val CUEBIQ_LOCATION_PROMPT_AFTER_NUMBER_OF_STARTS_KEY = "cuebiq_location_prompt_after_number_of_starts_key"
    val CUEBIQ_LOCATION_SERVICE_ENABLED_KEY = "cuebiq_location_services_enabled_key"
    val CUEBIQ_LOCATION_PRIVACY_SWITCH = "cuebiq_location_privacy_switch"
    val INTERSTITIAL_DISPLAY_AFTER_NUMBER_OF_NEW_COUNTDOWNS_KEY = "interstitial_display_after_number_of_new_countdowns_key"

    /**
     * unitName is the plural label shown to users, while name keeps the constant's identifier.
     */
    enum class UNIT(val unitName: String) {
        RANDOM("Random"),
        YEAR("Years"),
        MONTH("Months"),
        WEEK("Weeks"),
        DAY("Days"),
        HOUR("Hours"),
        MINUTE("Minutes"),
        SECOND("Seconds"),
        HEARTBEAT("Heartbeats"),
        KISSES("Kisses"),
        KICKS("Kicks")
    }

    enum class FontName(value: String) {
        FUTURA("Futura"),
        BAHIANITA("Bahianita"),
        BALOO("Baloo"),
        BARRIECITO("Barriecito"),
        CHARM_BOLD("Charm Bold"),
        CHARM_REGULAR("Charm Regular"),
        CORBEL_ITALIC("Corbel Italic"),
        DANCINGSCRIPT_BOLD("Dancing Script Bold"),
        DANCINGSCRIPT_REGULAR("Dancing Script Regular"),
        FRECKLEFACE("Freckle Face"),
        FREDERICKATHEGREAT("Fredericka The Great"),
        GILL_SANS_MT_BOLD_ITALIC("Gill Sans Bold Italic"),
        Gill_SANS_MT("Gill Sans"),
        MALI_BOLD("Mali Bold"),
        MALI_EXTRALIGHT("Mali Extralight"),
        MALI_REGULAR("Mali Regular"),
        MYRIAD_WEB_PRO("Myriad"),
        MYRIAD_WEB_PRO_ITALIC("Myriad Italic"),
        PACIFICO("Pacifico"),
        PERPETUA("Perpetua"),
        PERPETUA_BOLD("Perpetua Bold"),
        PERPETUA_ITALIC("Perpetua Italic"),
        PETITFORMALSCRIPT("Petit Formal Script"),
        POPPINS_LIGHT("Poppins Light"),
        POPPINS_REGULAR("Poppins Regular"),
        POPPINS_THIN("Poppins Thin"),
        QUICKSAND("Quicksand"),
        REENIEBEANIE("Reenie Beanie"),
        ROBOTO("Roboto"),
        SACRAMENTO("Sacramento"),
        SNELL_ROUNDHAND_BLACK_SCRIPT("Snell Roundhand Black"),
        SNELL_ROUNDHAND_BOLD_SCRIPT("Snell Roundhand Bold"),
        SRIRACHA("Sriracha"),
        TREBUCHET_MS("Trebuchet"),
        TREBUCHET_MS_BOLD("Trebuchet Bold"),
        TREBUCHET_MS_ITALIC("Trebuchet Italic"),
        VARELA("Varela");

        var value: String = value
            internal set

        /**
         * Returns the human-readable font label rather than the constant name, so lists that call
         * toString show "Dancing Script Bold". valueOf still needs names such as
         * DANCINGSCRIPT_BOLD.
         */
        override fun toString(): String {
            return value
        }
    }

    /**
     * Same literal-T-and-Z layout as DB_DATE_PATTERN but without milliseconds, so strings with a
     * .SSS part do not match it.
     */
    val COUNTDOWN_LOCATION_MODEL_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    val COUNTDOWN_LOCATION_DISPLAY_DATE_PATTERN = "MMMM d"
    /**
     * Keeps at most one fraction digit and drops it when it is zero, so 1234.0 formats as "1,234"
     * and 1234.56 rounds to "1,234.6".
     */
    val FOLLOWERS_FORMAT_PATTERN = "###,###,###,###,##0.#"
    val COUNTDOWN_LOCATION_IMAGE_PREFIX = "https://s3.amazonaws.com/countdown-location/"
    val COUNTDOWN_LOCATION_THUMBNAIL_IMAGE_POSTFIX = "-1080X240.jpg"

    /**
     * Number of columns in the photo grid.
     */
    val PHOTO_GALLERY_DISPLAY_SPAN_COUNT = 3

    /**
     * Delay in milliseconds, 1.3 seconds.
     */
    val INITIAL_EDITING_ACTIVITY_START_DELAY_MS = 1300L

    val NEWLY_ADDED_LOCATION_COUNTDOWN_ID_KEY = "NEWLY_ADDED_LOCATION_COUNTDOWN_ID_KEY"

    val LARGE_WIDGET_PIXEL_THRESHOLD = 181

    val PROMPT_RATE_MESSAGE = "PROMPT_RATE_MESSAGE"

}
