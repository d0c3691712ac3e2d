/*
 * Drives the navigation drawer's countdown list for MainActivity. Each handler reads the drawer
 * and main model lists back from the activity, then changes them directly or hands them to
 * CommonPresenterUtils together with DBDataSource or LocalDataSource. It then tells the activity
 * which views to refresh. Both data sources are singletons fetched in init and shared by every
 * handler. Reordering, deleting, sorting and new-countdown creation also call
 * mainActivity.mainPresenter, so the main pager keeps the same order as the drawer.
 */
package com.cg.android.weddingcountdown.presenters

import com.cg.android.countdownlibrary.adapters.CountdownListRecyclerAdapter
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models2.DrawerCountdownModel
import com.cg.android.countdownlibrary.models2.MainCountdownModel
import com.cg.android.countdownlibrary.utils.CommonAdsPresenterUtils
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.activities.MainActivity
import com.cg.android.weddingcountdown.receivers.ReminderNotificationBroadcastReceiver

class CountdownListPresenter(private val mainActivity: MainActivity) {
    /**
     * Shared DBDataSource singleton, assigned in init; it is used to build the drawer list and to
     * store reordering, deletion and sort results.
     */
    val dbDataSource: DBDataSource
    /**
     * Shared LocalDataSource singleton; here it is used only for the new-countdown counter and the
     * interstitial ad decision.
     */
    val localDataSource: LocalDataSource

    /**
     * Runs on every timer tick but does nothing while the drawer is closed. When the drawer is
     * open, only models bound to attached view holders are recomputed, so off-screen rows are
     * skipped on this tick.
     */
    fun notifyPresenterOfCountDownTimerOnTick() {
        if (mainActivity.notifyViewToGetDrawerOpenedStatus()) {
            val visibleDrawerCountdownModelList = processDrawerViewHolderMap(
                mainActivity.notifyViewToGetAllAttachedDrawerViewHolderViews()
            )

            val context = mainActivity.applicationContext
            // The returned value is ignored, and the dynamic values are recomputed before the
            // redraw below, so the attached views show this tick's values.
            CommonPresenterUtils.processDynamicBaseCountdownModelListFromDrawerCountdownList(context, visibleDrawerCountdownModelList)
            mainActivity.notifyViewToUpdateAllAttachedDrawerViewHolderViews()
        }
    }

    fun notifyPresenterOfCountDownTimerOnFinish() {

    }

    /**
     * The drawer position is used directly as the main list position, which relies on both lists
     * sharing one order, as notifyPresenterOfItemTouchHelperOnMove keeps them.
     */
    fun notifyPresenterOfCountDownListItemOnClick(clickedPosition: Int) {
        mainActivity.notifyViewToSmoothScrollToCountdownModel(clickedPosition)
        mainActivity.notifyViewToCloseCountdownListDrawer()
    }

    /**
     * Builds the drawer models from the database using the activity's current typeface, then fills
     * in their dynamic countdown values before returning them.
     */
    private fun processCountdowns(): List<DrawerCountdownModel> {
        val fontNameAndTypefacePair = mainActivity.notifyViewToGetFontNameAndTypeface()
        val fontName = fontNameAndTypefacePair.first
        val typeface = fontNameAndTypefacePair.second

        val context = mainActivity.applicationContext
        val drawerCountdownModelList = CommonPresenterUtils.processCountdownListForNavigationDrawer(context,
            dbDataSource,
            typeface)

        val iContext = mainActivity.applicationContext
        CommonPresenterUtils.processDynamicBaseCountdownModelListFromDrawerCountdownList(iContext, drawerCountdownModelList)

        return drawerCountdownModelList
    }

    /**
     * Collects the models from the attached view holders and ignores the map keys. Holders without
     * a bound model are skipped, so the result can be shorter than the map, or empty.
     */
    private fun processDrawerViewHolderMap(
        viewHolderMap: Map<Int, CountdownListRecyclerAdapter.CountdownListViewHolder>
    ): List<DrawerCountdownModel> {
        val drawerCountdownModelList = ArrayList<DrawerCountdownModel>()

        viewHolderMap.values.forEach { viewHolder ->
            viewHolder.drawerCountdownModel?.let { drawerCountdownModel ->
                drawerCountdownModelList.add(drawerCountdownModel)
            }
        }

        return drawerCountdownModelList
    }

    fun notifyPresenterOfOnViewAttachedToWindow(
        countdownListViewHolder: CountdownListRecyclerAdapter.CountdownListViewHolder
    ) {
        mainActivity.notifyViewOfOnViewAttachedToWindow(countdownListViewHolder)
    }

    fun notifyPresenterOfOnViewDetachedFromWindow(
        countdownListViewHolder: CountdownListRecyclerAdapter.CountdownListViewHolder
    ) {
        mainActivity.notifyViewOfOnViewDetachedFromWindow(countdownListViewHolder)
    }

