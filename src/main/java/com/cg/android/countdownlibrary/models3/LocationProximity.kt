/*
 * Gson model of a proximity record: value, address, placeId, type and ordering, plus its own "_id"
 * and a nested geometry. Every field is nullable and stays null when its key is missing from the
 * JSON.
 */
package com.cg.android.countdownlibrary.models3

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LocationProximity {

    @SerializedName("value")
    @Expose
    var value: String? = null

    @SerializedName("address")
    @Expose
    var address: String? = null

    @SerializedName("placeId")
    @Expose
    var placeId: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("ordering")
    @Expose
    var ordering: Int? = null

    @SerializedName("_id")
    @Expose
    var locationId: LocationId? = null

    @SerializedName("geometry")
    @Expose
    var locationGeometry: LocationGeometry? = null

}
