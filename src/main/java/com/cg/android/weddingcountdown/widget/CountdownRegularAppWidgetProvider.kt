/*
 * Receives the regular home-screen widget's broadcasts and forwards update, resize and delete
 * events to its presenter. The presenter calls back through the notifyView methods to start or
 * stop CountdownService and to collect widget ids. Ids are collected for both the regular and the
 * large provider classes, the same way the large provider does.
 */
package com.cg.android.weddingcountdown.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.Bundle
import com.cg.android.countdownlibrary.utils.CommonViewUtils
import com.cg.android.weddingcountdown.presenters.CountdownRegularAppWidgetProviderPresenter
import com.cg.android.weddingcountdown.service.CountdownService

class CountdownRegularAppWidgetProvider : AppWidgetProvider() {
    private val countdownRegularAppWidgetProviderPresenter = CountdownRegularAppWidgetProviderPresenter(this)

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        countdownRegularAppWidgetProviderPresenter.notifyPresenterOfOnUpdate(context, appWidgetIds)
    }

    /**
     * On a resize only the new minimum height is passed on. A null options bundle sends 0, and
     * Bundle.getInt also returns 0 when the key is absent, so 0 stands for no known height.
     */
    override fun onAppWidgetOptionsChanged(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {
        countdownRegularAppWidgetProviderPresenter.notifyPresenterOfOnAppWidgetOptionsChanged(
            context, appWidgetId, newOptions?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) ?: 0
        )
    }

    /**
     * The deleted ids are dropped here, and a null context is passed on as it is.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        countdownRegularAppWidgetProviderPresenter.notifyPresenterOfOnDeleted(context)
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
