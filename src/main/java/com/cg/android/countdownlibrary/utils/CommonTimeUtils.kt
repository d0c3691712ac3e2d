/*
 * Counts the time between two Calendars in many units. The hand-made year and month counts use
 * only the YEAR and MONTH fields and the start's day and time, while the day and week counts
 * divide raw millisecond differences and the other counts use Joda-Time periods of whole units.
 * Heartbeats, kicks and kisses come from secondsBetween, scaled by a rate per minute or per day.
 */
package com.cg.android.countdownlibrary.utils

import java.util.Calendar
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Months
import org.joda.time.Seconds
import org.joda.time.Weeks
import org.joda.time.Years

class CommonTimeUtils {

    companion object {

        fun getNumYearsBetweenTwoCalendar(fromCalendar: Calendar, toCalendar: Calendar): Int {
            // A start at midnight on the first day of a month counts that month as a full one
            val diffYear = toCalendar.get(Calendar.YEAR) - fromCalendar.get(Calendar.YEAR)
            var msec = fromCalendar.get(Calendar.DAY_OF_MONTH)
            msec = if (!(msec == 1
                        && fromCalendar.get(Calendar.HOUR_OF_DAY) == 0
                        && fromCalendar.get(Calendar.MINUTE) == 0
                        && fromCalendar.get(Calendar.SECOND) == 0
                        && fromCalendar.get(Calendar.MILLISECOND) == 0)
            )
                0
            else
                1

            // The end's day is ignored. March 15 to February of the next year gives (11-2+1+0)/12
            // = 0; Jan 1 at midnight to December of the next year gives (11-0+11+1)/12 = 1; March
            // 2020 to April 2023 gives 2 + (11-2+3+0)/12 = 3.
            return when (diffYear) {
                0 -> 0
                1 -> (11 - fromCalendar.get(Calendar.MONTH)
                        + toCalendar.get(Calendar.MONTH)
                        + msec) / 12
                else -> (diffYear - 1) + (11 - fromCalendar.get(Calendar.MONTH)
                        + toCalendar.get(Calendar.MONTH)
                        + msec) / 12
            }
        }

        /**
         * 12 for each calendar year between the two, plus the months from the start's month to the
         * next year's end month. E.g. Jan 1 at midnight to Mar of the next year: 0 + (11-0+2+1) =
         * 14; Jan 5 to Mar of the same year: -12 + (11-0+2+0) = 1.
         */
        fun getNumMonthsBetweenTwoCalendar(fromCalendar: Calendar, toCalendar: Calendar): Int {
            // One is subtracted because the 11 - start-month term below already counts the rest of
            // the start's year.
            val diffYear = toCalendar.get(Calendar.YEAR) - fromCalendar.get(Calendar.YEAR) - 1

            var msec = fromCalendar.get(Calendar.DAY_OF_MONTH)
            msec = if (msec == 1
                && fromCalendar.get(Calendar.HOUR_OF_DAY) == 0
                && fromCalendar.get(Calendar.MINUTE) == 0
                && fromCalendar.get(Calendar.SECOND) == 0
                && fromCalendar.get(Calendar.MILLISECOND) == 0
            )
                1
            else
                0

            return 12 * diffYear + (11 - fromCalendar.get(Calendar.MONTH)
                    + toCalendar.get(Calendar.MONTH)
                    + msec)
        }

        fun getNumDaysBetweenTwoCalendar(fromCalendar: Calendar, toCalendar: Calendar): Long {
            val msec = toCalendar.time.time - fromCalendar.time.time
            // Truncates toward zero and goes negative when toCalendar is earlier; a 36-hour span
            // gives 1, and a day shortened by a clock change counts as 0.
            return msec / (1000 * 60 * 60 * 24)
        }

        fun getNumWeeksBetweenTwoDates(fromCalendar: Calendar, toCalendar: Calendar): Long {
            val msec = toCalendar.time.time - fromCalendar.time.time
            // 604,800,000 ms per week still fits in an Int, so this constant doesn't overflow
            // before the Long division.
            return msec / (1000 * 60 * 60 * 24 * 7)
        }

        /**
         * Joda-Time turns both instants into DateTime in the default zone and counts only complete
         * years; the Joda methods below do the same for their unit and give negative results when
         * toCalendar is earlier.
         */
        fun yearsBetween(fromCalendar: Calendar, toCalendar: Calendar) : Int {
            val fromDate = DateTime(fromCalendar.time.time)
            val toDate = DateTime(toCalendar.time.time)
            return Years.yearsBetween(fromDate, toDate).years
        }

        fun monthsBetween(fromCalendar: Calendar, toCalendar: Calendar) : Int {
            val fromDate = DateTime(fromCalendar.time.time)
            val toDate = DateTime(toCalendar.time.time)
            return Months.monthsBetween(fromDate, toDate).months
        }

        fun weeksBetween(fromCalendar: Calendar, toCalendar: Calendar) : Int {
            val fromDate = DateTime(fromCalendar.time.time)
            val toDate = DateTime(toCalendar.time.time)
            return Weeks.weeksBetween(fromDate, toDate).weeks
        }

        fun daysBetween(fromCalendar: Calendar, toCalendar: Calendar) : Int {
            val fromDate = DateTime(fromCalendar.time.time)
            val toDate = DateTime(toCalendar.time.time)
            return Days.daysBetween(fromDate, toDate).days
        }

        fun hoursBetween(fromCalendar: Calendar, toCalendar: Calendar) : Int {
            val fromDate = DateTime(fromCalendar.time.time)
            val toDate = DateTime(toCalendar.time.time)
            return Hours.hoursBetween(fromDate, toDate).hours
        }

        fun minutesBetween(fromCalendar: Calendar, toCalendar: Calendar) : Int {
            val fromDate = DateTime(fromCalendar.time.time)
            val toDate = DateTime(toCalendar.time.time)
            return Minutes.minutesBetween(fromDate, toDate).minutes
        }

        fun secondsBetween(fromCalendar: Calendar, toCalendar: Calendar) : Long {
            var yearsAdditionToAvoidOverFlow = 0L
            var fromDate = DateTime(fromCalendar.time.time)
            var toDate = DateTime(toCalendar.time.time)

            // Measured once to choose between the direct count and the split below.
            val years = Years.yearsBetween(fromDate, toDate).years

            if (years >= 60) {
                // Seconds overflows an Int over long spans, so the first 60 years are counted
                // separately, up to a copy of fromCalendar moved forward by them; the caller's
                // calendar keeps its time.
                var newCalendar = Calendar.getInstance()
                newCalendar.time = fromCalendar.time
                newCalendar.add(Calendar.YEAR, 60)

                fromDate = DateTime(fromCalendar.time.time)
                toDate = DateTime(newCalendar.time.time)

                yearsAdditionToAvoidOverFlow = Seconds.secondsBetween(
                    fromDate,
                    toDate
                ).seconds.toLong()
            }

            // Counts the rest from the moved copy, or from the original start when under 60
            // years.
            fromDate = if (years >= 60) toDate else DateTime(fromCalendar.time.time)
            toDate = DateTime(toCalendar.time.time)
            // For a 70-year span, the seconds of the first 60 years are added to those of the
            // remaining 10.
            return yearsAdditionToAvoidOverFlow + Seconds.secondsBetween(
                fromDate,
                toDate
            ).seconds
        }

        fun heartBeatsBetween(
            fromCalendar: Calendar,
            toCalendar: Calendar, bpmInt: Int
        )
                : Long {
            // Seconds times beats per minute, divided by 60: one hour at 70 bpm gives 3600 × 70 /
            // 60 = 4200.
            var msec = secondsBetween(fromCalendar, toCalendar)
            msec *= bpmInt.toLong()
            msec /= 60
            return msec
        }

        fun kicksBetween(
            fromCalendar: Calendar,
            toCalendar: Calendar, kicksInt: Int
        )
                : Long {
            // Here the rate is per day: seconds × rate / 86,400, so two days at 10 kicks a day
            // gives 172800 × 10 / 86400 = 20.
            var msec = secondsBetween(fromCalendar, toCalendar)
            msec *= kicksInt.toLong()
            msec = msec / 24 / 60 / 60
            return msec
        }

        fun kissesBetween(fromCalendar: Calendar, toCalendar: Calendar, kissesInt: Int)
                : Long {
            // Same per-day scaling as kicksBetween; the division truncates, so twelve hours at one
            // kiss a day gives 0.
            var msec = secondsBetween(fromCalendar, toCalendar)
            msec *= kissesInt.toLong()
            msec = msec / 24 / 60 / 60
            return msec
        }
    }
}
