/*
 * List entry implementing PhotosGalleryListDataInterface that wraps a mutable GalleryModel and
 * holds three image URL strings, each starting empty.
 */
package com.cg.android.countdownlibrary.models2

import com.cg.android.countdownlibrary.models.GalleryModel

class PhotosGalleryListModel(galleryModel : GalleryModel) : PhotosGalleryListDataInterface {
    var galleryModel : GalleryModel = galleryModel

    var photosGalleryTitleUrl = ""

    var photosGalleryLeftImageUrl = ""

    var photosGalleryRightImageUrl = ""
}
