package com.cg.android.countdownlibrary.utils

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.CommonConstants.DISPLAY_EDITING_PREVIEW_COUNTDOWN_HEIGHT
import com.cg.android.countdownlibrary.CommonConstants.DISPLAY_EDITING_PREVIEW_IMAGE_WIDTH
import com.cg.android.countdownlibrary.CommonConstants.DISPLAY_WIDTH
import com.cg.android.countdownlibrary.CommonConstants.countdownUnitFontSizePixelIntArray
import com.cg.android.countdownlibrary.CommonConstants.countdownValueFontSizePixelIntArray
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.models2.BaseCountdownModel
import com.cg.android.countdownlibrary.utils.TextResize.Companion.findLargestTextSizeWhichFits

class CommonViewUtils {

    companion object {

        private fun processViewHolderForMultipleUnits(
            context: Context,
            previewConstraintLayout : ConstraintLayout,
            multipleUnitConstraintLayout: ConstraintLayout,
            singleUnitConstraintLayout: ConstraintLayout,
            countdownYearValueTextView: TextView,
            countdownYearUnitTextView: TextView,
            countdownMonthValueTextView: TextView,
            countdownMonthUnitTextView: TextView,
            countdownWeekValueTextView: TextView,
            countdownWeekUnitTextView: TextView,
            countdownDayValueTextView: TextView,
            countdownDayUnitTextView: TextView,
            countdownHourValueTextView: TextView,
            countdownHourUnitTextView: TextView,
            countdownMinuteValueTextView: TextView,
            countdownMinuteUnitTextView: TextView,
            countdownSecondValueTextView: TextView,
            countdownSecondUnitTextView: TextView,
            mainCountdownModel: BaseCountdownModel,
            usePreviewPercentage: Boolean = false
        ) {

            var displayValueCount = 0

            var rawDisplayValueString = ""

            val leftMargin = context.resources.getDimension(R.dimen.countdown_value_left_margin).toInt()
            // The unit of the first available value gets a zero left margin further down, so the
            // row starts flush and only later values are spaced apart.
            val firstUnit = getFirstAvailableMainCountdownModelValueAndUnit(context, mainCountdownModel).third


            // The two containers are switched as a pair, so at most one of the multiple-unit and
            // single-unit layouts is shown. The check skips the writes when the multiple-unit
            // layout is already visible.
            if (multipleUnitConstraintLayout.visibility != View.VISIBLE) {
                multipleUnitConstraintLayout.visibility = View.VISIBLE
                singleUnitConstraintLayout.visibility = View.GONE

            }

            // Flag returned by each unit and passed on to the next unit
            var previousUnitFlag = false



            //Year
            if (mainCountdownModel.yearDisplayValue != null) {

                processVisibleTextView(countdownYearValueTextView)
                processVisibleTextView(countdownYearUnitTextView)
                processValueTextViewLeftMargin(
                    countdownYearValueTextView,
                    leftMargin,
                    firstUnit,
                    CommonConstants.UNIT.YEAR
                )
                // displayValueCount decides how many inter-value margins are taken off the
                // available width.
                displayValueCount += 1

                // Year is the first unit in the chain, so it starts with false instead of a flag
                // from an earlier unit.
                val yearTriple = processYearUnits(
                    context,
                    mainCountdownModel,
                    false
                )
                val yearValue = yearTriple.first
                val yearUnit = yearTriple.second
                // The flag returned here is handed to the next visible unit. Units that are null
                // are skipped and leave the flag unchanged.
                previousUnitFlag = yearTriple.third



                countdownYearValueTextView.text = yearValue
                countdownYearUnitTextView.text = yearUnit

                // Only the value text is appended, not the unit text. The fitted value size is
                // therefore based on the digits of every visible value joined together.
                rawDisplayValueString += yearValue

            } else {
                // GONE, not INVISIBLE, so a missing unit takes no horizontal space and the
                // remaining values close up.
                processGoneTextView(countdownYearValueTextView)
                processGoneTextView(countdownYearUnitTextView)
            }
            //Year




            //Month
            if (mainCountdownModel.monthDisplayValue != null) {

                processVisibleTextView(countdownMonthValueTextView)
                processVisibleTextView(countdownMonthUnitTextView)
                processValueTextViewLeftMargin(
                    countdownMonthValueTextView,
                    leftMargin,
                    firstUnit,
                    CommonConstants.UNIT.MONTH
                )
                displayValueCount += 1

                val monthTriple = processMonthUnits(
                    context,
                    mainCountdownModel,
                    previousUnitFlag
                )
                val monthValue = monthTriple.first
                val monthUnit = monthTriple.second
                previousUnitFlag = monthTriple.third



                countdownMonthValueTextView.text = monthValue
                countdownMonthUnitTextView.text = monthUnit

                rawDisplayValueString += monthValue

            } else {
                processGoneTextView(countdownMonthValueTextView)
                processGoneTextView(countdownMonthUnitTextView)
            }
            //Month




            //Week
            if (mainCountdownModel.weekDisplayValue != null) {

                processVisibleTextView(countdownWeekValueTextView)
                processVisibleTextView(countdownWeekUnitTextView)
                processValueTextViewLeftMargin(
                    countdownWeekValueTextView,
                    leftMargin,
                    firstUnit,
                    CommonConstants.UNIT.WEEK
                )
                displayValueCount += 1

                val weekTriple = processWeekUnits(
                    context,
                    mainCountdownModel,
                    previousUnitFlag
                )
                val weekValue = weekTriple.first
                val weekUnit = weekTriple.second
                previousUnitFlag = weekTriple.third



                countdownWeekValueTextView.text = weekValue
                countdownWeekUnitTextView.text = weekUnit

                rawDisplayValueString += weekValue

            } else {
                processGoneTextView(countdownWeekValueTextView)
                processGoneTextView(countdownWeekUnitTextView)
            }
            //Week







            //Day
            if (mainCountdownModel.dayDisplayValue != null) {

                processVisibleTextView(countdownDayValueTextView)
                processVisibleTextView(countdownDayUnitTextView)
                processValueTextViewLeftMargin(
                    countdownDayValueTextView,
                    leftMargin,
                    firstUnit,
                    CommonConstants.UNIT.DAY
                )
                displayValueCount += 1

                val dayTriple = processDayUnits(
                    context,
                    mainCountdownModel,
                    previousUnitFlag
                )
                val dayValue = dayTriple.first
                val dayUnit = dayTriple.second
                previousUnitFlag = dayTriple.third


                countdownDayValueTextView.text = dayValue
                countdownDayUnitTextView.text = dayUnit

                rawDisplayValueString += dayValue

            } else {
                processGoneTextView(countdownDayValueTextView)
                processGoneTextView(countdownDayUnitTextView)
            }
            //Day




            //Hour
            if (mainCountdownModel.hourDisplayValue != null) {

                processVisibleTextView(countdownHourValueTextView)
                processVisibleTextView(countdownHourUnitTextView)
                processValueTextViewLeftMargin(
                    countdownHourValueTextView,
                    leftMargin,
                    firstUnit,
                    CommonConstants.UNIT.HOUR
                )
                displayValueCount += 1

                val hourTriple = processHourUnits(
                    context,
                    mainCountdownModel,
                    previousUnitFlag
                )
                val hourValue = hourTriple.first
                val hourUnit = hourTriple.second
                previousUnitFlag = hourTriple.third



                countdownHourValueTextView.text = hourValue
                countdownHourUnitTextView.text = hourUnit

                rawDisplayValueString += hourValue

            } else {
                processGoneTextView(countdownHourValueTextView)
                processGoneTextView(countdownHourUnitTextView)
            }
            //Hour




            //Minute
            if (mainCountdownModel.minuteDisplayValue != null) {

                processVisibleTextView(countdownMinuteValueTextView)
                processVisibleTextView(countdownMinuteUnitTextView)
                processValueTextViewLeftMargin(
                    countdownMinuteValueTextView,
                    leftMargin,
                    firstUnit,
                    CommonConstants.UNIT.MINUTE
                )
                displayValueCount += 1

                val minuteTriple = processMinuteUnits(
                    context,
                    mainCountdownModel,
                    previousUnitFlag
                )
                val minuteValue = minuteTriple.first
                val minuteUnit = minuteTriple.second
                previousUnitFlag = minuteTriple.third


                countdownMinuteValueTextView.text = minuteValue
                countdownMinuteUnitTextView.text = minuteUnit

                rawDisplayValueString += minuteValue

            } else {
                processGoneTextView(countdownMinuteValueTextView)
                processGoneTextView(countdownMinuteUnitTextView)
            }
            //Minute







            //Second
            if (mainCountdownModel.secondDisplayValue != null) {

                processVisibleTextView(countdownSecondValueTextView)
                processVisibleTextView(countdownSecondUnitTextView)
                processValueTextViewLeftMargin(
                    countdownSecondValueTextView,
                    leftMargin,
                    firstUnit,
                    CommonConstants.UNIT.SECOND
                )
                displayValueCount += 1

                val secondTriple = processSecondUnits(
                    context,
                    mainCountdownModel,
                    previousUnitFlag
                )
                val secondValue = secondTriple.first
                val secondUnit = secondTriple.second
                previousUnitFlag = secondTriple.third


                countdownSecondValueTextView.text = secondValue
                countdownSecondUnitTextView.text = secondUnit

                rawDisplayValueString += secondValue

            } else {
                processGoneTextView(countdownSecondValueTextView)
                processGoneTextView(countdownSecondUnitTextView)
            }
            //Second

            processValueTextSizeChangeIfNeeded(
                context,
                previewConstraintLayout,
                countdownYearValueTextView,
                rawDisplayValueString,
                displayValueCount,
                countdownYearValueTextView,
                countdownMonthValueTextView,
                countdownWeekValueTextView,
                countdownDayValueTextView,
                countdownHourValueTextView,
                countdownMinuteValueTextView,
                countdownSecondValueTextView,
                usePreviewPercentage
            )

            // Unit sizing receives the length of the joined value string and the visible count
            // after the value views have been sized.
            processUnitTextSizeChangeIfNeeded(
                context,
                mainCountdownModel,
                previewConstraintLayout,
                rawDisplayValueString.length,
                displayValueCount,
                countdownYearValueTextView,
                countdownYearUnitTextView,
                countdownMonthValueTextView,
                countdownMonthUnitTextView,
                countdownWeekValueTextView,
                countdownWeekUnitTextView,
                countdownDayValueTextView,
                countdownDayUnitTextView,
                countdownHourValueTextView,
                countdownHourUnitTextView,
                countdownMinuteValueTextView,
                countdownMinuteUnitTextView,
                countdownSecondValueTextView,
                countdownSecondUnitTextView,
                usePreviewPercentage
            )
        }


        private fun generateDisplayWidthAndHeightInformation(
            context: Context,
            displayValueCount: Int,
            usePreviewPercentage: Boolean,
            constraintLayoutWidth : Int = 0
        ) : Triple<Int, Int, Int>{

            // Both ratios are computed even when usePreviewPercentage is false. In that case the
            // factors below are forced to 1 and the ratios are ignored.
            val (previewPercentageWidth, previewPercentageHeight) = generatePreviewPrecentages(context)

            val displayWidthPercentage : Float
            val displayHeightPercentage : Float

            if(usePreviewPercentage){
                displayWidthPercentage = previewPercentageWidth
                displayHeightPercentage = previewPercentageHeight
            }else{
                displayWidthPercentage = 1f
                displayHeightPercentage = 1f
            }

            //If need to use the preview percentage, create the text to appropriately fill so
            //that the text size is displayed accurately
            val countdownValueLeftMargin = Math.round(context.resources.getDimension(R.dimen.countdown_value_left_margin))
            val unitAndPhraseConstraintLayoutMargin = Math.round(context.resources.getDimension(R.dimen.unit_and_phrase_constraint_layout_margin))
            val countdownUnitAndValuePadding = Math.round(context.resources.getDimension(R.dimen.unit_and_phrase_constraint_layout_padding))


            val countdownUnitStandardMaxHeight = context.resources.getDimension(R.dimen.countdown_unit_standard_max_height)
            val countdownValueStandardMaxHeight = context.resources.getDimension(R.dimen.countdown_value_standard_max_height)


            val displayWidth: Int
            // A width of 0 means the caller passed a layout that has not been measured yet. The
            // width is then derived from DISPLAY_WIDTH and the percentage instead of the real
            // layout width.
            if(constraintLayoutWidth == 0) {
                // Each visible value after the first has a left margin, so n values leave n - 1
                // gaps. For example, 3 values with a 10 px margin remove 20 px.
                val displayWidthForAllCountdowns =
                    (DISPLAY_WIDTH - (displayValueCount - 1) * countdownValueLeftMargin)
                displayWidth = Math.round(
                    (displayWidthForAllCountdowns -
                            unitAndPhraseConstraintLayoutMargin * 2 -
                            unitAndPhraseConstraintLayoutMargin * 2) * displayWidthPercentage
                )
            }else{
                // Measured path. The layout width is already the real on-screen size, so no
                // percentage scaling is applied here.
                displayWidth =
                    constraintLayoutWidth -
                    (displayValueCount - 1) * countdownValueLeftMargin -
                    unitAndPhraseConstraintLayoutMargin * 2
            }

            val unitDisplayHeight = Math.round(countdownUnitStandardMaxHeight * displayHeightPercentage)
            val valueDisplayHeight = Math.round(countdownValueStandardMaxHeight * displayHeightPercentage)


            return Triple(displayWidth, valueDisplayHeight, unitDisplayHeight)
        }

        /**
         * Process the phrase text size based off the preview text size
         *
         * @param context
         * @param mainPhraseTextView
         * @param usePreviewPercentage
         */
        private fun processPhraseTextSizeChangeIfNeeded(
            context: Context,
            mainPhraseTextView: TextView,
            usePreviewPercentage: Boolean = false
        ) {

            val displayValueTextSize: Float
            if (usePreviewPercentage) {
                // The phrase size uses the same width ratio as the units, so phrase and units
                // shrink together in the preview.
                displayValueTextSize =
                    (DISPLAY_EDITING_PREVIEW_IMAGE_WIDTH.toFloat() / DISPLAY_WIDTH) * context.resources.getDimension(R.dimen.main_phrase_value_size)
            } else {
                displayValueTextSize =
                    context.resources.getDimension(R.dimen.main_phrase_value_size)
            }

            val currentPhraseTextSize = mainPhraseTextView.textSize.toInt()

            // textSize is truncated while the target is rounded. A current 39.6 px compares as 39
            // against a target of 40, so it is rewritten.
            if (currentPhraseTextSize != Math.round(displayValueTextSize)) {
                mainPhraseTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    displayValueTextSize
                )
            }
        }


