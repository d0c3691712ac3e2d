/*
 * Gathers fixed values shared across the app in one singleton object: preference names, share text
 * and store links, the content provider authority, the selectable countdown units, a default heart
 * rate and the bundled stock portraits. Its one working lookup turns a stock portrait's drawable
 * resource id, given as a string, back into that drawable's name.
 */
package com.cg.android.weddingcountdown

import com.cg.android.countdownlibrary.CommonConstants.UNIT

object AppConstants {
    private val TAG: String = "AppConstants"

    /**
     * As written this is always true, since the literal is tested against itself.
     */
    val USE_PRODUCTION_SERVERS = "release".contains("release")

    // SharedPreferences
    val REMOTE_CONFIG_SYNC_ENABLED_KEY = "REMOTE_CONFIG_SYNC_ENABLED_KEY"
    val PREFERENCES = "my preferences"

    // Sharing
    val GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id="
    val APPLE_PLAY_URL = "http://apple.co/2aFo9KF"
    /**
     * Takes two %s arguments in order: the iOS link first, then the Android link.
     */
    val SHARE_MESSAGE = "Check out this app:\n\nFamily Organizer for iOS\n%s\n\nFamily Organizer for Android\n%s"
    val SHARE_SUBJECT = "Check out Family Organizer"

    // ContentProvider
    val AUTHORITY = "com.cg.android.weddingcountdown.export.provider"

    /**
     * A shared mutable list, so a change made through it is seen by every reader of this object.
     */
    val UNIT_LIST = mutableListOf(UNIT.RANDOM, UNIT.YEAR, UNIT.MONTH, UNIT.WEEK, UNIT.DAY, UNIT.HOUR, UNIT.MINUTE, UNIT.SECOND, UNIT.HEARTBEAT, UNIT.KISSES)
    val DEFAULT_HEART_BPM = 70

    /**
     * Eleven drawables: portraits 01 to 03 and 05 to 12.
     */
    val STOCK_PHOTOS = mutableListOf( R.drawable.default_portrait_01, R.drawable.default_portrait_02, R.drawable.default_portrait_03,
            R.drawable.default_portrait_05, R.drawable.default_portrait_06, R.drawable.default_portrait_07, R.drawable.default_portrait_08,
            R.drawable.default_portrait_09, R.drawable.default_portrait_10, R.drawable.default_portrait_11, R.drawable.default_portrait_12)

    val DEFAULT_PORTRAIT_01 = "default_portrait_01"
    val DEFAULT_PORTRAIT_02 = "default_portrait_02"
    val DEFAULT_PORTRAIT_03 = "default_portrait_03"
    val DEFAULT_PORTRAIT_04 = "default_portrait_04"
    val DEFAULT_PORTRAIT_05 = "default_portrait_05"
    val DEFAULT_LANDSCAPE_01 = "default_landscape_01"
    val DEFAULT_LANDSCAPE_02 = "default_landscape_02"
    val DEFAULT_LANDSCAPE_03 = "default_landscape_03"
    val DEFAULT_LANDSCAPE_04 = "default_landscape_04"
    val DEFAULT_LANDSCAPE_05 = "default_landscape_05"

    /**
     * Compares resId with the decimal string of each stock portrait id and returns the matching
     * name, so the string form of R.drawable.default_portrait_07 gives "default_portrait_07". Any
     * string matching no stock id falls back to DEFAULT_PORTRAIT_01.
     */
    fun convertResIdToName(resId: String): String {
        return when (resId) {
            R.drawable.default_portrait_01.toString() -> DEFAULT_PORTRAIT_01
            R.drawable.default_portrait_02.toString() -> DEFAULT_PORTRAIT_02
            R.drawable.default_portrait_03.toString() -> DEFAULT_PORTRAIT_03
            R.drawable.default_portrait_05.toString() -> DEFAULT_PORTRAIT_05
            R.drawable.default_portrait_06.toString() -> "default_portrait_06"
            R.drawable.default_portrait_07.toString() -> "default_portrait_07"
            R.drawable.default_portrait_08.toString() -> "default_portrait_08"
            R.drawable.default_portrait_09.toString() -> "default_portrait_09"
            R.drawable.default_portrait_10.toString() -> "default_portrait_10"
            R.drawable.default_portrait_11.toString() -> "default_portrait_11"
            R.drawable.default_portrait_12.toString() -> "default_portrait_12"
            else -> DEFAULT_PORTRAIT_01
        }
    }

    fun buildScheduleCalendarInfo(s: String): Map<String, Any>? {
        return null
    }
}
