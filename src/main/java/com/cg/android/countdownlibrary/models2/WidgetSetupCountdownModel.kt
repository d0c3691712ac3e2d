/*
 * Wraps a CountdownModel as a BaseCountdownModel, adding an optional selected ImageModel that is
 * null until set and a time string that starts empty.
 */
package com.cg.android.countdownlibrary.models2

import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models.ImageModel

class WidgetSetupCountdownModel(countdownModel : CountdownModel) : BaseCountdownModel() {
    override var countdownModel: CountdownModel = countdownModel

    var selectedImageModel : ImageModel? = null

    var timeString = ""
}
