/*
 * Orders WidgetSetupCountdownModel items by their countdownModel's countdownOrder as an Int,
 * ascending; other element types make the cast throw.
 */
package com.cg.android.countdownlibrary.utils

import com.cg.android.countdownlibrary.models2.WidgetSetupCountdownModel
import java.util.Comparator
import kotlin.comparisons.compareValues

class WidgetSetupCountdownListComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (a as WidgetSetupCountdownModel).countdownModel.countdownOrder.toInt(),
        (b as WidgetSetupCountdownModel).countdownModel.countdownOrder.toInt()
    )
}
