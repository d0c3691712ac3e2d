/*
 * Presenter for ServiceWorker: on each run it asks the worker for app widget ids and starts the
 * service only when at least one id exists.
 */
package com.cg.android.weddingcountdown.presenters

import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.weddingcountdown.workers.ServiceWorker

class ServiceWorkerPresenter(private val serviceWorker: ServiceWorker) {

    val dbDataSource: DBDataSource = DBDataSource.getInstance(serviceWorker.context)

    fun notifyPresenterOfDoWork() {
        val appWidgetIds = serviceWorker.notifyViewToGetAllAppWidgetIdIntArray()
        if (appWidgetIds.isNotEmpty()) {
            serviceWorker.notifyViewToStartService()
        }
    }
}
