/*
 * Handles callbacks from the large home-screen widget. On delete, it finds countdowns whose stored
 * appWidgetId matches none of the ids the provider still reports. It removes each such id from the
 * rewarded id list held in LocalDataSource, sets the countdown's id to -1, and saves those models.
 * It stops the countdown service once no widgets remain. On update, it starts the service.
 */
package com.cg.android.weddingcountdown.presenters

import android.content.Context
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.weddingcountdown.widget.CountdownLargeAppWidgetProvider

class CountdownLargeAppWidgetProviderPresenter(private val countdownLargeAppWidgetProvider: CountdownLargeAppWidgetProvider) {

    fun notifyPresenterOfOnDeleted(context: Context?) {
        // With a null context, nothing is changed.
        if (context != null) {
            val rewardedAppWidgetIdList = LocalDataSource.getInstance(context).rewardedAppWidgetIdList
            val allAppWidgetIds = countdownLargeAppWidgetProvider.notifyViewToGetAllAppWidgetIds(context)
            val dbDataSource = DBDataSource.getInstance(context)
            val countdownModelsWithAppWidgetId = dbDataSource.getCountdownsWithWidgetId()
            val countdownModelsToReset = arrayListOf<CountdownModel>()
            // Checks every model against every live id. For example, models with ids 5 and 7
            // against live ids [7] reset only the model with id 5.
            countdownModelsWithAppWidgetId.forEach({ countdownModel ->
                var modelAppWidgetIdExistsInSystemIdWidgetList = false
                allAppWidgetIds.forEach({ widgetId ->
                    if (countdownModel.appWidgetId == widgetId) {
                        modelAppWidgetIdExistsInSystemIdWidgetList = true
                    }
                })
                if (!modelAppWidgetIdExistsInSystemIdWidgetList) {
                    countdownModelsToReset.add(countdownModel)
                }
            })
            countdownModelsToReset.forEach({ countdownModel ->
                processAppWidgetIdRemovalFromRewardedListIfNeeded(rewardedAppWidgetIdList, countdownModel.appWidgetId!!.toInt())
                countdownModel.appWidgetId = -1
            })
            // Assigns the edited list back through the property's setter.
            LocalDataSource.getInstance(context).rewardedAppWidgetIdList = rewardedAppWidgetIdList
            // Saves all reset models in one call; the list is empty when no id is stale.
            dbDataSource.saveModel(countdownModelsToReset)
            // The service is stopped only when the provider reports no widget ids at all.
            if (allAppWidgetIds.isEmpty()) {
                countdownLargeAppWidgetProvider.notifyViewToStopCountdownService(context)
            }
        }
    }

    private fun processAppWidgetIdRemovalFromRewardedListIfNeeded(rewardedAppWidgetIdList: MutableList<String>, widgetId: Int) {
        rewardedAppWidgetIdList.remove(widgetId.toString())
    }

    /**
     * Each update asks the provider to start the countdown service.
     */
    fun notifyPresenterOfOnUpdate(context: Context, appWidgetIds: IntArray) {
        countdownLargeAppWidgetProvider.notifyViewToStartService(context)
    }
}
