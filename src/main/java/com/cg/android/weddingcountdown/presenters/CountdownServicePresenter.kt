/*
 * Drives the widget countdown service: on start it regroups app widget ids into regular and large
 * by minimum height and loads their countdowns from the database. It marks widgets the utilities
 * report as missing or needing an ad, then stores the built model lists on the service. A
 * repeating 30 minute timer refreshes those lists and pushes them to the widgets on each tick, and
 * it is restarted when it finishes. Several steps read the model lists back from the service, so
 * they only see data after the load step has stored it.
 */
package com.cg.android.weddingcountdown.presenters

import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.service.CountdownService

import java.util.ArrayList

/**
 * Holds no widget state of its own; the id and model lists live on the service and are read and
 * written through its notifyViewTo calls.
 */
class CountdownServicePresenter(val countdownService: CountdownService) {

    val dbDataSource = DBDataSource.getInstance(countdownService.applicationContext)
    val localDataSource = LocalDataSource.getInstance(countdownService.applicationContext)

    /**
     * Order matters: the load step stores the model lists that the init step and the stop check
     * read. Foreground is started before the possible stop, so the service is put in the
     * foreground even when it then stops because neither group has a countdown.
     */
    fun notifyPresenterOfStartCommand() {
        processLoadOfAllAppWidgetId()
        processStartForegroundService()
        processAppWidgetInitIfNeeded()
        restartTimer()
        processStopForegroundServiceIfNeeded()
    }

    /**
     * Binding and rebinding both halt the timer and leave foreground mode; only the unbind handler
     * starts the service again.
     */
    fun notifyPresenterOfOnRebind() {
        countdownService.notifyViewToStopCountDownTimer()
        countdownService.notifyViewToStopForegroundService()
    }

    fun notifyPresenterOfOnBind() {
        countdownService.notifyViewToStopCountDownTimer()
        countdownService.notifyViewToStopForegroundService()
    }

    fun notifyPresenterOfOnUnbind() {
        // The service is only restarted when at least one app widget id exists; with none,
        // unbinding leaves it stopped.
        if (countdownService.notifyViewToGetAllAppWidgetIdIntArray().isNotEmpty()) {
            countdownService.notifyViewToStartService()
        }
    }

    fun notifyPresenterOfCountDownTimerOnTick() {
        // The stop check runs first, but the refresh below still runs after it within the same
        // call.
        processStopForegroundServiceIfNeeded()

        var regularWidgetCountdownModelList =
            countdownService.notifyViewToGetRegularWidgetCountdownModelList()
        var largeWidgetCountdownModelList =
            countdownService.notifyViewToGetLargeWidgetCountdownModelList()

        CommonPresenterUtils.processDynamicBaseCountdownModelList(
            countdownService.applicationContext,
            regularWidgetCountdownModelList
        )

        CommonPresenterUtils.processDynamicBaseCountdownModelList(
            countdownService.applicationContext,
            largeWidgetCountdownModelList
        )

        countdownService.notifyViewToUpdateAppWidget(
            regularWidgetCountdownModelList,
            largeWidgetCountdownModelList
        )
    }

    fun notifyPresenterOfCountDownTimerOnFinish() {
        restartTimer()
    }

    fun processStartForegroundService() {
        countdownService.notifyViewToStartForeground()
    }

    private fun processLoadOfAllAppWidgetId() {
        // Ids reported as regular or large are regrouped by their current min height, so a widget
        // resized past the threshold changes group.
        val (regularAppWidgetIdList, largeAppWidgetIdList) = generateSortedAppWidgetIdIntArray(
            countdownService.notifyViewToGetRegularAppWidgetIdIntArray().toList(),
            countdownService.notifyViewToGetLargeAppWidgetIdIntArray().toList()
        )

        // If the query result is not an ArrayList, including null, the safe cast falls back to an
        // empty list instead of throwing.
        val regularCountdownModelList =
            dbDataSource.getCountdownsWithWidgetId(regularAppWidgetIdList) as? ArrayList
                ?: arrayListOf()
        val largeCountdownModelList =
            dbDataSource.getCountdownsWithWidgetId(largeAppWidgetIdList) as? ArrayList
                ?: arrayListOf()


        val regularWidgetMissingAppWidgetIdList = CommonPresenterUtils
            .processRegularMissingAppWidgetIdList(regularAppWidgetIdList, regularCountdownModelList)

        // Large widgets yield two lists: ids reported as missing, and ids reported as not
        // rewarded, which are passed to the ad-required display.
        val (largeWidgetMissingAppWidgetIdList, largeWidgetNonRecompensedAppWidgetIdList) = CommonPresenterUtils
            .processLargeMissingAndNonRewardedAppWidgetIdList(
                localDataSource,
                largeAppWidgetIdList,
                largeCountdownModelList
            )

        countdownService.notifyViewToUpdateMissingRegularAppWidget(
            regularWidgetMissingAppWidgetIdList
        )
        countdownService.notifyViewToUpdateMissingLargeAppWidget(largeWidgetMissingAppWidgetIdList)
        countdownService.notifyViewToDisplayViewAdRequiredWidget(
            largeWidgetNonRecompensedAppWidgetIdList
        )

        // Only the typeface part is used; it is cast to ArrayList when passed below, so a value of
        // another type throws ClassCastException.
        val (fontName, fontTypeface) = countdownService.notifyViewToGetFontNameAndTypeface()

        val (regularWidgetCountdownModelList, largeWidgetCountdownModelList) = CommonPresenterUtils
            .processRegularLargeWidgetCountdownList(
                countdownService.applicationContext,
                dbDataSource,
                regularCountdownModelList,
                largeCountdownModelList,
                fontTypeface as ArrayList
            )

        // toMutableList hands the service new lists, so changes made to them on the service side
        // do not reach the lists returned by the utility.
        countdownService.notifyViewToSetRegularWidgetCountdownModelList(
            regularWidgetCountdownModelList.toMutableList()
        )
        countdownService.notifyViewToSetLargeWidgetCountdownModelList(largeWidgetCountdownModelList.toMutableList())
    }

