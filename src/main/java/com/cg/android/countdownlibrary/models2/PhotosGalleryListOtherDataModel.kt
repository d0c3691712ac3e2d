/*
 * List entry carrying title, description and key strings, each initially empty.
 */
package com.cg.android.countdownlibrary.models2

class PhotosGalleryListOtherDataModel : PhotosGalleryListDataInterface {
    var title = ""

    var description = ""

    var key = ""
}
