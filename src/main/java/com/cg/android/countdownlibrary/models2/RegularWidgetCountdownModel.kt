/*
 * Wraps a CountdownModel as a BaseCountdownModel with minimum width and height pixel fields, both
 * initialised to -1.
 */
package com.cg.android.countdownlibrary.models2

import com.cg.android.countdownlibrary.models.CountdownModel

class RegularWidgetCountdownModel(countdownModel: CountdownModel) : BaseCountdownModel() {
    override var countdownModel: CountdownModel = countdownModel

    var minWidthPixels = -1;

    var minHeightPixels = -1;

}
