/*
 * Top-level Gson model of one location entry. It combines a count, an id, the countdown settings,
 * proximity data and a custom location string, and each of these stays null when its key is
 * absent.
 */
package com.cg.android.countdownlibrary.models3

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LocationMainModel {

    @SerializedName("count")
    @Expose
    var count: Int? = null

    @SerializedName("_id")
    @Expose
    var locationId: LocationId? = null

    @SerializedName("countdown")
    @Expose
    var locationCountdown: LocationCountdown? = null

    @SerializedName("proximity")
    @Expose
    var locationProximity: LocationProximity? = null

    @SerializedName("customLocation")
    @Expose
    var customLocation: String? = null

}
