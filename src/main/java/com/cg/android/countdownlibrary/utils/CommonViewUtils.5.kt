package com.cg.android.countdownlibrary.utils

import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.CustomHorizontalLinearLayoutManager
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.activities.LargeAppWidgetSetupActivity
import com.cg.android.countdownlibrary.activities.RegularAppWidgetSetupActivity
import com.cg.android.countdownlibrary.adapters.AppWidgetSetupRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.ColorRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.MainDotRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.MainRecyclerAdapter
import com.cg.android.countdownlibrary.models2.BaseCountdownModel

class CommonViewUtils {

    companion object {

        /*
        Get first available display value and unit
         */
        private fun getFirstAvailableMainCountdownModelValueAndUnit(
            context: Context, mainCountdownModel: BaseCountdownModel): Triple<String, String, CommonConstants.UNIT> {

            // Order matters: the largest unit that has a display value wins, so a model with both
            // days and hours shows days. Heartbeat, kicks and kisses are checked only after all
            // time units are absent.
            when {
                mainCountdownModel.yearDisplayValue != null -> {
                    val (unitValue, unitName) = processYearUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.YEAR)
                }
                mainCountdownModel.monthDisplayValue != null -> {
                    val (unitValue, unitName) = processMonthUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.MONTH)
                }
                mainCountdownModel.weekDisplayValue != null -> {
                    val (unitValue, unitName) = processWeekUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.WEEK)
                }
                mainCountdownModel.dayDisplayValue != null -> {
                    val (unitValue, unitName) = processDayUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.DAY)
                }
                mainCountdownModel.hourDisplayValue != null -> {
                    val (unitValue, unitName) = processHourUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.HOUR)
                }
                mainCountdownModel.minuteDisplayValue != null -> {
                    val (unitValue, unitName) = processMinuteUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.MINUTE)
                }
                mainCountdownModel.secondDisplayValue != null -> {
                    val (unitValue, unitName) = processSecondUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.SECOND)
                }
                mainCountdownModel.heartBeatDisplayValue != null -> {
                    val (unitValue, unitName) = processHeartBeatUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.HEARTBEAT)
                }
                mainCountdownModel.kicksDisplayValue != null -> {
                    val (unitValue, unitName) = processKicksUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.KICKS)
                }
                mainCountdownModel.kissesDisplayValue != null -> {
                    val (unitValue, unitName) = processKissesUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.KISSES)
                }
                else -> {
                    // No display value at all yields empty strings with YEAR as a placeholder
                    // unit, so callers must check the strings rather than the unit.
                    return Triple("", "", CommonConstants.UNIT.YEAR)
                }
            }
        }

        /**
         * True only when two or more time units have display values; one unit or none gives false.
         */
        private fun isMultipleUnitMainCountdown(mainCountdownModel: BaseCountdownModel): Boolean {

            return getDisplayValueCount(mainCountdownModel) > 1

        }

        /**
         * Only the seven calendar and clock units are counted; heartbeat, kicks and kisses never
         * make a countdown count as multi-unit. For example year and day set gives 2, while only
         * kisses set gives 0.
         */
        private fun getDisplayValueCount(baseCountdownModel: BaseCountdownModel): Int {
            var count = 0

            if (baseCountdownModel.yearDisplayValue != null) count++
            if (baseCountdownModel.monthDisplayValue != null) count++
            if (baseCountdownModel.weekDisplayValue != null) count++
            if (baseCountdownModel.dayDisplayValue != null) count++
            if (baseCountdownModel.hourDisplayValue != null) count++
            if (baseCountdownModel.minuteDisplayValue != null) count++
            if (baseCountdownModel.secondDisplayValue != null) count++

            return count
        }

        /*
        Function to process update of regular missing widgets
         */
        fun processMissingRegularAppWidgetUpdate(context: Context, missingAppWidgetIdList: List<Int>) {
            // Each id gets a fresh RemoteViews that fully replaces the widget's earlier layout,
            // turning it into a placeholder that opens the setup screen.
            missingAppWidgetIdList.forEach {

                // -1 is skipped because it cannot be used as a widget id here; an empty list
                // updates nothing.
                if (it != -1) {

                    val appWidgetPendingIntent = getAppWidgetPendingIntent(context = context,
                        widgetType = CommonConstants.REGULAR_WIDGET_MISSING, appWidgetId = it)
                    val remoteViews = RemoteViews(context.packageName, R.layout.appwidget_regular_countdown)

                    // A null intent leaves the widget without a click action instead of failing
                    // the update.
                    if (appWidgetPendingIntent != null) {
                        remoteViews.setOnClickPendingIntent(R.id.regularCountdownRelativeLayout, appWidgetPendingIntent)
                    }

                    remoteViews.setInt(
                        R.id.regularCountdownDisplayLinearLayout, "setBackgroundColor",
                        ContextCompat.getColor(context, R.color.colorWhite))

                    // Clearing the bitmap drops the countdown image that an earlier update may
                    // have left in the view.
                    remoteViews.setImageViewBitmap(R.id.regularCountdownDisplayImageView, null)
                    remoteViews.setViewVisibility(R.id.regularCountdownDeleteLinearLayout, View.VISIBLE)

                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    appWidgetManager.updateAppWidget(it, remoteViews)
                }
            }
        }

        /*
        Function to process update of large missing widgets
         */
        fun processMissingLargeAppWidgetUpdate(context: Context, missingAppWidgetIdList: List<Int>) {
            // Same as the regular case, but the large layout also has a background image and an ad
            // prompt to reset.
            missingAppWidgetIdList.forEach {

                if (it != -1) {

                    val appWidgetPendingIntent = getAppWidgetPendingIntent(context = context,
                        widgetType = CommonConstants.LARGE_WIDGET_MISSING, appWidgetId = it)

                    val remoteViews = RemoteViews(context.packageName, R.layout.appwidget_large_countdown)

                    if (appWidgetPendingIntent != null) {
                        remoteViews.setOnClickPendingIntent(R.id.largeCountdownRelativeLayout, appWidgetPendingIntent)
                    }

                    // The background image is cleared and then painted white so no old picture
                    // shows behind the placeholder.
                    remoteViews.setImageViewBitmap(R.id.largeCountdownBackgroundImageView, null)
                    remoteViews.setInt(
                        R.id.largeCountdownBackgroundImageView, "setBackgroundColor",
                        ContextCompat.getColor(context, R.color.colorWhite))
                    remoteViews.setInt(
                        R.id.largeCountdownDisplayLinearLayout, "setBackgroundColor",
                        ContextCompat.getColor(context, R.color.colorWhite))
                    remoteViews.setImageViewBitmap(R.id.largeCountdownDisplayImageView, null)
                    remoteViews.setViewVisibility(R.id.largeCountdownDeleteTextView, View.VISIBLE)
                    // The ad prompt is hidden so a missing widget shows only the delete message.
                    remoteViews.setViewVisibility(R.id.largeCountdownAdRequiredLinearLayout, View.GONE)

                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    appWidgetManager.updateAppWidget(it, remoteViews)
                }
            }
        }

        /*
        Function to return pending intent
         */
        fun getAppWidgetPendingIntent(context: Context, widgetType: String,
                                      appWidgetId: Int, startActivityClass: Class<*>? = null): PendingIntent? {
            // Each branch returns straight away; a branch that falls through ends at the final
            // null.
            when  {
                widgetType  == CommonConstants.REGULAR_WIDGET -> {

                    if (startActivityClass != null) {
                        val regularCountdownDisplayIntent = Intent(context, startActivityClass)
                        regularCountdownDisplayIntent.putExtra(CommonConstants.APP_WIDGET_REQUEST_INT_KEY,
                            CommonConstants.AppWidgetRequest.SCROLL_TO_APP_WIDGET.ordinal)
                        regularCountdownDisplayIntent.putExtra(CommonConstants.APP_WIDGET_ID_INT_KEY, appWidgetId)
                        // The request code is the widget id, so each widget gets its own
                        // PendingIntent; with one shared code FLAG_UPDATE_CURRENT would overwrite
                        // the extras of every widget with the last one's. FLAG_IMMUTABLE keeps the
                        // launcher from changing the intent.
                        return PendingIntent.getActivity(context, appWidgetId,
                            regularCountdownDisplayIntent, PendingIntent.FLAG_UPDATE_CURRENT
                                    or PendingIntent.FLAG_IMMUTABLE)
                    }
                }

                widgetType == CommonConstants.REGULAR_WIDGET_MISSING -> {

                    val regularAppWidgetSetupIntent = Intent(context, RegularAppWidgetSetupActivity::class.java)
                    regularAppWidgetSetupIntent.putExtra(CommonConstants.APP_WIDGET_ID_INT_KEY, appWidgetId)
                    return PendingIntent.getActivity(context, appWidgetId,
                        regularAppWidgetSetupIntent, PendingIntent.FLAG_UPDATE_CURRENT
                                or PendingIntent.FLAG_IMMUTABLE)
                }

                // Same extras as the regular display intent, so one activity can handle scroll
                // requests from both widget sizes.
                widgetType == CommonConstants.LARGE_WIDGET_DISPLAY_COUNTDOWN -> {

                    if (startActivityClass != null) {
                        val largeAppWidgetSetupIntent = Intent(context, startActivityClass)
                        largeAppWidgetSetupIntent.putExtra(CommonConstants.APP_WIDGET_REQUEST_INT_KEY,
                            CommonConstants.AppWidgetRequest.SCROLL_TO_APP_WIDGET.ordinal)
                        largeAppWidgetSetupIntent.putExtra(CommonConstants.APP_WIDGET_ID_INT_KEY, appWidgetId)
                        return PendingIntent.getActivity(context, appWidgetId,
                            largeAppWidgetSetupIntent, PendingIntent.FLAG_UPDATE_CURRENT
                                    or PendingIntent.FLAG_IMMUTABLE)
                    }
                }

                // The ad request ordinal tells LargeAppWidgetSetupActivity to show the ad flow
                // instead of normal setup.
                widgetType == CommonConstants.LARGE_WIDGET_AD_REQUIRED -> {

                    val adViewLargeAppWidgetSetupActivityIntent = Intent(context, LargeAppWidgetSetupActivity::class.java)
                    adViewLargeAppWidgetSetupActivityIntent.putExtra(CommonConstants.APP_WIDGET_REQUEST_INT_KEY,
                        CommonConstants.AppWidgetRequest.AD_VIEW_REQUEST_APP_WIDGET.ordinal)
                    adViewLargeAppWidgetSetupActivityIntent.putExtra(CommonConstants.APP_WIDGET_ID_INT_KEY, appWidgetId)
                    return PendingIntent.getActivity(context, appWidgetId,
                        adViewLargeAppWidgetSetupActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT
                                or PendingIntent.FLAG_IMMUTABLE)
                }

                widgetType == CommonConstants.LARGE_WIDGET_MISSING -> {

                    val largeAppWidgetSetupIntent = Intent(context, LargeAppWidgetSetupActivity::class.java)
                    largeAppWidgetSetupIntent.putExtra(CommonConstants.APP_WIDGET_ID_INT_KEY, appWidgetId)
                    return PendingIntent.getActivity(context, appWidgetId,
                        largeAppWidgetSetupIntent, PendingIntent.FLAG_UPDATE_CURRENT
                                or PendingIntent.FLAG_IMMUTABLE)
                }

                else -> {
                    return null
                }
            }

            // Reached only when a REGULAR_WIDGET or LARGE_WIDGET_DISPLAY_COUNTDOWN request has no
            // startActivityClass, so those types need a class from the caller to be clickable.
            return null
        }

        /*
        Setup main recycler view
         */
        fun setupMainRecyclerView(
            mainRecyclerView: RecyclerView,
            mainRecyclerAdapterInterface: MainRecyclerAdapter.MainRecyclerAdapterInterface,
            onScrollListener: RecyclerView.OnScrollListener
        ): Pair<MainRecyclerAdapter, CustomHorizontalLinearLayoutManager> {

            val mainRecyclerAdapter = MainRecyclerAdapter(mainRecyclerAdapterInterface)
            // The horizontal manager is returned with the adapter so the caller can read page
            // positions later.
            val customHorizontalLinearLayoutManager = CustomHorizontalLinearLayoutManager(mainRecyclerAdapterInterface.context,
                LinearLayoutManager.HORIZONTAL, false)

            mainRecyclerView.adapter = mainRecyclerAdapter
            mainRecyclerView.layoutManager = customHorizontalLinearLayoutManager

            // set horizontal paging
            PagerSnapHelper().attachToRecyclerView(mainRecyclerView)

            // prevent flickering
            (mainRecyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

            // listen to scroll
            mainRecyclerView.addOnScrollListener(onScrollListener)
            return Pair(mainRecyclerAdapter, customHorizontalLinearLayoutManager)
        }

        /*
        Setup dot recycler view
         */
        fun setUpMainDotRecyclerView(
            mainDotRecyclerView: RecyclerView,
            mainDotRecyclerAdapterInterface: MainDotRecyclerAdapter.MainDotRecyclerAdapterInterface
        ): Pair<MainDotRecyclerAdapter, LinearLayoutManager> {

            val mainDotRecyclerAdapter = MainDotRecyclerAdapter(mainDotRecyclerAdapterInterface)
            val context = mainDotRecyclerAdapterInterface.context
            // dots follow the main list and are not scrolled by the user
            val linearLayoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                // Returning false blocks user scrolling; the dots can still be moved from code to
                // follow the main list.
                override fun canScrollHorizontally(): Boolean {
                    return false
                }
            }

            mainDotRecyclerView.adapter = mainDotRecyclerAdapter
            mainDotRecyclerView.layoutManager = linearLayoutManager

            // prevent flickering
            (mainDotRecyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

            return Pair(mainDotRecyclerAdapter, linearLayoutManager)
        }

        /*
        Setup app widget setup recycler view
         */
        fun setupAppWidgetSetupRecyclerView(
            appWidgetSetupRecyclerView: RecyclerView,
            mainRecyclerAdapterInterface: AppWidgetSetupRecyclerAdapter.AppWidgetSetupRecyclerAdapterInterface
        ): Pair<AppWidgetSetupRecyclerAdapter, LinearLayoutManager> {
            val appWidgetSetupRecyclerAdapter = AppWidgetSetupRecyclerAdapter(mainRecyclerAdapterInterface)
            // A vertical list is used here, unlike the horizontal main and dot lists.
            val customLinearLayoutManager = LinearLayoutManager(mainRecyclerAdapterInterface.context, LinearLayoutManager.VERTICAL, false)

            appWidgetSetupRecyclerView.adapter = appWidgetSetupRecyclerAdapter
            appWidgetSetupRecyclerView.layoutManager = customLinearLayoutManager

            // prevent flickering
            (appWidgetSetupRecyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

            return Pair(appWidgetSetupRecyclerAdapter, customLinearLayoutManager)
        }

        /*
        Update top view's date and time
         */
        fun notifyViewToUpdateTarBarDateAndTime(activity: Activity, topBarDateText: String, topBarTimeText: String) {

            // Both views must exist in the activity's layout; findViewById returns null otherwise
            // and the text assignment would throw.
            val dateTextView = activity.findViewById<TextView>(R.id.topBarDateTextView)
            val timeTextView = activity.findViewById<TextView>(R.id.topBarTimeTextView)

            dateTextView.text = topBarDateText
            timeTextView.text = topBarTimeText
        }

        /*
        Setup out color edit content list
         */
        fun setupColorEditorRecyclerView(activity: Activity,
                                         presetColorRecyclerView: RecyclerView,
                                         colorEditorRecyclerAdapterInterface: ColorRecyclerAdapter.ColorRecyclerInterface) {

            // setup adapter showing the preset colors
            val colorRecyclerAdapter = ColorRecyclerAdapter(
                colorEditorRecyclerAdapterInterface, activity, CommonConstants.EDITING_PRESET_COLOR_LIST
            )


            // The application context is used for the layout manager, while the adapter gets the
            // activity itself.
            val customLinearLayoutManager = LinearLayoutManager(activity.applicationContext, LinearLayoutManager.HORIZONTAL, false)

            // set true if you are sure that changes in content won't change the layout size of list.
            // setting this to true can be performant
            presetColorRecyclerView.setHasFixedSize(true)

            // Fixed size is set before the adapter is attached, so adapter changes do not trigger
            // a full relayout of the list.
            presetColorRecyclerView.adapter = colorRecyclerAdapter
            presetColorRecyclerView.layoutManager = customLinearLayoutManager
        }

        /*
        Setup out color edit content views' click listeners
         */
        fun setupColorEditorListeners(activity: Activity,
                                      colorCancelOnClickListener: View.OnClickListener, colorConfirmOnClickListener: View.OnClickListener,
                                      fontOptionListenser: View.OnClickListener, bgOptionListenser: View.OnClickListener,
                                      seekBarOnChangeListener: SeekBar.OnSeekBarChangeListener) {

            // All eight views must be in the activity's current layout, or setting a listener on a
            // null result throws.
            val colorEditorCancelView = activity.findViewById<View>(R.id.colorEditorCancelView)
            val colorEditorConfirmView = activity.findViewById<View>(R.id.colorEditorConfirmView)
            val colorEditorFontTextView = activity.findViewById<TextView>(R.id.colorEditorFontTextView)
            val colorEditorBgTextView = activity.findViewById<TextView>(R.id.colorEditorBgTextView)
            val redSeekBar = activity.findViewById<SeekBar>(R.id.redSeekBar)
            val greenSeekBar = activity.findViewById<SeekBar>(R.id.greenSeekBar)
            val blueSeekBar = activity.findViewById<SeekBar>(R.id.blueSeekBar)
            val alphaSeekBar = activity.findViewById<SeekBar>(R.id.alphaSeekBar)

            colorEditorCancelView.setOnClickListener (colorCancelOnClickListener)
            colorEditorConfirmView.setOnClickListener (colorConfirmOnClickListener)

            colorEditorFontTextView.setOnClickListener (fontOptionListenser)
            colorEditorBgTextView.setOnClickListener (bgOptionListenser)

            // One listener serves all four channel bars, so it must tell them apart by the SeekBar
            // it receives.
            redSeekBar.setOnSeekBarChangeListener(seekBarOnChangeListener)
            greenSeekBar.setOnSeekBarChangeListener(seekBarOnChangeListener)
            blueSeekBar.setOnSeekBarChangeListener(seekBarOnChangeListener)
            alphaSeekBar.setOnSeekBarChangeListener(seekBarOnChangeListener)
        }
    }
}
