/*
 * Pairs a mutable ImageModel with a selection flag, an optional photo type and an image URI
 * string.
 */
package com.cg.android.countdownlibrary.models2

import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.models.ImageModel

class MainImageModel(var imageModel : ImageModel) {
    var isSelected = false

    var photoType : CommonConstants.PhotoType? = null

    var imageUri = ""

}
