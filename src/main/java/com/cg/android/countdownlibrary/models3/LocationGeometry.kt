/*
 * Gson model of a geometry object: a type string and coordinates given as doubles nested three
 * lists deep.
 */
package com.cg.android.countdownlibrary.models3

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LocationGeometry {

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("coordinates")
    @Expose
    var coordinates: List<List<List<Double>>>? = null

}