    /**
     * Called once when a drag ends, not on every move step. It passes the drawer list in its final
     * order, together with the database, to the shared util.
     */
    fun notifyPresenterOfItemTouchHelperClearView() {
        val countdownModelList: ArrayList<DrawerCountdownModel> = mainActivity.notifyViewToGetDrawerListCountdownModelList()
        CommonPresenterUtils.notifyPresenterOfItemTouchHelperClearView(dbDataSource, countdownModelList)
    }

    /**
     * Called for each step of a drag. Both lists are reordered with the same two positions, both
     * adapters are told about the move, and then the dot indicator is updated. For example,
     * dragging item 0 onto 2 passes (0, 2) to all three calls.
     */
    fun notifyPresenterOfItemTouchHelperOnMove(
        firstViewHolderPosition: Int,
        secondViewHolderPosition: Int
    ) {
        val drawerCountdownModelList: ArrayList<DrawerCountdownModel> = mainActivity.notifyViewToGetDrawerListCountdownModelList()
        val mainCountdownModelList: ArrayList<MainCountdownModel> = mainActivity.notifyViewToGetMainCountdownModelList()

        CommonPresenterUtils.notifyPresenterOfItemTouchHelperOnMove(drawerCountdownModelList,
            mainCountdownModelList,
            firstViewHolderPosition,
            secondViewHolderPosition)

        mainActivity.notifyViewOfCountdownListRecyclerAdapterItemMoved(firstViewHolderPosition,
            secondViewHolderPosition,
            drawerCountdownModelList)
        mainActivity.notifyViewOfMainRecyclerAdapterItemMoved(firstViewHolderPosition,
            secondViewHolderPosition,
            mainCountdownModelList)

        mainActivity.mainPresenter.notifyPresenterOfJumpToDotIndicator()
    }

    fun notifyPresenterOfCountdownListItemOnDragHandlerTouch(touchedViewHolderPosition: Int) {
        mainActivity.notifyViewOfCountdownListItemOnDragHandlerTouch(touchedViewHolderPosition)
    }

    /**
     * Deletion is refused when one or no countdowns remain, so the drawer never becomes empty, and
     * the activity shows an error instead. Otherwise the util gets the reminder receiver class and
     * the database. The drawer is then updated, and the main presenter reloads its list and
     * rebuilds the dots and gradient from that new list.
     */
    fun notifyPresenterOfCountdownListItemDeleteAtPosition(deletedPosition: Int) {
        val drawerCountdownModelList: ArrayList<DrawerCountdownModel> = mainActivity.notifyViewToGetDrawerListCountdownModelList()

        if (drawerCountdownModelList.size > 1) {
            val context = mainActivity.applicationContext
            CommonPresenterUtils.notifyPresenterOfCountdownListItemDeleteAtPosition(context,
                ReminderNotificationBroadcastReceiver::class.java,
                dbDataSource,
                drawerCountdownModelList,
                deletedPosition)

            mainActivity.notifyViewOfCountdownListItemDeleteAtPosition(deletedPosition, drawerCountdownModelList)

            val mainCountdownModelList: ArrayList<MainCountdownModel> = mainActivity.mainPresenter.reloadCountdowns()
            mainActivity.mainPresenter.processMainCountdownDotsIndicatorAndBottomGradient(mainCountdownModelList)
        } else {
            mainActivity.notifyViewToDisplayDeleteCountdownError()
        }
    }

    /**
     * Sets editMode on every model first, so that the header, the visible rows and the non-visible
     * rows are all updated from the flagged list.
     */
    fun notifyPresenterOfEditCountdownsButtonClick() {
        val drawerCountdownModelList: ArrayList<DrawerCountdownModel> = mainActivity.notifyViewToGetDrawerListCountdownModelList()

        drawerCountdownModelList.forEach { drawerCountdownModel ->
            drawerCountdownModel.editMode = true
        }

        mainActivity.notifyViewToShowCountdownListEditMode()
        mainActivity.notifyViewToShowVisibleCountdownListItemEditMode(false)
        mainActivity.notifyViewOfDrawerListNonVisibleOnChange(drawerCountdownModelList)
    }

    /**
     * Reverses the edit handler: it clears editMode on every model and hides edit controls through
     * the same three calls.
     */
    fun notifyPresenterOfDoneCountdownsButtonClick() {
        val drawerCountdownModelList: ArrayList<DrawerCountdownModel> = mainActivity.notifyViewToGetDrawerListCountdownModelList()

        drawerCountdownModelList.forEach { drawerCountdownModel ->
            drawerCountdownModel.editMode = false
        }

        mainActivity.notifyViewToHideCountdownListEditMode()
        mainActivity.notifyViewToHideVisibleCountdownListItemEditMode(false)
        mainActivity.notifyViewOfDrawerListNonVisibleOnChange(drawerCountdownModelList)
    }

