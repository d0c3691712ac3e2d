/*
 * Wraps the single "$oid" string found inside nested "_id" JSON objects.
 */
package com.cg.android.countdownlibrary.models3

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LocationId {

    @SerializedName("\$oid")
    @Expose
    var `$oid`: String? = null

}