        /**
         * Process the unit text size based off the medium text size
         *
         * @param context
         * @param mainCountdownModel
         * @param previewConstraintLayout
         * @param displayValueStringSize
         * @param displayValueCount
         * @param countdownYearUnitTextView
         * @param countdownMonthUnitTextView
         * @param countdownWeekUnitTextView
         * @param countdownDayUnitTextView
         * @param countdownHourUnitTextView
         * @param countdownMinuteUnitTextView
         * @param countdownSecondUnitTextView
         */
        private fun processUnitTextSizeChangeIfNeeded(
            context: Context,
            mainCountdownModel: BaseCountdownModel,
            previewConstraintLayout : ConstraintLayout,
            displayValueStringSize : Int,
            displayValueCount : Int,
            countdownYearValueTextView: TextView,
            countdownYearUnitTextView: TextView,
            countdownMonthValueTextView: TextView,
            countdownMonthUnitTextView: TextView,
            countdownWeekValueTextView: TextView,
            countdownWeekUnitTextView: TextView,
            countdownDayValueTextView: TextView,
            countdownDayUnitTextView: TextView,
            countdownHourValueTextView: TextView,
            countdownHourUnitTextView: TextView,
            countdownMinuteValueTextView: TextView,
            countdownMinuteUnitTextView: TextView,
            countdownSecondValueTextView: TextView,
            countdownSecondUnitTextView: TextView,
            usePreviewPercentage: Boolean = false
        ) {

            val displayTextSize : Float
            // In preview mode the medium text size is scaled by the preview-to-display width
            // ratio. For example, a ratio of 0.25 turns 40 px into 10 px.
            if(usePreviewPercentage){
                displayTextSize =
                        (DISPLAY_EDITING_PREVIEW_IMAGE_WIDTH.toFloat() / DISPLAY_WIDTH) *
                                context.resources.getDimension(
                                    R.dimen.text_medium
                                )
            }else{
                displayTextSize =
                    context.resources.getDimension(
                        R.dimen.text_medium
                    )
            }

            // Only the year unit view is compared with the target size. processUnitTextSize writes
            // all seven unit views together, so one view reflects the size of the group.
            if (countdownYearUnitTextView.textSize.toInt() != Math.round(displayTextSize)) {

                processUnitTextSize(
                    displayTextSize,
                    countdownYearUnitTextView,
                    countdownMonthUnitTextView,
                    countdownWeekUnitTextView,
                    countdownDayUnitTextView,
                    countdownHourUnitTextView,
                    countdownMinuteUnitTextView,
                    countdownSecondUnitTextView
                )
            }
        }


