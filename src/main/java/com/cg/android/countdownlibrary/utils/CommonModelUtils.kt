/*
 * Date helpers for model code: parse stored date strings with the current time as fallback, shift
 * dates by a Calendar field, and build a formatter set to the database's pattern and time zone.
 */
package com.cg.android.countdownlibrary.utils

import com.cg.android.countdownlibrary.CommonConstants
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

class CommonModelUtils() {

    companion object {

        fun convertFromDateStringWithDefault(
            queryDateFormatWithZ: SimpleDateFormat,
            dateString: String?
        ): Date {
            // Null, blank or unparseable input all give the current time instead of throwing, so
            // callers can't tell a bad value from "now".
            return if (dateString == null || dateString.isBlank())
                Date()
            else
                try {
                    queryDateFormatWithZ.parse(dateString)
                } catch (e: Exception) {
                    Date()
                }
        }

        fun addYearsToDate(date: Date, years: Int): Date {
            return addUnitToDate(date, Calendar.YEAR, years)
        }

        fun addUnitToDate(date: Date, unit: Int, value: Int): Date {
            val calendar = GregorianCalendar()
            calendar.time = date
            // Calendar.add carries into larger fields and clamps the day, so Jan 31 plus one month
            // gives the last day of February.
            calendar.add(unit, value)
            return calendar.time
        }

        fun getSimpleDateFormatWithDBPattern(): SimpleDateFormat {
            val timeZone = TimeZone.getTimeZone(CommonConstants.DB_TIME_ZONE)
            return SimpleDateFormat(CommonConstants.DB_DATE_PATTERN).apply {
                this.timeZone = timeZone
            }
        }
    }
}
