/*
 * Runs the setup screen for a home-screen widget by letting the user pick one countdown to bind to
 * the widget being configured. On resume it builds the countdown list from the database, using
 * typefaces supplied by the activity, and shows either that list or a no-countdown message. A
 * click stamps the widget id onto the chosen countdown, saves it, and finishes with that id. The
 * no-countdown path finishes with a cancel instead. The two attach/detach methods only forward
 * adapter view-holder events back to the activity.
 */
package com.cg.android.countdownlibrary.presenters

import com.cg.android.countdownlibrary.activities.RegularAppWidgetSetupActivity
import com.cg.android.countdownlibrary.adapters.AppWidgetSetupRecyclerAdapter
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.BaseModel
import com.cg.android.countdownlibrary.models2.WidgetSetupCountdownModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils

class RegularAppWidgetSetupPresenter(val regularAppWidgetSetupActivity: RegularAppWidgetSetupActivity) {

    /**
     * The !! throws at construction if no DBDataSource instance is returned.
     */
    val dbDataSource: DBDataSource = DBDataSource.getInstance(
            regularAppWidgetSetupActivity.applicationContext)!!

    //*******************************************************************//
    // Methods that the view should call:

    fun notifyPresenterOfOnViewAttachedToWindow(
            viewHolder: AppWidgetSetupRecyclerAdapter.ViewHolder) {

        regularAppWidgetSetupActivity.notifyViewOfOnViewAttachedToWindow(viewHolder)
    }

    fun notifyPresenterOfOnViewDetachedFromWindow(
            viewHolder: AppWidgetSetupRecyclerAdapter.ViewHolder) {

        regularAppWidgetSetupActivity.notifyViewOfOnViewDetachedFromWindow(viewHolder)
    }

    fun notifyPresenterOfOnResumeComplete() {
        val widgetSetupCountdownModelList = processCountdownList()

        // An empty list switches the screen to the message state, and the adapter never receives
        // an empty list.
        if (widgetSetupCountdownModelList.isEmpty()) {
            regularAppWidgetSetupActivity.notifyViewOfDisplayNoCountdownMessage()
        } else {
            regularAppWidgetSetupActivity
                    .notifyViewOfWidgetSetupCountdownModelList(widgetSetupCountdownModelList)
        }
    }

    fun processCountdownList(): List<WidgetSetupCountdownModel> {
        // The activity returns a pair; only the typeface list is passed on to build the models.
        val (fontNameArray, typefaceList) =
                regularAppWidgetSetupActivity.notifyViewToGetFontNameAndTypeface()

        val widgetSetupCountdownModelList =
                CommonPresenterUtils.processCountdownListForWidgetSetup(
                        regularAppWidgetSetupActivity.applicationContext,
                        dbDataSource, typefaceList)

        // This step receives the same list object that is returned below, so whatever it does to
        // those models is part of the result.
        CommonPresenterUtils.processDynamicBaseCountdownModelList(
                regularAppWidgetSetupActivity.applicationContext, widgetSetupCountdownModelList)

        return widgetSetupCountdownModelList
    }

    fun notifyPresenterOfItemOnClickAtPosition(itemPosition: Int) {
        val appWidgetId = regularAppWidgetSetupActivity.notifyViewOfGetAppWidgetId()

        // A null here, such as for a position the view cannot resolve, makes the click do nothing:
        // nothing is saved and the screen stays open.
        val widgetSetupCountdownModel: WidgetSetupCountdownModel? =
                regularAppWidgetSetupActivity.notifyViewOfGetSelectedWidgetSetupCountdownModel(
                        itemPosition)

        if (widgetSetupCountdownModel != null) {
            // The countdown is saved after the widget id is written onto it, so the stored record
            // links it to this widget.
            widgetSetupCountdownModel.countdownModel.appWidgetId = appWidgetId

            dbDataSource.saveModel(widgetSetupCountdownModel.countdownModel as BaseModel)

            // The view is told to finish only after the save call, and it is given the same
            // appWidgetId it reported at the start of this method.
            regularAppWidgetSetupActivity.notifyViewToFinishWithAppWidgetIdExtra(appWidgetId)
        }
    }

    fun notifyPresenterOfNoCountdownErrorClick() {
        regularAppWidgetSetupActivity.notifyViewToFinishWithCancel()
    }
}
