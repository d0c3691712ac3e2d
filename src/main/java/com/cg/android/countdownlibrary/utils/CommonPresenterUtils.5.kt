/*
 * Turns the gap between two calendars into display values on a BaseCountdownModel, working from
 * the largest unit down. Each processSelected…Unit method computes its unit's count and writes it
 * to the matching display field, sometimes plus one. When that count is zero and no larger unit
 * shows anything, it hands the same calendars to the next smaller unit, so a year call can cascade
 * down to seconds. Decisions read numberOfSelectedUnits, lastSelectedUnit, the countdown's type
 * and date, and the display fields already on the model; the class itself holds no state.
 */
package com.cg.android.countdownlibrary.utils

import com.cg.android.countdownlibrary.CommonConstants.UNIT
import com.cg.android.countdownlibrary.models2.BaseCountdownModel
import java.util.Calendar
import java.util.Date

/**
 * Only a companion object, so members are called statically and keep nothing between calls.
 */
class CommonPresenterUtils {

    companion object {

        /**
         * Sets minuteDisplayValue from the minute count between processingCalendar and
         * countdownCalendar, and returns that count before any plus-one adjustment. With a count
         * of 0 it may leave minuteDisplayValue untouched and write the seconds field instead,
         * through processSelectedSecondUnit.
         */
        private fun processSelectedMinuteUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar): Int {
            // The count passes through rationalizeUnitValue before every comparison below, so all
            // branches see the adjusted number.
            val minuteValue = rationalizeUnitValue(CommonTimeUtils.minutesBetween(processingCalendar, countdownCalendar))

            // Single-unit layout: only minutes are shown, so a zero count must either become 1 or
            // drop to seconds. A numberOfSelectedUnits below 1 matches neither branch and leaves
            // the field as it was.
            if (mainCountdownModel.numberOfSelectedUnits == 1) {
                if (minuteValue == 0) {
                    // shouldRoundUp decides whether a zero count is shown as 1. When it returns
                    // false, seconds are processed and minuteDisplayValue keeps its previous
                    // value.
                    if (shouldRoundUp(processingCalendar, countdownCalendar, UNIT.MINUTE, minuteValue)) {
                        mainCountdownModel.minuteDisplayValue = minuteValue + 1
                    } else {
                        processSelectedSecondUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                    }
                } else {
                    // The helper returns true only for a countdown-type model whose date is
                    // already before now, and then the count is shown as is. Every other case adds
                    // one: a count of 5 shows 6 for a future date, and 5 for a passed
                    // countdown-type date.
                    if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                        mainCountdownModel.minuteDisplayValue = minuteValue
                    } else {
                        mainCountdownModel.minuteDisplayValue = minuteValue + 1
                    }
                }
            } else if (mainCountdownModel.numberOfSelectedUnits > 1) {
                // All three must hold to fall through: minutes are at or past lastSelectedUnit,
                // the year through hour display values are null or 0, and the minute count is 0.
                // Example: with 0 in every larger field and 0 minutes left, 0 is written here and
                // seconds carry the display.
                if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.MINUTE, mainCountdownModel) && isPreviousUnitsEmpty(UNIT.MINUTE, mainCountdownModel) && minuteValue == 0) {
                    // Zero is stored explicitly, so later isDisplayUnitNullOrZero checks see this
                    // unit as empty.
                    mainCountdownModel.minuteDisplayValue = minuteValue
                    processSelectedSecondUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                } else {
                    // At or past the last selected unit, the same pass-type rule as the
                    // single-unit case applies, so 12 minutes left before an upcoming date show as
                    // 13.
                    if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.MINUTE, mainCountdownModel)) {
                        if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                            mainCountdownModel.minuteDisplayValue = minuteValue
                        } else {
                            mainCountdownModel.minuteDisplayValue = minuteValue + 1
                        }
                    } else {
                        // A unit above the last selected one shows its exact count, and the
                        // smaller selected units carry the remainder.
                        mainCountdownModel.minuteDisplayValue = minuteValue
                    }
                }
            }

            // Returns the rationalized count, not the stored display value, so a caller gets 5
            // even when 6 was displayed.
            return minuteValue
        }

        /**
         * Hour version of the minute logic: same branches on hourDisplayValue, cascading to
         * processSelectedMinuteUnit, and from there possibly to seconds, when hours resolve to
         * zero.
         */
        private fun processSelectedHourUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar): Int {
            val hourValue = rationalizeUnitValue(CommonTimeUtils.hoursBetween(processingCalendar, countdownCalendar))

            if (mainCountdownModel.numberOfSelectedUnits == 1) {
                if (hourValue == 0) {
                    if (shouldRoundUp(processingCalendar, countdownCalendar, UNIT.HOUR, hourValue)) {
                        mainCountdownModel.hourDisplayValue = hourValue + 1
                    } else {
                        // The cascade's return value is dropped; only its writes to the model
                        // matter.
                        processSelectedMinuteUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                    }
                } else {
                    if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                        mainCountdownModel.hourDisplayValue = hourValue
                    } else {
                        mainCountdownModel.hourDisplayValue = hourValue + 1
                    }
                }
            } else if (mainCountdownModel.numberOfSelectedUnits > 1) {
                // isPreviousUnitsEmpty(HOUR) reads the year, month, week and day display fields,
                // so the outcome depends on what those fields already hold when hours are
                // processed.
                if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.HOUR, mainCountdownModel) && isPreviousUnitsEmpty(UNIT.HOUR, mainCountdownModel) && hourValue == 0) {
                    mainCountdownModel.hourDisplayValue = hourValue
                    processSelectedMinuteUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                } else {
                    if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.HOUR, mainCountdownModel)) {
                        if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                            mainCountdownModel.hourDisplayValue = hourValue
                        } else {
                            mainCountdownModel.hourDisplayValue = hourValue + 1
                        }
                    } else {
                        mainCountdownModel.hourDisplayValue = hourValue
                    }
                }
            }

            // The cascaded minute count is not returned; callers get only the hour count.
            return hourValue
        }

        /**
         * Day version: counts with CommonTimeUtils.daysBetween, writes dayDisplayValue and
         * cascades to hours on a zero count.
         */
        private fun processSelectedDayUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar): Int {
            val dayValue = rationalizeUnitValue(CommonTimeUtils.daysBetween(processingCalendar, countdownCalendar))

            if (mainCountdownModel.numberOfSelectedUnits == 1) {
                if (dayValue == 0) {
                    if (shouldRoundUp(processingCalendar, countdownCalendar, UNIT.DAY, dayValue)) {
                        mainCountdownModel.dayDisplayValue = dayValue + 1
                    } else {
                        // Only this path and the fall-through below reach hours, so
                        // hourDisplayValue changes only when days resolve to zero here.
                        processSelectedHourUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                    }
                } else {
                    if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                        mainCountdownModel.dayDisplayValue = dayValue
                    } else {
                        mainCountdownModel.dayDisplayValue = dayValue + 1
                    }
                }
            } else if (mainCountdownModel.numberOfSelectedUnits > 1) {
                if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.DAY, mainCountdownModel) && isPreviousUnitsEmpty(UNIT.DAY, mainCountdownModel) && dayValue == 0) {
                    mainCountdownModel.dayDisplayValue = dayValue
                    processSelectedHourUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                } else {
                    if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.DAY, mainCountdownModel)) {
                        if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                            mainCountdownModel.dayDisplayValue = dayValue
                        } else {
                            mainCountdownModel.dayDisplayValue = dayValue + 1
                        }
                    } else {
                        mainCountdownModel.dayDisplayValue = dayValue
                    }
                }
            }

            return dayValue
        }

        /**
         * Week version: writes weekDisplayValue and cascades to days, so a zero week count with
         * nothing larger shown reaches days next.
         */
        private fun processSelectedWeekUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar): Int {
            val weekValue = rationalizeUnitValue(CommonTimeUtils.weeksBetween(processingCalendar, countdownCalendar))

            if (mainCountdownModel.numberOfSelectedUnits == 1) {
                if (weekValue == 0) {
                    if (shouldRoundUp(processingCalendar, countdownCalendar, UNIT.WEEK, weekValue)) {
                        mainCountdownModel.weekDisplayValue = weekValue + 1
                    } else {
                        processSelectedDayUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                    }
                } else {
                    if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                        mainCountdownModel.weekDisplayValue = weekValue
                    } else {
                        mainCountdownModel.weekDisplayValue = weekValue + 1
                    }
                }
            } else if (mainCountdownModel.numberOfSelectedUnits > 1) {
                if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.WEEK, mainCountdownModel) && isPreviousUnitsEmpty(UNIT.WEEK, mainCountdownModel) && weekValue == 0) {
                    mainCountdownModel.weekDisplayValue = weekValue
                    processSelectedDayUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                } else {
                    if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.WEEK, mainCountdownModel)) {
                        if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                            mainCountdownModel.weekDisplayValue = weekValue
                        } else {
                            mainCountdownModel.weekDisplayValue = weekValue + 1
                        }
                    } else {
                        mainCountdownModel.weekDisplayValue = weekValue
                    }
                }
            }

            return weekValue
        }

        /**
         * Month version: writes monthDisplayValue and cascades to weeks on a zero count.
         */
        private fun processSelectedMonthUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar): Int {
            val monthValue = rationalizeUnitValue(CommonTimeUtils.monthsBetween(processingCalendar, countdownCalendar))

            if (mainCountdownModel.numberOfSelectedUnits == 1) {
                if (monthValue == 0) {
                    if (shouldRoundUp(processingCalendar, countdownCalendar, UNIT.MONTH, monthValue)) {
                        mainCountdownModel.monthDisplayValue = monthValue + 1
                    } else {
                        processSelectedWeekUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                    }
                } else {
                    if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                        mainCountdownModel.monthDisplayValue = monthValue
                    } else {
                        mainCountdownModel.monthDisplayValue = monthValue + 1
                    }
                }
            } else if (mainCountdownModel.numberOfSelectedUnits > 1) {
                if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.MONTH, mainCountdownModel) && isPreviousUnitsEmpty(UNIT.MONTH, mainCountdownModel) && monthValue == 0) {
                    mainCountdownModel.monthDisplayValue = monthValue
                    processSelectedWeekUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                } else {
                    if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.MONTH, mainCountdownModel)) {
                        if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                            mainCountdownModel.monthDisplayValue = monthValue
                        } else {
                            mainCountdownModel.monthDisplayValue = monthValue + 1
                        }
                    } else {
                        mainCountdownModel.monthDisplayValue = monthValue
                    }
                }
            }

            return monthValue
        }

        /**
         * Start of the longest chain: a zero count here can cascade through month, week, day,
         * hour, minute and second in one call, each step writing only its own field.
         */
        private fun processSelectedYearUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar): Int {
            val yearValue = rationalizeUnitValue(CommonTimeUtils.yearsBetween(processingCalendar, countdownCalendar))

            if (mainCountdownModel.numberOfSelectedUnits == 1) {
                if (yearValue == 0) {
                    if (shouldRoundUp(processingCalendar, countdownCalendar, UNIT.YEAR, yearValue)) {
                        mainCountdownModel.yearDisplayValue = yearValue + 1
                    } else {
                        processSelectedMonthUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                    }
                } else {
                    if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                        mainCountdownModel.yearDisplayValue = yearValue
                    } else {
                        mainCountdownModel.yearDisplayValue = yearValue + 1
                    }
                }
            } else if (mainCountdownModel.numberOfSelectedUnits > 1) {
                // For YEAR, isPreviousUnitsEmpty is always true, so the fall-through depends only
                // on the last-selected check and a zero count.
                if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.YEAR, mainCountdownModel) && isPreviousUnitsEmpty(UNIT.YEAR, mainCountdownModel) && yearValue == 0) {
                    mainCountdownModel.yearDisplayValue = yearValue
                    processSelectedMonthUnit(mainCountdownModel, processingCalendar, countdownCalendar)
                } else {
                    if (isCurrentlyOnOrPassedLastSelectedUnit(UNIT.YEAR, mainCountdownModel)) {
                        if (shouldRoundUpForPassTypeCountdown(mainCountdownModel.countdownModel.typeCountdown, mainCountdownModel.countdownModel.countdownDate)) {
                            mainCountdownModel.yearDisplayValue = yearValue
                        } else {
                            mainCountdownModel.yearDisplayValue = yearValue + 1
                        }
                    } else {
                        mainCountdownModel.yearDisplayValue = yearValue
                    }
                }
            }

            return yearValue
        }

        /**
         * True only for a countdown-type model whose date lies strictly before the current moment.
         * Callers show the raw count when this is true and add one when it is false.
         */
        private fun shouldRoundUpForPassTypeCountdown(typeCountdown: Boolean, countdownDate: Date): Boolean {
            // The current time is read on every call, so two calls for the same model can give
            // different results once the countdown date passes.
            val currentDate = Date()

            // Date.before is strict, so a date equal to the current instant gives false.
            return typeCountdown && countdownDate.before(currentDate)
        }

        /**
         * Compares enum ordinals: true when unit's ordinal is at least that of lastSelectedUnit.
         */
        private fun isCurrentlyOnOrPassedLastSelectedUnit(unit: UNIT, mainCountdownModel: BaseCountdownModel): Boolean {
            // A null lastSelectedUnit maps to 0, which every ordinal meets, so every unit then
            // counts as on or past it.
            val lastUnitStartIndex = mainCountdownModel.lastSelectedUnit?.ordinal ?: 0

            return unit.ordinal >= lastUnitStartIndex
        }

        /**
         * True when every unit larger than the given one, in the order year, month, week, day,
         * hour, minute, has a null or zero display value.
         */
        private fun isPreviousUnitsEmpty(unit: UNIT, mainCountdownModel: BaseCountdownModel): Boolean {
            // UNIT values outside these seven fall into else and yield false, which blocks any
            // fall-through that depends on them.
            return when (unit) {
                // Year has nothing above it, so it always counts as having empty predecessors.
                UNIT.YEAR -> true
                UNIT.MONTH -> isDisplayUnitNullOrZero(UNIT.YEAR, mainCountdownModel)
                UNIT.WEEK -> isDisplayUnitNullOrZero(UNIT.YEAR, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.MONTH, mainCountdownModel)
                UNIT.DAY -> isDisplayUnitNullOrZero(UNIT.YEAR, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.MONTH, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.WEEK, mainCountdownModel)
                UNIT.HOUR -> isDisplayUnitNullOrZero(UNIT.YEAR, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.MONTH, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.WEEK, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.DAY, mainCountdownModel)
                UNIT.MINUTE -> isDisplayUnitNullOrZero(UNIT.YEAR, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.MONTH, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.WEEK, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.DAY, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.HOUR, mainCountdownModel)
                UNIT.SECOND -> isDisplayUnitNullOrZero(UNIT.YEAR, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.MONTH, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.WEEK, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.DAY, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.HOUR, mainCountdownModel) && isDisplayUnitNullOrZero(UNIT.MINUTE, mainCountdownModel)
                else -> false
            }
        }

        /**
         * Public check used by the helpers above: a unit counts as empty when its display field is
         * null or zero.
         */
        fun isDisplayUnitNullOrZero(unit: UNIT, mainCountdownModel: BaseCountdownModel): Boolean {
            // Any UNIT outside these seven is reported as empty.
            return when (unit) {
                UNIT.YEAR -> mainCountdownModel.yearDisplayValue == null || mainCountdownModel.yearDisplayValue == 0
                UNIT.MONTH -> mainCountdownModel.monthDisplayValue == null || mainCountdownModel.monthDisplayValue == 0
                UNIT.WEEK -> mainCountdownModel.weekDisplayValue == null || mainCountdownModel.weekDisplayValue == 0
                UNIT.DAY -> mainCountdownModel.dayDisplayValue == null || mainCountdownModel.dayDisplayValue == 0
                UNIT.HOUR -> mainCountdownModel.hourDisplayValue == null || mainCountdownModel.hourDisplayValue == 0
                UNIT.MINUTE -> mainCountdownModel.minuteDisplayValue == null || mainCountdownModel.minuteDisplayValue == 0
                // secondDisplayValue is compared with the Long literal 0L, unlike the Int
                // comparisons above, so it holds a Long.
                UNIT.SECOND -> mainCountdownModel.secondDisplayValue == null || mainCountdownModel.secondDisplayValue == 0L
                else -> true
            }
        }
    }
}
