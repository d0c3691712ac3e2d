package com.cg.android.countdownlibrary.utils

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.widget.TextView
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.adapters.AppWidgetSetupRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.CountdownListRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.MainRecyclerAdapter
import com.cg.android.countdownlibrary.models2.BaseCountdownModel

class CommonViewUtils {
    companion object {

        fun notifyViewOfOnViewAttachedToWindow(
            mainRecyclerAdapter: MainRecyclerAdapter,
            viewHolder: MainRecyclerAdapter.ViewHolder
        ) {
            // Holders are keyed by identity hash, so attach and detach must pass the same holder
            // instance; a re-attached holder overwrites its own entry instead of adding a
            // duplicate.
            mainRecyclerAdapter.viewHolderMap[viewHolder.hashCode()] = viewHolder
        }

        fun notifyViewOfOnViewDetachedFromWindow(
            mainRecyclerAdapter: MainRecyclerAdapter,
            viewHolder: MainRecyclerAdapter.ViewHolder
        ) {
            // Removing on detach keeps off-screen holders out of the periodic refresh, which only
            // walks the map.
            mainRecyclerAdapter.viewHolderMap.remove(viewHolder.hashCode())
        }

        fun notifyViewOfOnViewAttachedToWindow(
            countdownListRecyclerAdapter: CountdownListRecyclerAdapter,
            countdownListViewHolder: CountdownListRecyclerAdapter.CountdownListViewHolder
        ) {
            countdownListRecyclerAdapter.viewHolderMap[countdownListViewHolder.hashCode()] =
                countdownListViewHolder
        }

        fun notifyViewOfOnViewDetachedFromWindow(
            countdownListRecyclerAdapter: CountdownListRecyclerAdapter,
            countdownListViewHolder: CountdownListRecyclerAdapter.CountdownListViewHolder
        ) {
            countdownListRecyclerAdapter.viewHolderMap.remove(countdownListViewHolder.hashCode())
        }

        fun notifyViewOfOnViewAttachedToWindow(
            mainRecyclerAdapter: AppWidgetSetupRecyclerAdapter,
            viewHolder: AppWidgetSetupRecyclerAdapter.ViewHolder
        ) {
            mainRecyclerAdapter.viewHolderMap[viewHolder.hashCode()] = viewHolder
        }

        fun notifyViewOfOnViewDetachedFromWindow(
            mainRecyclerAdapter: AppWidgetSetupRecyclerAdapter,
            viewHolder: AppWidgetSetupRecyclerAdapter.ViewHolder
        ) {
            mainRecyclerAdapter.viewHolderMap.remove(viewHolder.hashCode())
        }

        fun notifyViewToUpdateAllCountdowns(
            context: Context,
            mainRecyclerAdapter: MainRecyclerAdapter
        ) {
            (mainRecyclerAdapter.viewHolderMap.values).forEach { viewHolder ->
                notifyViewToUpdateAllCountdowns(
                    context,
                    viewHolder
                )
            }
        }

        fun notifyViewToUpdateAllCountdowns(
            context: Context,
            viewHolder: MainRecyclerAdapter.ViewHolder
        ) {
            // A holder bound before its model is set has a null model and is left untouched; the
            // unit layouts and the phrase are only ever updated together.
            viewHolder.mainCountdownModel?.let { mainCountdownModel ->
                if (CommonViewUtils.isMultipleUnitMainCountdown(mainCountdownModel)) {
                    CommonViewUtils.processViewHolderForMultipleUnits(
                        context,
                        viewHolder.unitAndPhraseConstraintLayout,
                        viewHolder.multipleUnitConstraintLayout,
                        viewHolder.singleUnitConstraintLayout,
                        viewHolder.countdownYearValueTextView,
                        viewHolder.countdownYearUnitTextView,
                        viewHolder.countdownMonthValueTextView,
                        viewHolder.countdownMonthUnitTextView,
                        viewHolder.countdownWeekValueTextView,
                        viewHolder.countdownWeekUnitTextView,
                        viewHolder.countdownDayValueTextView,
                        viewHolder.countdownDayUnitTextView,
                        viewHolder.countdownHourValueTextView,
                        viewHolder.countdownHourUnitTextView,
                        viewHolder.countdownMinuteValueTextView,
                        viewHolder.countdownMinuteUnitTextView,
                        viewHolder.countdownSecondValueTextView,
                        viewHolder.countdownSecondUnitTextView,
                        mainCountdownModel
                    )
                } else {
                    CommonViewUtils.processViewHolderForSingleUnits(
                        context,
                        viewHolder.unitAndPhraseConstraintLayout,
                        viewHolder.multipleUnitConstraintLayout,
                        viewHolder.singleUnitConstraintLayout,
                        viewHolder.countdownSingleUnitValueTextView,
                        viewHolder.countdownSingleUnitUnitTextView,
                        mainCountdownModel
                    )
                }
                // The phrase is refreshed after either unit path, so it tracks the same model
                // state as the value views.
                processViewHolderPhrase(
                    context,
                    viewHolder.phraseTextView,
                    mainCountdownModel
                )
            }
        }

        fun notifyViewToUpdateAllCountdowns(
            context: Context,
            countdownListRecyclerAdapter: CountdownListRecyclerAdapter
        ) {
            // Only attached drawer holders are refreshed; a holder whose drawerCountdownModel is
            // still null is skipped rather than cleared, so it keeps its previous text.
            countdownListRecyclerAdapter.viewHolderMap.values.forEach { countdownListViewHolder ->
                countdownListViewHolder.drawerCountdownModel?.let { countdownModel ->
                    notifyViewToUpdateDrawerCountdownSummaryAndPhraseTextView(
                        context,
                        countdownModel,
                        countdownListViewHolder.summaryTextView,
                        countdownListViewHolder.phraseTextView
                    )
                }
            }
        }

        fun notifyViewToUpdateDrawerCountdownSummaryAndPhraseTextView(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            summaryTextView: TextView,
            phraseTextView: TextView
        ) {
            processDrawerCountdownViewHolderForSingleUnitsSummary(
                context,
                baseCountdownModel,
                summaryTextView,
                phraseTextView
            )
        }

        private fun processDrawerCountdownViewHolderForSingleUnitsSummary(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            summaryTextView: TextView,
            phraseTextView: TextView
        ) {
            val summaryValueAndUnitsTriple = getDrawerCountdownModelValueAndUnit(
                context,
                baseCountdownModel
            )
            // The summary is value then unit separated by one space, for example a day value of
            // "12" with its unit gives "12 " followed by the unit text; the third Triple element
            // is not used here.
            summaryTextView.text =
                summaryValueAndUnitsTriple.first + " " + summaryValueAndUnitsTriple.second
            processViewHolderPhraseSummary(
                phraseTextView,
                baseCountdownModel
            )
        }

        // Picks the first unit, from days down to heartbeats, that has a display value.
        private fun getDrawerCountdownModelValueAndUnit(
            context: Context,
            mainCountdownModel: BaseCountdownModel
        ): Triple<String, String, CommonConstants.UNIT> {
            // Order matters: the first non-null display value wins, so a model with both day and
            // hour values set shows days. The false argument is passed the same to every unit
            // helper.
            when {
                mainCountdownModel.dayDisplayValue != null -> {
                    return processDayUnits(context, mainCountdownModel, false).let {
                        Triple(it.first, it.second, CommonConstants.UNIT.DAY)
                    }
                }
                mainCountdownModel.hourDisplayValue != null -> {
                    return processHourUnits(context, mainCountdownModel, false).let {
                        Triple(it.first, it.second, CommonConstants.UNIT.HOUR)
                    }
                }
                mainCountdownModel.minuteDisplayValue != null -> {
                    return processMinuteUnits(context, mainCountdownModel, false).let {
                        Triple(it.first, it.second, CommonConstants.UNIT.MINUTE)
                    }
                }
                mainCountdownModel.secondDisplayValue != null -> {
                    return processSecondUnits(context, mainCountdownModel, false).let {
                        Triple(it.first, it.second, CommonConstants.UNIT.SECOND)
                    }
                }
                mainCountdownModel.heartBeatDisplayValue != null -> {
                    return processHeartBeatUnits(context, mainCountdownModel, false).let {
                        Triple(it.first, it.second, CommonConstants.UNIT.HEARTBEAT)
                    }
                }
            }
            // When no display value is set, the summary becomes two empty strings joined by a
            // space; YEAR here only fills the Triple and is not derived from the model.
            return Triple("", "", CommonConstants.UNIT.YEAR)
        }

        fun notifyViewToUpdateCountdownSummaryAndPhraseTextView(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            summaryTextView: TextView,
            phraseTextView: TextView
        ) {
            // The multiple-unit check must match the one used for the full view, so the summary
            // and the main display agree on which layout style applies.
            if (isMultipleUnitMainCountdown(baseCountdownModel)) {
                processViewHolderForMultipleUnitsSummary(
                    context,
                    summaryTextView,
                    baseCountdownModel
                )
            } else {
                processViewHolderForSingleUnitsSummary(
                    context,
                    summaryTextView,
                    baseCountdownModel
                )
            }
            processViewHolderPhraseSummary(
                phraseTextView,
                baseCountdownModel
            )
        }

        /**
         * Views are looked up by id on each call, so the activity's current layout must contain
         * every id listed below; the multiple-unit path needs all year to second views.
         */
        fun notifyViewToUpdateAllCountdowns(
            activity: Activity,
            mainCountdownModel: BaseCountdownModel,
            usePreviewPercentage: Boolean
        ) {
            if (CommonViewUtils.isMultipleUnitMainCountdown(mainCountdownModel)) {
                CommonViewUtils.processViewHolderForMultipleUnits(
                    activity.applicationContext,
                    activity.findViewById(R.id.unitAndPhraseConstraintLayout),
                    activity.findViewById(R.id.multipleUnitConstraintLayout),
                    activity.findViewById(R.id.singleUnitConstraintLayout),
                    activity.findViewById(R.id.countdownYearValueTextView),
                    activity.findViewById(R.id.countdownYearUnitTextView),
                    activity.findViewById(R.id.countdownMonthValueTextView),
                    activity.findViewById(R.id.countdownMonthUnitTextView),
                    activity.findViewById(R.id.countdownWeekValueTextView),
                    activity.findViewById(R.id.countdownWeekUnitTextView),
                    activity.findViewById(R.id.countdownDayValueTextView),
                    activity.findViewById(R.id.countdownDayUnitTextView),
                    activity.findViewById(R.id.countdownHourValueTextView),
                    activity.findViewById(R.id.countdownHourUnitTextView),
                    activity.findViewById(R.id.countdownMinuteValueTextView),
                    activity.findViewById(R.id.countdownMinuteUnitTextView),
                    activity.findViewById(R.id.countdownSecondValueTextView),
                    activity.findViewById(R.id.countdownSecondUnitTextView),
                    mainCountdownModel,
                    usePreviewPercentage
                )
            } else {
                CommonViewUtils.processViewHolderForSingleUnits(
                    activity.applicationContext,
                    activity.findViewById(R.id.unitAndPhraseConstraintLayout),
                    activity.findViewById(R.id.multipleUnitConstraintLayout),
                    activity.findViewById(R.id.singleUnitConstraintLayout),
                    activity.findViewById(R.id.countdownSingleUnitValueTextView),
                    activity.findViewById(R.id.countdownSingleUnitUnitTextView),
                    mainCountdownModel,
                    usePreviewPercentage
                )
            }
            processViewHolderPhrase(
                activity.applicationContext,
                activity.findViewById(R.id.phraseTextView),
                mainCountdownModel,
                usePreviewPercentage
            )
        }

        fun notifyViewToBindCountdownService(
            context: Context,
            serviceConnection: ServiceConnection,
            countdownServiceClass: Class<*>
        ) {
            // An explicit intent is built from the service class passed in, so callers choose
            // which service implementation to bind.
            val countdownServiceIntent = Intent(
                context,
                countdownServiceClass
            )
            // BIND_AUTO_CREATE starts the service if it is not running and keeps it alive while
            // this binding exists.
            context.bindService(countdownServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        }

        fun notifyViewToUnbindCountdownService(
            context: Context,
            serviceConnection: ServiceConnection
        ) {
            // Must receive the same ServiceConnection used to bind; Android throws
            // IllegalArgumentException for a connection that is not registered.
            context.unbindService(serviceConnection)
        }

        fun notifyViewToGetMinHeight(
            applicationContext: Context,
            appWidgetId: Int
        ): Int {
            val appWidgetManager = AppWidgetManager.getInstance(applicationContext)
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            // Returns 0 when the widget's options bundle has no min-height entry, since
            // Bundle.getInt defaults to 0.
            return options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        }

        fun notifyViewToGetAllAppWidgetIds(
            applicationContext: Context,
            countdownRegularAppWidgetProviderClass: Class<*>,
            countdownLargeAppWidgetProviderClass: Class<*>
        ): IntArray {
            // Regular ids come first, then large ids; the two arrays are concatenated with no
            // deduplication.
            return processAllRegularAppWidgetIds(
                applicationContext,
                countdownRegularAppWidgetProviderClass
            ) +
                    processAllLargeAppWidgetIds(
                        applicationContext,
                        countdownLargeAppWidgetProviderClass
                    )
        }
    }
}
