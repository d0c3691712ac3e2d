/*
 * Persists the app's settings, onboarding and tutorial flags, counters, music choice and purchase
 * state as key-value pairs in one private SharedPreferences file, shared through a single lazily
 * created instance from getInstance. Each property getter reads its key with a fixed default for
 * keys never written, and each setter writes through its own editor committed with apply. The
 * purchase record is stored as one JSON string written by setPurchaseModelObject and decoded by
 * purchaseModelObject. The expiration date, purchase date, recipient check and mustShowAds values
 * are all read from that decoded record. The migration helpers set and read a version code and an
 * in-progress flag.
 */
package com.cg.android.countdownlibrary.data_source

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.cg.android.countdownlibrary.CommonConstants.CUEBIQ_LOCATION_PRIVACY_SWITCH
import com.cg.android.countdownlibrary.CommonConstants.CURRENT_FIREBASE_TOKEN
import com.cg.android.countdownlibrary.CommonConstants.HAS_MIGRATED
import com.cg.android.countdownlibrary.CommonConstants.HAS_PASSCODE
import com.cg.android.countdownlibrary.CommonConstants.HAS_RATED
import com.cg.android.countdownlibrary.CommonConstants.HAS_SHOWN_RATE
import com.cg.android.countdownlibrary.CommonConstants.IS_IN_MIDDLE_OF_MIGRATION
import com.cg.android.countdownlibrary.CommonConstants.IS_UPGRADE
import com.cg.android.countdownlibrary.CommonConstants.LAST_VIEWED_COUNTDOWN_ID
import com.cg.android.countdownlibrary.CommonConstants.MAIN_ACTIVITY_CREATE_COUNT
import com.cg.android.countdownlibrary.CommonConstants.MAIN_ACTIVITY_START_COUNT
import com.cg.android.countdownlibrary.CommonConstants.MUSIC_PLAY_ON_START_IS_ON
import com.cg.android.countdownlibrary.CommonConstants.MUSIC_TITLE
import com.cg.android.countdownlibrary.CommonConstants.MUSIC_URI
import com.cg.android.countdownlibrary.CommonConstants.PASSCODE_STRING
import com.cg.android.countdownlibrary.CommonConstants.PASSED_INITIAL_CREATE_MEMBER
import com.cg.android.countdownlibrary.CommonConstants.PASSED_INITIAL_LAUNCH
import com.cg.android.countdownlibrary.CommonConstants.PASSED_INITIAL_SETUP
import com.cg.android.countdownlibrary.CommonConstants.PREVIOUSLY_LOGIN
import com.cg.android.countdownlibrary.CommonConstants.PROMPT_RATE_MESSAGE
import com.cg.android.countdownlibrary.CommonConstants.PURCHASE_MODEL
import com.cg.android.countdownlibrary.CommonConstants.REWARDED_APP_WIDGET_ID_LIST_KEY
import com.cg.android.countdownlibrary.CommonConstants.TOTAL_NEW_COUNTDOWN_CREATED_COUNT
import com.cg.android.countdownlibrary.CommonConstants.TUTORAL_ALL_SET_SHARED
import com.cg.android.countdownlibrary.CommonConstants.TUTORAL_CALENDAR_SHARED
import com.cg.android.countdownlibrary.CommonConstants.TUTORAL_ROTATE_SHARED
import com.cg.android.countdownlibrary.CommonConstants.TUTORAL_SEARCH_SHARED
import com.cg.android.countdownlibrary.CommonConstants.USER_EMAIL
import com.cg.android.countdownlibrary.CommonConstants.VERSION_CODE_KEY
import com.cg.android.countdownlibrary.models.PurchaseModel
import com.google.gson.Gson
import java.util.Date

/**
 * The constructor is private, so callers obtain the shared instance through the companion's
 * getInstance.
 */
class LocalDataSource private constructor(context: Context) {
    val sharedPreferences: SharedPreferences

    /**
     * Returns true both when no purchase record is stored or readable and when the stored record
     * has a null purchase date; the JSON is decoded again on every call.
     */
    fun mustShowAds(): Boolean {
        return this.premiumSubPurchaseDate == null
    }

