/*
 * Stateless helpers, all in the companion object, that presenters call to turn a unit enum into
 * the matching display field on a BaseCountdownModel, build the countdown phrase, pick a tick
 * interval, and format or shift dates. The notifyPresenterOf functions take values from editor
 * dialogs and pickers, write them onto a CountdownModel, and persist it through
 * DBDataSource.saveModel. When the date or the reminder changes, the order is fixed: reminder
 * removal is requested first, then the model is saved, then reminder adding is requested for the
 * updated model. No state is kept between calls; every result depends only on the arguments and on
 * CommonConstants.appType.
 */
package com.cg.android.countdownlibrary.utils

import android.content.Context
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.getYear
import com.cg.android.countdownlibrary.models.BaseModel
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models2.BaseCountdownModel
import com.cg.android.countdownlibrary.models2.MainCountdownModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import kotlin.Pair
import kotlin.Triple
import org.joda.time.DateTime

class CommonPresenterUtils {
    companion object {
        /**
         * Reads the display field for the unit, widening the Int-based getters to Long; the second
         * value is returned as it is. Units without a branch give null, which callers cannot tell
         * apart from an unset field.
         */
        fun getDisplayValue(unit: CommonConstants.UNIT,
                baseCountdownModel: BaseCountdownModel): Long? {
            return when (unit) {
                CommonConstants.UNIT.YEAR -> baseCountdownModel.getYearDisplayValue()?.toLong()
                CommonConstants.UNIT.MONTH -> baseCountdownModel.getMonthDisplayValue()?.toLong()
                CommonConstants.UNIT.WEEK -> baseCountdownModel.getWeekDisplayValue()?.toLong()
                CommonConstants.UNIT.DAY -> baseCountdownModel.getDayDisplayValue()?.toLong()
                CommonConstants.UNIT.HOUR -> baseCountdownModel.getHourDisplayValue()?.toLong()
                CommonConstants.UNIT.MINUTE -> baseCountdownModel.getMinuteDisplayValue()?.toLong()
                CommonConstants.UNIT.SECOND -> baseCountdownModel.getSecondDisplayValue()
                else -> null
            }
        }

        /**
         * Mirror of getDisplayValue. Every unit except SECOND narrows the Long with toInt, so a
         * value above Int.MAX_VALUE wraps instead of being clamped. A null unitValue clears the
         * field, and units without a branch are ignored silently.
         */
        fun setDisplayValue(unit: CommonConstants.UNIT, unitValue: Long?,
                baseCountdownModel: BaseCountdownModel
        ) {
            when (unit) {
                CommonConstants.UNIT.YEAR -> baseCountdownModel.setYearDisplayValue(unitValue?.toInt())
                CommonConstants.UNIT.MONTH -> baseCountdownModel.setMonthDisplayValue(unitValue?.toInt())
                CommonConstants.UNIT.WEEK -> baseCountdownModel.setWeekDisplayValue(unitValue?.toInt())
                CommonConstants.UNIT.DAY -> baseCountdownModel.setDayDisplayValue(unitValue?.toInt())
                CommonConstants.UNIT.HOUR -> baseCountdownModel.setHourDisplayValue(unitValue?.toInt())
                CommonConstants.UNIT.MINUTE -> baseCountdownModel.setMinuteDisplayValue(unitValue?.toInt())
                CommonConstants.UNIT.SECOND -> baseCountdownModel.setSecondDisplayValue(unitValue)
                else -> {}
            }
        }

        /**
         * Returns true for any unit without a branch, so an unknown unit counts as "no value"
         * rather than failing.
         */
        fun isDisplayUnitNull(unit: CommonConstants.UNIT,
                baseCountdownModel: BaseCountdownModel
        ): Boolean {
            return when (unit) {
                CommonConstants.UNIT.YEAR -> baseCountdownModel.getYearDisplayValue() == null
                CommonConstants.UNIT.MONTH -> baseCountdownModel.getMonthDisplayValue() == null
                CommonConstants.UNIT.WEEK -> baseCountdownModel.getWeekDisplayValue() == null
                CommonConstants.UNIT.DAY -> baseCountdownModel.getDayDisplayValue() == null
                CommonConstants.UNIT.HOUR -> baseCountdownModel.getHourDisplayValue() == null
                CommonConstants.UNIT.MINUTE -> baseCountdownModel.getMinuteDisplayValue() == null
                CommonConstants.UNIT.SECOND -> baseCountdownModel.getSecondDisplayValue() == null
                else -> true
            }
        }

        fun isDisplayUnitNotNull(unit: CommonConstants.UNIT,
                baseCountdownModel: BaseCountdownModel
        ): Boolean {
            return !isDisplayUnitNull(unit, baseCountdownModel)
        }

        /**
         * Shifts countdownCalendar forward by unitValue of the unit, then compares the
         * CommonTimeUtils count between processingCalendar and that shifted calendar against a
         * fixed threshold for the unit. Only MONTH uses >=; the rest need an exact match, so any
         * count off by one gives false.
         */
        private fun shouldRoundUp(
                processingCalendar: Calendar, countdownCalendar: Calendar,
                unit: CommonConstants.UNIT, unitValue: Int
        ): Boolean {
            // addToCalendar returns a new Calendar, so countdownCalendar is left unchanged.
            val calendar: Calendar = addToCalendar(countdownCalendar, unit, unitValue.toLong())
            return when (unit) {
                CommonConstants.UNIT.YEAR -> CommonTimeUtils.monthsBetween(processingCalendar, calendar) == 11
                CommonConstants.UNIT.MONTH -> CommonTimeUtils.weeksBetween(processingCalendar, calendar) >= 4
                CommonConstants.UNIT.WEEK -> CommonTimeUtils.daysBetween(processingCalendar, calendar) == 30
                CommonConstants.UNIT.DAY -> CommonTimeUtils.hoursBetween(processingCalendar, calendar) == 23
                CommonConstants.UNIT.HOUR -> CommonTimeUtils.minutesBetween(processingCalendar, calendar) == 59
                CommonConstants.UNIT.MINUTE -> CommonTimeUtils.secondsBetween(processingCalendar, calendar) == 59L
                else -> false
            }
        }

        /**
         * Builds a fresh Calendar holding calendar's time plus unitValue units, using Joda
         * DateTime arithmetic in the default time zone. The input calendar is never mutated. For a
         * unit with no branch, the result keeps the current time from Calendar.getInstance instead
         * of the input time.
         */
        private fun addToCalendar(
                calendar: Calendar,
                unit: CommonConstants.UNIT,
                unitValue: Long
        ): Calendar {
            val newCalendar: Calendar = Calendar.getInstance()
            when (unit) {
                // Apart from SECOND, unitValue is narrowed with toInt, so values beyond the Int
                // range wrap before they are added.
                CommonConstants.UNIT.YEAR -> newCalendar.time = DateTime(calendar.time).plusYears(unitValue.toInt()).toDate()
                CommonConstants.UNIT.MONTH -> newCalendar.time = DateTime(calendar.time).plusMonths(unitValue.toInt()).toDate()
                CommonConstants.UNIT.WEEK -> newCalendar.time = DateTime(calendar.time).plusWeeks(unitValue.toInt()).toDate()
                CommonConstants.UNIT.DAY -> newCalendar.time = DateTime(calendar.time).plusDays(unitValue.toInt()).toDate()
                CommonConstants.UNIT.HOUR -> newCalendar.time = DateTime(calendar.time).plusHours(unitValue.toInt()).toDate()
                CommonConstants.UNIT.MINUTE -> newCalendar.time = DateTime(calendar.time).plusMinutes(unitValue.toInt()).toDate()
                CommonConstants.UNIT.SECOND -> {
                    if (unitValue > Int.MAX_VALUE) {
                        // plusSeconds takes an Int, so larger values are added in Int.MAX_VALUE steps
                        var time: Date = calendar.time
                        // Example: unitValue = 2 * Int.MAX_VALUE + 5 runs this loop twice, and the
                        // line after it adds the remaining 5 seconds.
                        for (step in 0L until unitValue / Int.MAX_VALUE) {
                            time = DateTime(time).plusSeconds(Int.MAX_VALUE).toDate()
                        }
                        newCalendar.time = DateTime(time).plusSeconds((unitValue % Int.MAX_VALUE).toInt()).toDate()
                    } else {
                        newCalendar.time = DateTime(calendar.time).plusSeconds(unitValue.toInt()).toDate()
                    }
                }
                else -> {}
            }
            return newCalendar
        }

        /**
         * Sets the model's phrase from three cases. A countdown date strictly after
         * currentCalendar gives "until" text. A past or equal date on a count-up model
         * (typeCountdown true) gives "since" text. A past or equal date on an anniversary model
         * gives "until" text naming the next anniversary number. The birthday app type wraps the
         * phrase in birthday strings; every other app type uses plain or anniversary strings.
         */
        fun processMainCountdownModelPhrase(
                context: Context, currentCalendar: Calendar,
                baseCountdownModel: BaseCountdownModel
        ) {
            val countdownModel: CountdownModel = baseCountdownModel.getCountdownModel()
            val countdownCalendar = Calendar.getInstance()
            // Copies only the instant, so the time zone of countdownCalendar is the default one
            // and not that of currentCalendar.
            countdownCalendar.timeInMillis = countdownModel.countdownDate.time
            if (CommonConstants.appType == CommonConstants.AppType.BIRTHDAY) {
                if (countdownCalendar.after(currentCalendar)) {
                    baseCountdownModel.setPhrase(
                            context.getString(R.string.until_space)
                                    + countdownModel.phrase + context.getString(
                                R.string.name_birthday
                            )
                    )
                } else {
                    if (countdownModel.typeCountdown) {
                        baseCountdownModel.setPhrase(
                                context.getString(R.string.since_space)
                                        + countdownModel.phrase + context.getString(
                                    R.string.was_born
                                )
                        )
                    } else {
                        // The ordinal suffix is picked from the last decimal digit alone. For
                        // example, 22 gives digit 2 and the nd string, and 40 gives digit 0 and
                        // the th string.
                        val anniversary: Int = processAnniversary(currentCalendar, countdownCalendar)
                        val digit = anniversary % 10
                        if (digit == 1) {
                            baseCountdownModel.setPhrase(
                                    context.getString(R.string.until_space)
                                            + countdownModel.phrase + "'s " + anniversary + context.getString(
                                        R.string.st_birthday
                                    )
                            )
                        } else if (digit == 2) {
                            baseCountdownModel.setPhrase(
                                    context.getString(R.string.until_space)
                                            + countdownModel.phrase + "'s " + anniversary + context.getString(
                                        R.string.nd_birthday
                                    )
                            )
                        } else if (digit == 3) {
                            baseCountdownModel.setPhrase(
                                    context.getString(R.string.until_space)
                                            + countdownModel.phrase + "'s " + anniversary + context.getString(
                                        R.string.rd_birthday
                                    )
                            )
                        } else {
                            baseCountdownModel.setPhrase(
                                    context.getString(R.string.until_space)
                                            + countdownModel.phrase + "'s " + anniversary + context.getString(
                                        R.string.th_birthday
                                    )
                            )
                        }
                    }
                }
            } else {
                if (countdownCalendar.after(currentCalendar)) {
                    baseCountdownModel.setPhrase(
                            context.getString(R.string.until_space)
                                    + countdownModel.phrase
                    )
                } else {
                    if (countdownModel.typeCountdown) {
                        baseCountdownModel.setPhrase(
                                context.getString(R.string.since_space)
                                        + countdownModel.phrase
                        )
                    } else {
                        // Same suffix choice as the birthday branch, but here the number and
                        // suffix come before the phrase.
                        val anniversary: Int = processAnniversary(currentCalendar, countdownCalendar)
                        val digit = anniversary % 10
                        if (digit == 1) {
                            baseCountdownModel.setPhrase(
                                    context.getString(R.string.until_space)
                                            + anniversary + context.getString(R.string.st_anniversary_space)
                                            + countdownModel.phrase
                            )
                        } else if (digit == 2) {
                            baseCountdownModel.setPhrase(
                                    context.getString(R.string.until_space)
                                            + anniversary + context.getString(R.string.nd_anniversary_space)
                                            + countdownModel.phrase
                            )
                        } else if (digit == 3) {
                            baseCountdownModel.setPhrase(
                                    context.getString(R.string.until_space)
                                            + anniversary + context.getString(R.string.rd_anniversary_space)
                                            + countdownModel.phrase
                            )
                        } else {
                            baseCountdownModel.setPhrase(
                                    context.getString(R.string.until_space)
                                            + anniversary + context.getString(R.string.th_anniversary_space)
                                            + countdownModel.phrase
                            )
                        }
                    }
                }
            }
        }

        /**
         * Returns the number of the next anniversary. It starts from the difference between the
         * two getYear values and adds one when this year's occurrence has already passed. Example:
         * a year difference of 20 stays 20 if the month, day and time have not yet come round this
         * year, and becomes 21 if they have.
         */
        fun processAnniversary(
                currentCalendar: Calendar,
                countdownCalendar: Calendar
        ): Int {
            var anniversary: Int = currentCalendar.getYear() - countdownCalendar.getYear()
            // Calendar.getTime returns a new Date, so setting its year below leaves
            // countdownCalendar as it was.
            val currentDate: Date = currentCalendar.getTime()
            val countdownDate: Date = countdownCalendar.getTime()
            // Only the year is replaced, so the day, month and time of the original date decide
            // whether currentDate is after it. The deprecated Date.year counts from 1900 on both
            // sides, so the assignment stays consistent.
            countdownDate.year = currentDate.year
            // Strict after: at the exact anniversary instant the count is not incremented yet.
            if (currentDate.after(
                            countdownDate
                    )
            ) {
                ++anniversary
            }
            return anniversary
        }

        /**
         * Returns the smallest per-model interval, capped at 1000 ms. An empty list therefore
         * gives 1000.
         */
        fun calculateMinCountDownInterval(mainCountdownModelList: List<MainCountdownModel>): Long {
            var result: Long = 1000L
            for (mainCountdownModel in mainCountdownModelList) {
                val minCountDownIntervalFromModel: Long = calculateMinCountDownInterval(mainCountdownModel.getCountdownModel())
                if (minCountDownIntervalFromModel < result) {
                    result = minCountDownIntervalFromModel
                }
            }
            return result
        }

        /**
         * Starts at BASE_COUNTDOWN_MILLIS and only lowers it. The result is never above 1000 ms.
         */
        fun calculateMinCountDownInterval(countdownModel: CountdownModel): Long {
            var result: Long = BASE_COUNTDOWN_MILLIS
            val units: Array<CommonConstants.UNIT> = CommonConstants.UNIT.values()
            // the first unit is skipped
            for (i in 1 until units.size) {
                val unit: CommonConstants.UNIT = units[i]
                if (isUnitSelected(countdownModel, unit)) {
                    when (unit.ordinal) {
                        // For ordinal 8, the interval is 60000 ms divided by unitValue using
                        // integer division. Example: unitValue 120 gives 500 ms, and unitValue 0
                        // or below is skipped so there is no division by zero.
                        8 -> {
                            // unitValue is asserted non-null with !!, so a selected unit of this
                            // ordinal with a null unitValue throws.
                            if (countdownModel.unitValue!! > 0) {
                                val millis: Long = (60000 / countdownModel.unitValue!!).toLong()
                                if (millis < result) {
                                    result = millis
                                }
                            }
                        }

                        in 1..7 -> {
                            if (BASE_COUNTDOWN_MILLIS < result) {
                                result = BASE_COUNTDOWN_MILLIS
                            }
                        }
                    }
                }
            }
            return result
        }

        /**
         * Formats with SimpleDateFormat in the default locale and time zone. Returns the weekday,
         * month, day and year as the first value and a 12-hour time with an AM/PM marker as the
         * second.
         */
        fun processTopBarDateTimeString(date: Date): Pair<String, String> {
            val dateString: String = SimpleDateFormat("EEE, MMM d, yyyy").format(date)
            val simpleDateFormat: String = SimpleDateFormat("hh:mm aaa").format(date)
            return Pair<String, String>(dateString, simpleDateFormat)
        }

        fun addHoursToDate(date: Date, hours: Int): Date {
            // Calendar.HOUR is added through Calendar.add, so the shift rolls over into days, and
            // negative hours move the date backwards.
            return addUnitToDate(date, Calendar.HOUR, hours)
        }

        /**
         * field is a java.util.Calendar field constant. A GregorianCalendar in the default zone
         * does the arithmetic, and a new Date is returned, leaving the input untouched.
         */
        fun addUnitToDate(date: Date, field: Int, value: Int): Date {
            val cal: Calendar = GregorianCalendar()
            cal.setTime(date)
            cal.add(field, value)
            return cal.getTime()
        }

        /**
         * Turns a null or whitespace-only phrase into an empty string so the editor never shows
         * "null" or stray blanks.
         */
        fun populateTitleEditorUiFromCountdownModel(countdownModel: CountdownModel): String {
            val titleText: String? = countdownModel.phrase
            return if (titleText.isNullOrBlank()) {
                ""
            } else {
                titleText
            }
        }

        fun notifyPresenterOfEditTextDoneClicked(
                dbDataSource: DBDataSource,
                countdownModel: CountdownModel,
                titleText: String
        ) {
            // The title is stored as given, even when empty, and saved straight away.
            countdownModel.phrase = titleText
            dbDataSource.saveModel(countdownModel)
        }

        fun notifyPresenterOfTypeEditorConfirmViewOnClick(
                dbDataSource: DBDataSource,
                countdownModel: CountdownModel,
                typeCountSelected: Boolean,
                typeAnniversarySelected: Boolean
        ) {
            // If both flags are true, count wins. If neither is set, typeCountdown keeps its old
            // value but the model is still saved.
            if (typeCountSelected) {
                countdownModel.typeCountdown = true
            } else if (typeAnniversarySelected) {
                countdownModel.typeCountdown = false
            }
            dbDataSource.saveModel(countdownModel)
        }

        fun notifyPresenterOfDateTimeEditorOnClick(
                countdownModel: CountdownModel
        ): Triple<Int, Int, Int> {
            val dateTime = DateTime(countdownModel.countdownDate)
            // Joda months run 1 to 12. The month is returned zero-based to match
            // java.util.Calendar, and notifyPresenterOfTimePickerOnTimeSet adds the 1 back.
            return Triple(dateTime.year, dateTime.monthOfYear - 1, dateTime.dayOfMonth)
        }

        fun notifyPresenterOfTopBarDateTimeSelectionOnClick(
                countdownModel: CountdownModel
        ): Triple<Int, Int, Int> {
            val dateTime: DateTime = DateTime(countdownModel.countdownDate)
            return Triple<Int, Int, Int>(
                    dateTime.year, dateTime.monthOfYear - 1,
                    dateTime.dayOfMonth
            )
        }

        /**
         * Despite being called after the date is set, this returns the hour and minute of the
         * stored countdown date, in the default zone, so the next picker starts from the current
         * time of day.
         */
        fun notifyPresenterOfDatePickerOnDateSet(
                countdownModel: CountdownModel
        ): Pair<Int, Int> {
            val dateTime: DateTime = DateTime(countdownModel.countdownDate)
            return Pair<Int, Int>(dateTime.hourOfDay, dateTime.minuteOfHour)
        }

        fun notifyPresenterOfTimePickerOnTimeSet(
                context: Context, intentForPendingIntentClass: Class<*>,
                reminderNotificationClass: Class<*>, dbDataSource: DBDataSource,
                countdownModel: CountdownModel, year: Int, month: Int,
                day: Int, hour: Int, min: Int
        ) {

            // month arrives zero-based and is shifted to Joda's 1-to-12 range. Seconds and
            // milliseconds are set to zero, and the date is built in the default time zone.
            val dateTime = DateTime(year, month + 1, day, hour, min, 0, 0)
            val date = dateTime.toDate()
            countdownModel.countdownDate = date
            // A future date always switches the model to count mode. A past date keeps whatever
            // typeCountdown was before.
            if (Date().before(countdownModel.countdownDate)) {
                countdownModel.typeCountdown = true
            }

            // Removal is requested after countdownDate has already changed, and adding is
            // requested only after the save, so the reminder code sees the updated model.
            processRemovingCountdownReminderNotificationIfNeeded(context, countdownModel, reminderNotificationClass)
            dbDataSource.saveModel(countdownModel)
            processAddingCountdownReminderNotificationIfNeeded(context, countdownModel, intentForPendingIntentClass, reminderNotificationClass)
        }

        fun notifyPresenterOfReminderDialogConfirmClick(
                context: Context, intentForPendingIntentClass: Class<*>,
                reminderNotificationClass: Class<*>,
                dbDataSource: DBDataSource, countdownModel: CountdownModel,
                rightNumberPickerValue: Int,
                leftNumberPickerValue: Int
        ) {
            // The right picker's value becomes reminderType and the left picker's value becomes
            // reminderValue. Swapping the arguments would swap the two meanings.
            countdownModel.reminderType = rightNumberPickerValue
            countdownModel.reminderValue = leftNumberPickerValue

            // Same remove, save, add order as the date change, so the reminder is rebuilt from the
            // new type and value.
            processRemovingCountdownReminderNotificationIfNeeded(context, countdownModel, reminderNotificationClass)
            dbDataSource.saveModel(countdownModel)
            processAddingCountdownReminderNotificationIfNeeded(context, countdownModel, intentForPendingIntentClass, reminderNotificationClass)
        }

        /**
         * Default tick length in milliseconds. Both interval calculations start from it and treat
         * it as the maximum.
         */
        const val BASE_COUNTDOWN_MILLIS = 1000L
    }
}
