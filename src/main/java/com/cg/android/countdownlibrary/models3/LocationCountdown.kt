/*
 * Holds one countdown's settings as Gson reads them from JSON: name, image and font, background
 * and text colour channels, positions for each orientation, which time units to show, and the
 * target date with its offset and repeat options. Each property binds to the key in its
 * @SerializedName. All of them are nullable and start as null, so a key missing from the JSON
 * leaves its property null.
 */
package com.cg.android.countdownlibrary.models3

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LocationCountdown {

    @SerializedName("countdownName")
    @Expose
    var countdownName: String? = null

    @SerializedName("countdownImageId")
    @Expose
    var countdownImageId: String? = null

    @SerializedName("fontFamily")
    @Expose
    var fontFamily: String? = null

    /**
     * Colour is stored as separate integer channels, not one packed value, so any code that builds
     * a colour from them must handle each channel being null.
     */
    @SerializedName("bgRed")
    @Expose
    var bgRed: Int? = null

    @SerializedName("bgGreen")
    @Expose
    var bgGreen: Int? = null

    @SerializedName("bgBlue")
    @Expose
    var bgBlue: Int? = null

    @SerializedName("bgFrosted")
    @Expose
    var bgFrosted: Boolean? = null

    @SerializedName("bgAlpha")
    @Expose
    var bgAlpha: Int? = null

    @SerializedName("textRed")
    @Expose
    var textRed: Int? = null

    @SerializedName("textGreen")
    @Expose
    var textGreen: Int? = null

    @SerializedName("textBlue")
    @Expose
    var textBlue: Int? = null

    @SerializedName("textAlpha")
    @Expose
    var textAlpha: Int? = null

    @SerializedName("landscapeX")
    @Expose
    var landscapeX: Int? = null

    @SerializedName("landscapeY")
    @Expose
    var landscapeY: Int? = null

    @SerializedName("portraitX")
    @Expose
    var portraitX: Int? = null

    @SerializedName("portraitY")
    @Expose
    var portraitY: Int? = null

    /**
     * There is one flag per unit, from year down to second. Null is kept apart from false.
     */
    @SerializedName("displayYear")
    @Expose
    var displayYear: Boolean? = null

    @SerializedName("displayMonth")
    @Expose
    var displayMonth: Boolean? = null

    @SerializedName("displayWeek")
    @Expose
    var displayWeek: Boolean? = null

    @SerializedName("displayDay")
    @Expose
    var displayDay: Boolean? = null

    @SerializedName("displayHour")
    @Expose
    var displayHour: Boolean? = null

    @SerializedName("displayMinute")
    @Expose
    var displayMinute: Boolean? = null

    @SerializedName("displaySecond")
    @Expose
    var displaySecond: Boolean? = null

    /**
     * The date stays as the raw JSON string, and nothing here parses it.
     */
    @SerializedName("countdownDate")
    @Expose
    var countdownDate: String? = null

    @SerializedName("relativeSecondsFromGMT")
    @Expose
    var relativeSecondsFromGMT: Int? = null

    @SerializedName("usingRelativeTime")
    @Expose
    var usingRelativeTime: Boolean? = null

    @SerializedName("customWeekInMonth")
    @Expose
    var customWeekInMonth: Int? = null

    @SerializedName("repeatYearly")
    @Expose
    var repeatYearly: Boolean? = null

    /**
     * The "_id" key holds a nested object, which is read into LocationId.
     */
    @SerializedName("_id")
    @Expose
    var locationId: LocationId? = null

}
