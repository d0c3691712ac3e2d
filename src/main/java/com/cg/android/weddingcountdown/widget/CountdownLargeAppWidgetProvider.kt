/*
 * Receives the large home-screen widget's broadcasts and passes update and delete events to its
 * presenter. The presenter then calls back through the notifyView methods to start or stop
 * CountdownService and to read widget ids. Ids are requested for both the regular and the large
 * provider classes, so one service can drive widgets of either size.
 */
package com.cg.android.weddingcountdown.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import com.cg.android.countdownlibrary.utils.CommonViewUtils
import com.cg.android.weddingcountdown.presenters.CountdownLargeAppWidgetProviderPresenter
import com.cg.android.weddingcountdown.service.CountdownService

class CountdownLargeAppWidgetProvider : AppWidgetProvider() {
    private val countdownLargeAppWidgetProviderPresenter = CountdownLargeAppWidgetProviderPresenter(this)

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        countdownLargeAppWidgetProviderPresenter.notifyPresenterOfOnUpdate(context, appWidgetIds)
    }

    /**
     * The deleted ids are not passed on, so the presenter receives only the context, which may be
     * null here.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        countdownLargeAppWidgetProviderPresenter.notifyPresenterOfOnDeleted(context)
    }

    fun notifyViewToStartService(context: Context) {
        CommonViewUtils.processStartService(context, CountdownService::class.java)
    }

    fun notifyViewToGetAllAppWidgetIds(context: Context): IntArray {
        return CommonViewUtils.notifyViewToGetAllAppWidgetIds(
            context,
            CountdownRegularAppWidgetProvider::class.java,
            CountdownLargeAppWidgetProvider::class.java
        )
    }

    fun notifyViewToStopCountdownService(context: Context) {
        CommonViewUtils.notifyViewToStopService(context, CountdownService::class.java)
    }
}
