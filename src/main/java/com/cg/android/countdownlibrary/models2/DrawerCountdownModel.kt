/*
 * Drawer display state for a countdown: the base fields plus a formatted time string, an optional
 * selected image and an edit-mode flag.
 */
package com.cg.android.countdownlibrary.models2

import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models.ImageModel

class DrawerCountdownModel(
    countdownModel: CountdownModel
) : BaseCountdownModel() {
    override var countdownModel: CountdownModel = countdownModel

    var timeString: String = ""

    var selectedImageModel: ImageModel? = null
    var editMode: Boolean = false
}