        /**
         * Process the value text size based off the largest text size which fits the display value string
         *
         * @param context
         * @param previewConstraintLayout
         * @param baseTextView
         * @param displayValueString
         * @param displayValueCount
         * @param countdownYearValueTextView
         * @param countdownMonthValueTextView
         * @param countdownWeekValueTextView
         * @param countdownDayValueTextView
         * @param countdownHourValueTextView
         * @param countdownMinuteValueTextView
         * @param countdownSecondValueTextView
         */
        private fun processValueTextSizeChangeIfNeeded(
            context: Context,
            previewConstraintLayout : ConstraintLayout,
            baseTextView : TextView,
            displayValueString : String,
            displayValueCount : Int,
            countdownYearValueTextView: TextView,
            countdownMonthValueTextView: TextView,
            countdownWeekValueTextView: TextView,
            countdownDayValueTextView: TextView,
            countdownHourValueTextView: TextView,
            countdownMinuteValueTextView: TextView,
            countdownSecondValueTextView: TextView,
            usePreviewPercentage: Boolean = false
        ) {

            // The measured width of the preview layout is passed through. It is 0 before the first
            // layout pass, which selects the DISPLAY_WIDTH fallback.
            val (displayWidth, valueDisplayHeight, unitDisplayHeight) =
                generateDisplayWidthAndHeightInformation(
                    context,
                    displayValueCount,
                    usePreviewPercentage,
                    previewConstraintLayout.width
                )

            val textSizeBuffer = Math.round(context.resources.getDimension(R.dimen.unit_and_phrase_error_size))

            // The candidate sizes come from countdownValueFontSizePixelIntArray. The result must
            // fit both the available width and the value height limit.
            var largestValueTextSize = findLargestTextSizeWhichFits(baseTextView, displayValueString, countdownValueFontSizePixelIntArray, displayWidth, valueDisplayHeight)
            val textViewCurrentSizeInPixel = baseTextView.textSize.toInt()
            // Resize only when the best fit falls outside a band of plus or minus textSizeBuffer
            // around the current size. Small measuring differences then cause no setTextSize call
            // and no extra layout pass. For example, a current size of 40 px with a buffer of 2
            // leaves sizes 38 to 42 alone.
            if (largestValueTextSize  < textViewCurrentSizeInPixel - textSizeBuffer || largestValueTextSize > textViewCurrentSizeInPixel + textSizeBuffer) {

                processValueTextSize(
                    largestValueTextSize,
                    countdownYearValueTextView,
                    countdownMonthValueTextView,
                    countdownWeekValueTextView,
                    countdownDayValueTextView,
                    countdownHourValueTextView,
                    countdownMinuteValueTextView,
                    countdownSecondValueTextView
                )
            }
        }


