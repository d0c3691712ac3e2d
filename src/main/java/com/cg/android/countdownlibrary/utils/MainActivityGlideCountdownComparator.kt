/*
 * Orders CountdownModel items directly by countdownOrder, ascending; elements of any other type
 * make the cast throw.
 */
package com.cg.android.countdownlibrary.utils

import com.cg.android.countdownlibrary.models.CountdownModel
import java.util.Comparator
import kotlin.comparisons.compareValues

class MainActivityGlideCountdownComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (a as CountdownModel).countdownOrder.toInt(),
        (b as CountdownModel).countdownOrder.toInt()
    )
}
