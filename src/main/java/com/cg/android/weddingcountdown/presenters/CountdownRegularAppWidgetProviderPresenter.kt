/*
 * Handles lifecycle events for the regular countdown widget by asking the provider to start or
 * stop its service. On deletion it also clears database links to widgets that no longer exist.
 */
package com.cg.android.weddingcountdown.presenters

import android.content.Context

import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.weddingcountdown.widget.CountdownRegularAppWidgetProvider

class CountdownRegularAppWidgetProviderPresenter(private val countdownRegularAppWidgetProvider: CountdownRegularAppWidgetProvider) {
    fun notifyPresenterOfOnAppWidgetOptionsChanged(
        context: Context?,
        appWidgetId: Int,
        height: Int
    ) {
        // A null context does nothing; any non-null context restarts the service.
        context?.let {
            countdownRegularAppWidgetProvider.notifyViewToStartService(it)
        }
    }

    fun notifyPresenterOfOnUpdate(context: Context, appWidgetIds: IntArray) {
        countdownRegularAppWidgetProvider.notifyViewToStartService(context)
    }

    /**
     * Finds countdowns whose stored appWidgetId matches none of the live widget ids, resets those
     * ids to -1 and saves them in a single call. When no widgets remain, the service is stopped. A
     * null context does nothing.
     */
    fun notifyPresenterOfOnDeleted(context: Context?) {
        context?.let {
            val appWidgetIds = countdownRegularAppWidgetProvider.notifyViewToGetAllAppWidgetIds(it)
            val dbDataSource = DBDataSource.getInstance(it)
            val countdownModelList = dbDataSource.getCountdownsWithWidgetId()
            val appWidgetIdsToDeleteList: MutableList<CountdownModel> = ArrayList()

            countdownModelList.forEach { countdownModel ->
                var appWidgetIdFound = false

                appWidgetIds.forEach { appWidgetId ->
                    if (countdownModel.appWidgetId == appWidgetId) {
                        appWidgetIdFound = true
                    }
                }

                if (!appWidgetIdFound) {
                    appWidgetIdsToDeleteList.add(countdownModel)
                }
            }

            appWidgetIdsToDeleteList.forEach { appWidgetIdToDelete ->
                appWidgetIdToDelete.appWidgetId = -1
            }
            dbDataSource.saveModel(appWidgetIdsToDeleteList)

            if (appWidgetIds.isEmpty()) {
                countdownRegularAppWidgetProvider.notifyViewToStopCountdownService(it)
            }
        }
    }
}
