/*
 * Pairs a font name with an optional typeface, a size and a selection flag defaulting to false.
 */
package com.cg.android.countdownlibrary.models2

import android.graphics.Typeface
import com.cg.android.countdownlibrary.CommonConstants

class FontModel(
        var fontName: CommonConstants.FontName,
        val typeface: Typeface?,
        var fontSize: Float,
        var isSelected: Boolean = false
) {

}