        /**
         * A function to generate the preview version of the percentage
         *
         * @param context
         * @return
         */
        private fun generatePreviewPrecentages(
            context: Context
        ): Pair<Float, Float> {

            val previewPercentageWidth =
                DISPLAY_EDITING_PREVIEW_IMAGE_WIDTH.toFloat() / DISPLAY_WIDTH
            // The height ratio compares the preview countdown height against the unit_and_phrase
            // layout height, so it is independent of the width ratio.
            val previewPercentageHeight =
                DISPLAY_EDITING_PREVIEW_COUNTDOWN_HEIGHT / context.resources.getDimension(R.dimen.unit_and_phrase_constraint_layout_height)

            return Pair(previewPercentageWidth, previewPercentageHeight)
        }


        /**
         * Process the smallest unit using the textview, a unit and the height/width required to
         * generate maximum text size of the unit
         *
         * @param unitTextView
         * @param unit
         * @param displayWidth
         * @param unitDisplayHeight
         */
        private fun processSmallestUnitTextSize(
            currentSmallestUnitTextSize : Int,
            unitTextView: TextView,
            unit: String,
            displayWidth: Int,
            unitDisplayHeight: Int
        ): Int {

            // Units are fitted against their own pixel size table and the unit height limit.
            val calculatedUnitPixelCount = findLargestTextSizeWhichFits(unitTextView, unit, countdownUnitFontSizePixelIntArray, displayWidth, unitDisplayHeight)
            // The result is a running minimum. The caller feeds each result back in so all units
            // end at the smallest size that fits every one of them.
            if (calculatedUnitPixelCount < currentSmallestUnitTextSize) {
                return calculatedUnitPixelCount
            } else {
                return currentSmallestUnitTextSize
            }
        }


