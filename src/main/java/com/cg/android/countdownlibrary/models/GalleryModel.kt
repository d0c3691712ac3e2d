/*
 * Describes a gallery album as a BaseModel document whose type is the gallery doc type. It holds
 * the album's text details and URLs, a download date and a list of image model doc id strings.
 */
package com.cg.android.countdownlibrary.models

import java.util.Date

class GalleryModel() : BaseModel() {


    var maxCount: Int = 0
    var name: String = ""
    var description: String = ""
    var albumAction: String = ""
    var imageAction: String = ""
    var url: String = ""
    var count: String = ""
    var titleUrl: String = ""
    var downloadDate: Date = Date()
    var imageModelDocIdList: ArrayList<String> = ArrayList()

    override fun docType(): String {
        return DOC_TYPE_GALLERY
    }

    companion object {

        val DOC_TYPE_GALLERY = "doc_type_gallery"

    }
}
