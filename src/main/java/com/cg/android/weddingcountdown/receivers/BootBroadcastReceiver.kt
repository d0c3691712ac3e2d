/*
 * Reacts to a broadcast by passing control to BootBroadcastReceiverPresenter, but only when a
 * context is supplied; the intent is ignored. The receiver also offers two helpers. One gathers
 * widget ids from both the regular and the large widget providers, and the other starts
 * CountdownService through CommonViewUtils.
 */
package com.cg.android.weddingcountdown.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.cg.android.countdownlibrary.utils.CommonViewUtils
import com.cg.android.weddingcountdown.presenters.BootBroadcastReceiverPresenter
import com.cg.android.weddingcountdown.service.CountdownService
import com.cg.android.weddingcountdown.widget.CountdownLargeAppWidgetProvider
import com.cg.android.weddingcountdown.widget.CountdownRegularAppWidgetProvider

class BootBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        if (context != null) {
            // The presenter is built with no reference to this receiver or to the context.
            BootBroadcastReceiverPresenter()
                .notifyPresenterOfBootBroadcastReceived()
        }
    }

    fun notifyViewToGetAllAppWidgetIdIntArray(context: Context): IntArray? {
        // Ids from both provider classes come back as one array, which the signature allows to be
        // null.
        return CommonViewUtils.notifyViewToGetAllAppWidgetIds(
            context,
            CountdownRegularAppWidgetProvider::class.java,
            CountdownLargeAppWidgetProvider::class.java
        )
    }

    fun notifyViewToStartService(context: Context) {
        CommonViewUtils.processStartService(context, CountdownService::class.java)
    }
}