        /**
         * Process the textview using a visibility flag to set to View.VISIBLE
         *
         * @param textView
         */
        private fun processVisibleTextView(
            textView: TextView
        ) {

            // The write is skipped when the view is already VISIBLE, avoiding needless visibility
            // changes on every refresh.
            if (textView.visibility != View.VISIBLE) {
                textView.visibility = View.VISIBLE
            }
        }


        /**
         * Process the textview using a visibility flag to set to View.GONE
         *
         * @param textView
         */
        private fun processGoneTextView(
            textView: TextView
        ) {

            // The same guard for GONE, so repeated refreshes of a hidden unit do nothing.
            if (textView.visibility != View.GONE) {
                textView.visibility = View.GONE
            }
        }


        /**
         * Process the textview left margin using the variables leftMargin, firstUnit, and the
         * current unit
         *
         * @param textView
         * @param leftMargin
         * @param firstUnit
         * @param currentUnit
         */
        private fun processValueTextViewLeftMargin(
            textView: TextView,
            leftMargin: Int,
            firstUnit: CommonConstants.UNIT,
            currentUnit: CommonConstants.UNIT
        ) {
            val layoutParams = textView.layoutParams
            // A safe cast is used because the margin only applies to ConstraintLayout parameters.
            // Views with other parameter types are left untouched.
            val constraintLayoutParams = layoutParams as? ConstraintLayout.LayoutParams
            if (firstUnit == currentUnit) {

                constraintLayoutParams?.leftMargin = 0
            } else {

                constraintLayoutParams?.leftMargin = leftMargin
            }
            // The parameters are reassigned so the view requests a new layout with the changed
            // margin. Editing the object alone would not trigger one.
            if (constraintLayoutParams != null) {
                textView.layoutParams = constraintLayoutParams
            }
        }