    fun processStopForegroundServiceIfNeeded() {
        val regularWidgetCountdownModelList =
            countdownService.notifyViewToGetRegularWidgetCountdownModelList()
        val largeWidgetCountdownModelList =
            countdownService.notifyViewToGetLargeWidgetCountdownModelList()
        // Stops only when both groups are empty; one countdown in either group keeps the service
        // running.
        if (regularWidgetCountdownModelList.isEmpty() && largeWidgetCountdownModelList.isEmpty()) {
            countdownService.notifyViewToStopService()
        }
    }

    fun processAppWidgetInitIfNeeded() {
        val regularWidgetCountdownModelList =
            countdownService.notifyViewToGetRegularWidgetCountdownModelList()
        val largeWidgetCountdownModelList =
            countdownService.notifyViewToGetLargeWidgetCountdownModelList()

        countdownService.notifyViewToInitRegularAppWidget(regularWidgetCountdownModelList)
        countdownService.notifyViewToInitLargeAppWidget(largeWidgetCountdownModelList)
    }

    // Starts a 30 minute countdown timer ticking every second
    private fun restartTimer() {
        // When the timer finishes, notifyPresenterOfCountDownTimerOnFinish calls this again, so
        // ticks continue in cycles of 1800.
        countdownService.notifyViewToStartNewCountDownTimer(
            1800000L,
            1000L
        )
    }

    /**********************************************************************************************/
    /*********************************** HELPER METHODS *******************************************/
    /**********************************************************************************************/

    /**
     * This method separates all passed app widget ids by their minimum height.
     * Those below [CommonConstants.LARGE_WIDGET_PIXEL_THRESHOLD] are added to the regular list,
     * the others to the large list.
     */
    private fun generateSortedAppWidgetIdIntArray(
        regularAppWidgetIdList: List<Int>,
        largeAppWidgetIdList: List<Int>
    ): Pair<List<Int>, List<Int>> {
        var sortedRegularAppWidgetIdList = ArrayList<Int>()
        var sortedLargeAppWidgetIdList = ArrayList<Int>()

        //Sort the passed regularAppWidgetList in the proper place
        for (regularAppWidgetId in regularAppWidgetIdList) {
            val minHeight = countdownService.notifyViewToGetMinHeight(regularAppWidgetId)
            // For example, an id passed in the regular list whose min height equals the threshold
            // lands in the large list, because the test is >=.
            val displayLargeWidgetLayout =
                minHeight >= CommonConstants.LARGE_WIDGET_PIXEL_THRESHOLD
            if (!displayLargeWidgetLayout) {
                sortedRegularAppWidgetIdList.add(regularAppWidgetId)
            } else {
                sortedLargeAppWidgetIdList.add(regularAppWidgetId)
            }
        }

        //Sort the passed largeAppWidgetList in the proper place
        for (largeAppWidgetId in largeAppWidgetIdList) {
            val minHeight = countdownService.notifyViewToGetMinHeight(largeAppWidgetId)
            val displayLargeWidgetLayout =
                minHeight >= CommonConstants.LARGE_WIDGET_PIXEL_THRESHOLD
            if (!displayLargeWidgetLayout) {
                sortedRegularAppWidgetIdList.add(largeAppWidgetId)
            } else {
                sortedLargeAppWidgetIdList.add(largeAppWidgetId)
            }
        }

        return Pair(sortedRegularAppWidgetIdList, sortedLargeAppWidgetIdList)
    }
}
