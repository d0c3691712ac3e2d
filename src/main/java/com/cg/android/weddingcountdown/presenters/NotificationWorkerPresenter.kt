/*
 * Runs the reminder pass for a background notification worker. It loads every countdown dated
 * after the current moment and hands each one to CommonPresenterUtils, which decides whether to
 * add a reminder notification. The start activity class and the reminder broadcast receiver class
 * go along with the worker's context.
 */
package com.cg.android.weddingcountdown.presenters

import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.activities.StartActivity
import com.cg.android.weddingcountdown.receivers.ReminderNotificationBroadcastReceiver
import com.cg.android.weddingcountdown.workers.NotificationWorker
import java.util.Date

class NotificationWorkerPresenter(private val notificationWorker: NotificationWorker) {

    val dbDataSource = kotlin.run { DBDataSource.getInstance(notificationWorker.context) }

    fun notifyPresenterOfDoWork() {
        val currentDate = Date()
        val futureCountdowns: List<CountdownModel> = dbDataSource.getAllCountdownsAfter(currentDate)
        // An empty result adds no reminders.
        futureCountdowns.forEach {
            CommonPresenterUtils.processAddingCountdownReminderNotificationIfNeeded(notificationWorker.context, it, StartActivity::class.java, ReminderNotificationBroadcastReceiver::class.java)
        }
    }
}
