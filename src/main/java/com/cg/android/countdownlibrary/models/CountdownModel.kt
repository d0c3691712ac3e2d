/*
 * Holds one countdown's settings as a BaseModel document tagged with the countdown doc type, and
 * copies them through an Android Parcel. writeToParcel writes the fields in a fixed sequence and
 * the Parcel constructor reads them back in that same sequence, so any field that is added,
 * removed or reordered must change in both places together. Numeric fields travel as ints, and the
 * six flags travel last, encoded differently depending on the API level on both sides.
 */
package com.cg.android.countdownlibrary.models

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.cg.android.countdownlibrary.CommonConstants
import com.fasterxml.jackson.annotation.JsonIgnore
import java.util.Date

class CountdownModel : BaseModel, Parcelable {

    /**
     * Fields declared as Number are written with toInt(), so a fractional value such as 2.7 comes
     * back as 2, and every one of them reads back as an Int.
     */
    var id: Number = 0
    var countdownDate: Date = Date()
    var typeCountdown = true
    var isAnimation = true
    var phrase: String = ""
    var unitsSelectedArray: Number = 0
    var unitValue: Number = 0
    var fontFamily: Number = 0
    var fontColor: Number = 0
    var backgroundColor: Number = 0
    var musicUri: String = ""
    var musicTitle: String = ""
    /**
     * Not written to the parcel, so a parceled copy always has null here.
     */
    var tempCurrentTime: Date? = null
    var imageObjectIDs: MutableList<String> = ArrayList()
    var selectedImageObjectID = ""
    /**
     * Jackson skips both image references, and the parcel leaves them out as well, so a parceled
     * copy keeps their defaults of null and an empty list.
     */
    @JsonIgnore var selectedImageModel: ImageModel? = null
    @JsonIgnore var imageModels: List<ImageModel> = ArrayList()
    var slideshowStyle: Number = 0
    var transitionSpeed: Number = 0
    var x_Portrait: Number = -1
    var y_Portrait: Number = -1
    var x_Landscape: Number = -1
    var y_Landscape: Number = -1
    var countdownOrder: Number = 0
    var followersCount: Number = -1
    var customLocation: String = ""
    /**
     * Stored as the enum's ordinal, an Int, rather than as the enum itself.
     */
    var reminderType: Number = CommonConstants.ReminderTypes.OFF.ordinal
    var reminderValue: Number = 0
    var locationProximityId: String = ""
    var appWidgetId: Number = -1
    var hasBirthdayYear: Boolean = false
    var shouldAutoPlay: Boolean = false
    var musicPlayStatus: Boolean = false
    var isSlideShowEnabled: Boolean = false


    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CountdownModel> = object : Parcelable.Creator<CountdownModel> {
            override fun createFromParcel(source: Parcel): CountdownModel = CountdownModel(source)
            override fun newArray(size: Int): Array<CountdownModel?> = arrayOfNulls(size)
        }
        val TAG = "CountdownModel"
        val DOC_TYPE_COUNTDOWN = "doc_type_countdown"
    }

    override fun docType(): String {
        return DOC_TYPE_COUNTDOWN
    }

    constructor() : super() {
        type = docType()
    }

    /**
     * Reads in exactly the order writeToParcel writes, and a mismatch shifts every later value.
     * The type read here replaces the one set by BaseModel's init.
     */
    constructor(parcel: Parcel) : super() {
        // Fills the list that already exists in place rather than assigning a new one.
        parcel.readStringList(this.cblChannel)
        type = parcel.readString() ?: ""
        created_at = Date(parcel.readLong())
        _id = parcel.readString() ?: ""
        id = parcel.readInt()
        // Changes the Date created by the field initializer instead of replacing it.
        countdownDate.time = parcel.readLong()
        phrase = parcel.readString() ?: ""
        unitsSelectedArray = parcel.readInt()
        unitValue = parcel.readInt()
        fontFamily = parcel.readInt()
        fontColor = parcel.readInt()
        backgroundColor = parcel.readInt()
        musicUri = parcel.readString() ?: ""
        musicTitle = parcel.readString() ?: ""
        parcel.readStringList(imageObjectIDs)
        selectedImageObjectID = parcel.readString() ?: ""
        slideshowStyle = parcel.readInt()
        transitionSpeed = parcel.readInt()
        x_Portrait = parcel.readInt()
        y_Portrait = parcel.readInt()
        x_Landscape = parcel.readInt()
        y_Landscape = parcel.readInt()
        countdownOrder = parcel.readInt()
        reminderType = parcel.readInt()
        reminderValue = parcel.readInt()
        appWidgetId = parcel.readInt()
        followersCount = parcel.readInt()
        customLocation = parcel.readString() ?: ""
        locationProximityId = parcel.readString() ?: ""

        // On API 30 and above, which is what greater than Q means, the Parcel's own boolean
        // methods are used. The writer takes the same branch, so both sides agree on one device.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            typeCountdown = parcel.readBoolean()
            isAnimation = parcel.readBoolean()
            hasBirthdayYear = parcel.readBoolean()
            shouldAutoPlay = parcel.readBoolean()
            musicPlayStatus = parcel.readBoolean()
            isSlideShowEnabled = parcel.readBoolean()
        } else {
            // API 29 and below we need a work-around
            typeCountdown = readBoolean(parcel)
            isAnimation = readBoolean(parcel)
            hasBirthdayYear = readBoolean(parcel)
            shouldAutoPlay = readBoolean(parcel)
            musicPlayStatus = readBoolean(parcel)
            isSlideShowEnabled = readBoolean(parcel)
        }

    }

    /**
     * with(parcel) sends every write below to parcel, and the function returns the value of the
     * final if, which is Unit.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeStringList(cblChannel)
        writeString(type)
        writeLong(created_at.time)
        writeString(_id)
        writeInt(id.toInt())
        writeLong(countdownDate.time)
        writeString(phrase)
        writeInt(unitsSelectedArray.toInt())
        writeInt(unitValue.toInt())
        writeInt(fontFamily.toInt())
        writeInt(fontColor.toInt())
        writeInt(backgroundColor.toInt())
        writeString(musicUri)
        writeString(musicTitle)
        writeStringList(imageObjectIDs)
        writeString(selectedImageObjectID)
        writeInt(slideshowStyle.toInt())
        writeInt(transitionSpeed.toInt())
        writeInt(x_Portrait.toInt())
        writeInt(y_Portrait.toInt())
        writeInt(x_Landscape.toInt())
        writeInt(y_Landscape.toInt())
        writeInt(countdownOrder.toInt())
        writeInt(reminderType.toInt())
        writeInt(reminderValue.toInt())
        writeInt(appWidgetId.toInt())
        writeInt(followersCount.toInt())
        writeString(customLocation)
        writeString(locationProximityId)

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            writeBoolean(typeCountdown)
            writeBoolean(isAnimation)
            writeBoolean(hasBirthdayYear)
            writeBoolean(shouldAutoPlay)
            writeBoolean(musicPlayStatus)
            writeBoolean(isSlideShowEnabled)
        } else {
            // API 29 and below we need a work-around
            writeBoolean(parcel, typeCountdown)
            writeBoolean(parcel, isAnimation)
            writeBoolean(parcel, hasBirthdayYear)
            writeBoolean(parcel, shouldAutoPlay)
            writeBoolean(parcel, musicPlayStatus)
            writeBoolean(parcel, isSlideShowEnabled)
        }
    }

    /**
     * Encodes a flag as a single byte: 1 for true, 0 for false.
     */
    private fun writeBoolean(parcel: Parcel, booleanValue: Boolean) {
        if (booleanValue) {
            parcel.writeByte(1)
        } else {
            parcel.writeByte(0)
        }
    }

    private fun readBoolean(source: Parcel): Boolean {
        // Only a byte equal to 1 reads as true; 0 or any other value gives false.
        return source.readByte().toInt() == 1
    }

    /**
     * 0 tells Android that the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

}
