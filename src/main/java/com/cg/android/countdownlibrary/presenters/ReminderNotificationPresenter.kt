/*
 * Builds and posts a notification for one stored countdown, which it looks up by id through
 * DBDataSource. If a caller passes an intent, the countdown id is added to it and it is wrapped
 * with its parent activity stack into a PendingIntent that opens when the notification is tapped.
 * The small icon is chosen from CommonConstants.appType. The countdown model's hashCode() serves
 * as both the PendingIntent request code and the notification id, so posting again for a model
 * with the same hash replaces the earlier notification.
 */
package com.cg.android.countdownlibrary.presenters

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.data_source.db.DBDataSource

/**
 * Keeps the context given at construction and uses it for the database lookup, the task stack and
 * the notification manager.
 */
class ReminderNotificationPresenter {


    constructor(context: Context) {
        this.context = context
    }

    val context: Context

    companion object {
        /**
         * Every notification this class posts carries this group key, so the system can bundle
         * them together.
         */
        val GROUP_KEY_CALENDAR: String = "group_key_calendar"
    }

    fun notifyPresenterOfNotificationDisplay(
        intentForPendingIntent: Intent?,
        countdownId: String
    ) {

        val dbDataSource = DBDataSource.getInstance(context)

        val countdownModel = dbDataSource.getCountdownWithId(countdownId)

        val notificationText = ""

        // FLAG_UPDATE_CURRENT puts the new extras into a matching existing PendingIntent instead
        // of keeping the old ones; FLAG_IMMUTABLE is required for PendingIntents on Android 12 and
        // later.
        val intentFlags =
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        val pendingIntent = if (intentForPendingIntent != null) {
            // This changes the caller's Intent object itself, not a copy.
            intentForPendingIntent.putExtra(
                CommonConstants.JUMP_TO_COUNTDOWN_ID_KEY,
                countdownModel._id
            )
            val builder = TaskStackBuilder.create(context)
            // Adds the target activity's declared parent activities in front of it, so Back from
            // the opened screen goes through them.
            builder.addNextIntentWithParentStack(intentForPendingIntent)
            val pendingIntent = builder.getPendingIntent(
                countdownModel.hashCode(),
                intentFlags
            )
            pendingIntent
        } else {
            null
        }

        // The channel id is the shared base plus the app's package name, so each app that uses the
        // library posts to its own channel, which must already exist on Android 8 and later.
        val builder = NotificationCompat.Builder(
            context,
            CommonConstants.NOTIFICATION_COUNTDOWN_CHANNEL_ID_BASE + context.packageName
        )
        builder.setSmallIcon(
            when (CommonConstants.appType) {
                CommonConstants.AppType.WEDDING -> R.drawable.ic_notification_wedding
                CommonConstants.AppType.BIRTHDAY -> R.drawable.ic_notification_birthday
                CommonConstants.AppType.BABY -> R.drawable.ic_notification_baby
                CommonConstants.AppType.COUNTDOWN -> R.drawable.ic_notification_countdown
                CommonConstants.AppType.UNKNOWN -> R.drawable.ic_notification_countdown
            }
        )
        builder.setContentTitle(
            countdownModel.phrase
        )
        builder.setContentText(notificationText)
        // PRIORITY_HIGH only applies below Android 8; from then on the channel's importance
        // decides.
        builder.priority = NotificationCompat.PRIORITY_HIGH
        builder.setContentIntent(pendingIntent)
        builder.setGroup(GROUP_KEY_CALENDAR)
        builder.setAutoCancel(true)
        val notificationManager =
            NotificationManagerCompat.from(context)

        // This is the same hashCode() used as the request code, so the notification and its
        // PendingIntent stay paired for one countdown.
        notificationManager.notify(
            countdownModel.hashCode(),
            builder.build()
        )
    }
}
