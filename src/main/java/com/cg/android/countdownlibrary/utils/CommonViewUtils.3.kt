package com.cg.android.countdownlibrary.utils

import android.content.Context
import android.widget.TextView
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.models2.BaseCountdownModel
import java.text.DecimalFormat

class CommonViewUtils {

    companion object {

        /**
         * Returns (formatted value, label, true); the true becomes the caller's
         * singleDecimalFormatHasBeenUsed, so every unit after the first in a summary takes the
         * multiple format.
         */
        fun processHourUnits(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            singleDecimalFormatHasBeenUsed: Boolean,
            singleDecimalFormat: DecimalFormat? = null,
            multipleDecimalFormat: DecimalFormat? = null
        ): Triple<String, String, Boolean> {
            val fixedSingleDecimalFormat: DecimalFormat
            val fixedMultipleDecimalFormat: DecimalFormat

            // Both formats are replaced together when either is null, so a custom single format is
            // never mixed with the global multiple one.
            if (singleDecimalFormat == null || multipleDecimalFormat == null) {
                fixedSingleDecimalFormat = getGlobalSingleDecimalFormat()
                fixedMultipleDecimalFormat = getGlobalMultipleDecimalFormat()
            } else {
                fixedSingleDecimalFormat = singleDecimalFormat
                fixedMultipleDecimalFormat = multipleDecimalFormat
            }

            // The flag picks the format: false means this is the first unit in the summary and
            // gets the single format, true means an earlier unit already did and this one gets the
            // multiple format.
            val unitValue: String =
                if (singleDecimalFormatHasBeenUsed) fixedMultipleDecimalFormat.format(baseCountdownModel.hourDisplayValue) else
                    fixedSingleDecimalFormat.format(baseCountdownModel.hourDisplayValue)

            // The label is chosen from isHourPlural, not worked out from hourDisplayValue here, so
            // the two must be kept consistent in the model.
            val unitLabel: String = if (baseCountdownModel.isHourPlural) context.getString(R.string.hours) else context.getString(R.string.hour)

            // Always true, because once this unit has been written, any unit after it is no longer
            // the first.
            return Triple(unitValue, unitLabel, true)
        }

        /**
         * Same contract as processHourUnits, applied to minuteDisplayValue and isMinutePlural.
         */
        fun processMinuteUnits(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            singleDecimalFormatHasBeenUsed: Boolean,
            singleDecimalFormat: DecimalFormat? = null,
            multipleDecimalFormat: DecimalFormat? = null
        ): Triple<String, String, Boolean> {
            val fixedSingleDecimalFormat: DecimalFormat
            val fixedMultipleDecimalFormat: DecimalFormat

            if (singleDecimalFormat == null || multipleDecimalFormat == null) {
                fixedSingleDecimalFormat = getGlobalSingleDecimalFormat()
                fixedMultipleDecimalFormat = getGlobalMultipleDecimalFormat()
            } else {
                fixedSingleDecimalFormat = singleDecimalFormat
                fixedMultipleDecimalFormat = multipleDecimalFormat
            }

            // The flag decides the format as for hours: the single format when minutes come first,
            // the multiple format otherwise.
            val unitValue: String =
                if (singleDecimalFormatHasBeenUsed) fixedMultipleDecimalFormat.format(baseCountdownModel.minuteDisplayValue) else
                    fixedSingleDecimalFormat.format(baseCountdownModel.minuteDisplayValue)

            val unitLabel: String = if (baseCountdownModel.isMinutePlural) context.getString(R.string.minutes) else context.getString(R.string.minute)

            return Triple(unitValue, unitLabel, true)
        }

        /**
         * Same contract as processHourUnits, applied to secondDisplayValue and isSecondPlural.
         */
        fun processSecondUnits(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            singleDecimalFormatHasBeenUsed: Boolean,
            singleDecimalFormat: DecimalFormat? = null,
            multipleDecimalFormat: DecimalFormat? = null
        ): Triple<String, String, Boolean> {
            val fixedSingleDecimalFormat: DecimalFormat
            val fixedMultipleDecimalFormat: DecimalFormat

            if (singleDecimalFormat == null || multipleDecimalFormat == null) {
                fixedSingleDecimalFormat = getGlobalSingleDecimalFormat()
                fixedMultipleDecimalFormat = getGlobalMultipleDecimalFormat()
            } else {
                fixedSingleDecimalFormat = singleDecimalFormat
                fixedMultipleDecimalFormat = multipleDecimalFormat
            }

            val unitValue: String =
                if (singleDecimalFormatHasBeenUsed) fixedMultipleDecimalFormat.format(baseCountdownModel.secondDisplayValue) else
                    fixedSingleDecimalFormat.format(baseCountdownModel.secondDisplayValue)

            val unitLabel: String = if (baseCountdownModel.isSecondPlural) context.getString(R.string.seconds) else context.getString(R.string.second)

            return Triple(unitValue, unitLabel, true)
        }

        /**
         * Same contract as processHourUnits, applied to heartBeatDisplayValue with the beat and
         * beats labels.
         */
        fun processHeartBeatUnits(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            singleDecimalFormatHasBeenUsed: Boolean,
            singleDecimalFormat: DecimalFormat? = null,
            multipleDecimalFormat: DecimalFormat? = null
        ): Triple<String, String, Boolean> {
            val fixedSingleDecimalFormat: DecimalFormat
            val fixedMultipleDecimalFormat: DecimalFormat

            if (singleDecimalFormat == null || multipleDecimalFormat == null) {
                fixedSingleDecimalFormat = getGlobalSingleDecimalFormat()
                fixedMultipleDecimalFormat = getGlobalMultipleDecimalFormat()
            } else {
                fixedSingleDecimalFormat = singleDecimalFormat
                fixedMultipleDecimalFormat = multipleDecimalFormat
            }

            val unitValue: String =
                if (singleDecimalFormatHasBeenUsed) fixedMultipleDecimalFormat.format(baseCountdownModel.heartBeatDisplayValue) else
                    fixedSingleDecimalFormat.format(baseCountdownModel.heartBeatDisplayValue)

            val unitLabel: String = if (baseCountdownModel.isHeartBeatPlural) context.getString(R.string.beats) else context.getString(R.string.beat)

            return Triple(unitValue, unitLabel, true)
        }

        /**
         * Same contract as processHourUnits, applied to kicksDisplayValue with the kick and kicks
         * labels.
         */
        fun processKicksUnits(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            singleDecimalFormatHasBeenUsed: Boolean,
            singleDecimalFormat: DecimalFormat? = null,
            multipleDecimalFormat: DecimalFormat? = null
        ): Triple<String, String, Boolean> {
            val fixedSingleDecimalFormat: DecimalFormat
            val fixedMultipleDecimalFormat: DecimalFormat

            if (singleDecimalFormat == null || multipleDecimalFormat == null) {
                fixedSingleDecimalFormat = getGlobalSingleDecimalFormat()
                fixedMultipleDecimalFormat = getGlobalMultipleDecimalFormat()
            } else {
                fixedSingleDecimalFormat = singleDecimalFormat
                fixedMultipleDecimalFormat = multipleDecimalFormat
            }

            val unitValue: String =
                if (singleDecimalFormatHasBeenUsed) fixedMultipleDecimalFormat.format(baseCountdownModel.kicksDisplayValue) else
                    fixedSingleDecimalFormat.format(baseCountdownModel.kicksDisplayValue)

            val unitLabel: String = if (baseCountdownModel.isKicksPlural) context.getString(R.string.kicks) else context.getString(R.string.kick)

            return Triple(unitValue, unitLabel, true)
        }

        /**
         * Same contract as processHourUnits, applied to kissesDisplayValue with the kiss and
         * kisses labels.
         */
        fun processKissesUnits(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            singleDecimalFormatHasBeenUsed: Boolean,
            singleDecimalFormat: DecimalFormat? = null,
            multipleDecimalFormat: DecimalFormat? = null
        ): Triple<String, String, Boolean> {
            val fixedSingleDecimalFormat: DecimalFormat
            val fixedMultipleDecimalFormat: DecimalFormat

            if (singleDecimalFormat == null || multipleDecimalFormat == null) {
                fixedSingleDecimalFormat = getGlobalSingleDecimalFormat()
                fixedMultipleDecimalFormat = getGlobalMultipleDecimalFormat()
            } else {
                fixedSingleDecimalFormat = singleDecimalFormat
                fixedMultipleDecimalFormat = multipleDecimalFormat
            }

            val unitValue: String =
                if (singleDecimalFormatHasBeenUsed) fixedMultipleDecimalFormat.format(baseCountdownModel.kissesDisplayValue) else
                    fixedSingleDecimalFormat.format(baseCountdownModel.kissesDisplayValue)

            val unitLabel: String = if (baseCountdownModel.isKissesPlural) context.getString(R.string.kisses) else context.getString(R.string.kiss)

            return Triple(unitValue, unitLabel, true)
        }

        // Each unit's flag decides which decimal format the next unit uses.
        private fun processViewHolderForMultipleUnitsSummary(
            context: Context,
            summaryTextView: TextView,
            mainCountdownModel: BaseCountdownModel
        ) {
            var unitValue: String
            var unitLabel: String
            // The summary builds up in unit order, from years down to seconds; each unit with a
            // null display value adds nothing.
            var summaryString = ""
            // This starts false so the first unit present uses the single format; every process
            // call returns true, so each later unit uses the multiple format.
            var summaryHasAlreadyBeenInitialized = false
            // A null display value marks a unit that is not shown, and that unit leaves the flag
            // unchanged.
            if (mainCountdownModel.yearDisplayValue != null) {
                val yearUnitsTriple: Triple<String, String, Boolean> =
                    processYearUnits(context, mainCountdownModel, summaryHasAlreadyBeenInitialized)

                unitValue = yearUnitsTriple.first
                unitLabel = yearUnitsTriple.second
                // Each unit must store the returned flag before the next unit runs; without it,
                // every unit would be formatted as though it came first.
                summaryHasAlreadyBeenInitialized = yearUnitsTriple.third

                // Each part ends with a space, so a summary of hours and minutes looks like "<h>
                // hours <m> minutes " with a trailing space. When no unit is present the text is
                // set to an empty string.
                summaryString += "$unitValue $unitLabel "
            }

            if (mainCountdownModel.monthDisplayValue != null) {
                val monthUnitsTriple: Triple<String, String, Boolean> =
                    processMonthUnits(context, mainCountdownModel, summaryHasAlreadyBeenInitialized)

                unitValue = monthUnitsTriple.first
                unitLabel = monthUnitsTriple.second
                summaryHasAlreadyBeenInitialized = monthUnitsTriple.third

                summaryString += "$unitValue $unitLabel "
            }

            if (mainCountdownModel.weekDisplayValue != null) {
                val weekUnitsTriple: Triple<String, String, Boolean> =
                    processWeekUnits(context, mainCountdownModel, summaryHasAlreadyBeenInitialized)

                unitValue = weekUnitsTriple.first
                unitLabel = weekUnitsTriple.second
                summaryHasAlreadyBeenInitialized = weekUnitsTriple.third

                summaryString += "$unitValue $unitLabel "
            }

            if (mainCountdownModel.dayDisplayValue != null) {
                val dayUnitsTriple: Triple<String, String, Boolean> =
                    processDayUnits(context, mainCountdownModel, summaryHasAlreadyBeenInitialized)

                unitValue = dayUnitsTriple.first
                unitLabel = dayUnitsTriple.second
                summaryHasAlreadyBeenInitialized = dayUnitsTriple.third

                summaryString += "$unitValue $unitLabel "
            }

            // The calls from hours down to seconds leave out the format arguments, so the global
            // single and multiple formats are used.
            if (mainCountdownModel.hourDisplayValue != null) {
                val hourUnitsTriple: Triple<String, String, Boolean> =
                    processHourUnits(context, mainCountdownModel, summaryHasAlreadyBeenInitialized)

                unitValue = hourUnitsTriple.first
                unitLabel = hourUnitsTriple.second
                summaryHasAlreadyBeenInitialized = hourUnitsTriple.third

                summaryString += "$unitValue $unitLabel "
            }

            if (mainCountdownModel.minuteDisplayValue != null) {
                val minuteUnitsTriple: Triple<String, String, Boolean> =
                    processMinuteUnits(context, mainCountdownModel, summaryHasAlreadyBeenInitialized)

                unitValue = minuteUnitsTriple.first
                unitLabel = minuteUnitsTriple.second
                summaryHasAlreadyBeenInitialized = minuteUnitsTriple.third

                summaryString += "$unitValue $unitLabel "
            }

            if (mainCountdownModel.secondDisplayValue != null) {
                val secondUnitsTriple: Triple<String, String, Boolean> =
                    processSecondUnits(context, mainCountdownModel, summaryHasAlreadyBeenInitialized)

                unitValue = secondUnitsTriple.first
                unitLabel = secondUnitsTriple.second
                summaryHasAlreadyBeenInitialized = secondUnitsTriple.third

                summaryString += "$unitValue $unitLabel "
            }

            // The text view is set only once, after every unit has been added.
            summaryTextView.text = summaryString
        }
    }
}
