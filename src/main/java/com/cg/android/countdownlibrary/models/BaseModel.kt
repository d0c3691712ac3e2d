/*
 * Base for stored documents: each subclass names its document type through docType(), which the
 * init block copies into type, alongside shared channel, creation time and id fields.
 */
package com.cg.android.countdownlibrary.models

import com.couchbase.lite.UnsavedRevision
import java.util.Date

abstract class BaseModel {
     var cblChannel: MutableList<String> = ArrayList<String>()
     var type: String = ""
     var created_at: Date = Date()
     var _id: String = ""

    init {
        type = docType()
    }

    abstract fun docType(): String

    fun checkForNulls(unsavedRevision: UnsavedRevision) {
    }

    companion object {
        val TAG = "BaseModel"
        val ATTACHMENT_IMAGE_NAME = "imageData"
    }
}