    init {
        // Every property below depends on this handle, which is opened with MODE_PRIVATE on the
        // file named by SHARED_PREFERENCES.
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE)
    }

    /**
     * Reads 0 until a value has been written; callers increment it by reading, adding and
     * assigning it back.
     */
    var mainActivityCreateCount: Long
        get() = sharedPreferences.getLong(MAIN_ACTIVITY_CREATE_COUNT, 0)
        set(newCount) {
            // The apply call updates the in-memory map at once and writes to disk in the
            // background, so a read right after the setter already sees the new value.
            val editor = sharedPreferences.edit()
            editor.putLong(MAIN_ACTIVITY_CREATE_COUNT, newCount)
            editor.apply()
        }

    var tutorialAllSet: Boolean
        get() = sharedPreferences.getBoolean(TUTORAL_ALL_SET_SHARED, false)
        set(bool) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(TUTORAL_ALL_SET_SHARED, bool)
            editor.apply()
        }

    var tutorialRotation: Boolean
        get() = sharedPreferences.getBoolean(TUTORAL_ROTATE_SHARED, false)
        set(bool) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(TUTORAL_ROTATE_SHARED, bool)
            editor.apply()
        }

    var tutorialSearch: Boolean
        get() = sharedPreferences.getBoolean(TUTORAL_SEARCH_SHARED, false)
        set(bool) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(TUTORAL_SEARCH_SHARED, bool)
            editor.apply()
        }

    var tutorialCalendar: Boolean
        get() = sharedPreferences.getBoolean(TUTORAL_CALENDAR_SHARED, false)
        set(bool) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(TUTORAL_CALENDAR_SHARED, bool)
            editor.apply()
        }

    /**
     * getString is nullable in the platform signature, so the elvis keeps the property non-null
     * and a missing key reads as an empty string.
     */
    var mainEmail: String
        get() = sharedPreferences.getString(USER_EMAIL, "") ?: ""
        set(email) {
            val editor = sharedPreferences.edit()
            editor.putString(USER_EMAIL, email)
            editor.apply()
        }

    var currentFirebaseToken: String
        get() = sharedPreferences.getString(CURRENT_FIREBASE_TOKEN, "") ?: ""
        set(firebaseToken) {
            val editor = sharedPreferences.edit()
            editor.putString(CURRENT_FIREBASE_TOKEN, firebaseToken)
            editor.apply()
        }

    var passcodeSelection: Boolean
        get() = sharedPreferences.getBoolean(HAS_PASSCODE, false)
        set(bool) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(HAS_PASSCODE, bool)
            editor.apply()
        }

    /**
     * Without these JvmName annotations Java callers would see isUpgrade() and setUpgrade(); with
     * them they call getIsUpgrade() and setIsUpgrade().
     */
    @get:JvmName("getIsUpgrade")
    @set:JvmName("setIsUpgrade")
    var isUpgrade: Boolean
        get() = sharedPreferences.getBoolean(IS_UPGRADE, false)
        set(bool) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(IS_UPGRADE, bool)
            editor.apply()
        }

    var passcodeString: String
        get() = sharedPreferences.getString(PASSCODE_STRING, "") ?: ""
        set(string) {
            val editor = sharedPreferences.edit()
            editor.putString(PASSCODE_STRING, string)
            editor.apply()
        }

    var wasPreviouslyLogin: Boolean
        get() = sharedPreferences.getBoolean(PREVIOUSLY_LOGIN, false)
        set(wasLogin) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(PREVIOUSLY_LOGIN, wasLogin)
            editor.apply()
        }

    var hasPassedInitialSetup: Boolean
        get() = sharedPreferences.getBoolean(PASSED_INITIAL_SETUP, false)
        set(hasPassed) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(PASSED_INITIAL_SETUP, hasPassed)
            editor.apply()
        }

    var hasPassedInitialCreateMember: Boolean
        get() = sharedPreferences.getBoolean(PASSED_INITIAL_CREATE_MEMBER, false)
        set(hasPassed) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(PASSED_INITIAL_CREATE_MEMBER, hasPassed)
            editor.apply()
        }

    var selectedMusicUri: Uri?
        get() {
            // An empty or missing stored string means no selection, and the getter maps that to
            // null.
            val audioUriString = sharedPreferences.getString(MUSIC_URI, "")
            return if (!audioUriString.isNullOrEmpty()) {
                Uri.parse(audioUriString)
            } else {
                null
            }
        }
        set(uri) {
            val editor = sharedPreferences.edit()
            // A null Uri is stored as an empty string rather than by removing the key, so the
            // getter maps it back to null.
            if (uri == null) {
                editor.putString(MUSIC_URI, "")
            } else {
                editor.putString(MUSIC_URI, uri.toString())
            }
            editor.apply()
        }

    var selectedMusicTitle: String
        get() = sharedPreferences.getString(MUSIC_TITLE, "") ?: ""
        set(titleString) {
            val editor = sharedPreferences.edit()
            editor.putString(MUSIC_TITLE, titleString)
            editor.apply()
        }

    /**
     * Unlike the other flags this one defaults to true, so play-on-start counts as on until it has
     * been set to false.
     */
    @get:JvmName("getIsPlayOnStartOn")
    @set:JvmName("setIsPlayOnStartOn")
    var isPlayOnStartOn: Boolean
        get() = sharedPreferences.getBoolean(MUSIC_PLAY_ON_START_IS_ON, true)
        set(isOn) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(MUSIC_PLAY_ON_START_IS_ON, isOn)
            editor.apply()
        }

    val premiumSubExpirationDate: Date?
        get() = purchaseModelObject?.expirationDate

    val premiumSubPurchaseDate: Date?
        get() = purchaseModelObject?.purchaseDate

    /**
     * Falls back to true when no record is stored or it cannot be decoded.
     */
    val doesRecipientCorrespondsToPurchaseUDID: Boolean
        get() = purchaseModelObject?.doesRecipientCorrespondsToPurchaseUDID ?: true

    fun setPurchaseModelObject(purchaseModel: PurchaseModel) {
        val gson = Gson()

        // The whole PurchaseModel is serialized to one JSON string under PURCHASE_MODEL, replacing
        // any earlier record.
        val purchaseModelJson = gson.toJson(purchaseModel)

        val editor = sharedPreferences.edit()
        editor.putString(PURCHASE_MODEL, purchaseModelJson)
        editor.apply()
    }

    /**
     * Returns null if object not available
     */
    val purchaseModelObject: PurchaseModel?
        get() {
            // A missing key is read as an empty string so that absent and empty values take the
            // same null path.
            val purchaseModelJsonString = sharedPreferences.getString(PURCHASE_MODEL, "")
            if (!purchaseModelJsonString.isNullOrEmpty()) {
                try {
                    // Any exception thrown while parsing is caught below, so stored JSON that
                    // cannot be decoded also yields null instead of failing the caller.
                    return Gson().fromJson(purchaseModelJsonString, PurchaseModel::class.java)
                } catch (ignored: Exception) {
                }

            }
            return null
        }

    var hasRated: Boolean
        get() = sharedPreferences.getBoolean(HAS_RATED, false)
        set(bool) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(HAS_RATED, bool)
            editor.apply()
        }

    var hasShownRateDuringThisSession: Boolean
        get() = sharedPreferences.getBoolean(HAS_SHOWN_RATE, false)
        set(bool) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(HAS_SHOWN_RATE, bool)
            editor.apply()
        }

    /**
     * Both keys go through one editor, so a single apply stores version code 1 and the in-progress
     * flag together.
     */
    fun setInitialFlagsForMigration() {
        val editor = sharedPreferences.edit()
        editor.putInt(VERSION_CODE_KEY, 1)
        editor.putBoolean(IS_IN_MIDDLE_OF_MIGRATION, true)
        editor.apply()
    }

    var middleOfMigrationFlag: Boolean
        get() = sharedPreferences.getBoolean(IS_IN_MIDDLE_OF_MIGRATION, false)
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(IS_IN_MIDDLE_OF_MIGRATION, value)
            editor.apply()
        }

    /**
     * Returns -1 when setInitialFlagsForMigration has never run, which tells an unset version
     * apart from the value 1 it writes.
     */
    val versionCodeKey: Int
        get() = sharedPreferences.getInt(VERSION_CODE_KEY, -1)

    /**
     * The single-expression setters below work the same way as the editor blocks above, chaining
     * edit, put and apply.
     */
    var hasMigrated: Boolean
        get() = sharedPreferences.getBoolean(HAS_MIGRATED, false)
        set(value) = sharedPreferences.edit().putBoolean(HAS_MIGRATED, value).apply()

    var mainActivityStartCount: Long
        get() = sharedPreferences.getLong(MAIN_ACTIVITY_START_COUNT, 0)
        set(value) = sharedPreferences.edit().putLong(MAIN_ACTIVITY_START_COUNT, value).apply()

    var totalNewCountdownCreatedCount: Long
        get() = sharedPreferences.getLong(TOTAL_NEW_COUNTDOWN_CREATED_COUNT, 0)
        set(value) = sharedPreferences.edit().putLong(TOTAL_NEW_COUNTDOWN_CREATED_COUNT, value).apply()

    var hasPassedInitialLaunch: Boolean
        get() = sharedPreferences.getBoolean(PASSED_INITIAL_LAUNCH, false)
        set(hasPassed) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(PASSED_INITIAL_LAUNCH, hasPassed)
            editor.apply()
        }

    var cuebiqLocationPrivacySwitch: Boolean
        get() = sharedPreferences.getBoolean(CUEBIQ_LOCATION_PRIVACY_SWITCH, false)
        set(bool) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(CUEBIQ_LOCATION_PRIVACY_SWITCH, bool)
            editor.apply()
        }

    /**
     * Reads an empty string when no countdown id has been stored.
     */
    var lastViewedCountdownId: String
        get() = sharedPreferences.getString(LAST_VIEWED_COUNTDOWN_ID, "") ?: ""
        set(lastViewedCountdownId) {
            val editor = sharedPreferences.edit()
            editor.putString(LAST_VIEWED_COUNTDOWN_ID, lastViewedCountdownId)
            editor.apply()
        }

    var rewardedAppWidgetIdList: MutableList<String>
        get() {
            // The value is stored as a string set, so order is not kept and duplicates collapse:
            // assigning ["a", "b", "a"] reads back as two ids in any order. toMutableList builds a
            // new list, so edits to the returned list persist only when the list is assigned back
            // to this property.
            return sharedPreferences.getStringSet(REWARDED_APP_WIDGET_ID_LIST_KEY, mutableSetOf())?.toMutableList() ?: mutableListOf()
        }
        set(rewardedAppWidgetIdList) {
            val editor = sharedPreferences.edit()
            // toSet removes duplicate ids before they are stored.
            editor.putStringSet(REWARDED_APP_WIDGET_ID_LIST_KEY, rewardedAppWidgetIdList.toSet())
            editor.apply()
        }

    var promptRateMessage: Boolean
        get() {
            return sharedPreferences.getBoolean(PROMPT_RATE_MESSAGE, false)
        }
        set(b) {
            val editor = sharedPreferences.edit()
            editor.putBoolean(PROMPT_RATE_MESSAGE, b)
            editor.apply()
        }

    companion object {

        /**
         * Name of the preferences file opened in init; every key in this class lives in it.
         */
        val SHARED_PREFERENCES = "countdown_shared_preferences"
        private var ourInstance: LocalDataSource? = null

        /**
         * The first call creates the instance from the given context; later calls return that
         * instance and do not use the context passed to them.
         */
        fun getInstance(context: Context): LocalDataSource {
            if (ourInstance == null) {
                ourInstance = LocalDataSource(context)
            }
            return ourInstance!!
        }
    }
}
