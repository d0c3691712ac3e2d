/*
 * Recomputes the displayed breakdown of a countdown or count-up. For each model it fixes the
 * reference time, derives a start and end calendar, splits the span between them into the selected
 * units, then tidies the result and sets singular or plural flags. Work flows through
 * processDynamicBaseCountdownModel, which calls the phrase step, then the value step, then the
 * plural step. The plural step reads the display values that the value step writes, so it must run
 * last. Each selected unit measures only what is left after the units before it, because the
 * working calendar is moved forward by every computed amount. All results are written into fields
 * of the passed BaseCountdownModel, and nothing is returned.
 */
package com.cg.android.countdownlibrary.utils

import android.content.Context
import com.cg.android.countdownlibrary.CommonConstants.UNIT
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models2.BaseCountdownModel
import java.util.Calendar
import kotlin.Pair

class CommonPresenterUtils {

    companion object {

        /**
         * Runs the full recompute on each model in list order, and an empty list does nothing.
         * Each model builds its own current time, so models near the end of a long list may see a
         * slightly later clock.
         */
        fun processDynamicBaseCountdownModelList(context: Context, baseCountdownModelList: List<BaseCountdownModel>) {
            baseCountdownModelList.forEach { baseCountdownModel ->
                processDynamicBaseCountdownModel(context, baseCountdownModel)
            }
        }

        // recomputes the phrase, the unit values and the plural flags of the model
        fun processDynamicBaseCountdownModel(context: Context, baseCountdownModel: BaseCountdownModel) {
            val currentCalendar: Calendar = Calendar.getInstance()
            // A non-null tempCurrentTime replaces the real clock, so a model can be evaluated at a
            // fixed instant. Otherwise the current time in the default time zone and locale is
            // used.
            if (baseCountdownModel.countdownModel.tempCurrentTime != null) {
                currentCalendar.time = baseCountdownModel.countdownModel.tempCurrentTime!!
            }
            // The plural step must come after the value step, because it decides plurality from
            // the display values computed there.
            processMainCountdownModelPhrase(context, currentCalendar, baseCountdownModel)
            processMainCountdownModelValueInfo(currentCalendar, baseCountdownModel)
            processMainCountdownModelPluralInfo(baseCountdownModel)
        }

        //For plural/singular text processing so that single items don't have the "s" at the end
        fun processMainCountdownModelPluralInfo(baseCountdownModel: BaseCountdownModel) {
            // Every flag starts plural on each pass, so a flag set to false by an earlier value of
            // 1 does not stay false once the value changes.
            baseCountdownModel.yearPlural = true
            baseCountdownModel.monthPlural = true
            baseCountdownModel.weekPlural = true
            baseCountdownModel.dayPlural = true
            baseCountdownModel.hourPlural = true
            baseCountdownModel.minutePlural = true
            baseCountdownModel.secondPlural = true
            baseCountdownModel.heartBeatPlural =true
            baseCountdownModel.kicksPlural =true
            baseCountdownModel.kissesPlural =true

            //examine value of each display value to determine if it needs plural or singular text
            val yearDisplayValue: Int? = baseCountdownModel.yearDisplayValue
            val monthDisplayValue: Int? = baseCountdownModel.monthDisplayValue
            val weekDisplayValue: Int? = baseCountdownModel.weekDisplayValue
            val dayDisplayValue: Int? = baseCountdownModel.dayDisplayValue
            val hourDisplayValue: Int? = baseCountdownModel.hourDisplayValue
            val minuteDisplayValue: Int? = baseCountdownModel.minuteDisplayValue
            val secondDisplayValue: Long? = baseCountdownModel.secondDisplayValue
            val heartBeatDisplayValue: Long? = baseCountdownModel.heartBeatDisplayValue
            val kicksDisplayValue: Long? = baseCountdownModel.kicksDisplayValue
            val kissesDisplayValue: Long? = baseCountdownModel.kissesDisplayValue

            //set the state of each unit value to plural or not
            if (yearDisplayValue != null) {
                if (yearDisplayValue == 1) {
                    baseCountdownModel.yearPlural = false
                }
            }
            if (monthDisplayValue != null) {
                if (monthDisplayValue == 1) {
                   baseCountdownModel.monthPlural = false
                }
            }
            if (weekDisplayValue != null) {
                if (weekDisplayValue == 1) {
                    baseCountdownModel.weekPlural = false
                }
            }
            if (dayDisplayValue != null) {
                if (dayDisplayValue == 1) {
                    baseCountdownModel.dayPlural = false
                }
            }
            if (hourDisplayValue != null) {
                if (hourDisplayValue == 1) {
                    baseCountdownModel.hourPlural = false
                }
            }
            if (minuteDisplayValue != null) {
                if (minuteDisplayValue == 1) {
                    baseCountdownModel.minutePlural = false
                }
            }
            // The last four units hold Long values, so they are compared with 1L.
            if (secondDisplayValue != null) {
                if (secondDisplayValue == 1L) {
                    baseCountdownModel.secondPlural = false
                }
            }
            if (heartBeatDisplayValue != null) {
                if (heartBeatDisplayValue == 1L) {
                    baseCountdownModel.heartBeatPlural = false
                }
            }
            if (kicksDisplayValue != null) {
                if (kicksDisplayValue == 1L) {
                    baseCountdownModel.kicksPlural = false
                }
            }
            if (kissesDisplayValue != null) {
                if (kissesDisplayValue == 1L) {
                    baseCountdownModel.kissesPlural = false
                }
            }
        }

        /**
         * Builds two new calendars that bound the span to measure, with start never after end, and
         * only reads its inputs. countdownDate must be set, or the !! throws a
         * NullPointerException. typeCountdown selects countdown mode; when it is false the code
         * counts up.
         */
        private fun generateStartEndCalendarFromCountdownType(countdownModel: CountdownModel, currentCalendar: Calendar): Pair<Calendar, Calendar> {
            val startCalendar: Calendar = Calendar.getInstance()
            val endCalendar: Calendar = Calendar.getInstance()
            val countdownDateCalendar: Calendar = Calendar.getInstance()
            countdownDateCalendar.time = countdownModel.countdownDate!!
            val typeCountdown = countdownModel.typeCountdown

            if (typeCountdown) {
                // before is strict, so equal instants take the else branch, which gives the same
                // pair either way. In countdown mode a date that has passed still yields a
                // positive span, measured from the date up to now.
                if (currentCalendar.before(countdownDateCalendar)) {
                    // now is before, set now to start, countdown to end
                    startCalendar.time = currentCalendar.time
                    endCalendar.time = countdownDateCalendar.time
                } else {
                    // now is after, set countdown to start, now to end
                    startCalendar.time = countdownDateCalendar.time
                    endCalendar.time = currentCalendar.time
                }
            } else {
                // countup
                // start is now, end starts at the countdown date
                startCalendar.time = currentCalendar.time
                endCalendar.time = countdownDateCalendar.time
                // move end forward a year at a time until start is no longer after it
                var numIterations = 0
                // after is strict, so the loop stops as soon as end equals or passes start.
                while (startCalendar.after(endCalendar)) {
                    endCalendar.add(Calendar.YEAR, 1)
                    numIterations++
                }
                // If the loop made no pass, the date was not before now, and end is still pushed
                // one year further. A date three days ahead gives an end one year and three days
                // ahead, and a date equal to now gives exactly one year.
                if (numIterations == 0){
                    endCalendar.add(Calendar.YEAR, 1)
                }
            }
            return Pair(startCalendar, endCalendar)
        }

        /**
         * Clears every display value first and then fills only those of selected units, so
         * unselected units stay null and the later steps treat them as absent.
         */
        fun processMainCountdownModelValueInfo(currentCalendar: Calendar, baseCountdownModel: BaseCountdownModel) {
            //set all values to "not present" at the beginning of recompute cycle
            baseCountdownModel.yearDisplayValue = null
            baseCountdownModel.monthDisplayValue = null
            baseCountdownModel.weekDisplayValue = null
            baseCountdownModel.dayDisplayValue = null
            baseCountdownModel.hourDisplayValue = null
            baseCountdownModel.minuteDisplayValue = null
            baseCountdownModel.secondDisplayValue = null
            baseCountdownModel.heartBeatDisplayValue = null
            baseCountdownModel.kicksDisplayValue = null
            baseCountdownModel.kissesDisplayValue = null

            val countdownModel = baseCountdownModel.countdownModel
            // processingCalendar starts at the span's start. After each unit, addToCalendar
            // replaces it with a calendar moved forward by that unit's amount, so the next unit
            // measures only the remainder up to countdownCalendar, which stays fixed.
            var startEndPair = generateStartEndCalendarFromCountdownType(countdownModel, currentCalendar)
            var processingCalendar = startEndPair.first
            val countdownCalendar = startEndPair.second
            // Units are visited in the enum's declaration order, so that order decides which unit
            // takes most of the span and which get the remainder. The unit at index 0 is never
            // measured.
            UNIT.values().forEachIndexed { index, unit ->
                if (index >= 1 && isUnitSelected(countdownModel, unit)) { // skip the first unit, process only selected units
                    //calendars are passed to function by reference by default, no modifications to their date values are desired, instead a difference value is obtained
                    val unitValue: Long = when (unit) {
                        // Kicks, kisses and heartbeats use the model's unitValue, truncated to
                        // Int, as their rate.
                        UNIT.HEARTBEAT -> processSelectedHeartBeatUnit(baseCountdownModel, processingCalendar, countdownCalendar, countdownModel.unitValue.toInt())
                        UNIT.KICKS -> processSelectedKicksUnit(baseCountdownModel, processingCalendar, countdownCalendar, countdownModel.unitValue.toInt())
                        UNIT.KISSES -> processSelectedKissesUnit(baseCountdownModel,processingCalendar, countdownCalendar, countdownModel.unitValue.toInt())
                        UNIT.YEAR -> processSelectedYearUnit(baseCountdownModel, processingCalendar, countdownCalendar).toLong()
                        UNIT.MONTH -> processSelectedMonthUnit(baseCountdownModel, processingCalendar, countdownCalendar).toLong()
                        UNIT.WEEK -> processSelectedWeekUnit(baseCountdownModel, processingCalendar, countdownCalendar).toLong()
                        UNIT.DAY -> processSelectedDayUnit(baseCountdownModel, processingCalendar, countdownCalendar).toLong()
                        UNIT.HOUR -> processSelectedHourUnit(baseCountdownModel, processingCalendar, countdownCalendar).toLong()
                        UNIT.MINUTE -> processSelectedMinuteUnit(baseCountdownModel, processingCalendar, countdownCalendar).toLong()
                        UNIT.SECOND -> processSelectedSecondUnit(baseCountdownModel, processingCalendar, countdownCalendar)
                        else -> 0L
                    }
                    // step processingCalendar forward by the computed unit value
                    processingCalendar = addToCalendar(processingCalendar, unit, unitValue)
                }
            }
            // Rounding runs before zero removal because a carry can turn a leading zero into a
            // one. For example, 0 years and 12 months becomes 1 year and 0 months, and only then
            // are leading zeros judged.
            processFinalRoundingIfNeeded(baseCountdownModel)
            processFinalZeroRemovalIfNeeded(baseCountdownModel)
        }


        /**
         * Carries a smaller unit that reached exactly one of the next larger unit into that larger
         * unit. A carry happens only when both units hold values and only on an exact match, so 61
         * seconds is left as it is. Weeks carry into months at 5.
         */
        private fun processFinalRoundingIfNeeded(baseCountdownModel: BaseCountdownModel) {
            // if less than 2 objects selected, return early
            if (baseCountdownModel.numberOfSelectedUnits <= 1) {
                return
            }
            if (isDisplayUnitNotNull(UNIT.YEAR, baseCountdownModel)) {
                if (isDisplayUnitNotNull(UNIT.MONTH, baseCountdownModel)) {
                    if (isDisplayUnitNotNull(UNIT.WEEK, baseCountdownModel)) {
                        if (isDisplayUnitNotNull(UNIT.DAY, baseCountdownModel)) {
                            if (isDisplayUnitNotNull(UNIT.HOUR, baseCountdownModel)) {
                                if (isDisplayUnitNotNull(UNIT.MINUTE, baseCountdownModel)) {
                                    isDisplayUnitNotNull(UNIT.SECOND, baseCountdownModel)
                                }
                            }
                        }
                    }
                }
            }
            // Blocks run from seconds upward, and each one reads the values left by the block
            // before it, so one carry can feed the next. For example, 59 minutes and 60 seconds
            // becomes 60 minutes and 0 seconds, then one more hour and 0 minutes.
            if (isDisplayUnitNotNull(UNIT.SECOND, baseCountdownModel)) {
                if (isDisplayUnitNotNull(UNIT.MINUTE, baseCountdownModel)) {
                    val currentSeconds = getDisplayValue(UNIT.SECOND, baseCountdownModel)
                    if (currentSeconds != null) {
                        if (currentSeconds == 60L) {
                            val minuteValue = getDisplayValue(UNIT.MINUTE, baseCountdownModel) ?: 0L
                            setDisplayValue(UNIT.MINUTE, minuteValue + 1, baseCountdownModel)
                            setDisplayValue(UNIT.SECOND, 0L, baseCountdownModel)
                            // After a carry, the smaller unit is set to 0, or cleared to null when
                            // that unit was not selected.
                            if (!isUnitSelected(baseCountdownModel.countdownModel, UNIT.SECOND)) {
                                setDisplayValue(UNIT.SECOND, null, baseCountdownModel)
                            }
                        }
                    }
                }
            }
            if (isDisplayUnitNotNull(UNIT.MINUTE, baseCountdownModel)) {
                if (isDisplayUnitNotNull(UNIT.HOUR, baseCountdownModel)) {
                    val currentMinutes = getDisplayValue(UNIT.MINUTE, baseCountdownModel)
                    if (currentMinutes != null) {
                        if (currentMinutes == 60L) {
                            val hourValue = getDisplayValue(UNIT.HOUR, baseCountdownModel) ?: 0L
                            setDisplayValue(UNIT.HOUR, hourValue + 1, baseCountdownModel)
                            setDisplayValue(UNIT.MINUTE, 0L, baseCountdownModel)
                            if (!isUnitSelected(baseCountdownModel.countdownModel, UNIT.MINUTE)) {
                                setDisplayValue(UNIT.MINUTE, null, baseCountdownModel)
                            }
                        }
                    }
                }
            }
            if (isDisplayUnitNotNull(UNIT.HOUR, baseCountdownModel)) {
                if (isDisplayUnitNotNull(UNIT.DAY, baseCountdownModel)) {
                    val currentHours = getDisplayValue(UNIT.HOUR, baseCountdownModel)
                    if (currentHours != null) {
                        if (currentHours == 24L) {
                            val dayValue = getDisplayValue(UNIT.DAY, baseCountdownModel) ?: 0L
                            setDisplayValue(UNIT.DAY, dayValue + 1L, baseCountdownModel)
                            setDisplayValue(UNIT.HOUR, 0L, baseCountdownModel)
                            if (!isUnitSelected(baseCountdownModel.countdownModel, UNIT.HOUR)) {
                                setDisplayValue(UNIT.HOUR, null, baseCountdownModel)
                            }
                        }
                    }
                }
            }
            if (isDisplayUnitNotNull(UNIT.DAY, baseCountdownModel)) {
                if (isDisplayUnitNotNull(UNIT.WEEK, baseCountdownModel)) {
                    val currentDays = getDisplayValue(UNIT.DAY, baseCountdownModel)
                    if (currentDays != null) {
                        if (currentDays == 7L) {
                            val weekValue = getDisplayValue(UNIT.WEEK, baseCountdownModel) ?: 0L
                            setDisplayValue(UNIT.WEEK, weekValue + 1L, baseCountdownModel)
                            setDisplayValue(UNIT.DAY, 0L, baseCountdownModel)
                            if (!isUnitSelected(baseCountdownModel.countdownModel, UNIT.DAY)) {
                                setDisplayValue(UNIT.DAY, null, baseCountdownModel)
                            }
                        }
                    }
                }
            }
            if (isDisplayUnitNotNull(UNIT.WEEK, baseCountdownModel)) {
                if (isDisplayUnitNotNull(UNIT.MONTH, baseCountdownModel)) {
                    val currentWeeks = getDisplayValue(UNIT.WEEK, baseCountdownModel)
                    if (currentWeeks != null) {
                        if (currentWeeks == 5L) {
                            val monthValue = getDisplayValue(UNIT.MONTH, baseCountdownModel) ?: 0L
                            setDisplayValue(UNIT.MONTH, monthValue + 1L, baseCountdownModel)
                            setDisplayValue(UNIT.WEEK, 0L, baseCountdownModel)
                            if (!isUnitSelected(baseCountdownModel.countdownModel, UNIT.WEEK)) {
                                setDisplayValue(UNIT.WEEK, null, baseCountdownModel)
                            }
                        }
                    }
                }
            }
            if (isDisplayUnitNotNull(UNIT.MONTH, baseCountdownModel)) {
                if (isDisplayUnitNotNull(UNIT.YEAR, baseCountdownModel)) {
                    val currentMonths = getDisplayValue(UNIT.MONTH, baseCountdownModel)
                    if (currentMonths != null) {
                        if (currentMonths == 12L) {
                            val yearValue = getDisplayValue(UNIT.YEAR, baseCountdownModel) ?: 0L
                            setDisplayValue(UNIT.YEAR, yearValue + 1, baseCountdownModel)
                            setDisplayValue(UNIT.MONTH, 0L, baseCountdownModel)
                            if (!isUnitSelected(baseCountdownModel.countdownModel, UNIT.MONTH)) {
                                setDisplayValue(UNIT.MONTH, null, baseCountdownModel)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Clears leading zero units from year down to minute, skipping absent units and stopping
         * at the first present non-zero unit. For example, 0 years, 0 months, 3 weeks and 0 days
         * keeps weeks and days, because only zeros ahead of the first non-zero value are removed.
         * Seconds are never cleared here.
         */
        private fun processFinalZeroRemovalIfNeeded(baseCountdownModel: BaseCountdownModel) {
            // if less than 2 objects selected, return early
            if (baseCountdownModel.numberOfSelectedUnits <= 1) {
                return
            }
            // A present non-zero year ends the pass at once, so no smaller unit is touched.
            if (isDisplayUnitNotNull(UNIT.YEAR, baseCountdownModel)) {
                if (getDisplayValue(UNIT.YEAR, baseCountdownModel) == 0L) {
                    setDisplayValue(UNIT.YEAR, null, baseCountdownModel)
                } else {
                    return
                }
            }
            if (isDisplayUnitNotNull(UNIT.MONTH, baseCountdownModel)) {
                if (getDisplayValue(UNIT.MONTH, baseCountdownModel) == 0L) {
                    setDisplayValue(UNIT.MONTH, null, baseCountdownModel)
                } else {
                    return
                }
            }
            if (isDisplayUnitNotNull(UNIT.WEEK, baseCountdownModel)) {
                if (getDisplayValue(UNIT.WEEK, baseCountdownModel) == 0L) {
                    setDisplayValue(UNIT.WEEK, null, baseCountdownModel)
                } else {
                    return
                }
            }
            if (isDisplayUnitNotNull(UNIT.DAY, baseCountdownModel)) {
                if (getDisplayValue(UNIT.DAY, baseCountdownModel) == 0L) {
                    setDisplayValue(UNIT.DAY, null, baseCountdownModel)
                } else {
                    return
                }
            }
            if (isDisplayUnitNotNull(UNIT.HOUR, baseCountdownModel)) {
                if (getDisplayValue(UNIT.HOUR, baseCountdownModel) == 0L) {
                    setDisplayValue(UNIT.HOUR, null, baseCountdownModel)
                } else {
                    return
                }
            }
            // Minute is the last unit checked, so a zero minute is cleared but nothing after it
            // is, and no return is needed.
            if (isDisplayUnitNotNull(UNIT.MINUTE, baseCountdownModel)) {
                if (getDisplayValue(UNIT.MINUTE, baseCountdownModel) == 0L) {
                    setDisplayValue(UNIT.MINUTE, null, baseCountdownModel)
                }
            }
        }

        /**
         * Stores the rationalized count in kicksDisplayValue and returns it so the caller can move
         * the working calendar forward by it. The kisses and heartbeat versions below work the
         * same way, each with its own field and its own CommonTimeUtils count.
         */
        private fun processSelectedKicksUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar, kicksInt: Int): Long {
            val unitValue = rationalizeUnitValue(CommonTimeUtils.kicksBetween(processingCalendar, countdownCalendar, kicksInt))
            mainCountdownModel.kicksDisplayValue = unitValue
            return unitValue
        }

        private fun processSelectedKissesUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar, kissesInt: Int): Long {
            val unitValue = rationalizeUnitValue(CommonTimeUtils.kissesBetween(processingCalendar, countdownCalendar, kissesInt))
            mainCountdownModel.kissesDisplayValue = unitValue
            return unitValue
        }

        private fun processSelectedHeartBeatUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar, bpmInt: Int): Long {
            val unitValue = rationalizeUnitValue(CommonTimeUtils.heartBeatsBetween(processingCalendar, countdownCalendar, bpmInt))
            mainCountdownModel.heartBeatDisplayValue = unitValue
            return unitValue
        }

        /**
         * A negative seconds value is still returned for the calendar step but is never stored, so
         * secondDisplayValue stays null from the reset.
         */
        private fun processSelectedSecondUnit(mainCountdownModel: BaseCountdownModel, processingCalendar: Calendar, countdownCalendar: Calendar): Long {
            val unitValue = rationalizeUnitValue(CommonTimeUtils.secondsBetween(processingCalendar, countdownCalendar))
            if (unitValue >= 0L) {
                mainCountdownModel.secondDisplayValue = unitValue
            }
            return unitValue
        }

    }
}
