/*
 * Implements the display marker interface with a thumbnail URL, a selection flag and an image
 * model id, each starting empty or false.
 */
package com.cg.android.countdownlibrary.models2

class PhotosGalleryDisplayThumbnailModel : PhotosGalleryDisplayDataInterface {
    var thumbnailUrl = ""

    var isSelected = false

    var imageModelId = ""
}
