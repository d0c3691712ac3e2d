/*
 * Runs as a WorkManager job that builds a ServiceWorkerPresenter around this worker and lets it
 * drive the work. The presenter can call back into the two public methods here, to collect widget
 * IDs or to start the countdown service. Any Exception thrown during that work becomes a failed
 * result; otherwise the job reports success.
 */
package com.cg.android.weddingcountdown.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cg.android.countdownlibrary.utils.CommonViewUtils
import com.cg.android.weddingcountdown.presenters.ServiceWorkerPresenter
import com.cg.android.weddingcountdown.service.CountdownService
import com.cg.android.weddingcountdown.widget.CountdownLargeAppWidgetProvider
import com.cg.android.weddingcountdown.widget.CountdownRegularAppWidgetProvider

class ServiceWorker(val context: Context, val params: WorkerParameters) : Worker(context, params) {
    lateinit var serviceWorkerPresenter: ServiceWorkerPresenter

    override fun doWork(): Result {
        return try {
            serviceWorkerPresenter = ServiceWorkerPresenter(this)
            serviceWorkerPresenter.notifyPresenterOfDoWork()
            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }

    /**
     * Returns one array holding the IDs from both the regular and the large widget providers, so a
     * single array covers every placed widget.
     */
    fun notifyViewToGetAllAppWidgetIdIntArray(): IntArray {
        return CommonViewUtils.notifyViewToGetAllAppWidgetIds(
            context,
            CountdownRegularAppWidgetProvider::class.java,
            CountdownLargeAppWidgetProvider::class.java
        )
    }

    /**
     * Starts CountdownService with the application context, not the context passed to the
     * constructor.
     */
    fun notifyViewToStartService() {
        CommonViewUtils.processStartService(
            applicationContext,
            CountdownService::class.java
        )
    }
}
