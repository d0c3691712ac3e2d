package com.cg.android.countdownlibrary.utils

import com.cg.android.countdownlibrary.models2.MainCountdownModel
import java.util.Comparator
import kotlin.comparisons.compareValues

/**
 * Orders main countdown models by their countdown order.
 */
class CountdownListComparator<T> : Comparator<T> {
    /**
     * Both items must be MainCountdownModel with a non-null countdownOrder, or the cast
     * throws.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        (a as MainCountdownModel).countdownModel.countdownOrder.toInt(),
        (b as MainCountdownModel).countdownModel.countdownOrder.toInt()
    )
}
