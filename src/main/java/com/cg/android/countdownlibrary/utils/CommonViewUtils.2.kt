package com.cg.android.countdownlibrary.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.text.TextUtils
import android.widget.TextView
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.models2.BaseCountdownModel
import java.text.DecimalFormat

class CommonViewUtils private constructor() {
    companion object {

        /**
         * Stays unassigned in this companion, so it is read only through
         * getGlobalSingleDecimalFormat. That read throws if nothing has assigned it first.
         */
        private lateinit var globalSingleDecimalFormat:DecimalFormat
        private lateinit var globalMultipleDecimalFormat:DecimalFormat

        /**
         * Draws one value with its unit and the phrase below, on a bitmap minWidthPixels wide and
         * always 250 px tall. minHeightPixels and both format arguments are not read here.
         */
        fun processSingleUnitCountdownDisplayBitmap(context: Context,
                                                             baseCountdownModel: BaseCountdownModel,
                                                             minWidthPixels:Int,
                                                             minHeightPixels:Int,
                                                            singleDecimalFormat:DecimalFormat,
                                                            multipleDecimalFormat:DecimalFormat):Bitmap {
            val totalHalfScreenHeight = 250
            var mainCountdownLargeSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_large_single_unit).toFloat()
            var mainCountdownSmallSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small_single_unit).toFloat()
            var phraseMediumSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_medium).toFloat()
            val horizontalMarginSpace = 30
            val startYTextSize = 112f
            val startYUnitTextSize = 100f
            val bitmap = Bitmap.createBitmap(minWidthPixels, totalHalfScreenHeight, Bitmap.Config.ARGB_4444)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            // A null fontColor throws NullPointerException here, before anything is drawn.
            paint.color = baseCountdownModel.countdownModel.fontColor!!
            paint.isAntiAlias = true
            paint.isSubpixelText = true
            paint.typeface = baseCountdownModel.fontTypeface
            paint.style = Paint.Style.FILL

            val displayMetrics = context.resources.displayMetrics

            //Densities up to 400 dpi use the Ppi dimensions
            if (displayMetrics.densityDpi <= 400) {
                mainCountdownLargeSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_large_single_unit_Ppi).toFloat()
                mainCountdownSmallSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small_single_unit_Ppi).toFloat()
                phraseMediumSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_medium_Ppi).toFloat()
            }

            // getFirstAvailableMainCountdownModelValueAndUnit must return a pair whose first part
            // is the value and second part is the unit.
            var valueUnitPairList = getFirstAvailableMainCountdownModelValueAndUnit(context, baseCountdownModel)

            val mainCountdownValue = valueUnitPairList.component1()
            val mainCountdownUnit = valueUnitPairList.component2()

            paint.textSize = mainCountdownLargeSize
            var mainCountdownValueRect = Rect()
            paint.getTextBounds(mainCountdownValue, 0, mainCountdownValue.length, mainCountdownValueRect)

            paint.textSize = mainCountdownSmallSize
            var unitRect = Rect()
            paint.getTextBounds(mainCountdownUnit, 0, mainCountdownUnit.length, unitRect)

            paint.textSize = mainCountdownLargeSize

            // Centers the combined value and unit width. For example, width 600, value 200 and
            // unit 100 give startX 150. The gap added before the unit is left out of this width,
            // so the pair sits slightly right of center.
            var startX = (minWidthPixels - (unitRect.width() + mainCountdownValueRect.width())) / 2
            val startXFloat = startX.toFloat()
            canvas.drawText("$mainCountdownValue", startXFloat, startYTextSize, paint)
            paint.textSize = mainCountdownSmallSize
            // The unit is drawn at baseline 100, above the value baseline of 112. This sets it
            // higher, in the smaller size, after the value plus a widget_text_medium gap.
            canvas.drawText("$mainCountdownUnit", startXFloat + mainCountdownValueRect.width() + context.resources.getDimensionPixelSize(R.dimen.widget_text_medium), startYUnitTextSize, paint)

            val phrase = baseCountdownModel.phrase
            paint.textSize = phraseMediumSize
            var rect = Rect()
            paint.getTextBounds(phrase, 0, phrase.length, rect)
            val xPos = (minWidthPixels - rect.width()) / 2
            val textPaint = TextPaint()
            textPaint.style = Paint.Style.FILL
            textPaint.isAntiAlias = true
            textPaint.isLinearText = true
            textPaint.textSize = phraseMediumSize

            // Truncates to the width minus 30 px on each side. For example, width 600 truncates at
            // 540 px, ending in an ellipsis.
            val truncatedPhrase = TextUtils.ellipsize(phrase, textPaint!!, (minWidthPixels - (2* horizontalMarginSpace)).toFloat(), TextUtils.TruncateAt.END)

            //A phrase wider than the available space starts at a fixed offset
            val finalXPosPhrase = if(rect.width() > (minWidthPixels - (2* horizontalMarginSpace))){
                50f
            }else{
                xPos.toFloat()
            }
            canvas.drawText("$truncatedPhrase", finalXPosPhrase, 220f, paint)
            return bitmap
        }

        /**
         * Lays out every available unit side by side, with each value over its unit, and the
         * phrase below. The bitmap is always 250 px tall and minHeightPixels is not read.
         */
        fun processMultipleUnitCountdownDisplayBitmap(context: Context,
                                                             baseCountdownModel: BaseCountdownModel,
                                                             minWidthPixels:Int,
                                                             minHeightPixels:Int,
                                                            singleDecimalFormat:DecimalFormat,
                                                            multipleDecimalFormat:DecimalFormat):Bitmap{
            val totalHalfScreenHeight = 250
            var mainCountdownLargeSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small).toFloat()
            var mainCountdownSmallSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small).toFloat()
            var phraseMediumSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small).toFloat()
            val horizontalMarginSpace = 60
            val startYTextSize = 90f
            val startYUnitTextSize = 150f
            val bitmap = Bitmap.createBitmap(minWidthPixels, totalHalfScreenHeight, Bitmap.Config.ARGB_4444)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            paint.color = baseCountdownModel.countdownModel.fontColor!!
            paint.isAntiAlias = true
            paint.isSubpixelText = true
            paint.typeface = baseCountdownModel.fontTypeface
            paint.style = Paint.Style.FILL

            val displayMetrics = context.resources.displayMetrics

            //Densities up to 400 dpi use the Ppi dimensions
            if (displayMetrics.densityDpi <= 400) {
                mainCountdownLargeSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small_Ppi).toFloat()
                mainCountdownSmallSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small_Ppi).toFloat()
                phraseMediumSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small_Ppi).toFloat()
            }

            //Retrieve the values and units
            val (mainCountdownValueList, mainCountdownUnitList) = processBaseCountdownModelForValueAndUnitList(context,
                    baseCountdownModel, singleDecimalFormat, multipleDecimalFormat)

            //Slightly increase font sizes if mainCountdownValueList total size is less than 8

            var totalValueTextLen = 0
            //Calculate total len
            val totalUnitLen = mainCountdownValueList.size

            // Seven units or fewer switch to the larger size set. The sizes are then chosen again
            // by density.
            if(totalUnitLen <= 7){
                mainCountdownLargeSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_large).toFloat()
                mainCountdownSmallSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small_Ppi).toFloat()
                phraseMediumSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_medium).toFloat()

                if (displayMetrics.densityDpi <= 400) {
                    mainCountdownLargeSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_large_Ppi).toFloat()
                    mainCountdownSmallSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small2_Ppi).toFloat()
                    phraseMediumSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_medium_Ppi).toFloat()
                }
           }

            // Three units or fewer grow by 10%, and exactly two grow by 10% again. For example,
            // 100 px becomes 110, then 121. A single unit stays at 110.
            if(totalUnitLen <= 3){
                //Increase the text sizes by 10%, and by another 10% for 2 units
                mainCountdownLargeSize += mainCountdownLargeSize * 10f / 100f
                mainCountdownSmallSize += mainCountdownSmallSize * 10f / 100f
                phraseMediumSize += phraseMediumSize * 10f / 100f

                if(totalUnitLen  == 2){
                    mainCountdownLargeSize += mainCountdownLargeSize * 10f / 100f
                    mainCountdownSmallSize += mainCountdownSmallSize * 10f / 100f
                    phraseMediumSize += phraseMediumSize * 10f / 100f
                }
            }

            paint.textSize = mainCountdownLargeSize

            //Calculate total values width
            var mainCountdownValueRect:Rect
            for (value in mainCountdownValueList){
                mainCountdownValueRect = Rect()
                paint.getTextBounds(value, 0, value.length, mainCountdownValueRect)
                totalValueTextLen += mainCountdownValueRect.width()
            }

            //Get space between elements
            val space = 360f / totalUnitLen

            //Start position of the 1st value
            var startX = (minWidthPixels - (totalValueTextLen + (space * (totalUnitLen-1)))) / 2
            var index = 0;
            var startXFloat:Float
            var smallUnitRect:Rect
            var phraseTextPaint:TextPaint
            for (value in mainCountdownValueList){
                // The text size is reset on every pass because the unit step below leaves the
                // paint at the small size.
                paint.textSize = mainCountdownLargeSize
                mainCountdownValueRect = Rect()
                smallUnitRect = Rect()
                startXFloat = startX.toFloat()
                canvas.drawText("$value", startXFloat, startYTextSize, paint)

                //draw unit
                paint.getTextBounds(value, 0, value.length, mainCountdownValueRect)
                paint.textSize = mainCountdownSmallSize

                paint.getTextBounds(mainCountdownUnitList[index], 0, mainCountdownUnitList[index].length, smallUnitRect)
                // Centers the unit under its value. A unit wider than its value starts left of the
                // value's x.
                canvas.drawText("${mainCountdownUnitList[index]}", startXFloat + ((mainCountdownValueRect.width() - smallUnitRect.width())/2), startYUnitTextSize, paint)

                //adjust startXPlus padding
                startX = startX + mainCountdownValueRect.width() + space

                //increment
                index+=1
            }


            //Scale and draw phrase
            paint.textSize = phraseMediumSize
            val phrase: String
            var rect = Rect()
            phrase = baseCountdownModel.phrase
            paint.getTextBounds(phrase, 0, phrase.length, rect)

            val xPos = (minWidthPixels - rect.width()) / 2
            phraseTextPaint = TextPaint()
            phraseTextPaint.style = Paint.Style.FILL
            phraseTextPaint.isAntiAlias = true
            phraseTextPaint.isLinearText = true
            phraseTextPaint.textSize = mainCountdownSmallSize

            // Here the margin is 60 px three times, so width 1000 truncates at 820 px.
            val truncatedPhrase = TextUtils.ellipsize(phrase, phraseTextPaint!!, (minWidthPixels - (3* horizontalMarginSpace)).toFloat(), TextUtils.TruncateAt.END)

            // If the untruncated phrase is too wide, it starts at 60 / 3 = 20 px and not centered.
            val finalXPosPhrase = if(rect.width() > (minWidthPixels - (3* horizontalMarginSpace))){
                (horizontalMarginSpace/3).toFloat()
            }else{
                xPos.toFloat()
            }
            canvas.drawText("$truncatedPhrase", finalXPosPhrase, 220f, paint)
            return bitmap
        }

        /**
         * Builds two index-aligned lists, one entry per unit whose display value is non-null, in
         * fixed order: year, month, week, day, hour, minute, second. Value i always belongs with
         * unit i, and the drawing loop in processMultipleUnitCountdownDisplayBitmap relies on
         * that. If every display value is null, both lists come back empty.
         */
        private fun processBaseCountdownModelForValueAndUnitList(context: Context, mainCountdownModel:BaseCountdownModel,
                                                         singleDecimalFormat:DecimalFormat,
                                                         multipleDecimalFormat:DecimalFormat): Pair<MutableList<String>, MutableList<String>> {
            var mainCountdownValueList = mutableListOf<String>()
            var mainCountdownUnitList = mutableListOf<String>()
            var tempValue: String?
            var tempUnit: String?

            var  singleDecimalFormatHasBeenUsed = false

            if(mainCountdownModel.yearDisplayValue != null){
                val yearUnitProcessTriple = processYearUnits(context, mainCountdownModel, singleDecimalFormatHasBeenUsed,singleDecimalFormat,multipleDecimalFormat)
                tempValue = yearUnitProcessTriple.component1()
                tempUnit = yearUnitProcessTriple.component2()
                singleDecimalFormatHasBeenUsed = yearUnitProcessTriple.component3()

                mainCountdownValueList.add(tempValue!!)
                mainCountdownUnitList.add(tempUnit!!)
            }

            if(mainCountdownModel.monthDisplayValue != null){
                val monthUnitProcessTriple = processMonthUnits(context, mainCountdownModel,singleDecimalFormatHasBeenUsed,singleDecimalFormat,multipleDecimalFormat)
                tempValue = monthUnitProcessTriple.component1()
                tempUnit = monthUnitProcessTriple.component2()
                singleDecimalFormatHasBeenUsed = monthUnitProcessTriple.component3()

                mainCountdownValueList.add(tempValue!!)
                mainCountdownUnitList.add(tempUnit!!)
            }

            if(mainCountdownModel.weekDisplayValue != null){
                val weekUnitProcessTriple = processWeekUnits(context, mainCountdownModel,singleDecimalFormatHasBeenUsed,singleDecimalFormat,multipleDecimalFormat)
                tempValue = weekUnitProcessTriple.component1()
                tempUnit = weekUnitProcessTriple.component2()
                singleDecimalFormatHasBeenUsed = weekUnitProcessTriple.component3()

                mainCountdownValueList.add(tempValue!!)
                mainCountdownUnitList.add(tempUnit!!)
            }

            if(mainCountdownModel.dayDisplayValue != null){
                val dayUnitProcessTriple = processDayUnits(context, mainCountdownModel,singleDecimalFormatHasBeenUsed,singleDecimalFormat,multipleDecimalFormat)
                tempValue = dayUnitProcessTriple.component1()
                tempUnit = dayUnitProcessTriple.component2()
                singleDecimalFormatHasBeenUsed = dayUnitProcessTriple.component3()

                mainCountdownValueList.add(tempValue!!)
                mainCountdownUnitList.add(tempUnit!!)
            }

            if(mainCountdownModel.hourDisplayValue != null){
                val hourUnitProcessTriple = processHourUnits(context, mainCountdownModel,singleDecimalFormatHasBeenUsed,singleDecimalFormat,multipleDecimalFormat)
                tempValue = hourUnitProcessTriple.component1()
                tempUnit = hourUnitProcessTriple.component2()
                singleDecimalFormatHasBeenUsed = hourUnitProcessTriple.component3()

                mainCountdownValueList.add(tempValue!!)
                mainCountdownUnitList.add(tempUnit!!)
            }


            if(mainCountdownModel.minuteDisplayValue != null){
                val minuteUnitProcessTriple = processMinuteUnits(context, mainCountdownModel,singleDecimalFormatHasBeenUsed,singleDecimalFormat,multipleDecimalFormat)
                tempValue = minuteUnitProcessTriple.component1()
                tempUnit = minuteUnitProcessTriple.component2()
                singleDecimalFormatHasBeenUsed = minuteUnitProcessTriple.component3()

                mainCountdownValueList.add(tempValue!!)
                mainCountdownUnitList.add(tempUnit!!)
            }

            if(mainCountdownModel.secondDisplayValue != null){
                val secondUnitProcessTriple = processSecondUnits(context, mainCountdownModel,singleDecimalFormatHasBeenUsed,singleDecimalFormat,multipleDecimalFormat)
                tempValue = secondUnitProcessTriple.component1()
                tempUnit = secondUnitProcessTriple.component2()
                singleDecimalFormatHasBeenUsed = secondUnitProcessTriple.component3()

                mainCountdownValueList.add(tempValue!!)
                mainCountdownUnitList.add(tempUnit!!)
            }

            return Pair(mainCountdownValueList, mainCountdownUnitList)
        }

        /**
         * Sets the phrase text, then lets processPhraseTextSizeChangeIfNeeded adjust the size.
         * usePreviewPercentage is passed straight through.
         */
        private fun processViewHolderPhrase(context: Context,
                                            phraseTextView: TextView,
                                            mainCountdownModel: BaseCountdownModel,
                                            usePreviewPercentage:Boolean = false){
            phraseTextView.text = mainCountdownModel.phrase
            processPhraseTextSizeChangeIfNeeded(context, phraseTextView, usePreviewPercentage)
        }

        private fun processViewHolderPhraseSummary(phraseTextView: TextView,
                                                   mainCountdownModel: BaseCountdownModel){
            phraseTextView.text = mainCountdownModel.phrase
        }

        fun getGlobalSingleDecimalFormat():DecimalFormat{
            return globalSingleDecimalFormat
        }

        fun getGlobalMultipleDecimalFormat():DecimalFormat{
            return globalMultipleDecimalFormat
        }

        /**
         * Formats the year display value and picks the singular or plural unit string from
         * isYearPlural. If either format argument is null, both global formats are used together.
         * Those globals are lateinit, so reading them before they are assigned throws
         * UninitializedPropertyAccessException. The third element is always true, which marks the
         * single format as spent for the units that follow.
         */
        fun processYearUnits(context: Context,
                                     baseCountdownModel: BaseCountdownModel,
                                     singleDecimalFormatHasBeenUsed:Boolean,
                             singleDecimalFormat:DecimalFormat?=null,
                             multipleDecimalFormat:DecimalFormat?=null): Triple<String, String, Boolean> {
            val finalSingleDecimalFormatUsed: DecimalFormat
            val finalMultipleDecimalFormatUsed: DecimalFormat
            //Retrieve the decimal formats
            if(singleDecimalFormat == null || multipleDecimalFormat == null) {
                finalSingleDecimalFormatUsed = getGlobalSingleDecimalFormat()
                finalMultipleDecimalFormatUsed = getGlobalMultipleDecimalFormat()
            }else{
                finalSingleDecimalFormatUsed  = singleDecimalFormat
                finalMultipleDecimalFormatUsed = multipleDecimalFormat
            }

            // The single format applies only when no earlier unit has used it. Any later unit gets
            // the multiple format.
            val singleOrMultipleDecimalFormatInstance = if(singleDecimalFormatHasBeenUsed){
                finalMultipleDecimalFormatUsed
            }else{
                finalSingleDecimalFormatUsed
            }
            val yearMonthUnitValue = singleOrMultipleDecimalFormatInstance.format(baseCountdownModel.yearDisplayValue)
            val mainCountdownUnit = if(baseCountdownModel.isYearPlural) context.getString(R.string.years) else context.getString(R.string.year)


            // Always true, whichever format was applied, so the caller passes true to every later
            // unit.
            return Triple(yearMonthUnitValue, mainCountdownUnit, true)
        }

        /**
         * Works the same way as processYearUnits, using monthDisplayValue and isMonthPlural.
         */
        fun processMonthUnits(context: Context,baseCountdownModel: BaseCountdownModel,
                              singleDecimalFormatHasBeenUsed:Boolean,
                              singleDecimalFormat:DecimalFormat?=null,
                              multipleDecimalFormat:DecimalFormat?=null):Triple<String, String, Boolean>{
            val finalSingleDecimalFormatUsed: DecimalFormat
            val finalMultipleDecimalFormatUsed: DecimalFormat
            //Retrieve the decimal formats
            if(singleDecimalFormat == null || multipleDecimalFormat == null) {
                finalSingleDecimalFormatUsed = getGlobalSingleDecimalFormat()
                finalMultipleDecimalFormatUsed = getGlobalMultipleDecimalFormat()
            }else{
                finalSingleDecimalFormatUsed  = singleDecimalFormat
                finalMultipleDecimalFormatUsed = multipleDecimalFormat
            }

            val singleOrMultipleDecimalFormatInstance = if(singleDecimalFormatHasBeenUsed){
                finalMultipleDecimalFormatUsed
            }else{
                finalSingleDecimalFormatUsed
            }

            val yearMonthUnitValue = singleOrMultipleDecimalFormatInstance.format(baseCountdownModel.monthDisplayValue)
            val mainCountdownUnit =  if(baseCountdownModel.isMonthPlural) context.getString(R.string.months) else context.getString(R.string.month)

            return Triple(yearMonthUnitValue, mainCountdownUnit, true)
        }

        /**
         * Works the same way as processYearUnits, using weekDisplayValue and isWeekPlural.
         */
        fun processWeekUnits(context: Context,baseCountdownModel: BaseCountdownModel,
                             singleDecimalFormatHasBeenUsed:Boolean,
                             singleDecimalFormat:DecimalFormat?=null,
                             multipleDecimalFormat:DecimalFormat?=null):Triple<String, String, Boolean>{
            val finalSingleDecimalFormatUsed: DecimalFormat
            val finalMultipleDecimalFormatUsed: DecimalFormat
            //Retrieve the decimal formats
            if(singleDecimalFormat == null || multipleDecimalFormat == null) {
                finalSingleDecimalFormatUsed = getGlobalSingleDecimalFormat()
                finalMultipleDecimalFormatUsed = getGlobalMultipleDecimalFormat()
            }else{
                finalSingleDecimalFormatUsed  = singleDecimalFormat
                finalMultipleDecimalFormatUsed = multipleDecimalFormat
            }

            val singleOrMultipleDecimalFormatInstance = if(singleDecimalFormatHasBeenUsed){
                finalMultipleDecimalFormatUsed
            }else{
                finalSingleDecimalFormatUsed
            }

            val yearMonthUnitValue = singleOrMultipleDecimalFormatInstance.format(baseCountdownModel.weekDisplayValue)
            val mainCountdownUnit =  if(baseCountdownModel.isWeekPlural) context.getString(R.string.weeks) else context.getString(R.string.week)

            return Triple(yearMonthUnitValue, mainCountdownUnit, true)
        }

        /**
         * Works the same way as processYearUnits, using dayDisplayValue and isDayPlural.
         */
        fun processDayUnits(context: Context,baseCountdownModel: BaseCountdownModel,
                            singleDecimalFormatHasBeenUsed:Boolean,
                            singleDecimalFormat:DecimalFormat?=null,multipleDecimalFormat:DecimalFormat?=null):Triple<String, String, Boolean>{
            val finalSingleDecimalFormatUsed: DecimalFormat
            val finalMultipleDecimalFormatUsed: DecimalFormat
            //Retrieve the decimal formats
            if(singleDecimalFormat == null || multipleDecimalFormat == null) {
                finalSingleDecimalFormatUsed = getGlobalSingleDecimalFormat()
                finalMultipleDecimalFormatUsed = getGlobalMultipleDecimalFormat()
            }else{
                finalSingleDecimalFormatUsed  = singleDecimalFormat
                finalMultipleDecimalFormatUsed = multipleDecimalFormat
            }

            val singleOrMultipleDecimalFormatInstance = if(singleDecimalFormatHasBeenUsed){
                finalMultipleDecimalFormatUsed
            }else{
                finalSingleDecimalFormatUsed
            }

            val yearMonthUnitValue = singleOrMultipleDecimalFormatInstance.format(baseCountdownModel.dayDisplayValue)
            val mainCountdownUnit =  if(baseCountdownModel.isDayPlural) context.getString(R.string.days) else context.getString(R.string.day)

            return Triple(yearMonthUnitValue, mainCountdownUnit, true)
        }

    }
}