        private fun processViewHolderForSingleUnits(
            context: Context,
            unitAndPhraseConstraintLayout: ConstraintLayout,
            multipleUnitConstraintLayout: ConstraintLayout,
            singleUnitConstraintLayout: ConstraintLayout,
            countdownSingleUnitValueTextView: TextView,
            countdownSingleUnitUnitTextView: TextView,
            mainCountdownModel: BaseCountdownModel,
            useDisplayPercentage: Boolean = false
        ) {

            // Mirror of the multiple-unit switch: showing the single-unit layout always hides the
            // multiple-unit one.
            if (singleUnitConstraintLayout.visibility != View.VISIBLE) {
                singleUnitConstraintLayout.visibility = View.VISIBLE
                multipleUnitConstraintLayout.visibility = View.GONE
            }


            val firstUnitValueTriple =
                getFirstAvailableMainCountdownModelValueAndUnit(context, mainCountdownModel)
            val value = firstUnitValueTriple.first
            val unit = firstUnitValueTriple.second

            //Single Unit

            //Value textview
            countdownSingleUnitValueTextView.text = value
            //Value textview

            //Unit textview
            countdownSingleUnitUnitTextView.text = unit
            //Unit textview


            processValueTextSizeChangeIfNeeded(
                context,
                "$value$unit",
                countdownSingleUnitValueTextView,
                countdownSingleUnitUnitTextView,
                useDisplayPercentage,
                unitAndPhraseConstraintLayout
            )
            //Single Unit
        }


