/*
 * Large-widget display state: the base countdown fields plus an optional selected image and a
 * minimum widget size in pixels.
 */
package com.cg.android.countdownlibrary.models2

import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models.ImageModel

class LargeWidgetCountdownModel(
    countdownModel: CountdownModel
) : BaseCountdownModel() {
    override var countdownModel: CountdownModel = countdownModel

    var selectedImageModel: ImageModel? = null

    var minWidthPixels = -1
    var minHeightPixels = -1
}
