/*
 * Orders DrawerCountdownModel items by their countdownModel's countdownOrder, ascending; any other
 * element type makes the cast throw ClassCastException.
 */
package com.cg.android.countdownlibrary.utils

import com.cg.android.countdownlibrary.models2.DrawerCountdownModel
import java.util.Comparator
import kotlin.comparisons.compareValues

class DrawerCountdownListComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (a as DrawerCountdownModel).countdownModel.countdownOrder.toInt(),
        (b as DrawerCountdownModel).countdownModel.countdownOrder.toInt()
    )
}
