/*
 * Turns a reminder broadcast into a notification. It reads a bundle from the intent, takes the
 * countdown id string and an optional Intent from it, and passes both to
 * ReminderNotificationPresenter. Nothing happens if the context or intent is null, if the bundle
 * or id is missing, or if the id is empty.
 */
package com.cg.android.weddingcountdown.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.presenters.ReminderNotificationPresenter

class ReminderNotificationBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        if (context != null && intent != null) {

            var notificationBundle =
                intent.getBundleExtra(CommonConstants.NOTIFICATION_COUNTDOWN_REMINDER_BUNDLE_KEY)

            var countdownIdString =
                notificationBundle?.getString(CommonConstants.NOTIFICATION_COUNTDOWN_REMINDER_ID_KEY)

            // Bundle.get returns an untyped value, so anything that is not an Intent is turned
            // into null below. A missing pending-intent Intent is still allowed through as null.
            var intentForPendingIntent = notificationBundle?.get(
                CommonConstants
                    .NOTIFICATION_COUNTDOWN_REMINDER_INTENT_FOR_PENDING_INTENT_KEY
            )

            if (intentForPendingIntent == null || intentForPendingIntent !is Intent) {
                intentForPendingIntent = null
            }

            // The id is required, so a null or empty string skips the notification completely.
            if (countdownIdString != null && countdownIdString.isNotEmpty()) {
                ReminderNotificationPresenter(context).notifyPresenterOfNotificationDisplay(
                    intentForPendingIntent as Intent?,
                    countdownIdString
                )
            }
        }

    }
}
