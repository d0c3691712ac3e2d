/*
 * Runs as a WorkManager job that delegates everything to a fresh NotificationWorkerPresenter built
 * from this worker, reporting success when that call returns and failure when it throws any
 * Exception.
 */
package com.cg.android.weddingcountdown.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cg.android.weddingcountdown.presenters.NotificationWorkerPresenter

class NotificationWorker(val context: Context, val params: WorkerParameters) : Worker(context, params) {
    lateinit var notificationWorkerPresenter: NotificationWorkerPresenter

    override fun doWork(): Result {
        return try {
            // A new presenter is created on every run, so no presenter state carries over between
            // executions.
            notificationWorkerPresenter = NotificationWorkerPresenter(this)
            notificationWorkerPresenter.notifyPresenterOfDoWork()
            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }
}
