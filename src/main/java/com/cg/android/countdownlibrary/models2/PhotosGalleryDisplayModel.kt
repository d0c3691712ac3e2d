/*
 * Wraps a mutable ImageModel with a selection flag that starts false.
 */
package com.cg.android.countdownlibrary.models2

import com.cg.android.countdownlibrary.models.ImageModel

class PhotosGalleryDisplayModel(var imageModel: ImageModel) {
    var isSelected = false
}
