/*
 * After a boot broadcast, queues one run of ServiceWorker and one of NotificationWorker through
 * WorkManager. The two are separate requests with no chaining between them.
 */
package com.cg.android.weddingcountdown.presenters

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.cg.android.weddingcountdown.workers.NotificationWorker
import com.cg.android.weddingcountdown.workers.ServiceWorker

class BootBroadcastReceiverPresenter {

    fun notifyPresenterOfBootBroadcastReceived() {
        val workRequestOne = OneTimeWorkRequestBuilder<NotificationWorker>()
                .build()
        val workRequestTwo = OneTimeWorkRequestBuilder<ServiceWorker>()
                .build()
        WorkManager.getInstance().enqueue(workRequestTwo)
        WorkManager.getInstance().enqueue(workRequestOne)
    }
}
