/*
 * List entry carrying only a title and a description, both initially empty.
 */
package com.cg.android.countdownlibrary.models2

class PhotosGalleryListStockPhotoModel : PhotosGalleryListDataInterface {
    var title = ""

    var description = ""
}
