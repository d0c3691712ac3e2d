/*
 * Base display state for one countdown: subclasses supply the countdownModel, and the base adds a
 * phrase, a typeface, unit-selection tracking and, for each unit, a nullable display value paired
 * with a plural flag.
 */
package com.cg.android.countdownlibrary.models2

import android.graphics.Typeface
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.models.CountdownModel

abstract class BaseCountdownModel {
    /**
     * Abstract so each subclass decides how the wrapped countdown is stored.
     */
    abstract var countdownModel: CountdownModel

    var phrase: String = ""
    var fontTypeface: Typeface? = null

    var numberOfSelectedUnits: Int = 0
    var lastSelectedUnit: CommonConstants.UNIT? = null

    var yearDisplayValue: Int? = null
    var isYearPlural: Boolean = false

    var monthDisplayValue: Int? = null
    var isMonthPlural: Boolean = false

    var weekDisplayValue: Int? = null
    var isWeekPlural: Boolean = false

    var dayDisplayValue: Int? = null
    var isDayPlural: Boolean = false

    var hourDisplayValue: Int? = null
    var isHourPlural: Boolean = false

    var minuteDisplayValue: Int? = null
    var isMinutePlural: Boolean = false

    /**
     * From seconds on, display values are Long rather than Int.
     */
    var secondDisplayValue: Long? = null
    var isSecondPlural: Boolean = false

    var heartBeatDisplayValue: Long? = null
    var isHeartBeatPlural: Boolean = false

    var kicksDisplayValue: Long? = null
    var isKicksPlural: Boolean = false

    var kissesDisplayValue: Long? = null
    var isKissesPlural: Boolean = false
}