    /**
     * Sorts by countdown date in ascending epoch milliseconds, then saves each index as
     * countdownOrder so the stored order matches. For example, dates of 300, 100 and 200 ms get
     * orders 0, 1 and 2 in the order 100, 200, 300. Lists with one item still get renumbered and
     * saved.
     */
    fun notifyPresenterOfSortCountdownButtonClick() {
        val countdownModelList: ArrayList<DrawerCountdownModel> = mainActivity.notifyViewToGetDrawerListCountdownModelList()

        if (countdownModelList.size > 1) {
            countdownModelList.sortBy { model -> model.countdownModel.countdownDate.time }
        }

        for (i in countdownModelList.indices) {
            val countdownModel = countdownModelList[i].countdownModel
            countdownModel.countdownOrder = i
            dbDataSource.saveModel(countdownModel)
        }

        mainActivity.notifyViewOfDrawerListCountdownModelListOnChange(countdownModelList)

        // Reloads the main list so the pager follows the new order; the returned list is not
        // needed here.
        mainActivity.mainPresenter.reloadCountdowns()
    }

    fun notifyPresenterOfCountdownListDrawerClosed() {
        // Turn edit buttons back to the normal Edit button
        val drawerCountdownModelList: ArrayList<DrawerCountdownModel> = mainActivity.notifyViewToGetDrawerListCountdownModelList()

        drawerCountdownModelList.forEach { drawerCountdownModel ->
            drawerCountdownModel.editMode = false
        }

        // Unlike the Done handler, this pushes the whole list as changed instead of making
        // separate visible and non-visible updates.
        mainActivity.notifyViewOfDrawerListCountdownModelListOnChange(drawerCountdownModelList)
        mainActivity.notifyViewToHideCountdownListEditMode()
    }

    /**
     * Assigns both vals during construction, so every handler sees them already set.
     */
    init {
        dbDataSource = DBDataSource.getInstance(mainActivity.applicationContext)
        localDataSource = LocalDataSource.getInstance(mainActivity.applicationContext)
    }

    /**
     * Loads the drawer list and gives it to the activity. It then applies the activity's current
     * edit-button state and pushes that result as a change, so edit mode survives a resume.
     */
    fun notifyPresenterOfOnResumeComplete() {
        // The cast requires processCountdowns to return an ArrayList; any other List type would
        // throw ClassCastException here.
        val drawerCountdownModelList: ArrayList<DrawerCountdownModel> = processCountdowns() as ArrayList<DrawerCountdownModel>
        mainActivity.notifyViewOfDrawerListCountdownModelList(drawerCountdownModelList)

        val updatedSortedCountdownModelList: ArrayList<DrawerCountdownModel> = processEditMode(drawerCountdownModelList)
        mainActivity.notifyViewOfDrawerListCountdownModelListOnChange(updatedSortedCountdownModelList)
    }

    /**
     * Applies the edit-button state to the list through the util and shows or hides the edit
     * header to match. The list the util returns is the one callers push to the view.
     */
    fun processEditMode(
        countdownModelList: ArrayList<DrawerCountdownModel>
    ): ArrayList<DrawerCountdownModel> {
        val editModeStatus = mainActivity.notifyViewToGetEditButtonModeStatus()
        val updatedSortedCountdownModelList: ArrayList<DrawerCountdownModel> = CommonPresenterUtils.processCountdownListEditMode(
            countdownModelList, editModeStatus
        )

        if (editModeStatus) {
            mainActivity.notifyViewToShowCountdownListEditMode()
        } else {
            mainActivity.notifyViewToHideCountdownListEditMode()
        }

        return updatedSortedCountdownModelList
    }

    /**
     * Counts the creation first, then asks whether an interstitial is due. If it is, a loaded ad
     * is shown, a loading ad only sets the waiting flag, and otherwise the flag is set and a load
     * is started. If no ad is due, the countdown is created directly. The flag is cleared at the
     * start so a wait from an earlier click does not carry over.
     */
    fun notifyPresenterOfNewCountdownButtonClick() {
        mainActivity.notifyViewToSetIsWaitingForInterstitialAd(false)

        CommonPresenterUtils.processTotalNewCountdownCreatedCount(localDataSource)

        if (CommonAdsPresenterUtils.processAndGetShouldDisplayInterstitialAdForNewCountdownCreation(localDataSource)) {
            if (mainActivity.notifyViewToGetIsInterstitialAdLoaded()) {
                mainActivity.notifyViewToShowInterstitialAd()
            } else if (mainActivity.notifyViewToGetIsInterstitialAdLoading()) {
                mainActivity.notifyViewToSetIsWaitingForInterstitialAd(true)
            } else {
                mainActivity.notifyViewToSetIsWaitingForInterstitialAd(true)
                mainActivity.notifyViewToLoadNextInterstitialAd()
            }
        } else {
            mainActivity.mainPresenter.processNewCountdownModelCreation()
        }
    }
}
