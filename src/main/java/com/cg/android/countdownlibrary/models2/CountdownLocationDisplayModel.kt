/*
 * Location display state: the shared countdown fields plus an optional full-size background
 * bitmap.
 */
package com.cg.android.countdownlibrary.models2

import android.graphics.Bitmap
import com.cg.android.countdownlibrary.models.CountdownModel

class CountdownLocationDisplayModel(override var countdownModel: CountdownModel) : BaseCountdownModel() {
    var fullSizeBackgroundImageBitmap: Bitmap? = null
}