        private fun processValueTextSizeChangeIfNeeded(
            context: Context,
            displayValueString: String,
            countdownSingleUnitValueTextView: TextView,
            countdownSingleUnitUnitTextView: TextView,
            usePreviewPercentage: Boolean,
            unitAndPhraseConstraintLayout : ConstraintLayout
        ) {

            // Only the height ratio matters here. It scales the single-unit maximum height, while
            // the width comes from the shared helper.
            val previewPercentageHeight = generatePreviewPrecentages(context).second

            val verticalConstraint =
                if (!usePreviewPercentage) 1f else previewPercentageHeight

            // A count of 2 takes off exactly one left-margin gap, for the single value and its
            // unit.
            val (displayWidth, valueDisplayHeight, unitDisplayHeight) =
                generateDisplayWidthAndHeightInformation(
                    context,
                    2,
                    usePreviewPercentage,
                    unitAndPhraseConstraintLayout.width
                )

            val textSizeBuffer = Math.round(context.resources.getDimension(R.dimen.unit_and_phrase_error_size))

            //Single unit max height, scaled by the vertical constraint
            val singleCountdownValueStandardMaxHeight =
                Math.round(context.resources.getDimension(R.dimen.countdown_unit_single_standard_max_height) * verticalConstraint)

            // The fit is computed on value and unit text joined without a space, matching how the
            // two views sit side by side.
            val largestValueTextSize = findLargestTextSizeWhichFits(countdownSingleUnitValueTextView, displayValueString, countdownValueFontSizePixelIntArray, displayWidth, singleCountdownValueStandardMaxHeight)
            val textViewCurrentSizeInPixel = countdownSingleUnitValueTextView.textSize.toInt()
            // Same tolerance band as the multi-unit path. The value and unit views are resized
            // together, and only when the fitted size leaves that band.
            if (largestValueTextSize < textViewCurrentSizeInPixel - textSizeBuffer || largestValueTextSize > textViewCurrentSizeInPixel + textSizeBuffer) {

                // Value and unit views get the same size, so the unit scales with the value in
                // single-unit mode.
                processSingleValueAndUnitTextSize(
                    largestValueTextSize.toFloat(),
                    countdownSingleUnitValueTextView,
                    countdownSingleUnitUnitTextView
                )
            }
        }


        /**
         * Generate the summary text for single row values
         *
         * @param context
         * @param summaryTextView
         * @param mainCountdownModel
         */
        private fun processViewHolderForSingleUnitsSummary(
            context: Context,
            summaryTextView: TextView,
            mainCountdownModel: BaseCountdownModel
        ) {

            val firstUnitValueTriple =
                getFirstAvailableMainCountdownModelValueAndUnit(context, mainCountdownModel)
            val value = firstUnitValueTriple.first
            val unit = firstUnitValueTriple.second


            // The summary puts a space between value and unit, unlike the joined string used for
            // sizing.
            summaryTextView.text = "$value $unit"
        }

        /**
         * Process the textview size, where textSizeInPixels is in pixels
         *
         * @param resTextSizeInPixels
         * @param singleUnitTextViews
         */
        private fun processUnitTextSize(
            resTextSizeInPixels: Float,
            vararg singleUnitTextViews: TextView
        ) {

            singleUnitTextViews.forEach {

                val unitTextSize = it.textSize.toInt()

                // Each view is compared separately, so views already at the rounded size are
                // skipped.
                if (unitTextSize != Math.round(resTextSizeInPixels)) {

                    it.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resTextSizeInPixels
                    )
                }
            }
        }

        /**
         * Process the textview size, where textSizeInPixels is in pixels
         *
         * @param resTextSizeInPixels
         * @param countdownSingleUnitValueTextView
         * @param countdownSingleUnitUnitTextView
         */
        private fun processSingleValueAndUnitTextSize(
            resTextSizeInPixels: Float,
            countdownSingleUnitValueTextView: TextView,
            countdownSingleUnitUnitTextView: TextView
        ) {

            arrayOf(countdownSingleUnitValueTextView, countdownSingleUnitUnitTextView).forEach {

                    // The size is rounded to a whole pixel before it is set. This keeps later
                    // comparisons against textSize.toInt() consistent.
                    it.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        Math.round(resTextSizeInPixels).toFloat()
                    )
            }

        }

        /**
         * Process the value textview size, where textSizeInPixels is in pixels
         *
         * @param longestValueTextSizeInPixels
         * @param valueTextViews
         */
        private fun processValueTextSize(
            longestValueTextSizeInPixels: Int,
            vararg valueTextViews: TextView
        ) {

            // The integer pixel size converts exactly to Float, so the rounded comparison below
            // matches the value that is set.
            val updatedFontSize = longestValueTextSizeInPixels.toFloat()

            valueTextViews.forEach {

                val uniValueTextSize = it.textSize.toInt()

                // Only views whose truncated size differs from the target are updated, which
                // avoids needless relayouts across the seven value views.
                if (uniValueTextSize != Math.round(updatedFontSize)) {

                    it.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        updatedFontSize
                    )
                }
            }
        }

    }
}
