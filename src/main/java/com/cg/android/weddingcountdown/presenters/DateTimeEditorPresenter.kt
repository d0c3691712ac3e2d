/*
 * Connects the editing screen's date and time pickers to the stored countdown. A chosen date opens
 * the time picker seeded with a default alarm hour and minute computed from the current model. A
 * chosen time is handed, with that model and the data source, to a shared utility, and the top bar
 * and type editor are then refreshed from that same model.
 */
package com.cg.android.weddingcountdown.presenters

import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.activities.EditingActivity
import com.cg.android.weddingcountdown.activities.StartActivity
import com.cg.android.weddingcountdown.receivers.ReminderNotificationBroadcastReceiver

class DateTimeEditorPresenter(private val editingActivity: EditingActivity) {

    val dbDataSource = DBDataSource.getInstance(editingActivity.applicationContext)

    fun notifyPresenterOfOnResume() {
        val currentCountdownModel = editingActivity.currentCountdownModel
        reloadTopBarDateAndTime(currentCountdownModel)
    }

    fun reloadTopBarDateAndTime(countdownModel: CountdownModel) {
        val (dateString, timeString) =
            CommonPresenterUtils.getCountdownModelDateAndTimeString(countdownModel)
        editingActivity.notifyViewToUpdateTopBarDateAndTime(dateString, timeString)
    }

    /**
     * The picked date is not stored here; it is only carried into the time picker, so nothing is
     * saved until a time is set.
     */
    fun notifyPresenterOfDatePickerOnDateSet(year: Int, month: Int, day: Int) {
        var currentCountdownModel = editingActivity.currentCountdownModel
        val (defaultAlarmHour, defaultAlarmMinute) = CommonPresenterUtils
            .notifyPresenterOfDatePickerOnDateSet(currentCountdownModel)
        editingActivity.notifyViewToStartTimePickerDialog(
            year, month,
            day, defaultAlarmHour, defaultAlarmMinute
        )
    }

    fun notifyPresenterOfTimePickerOnTimeSet(
        year: Int,
        month: Int,
        day: Int,
        hour: Int,
        min: Int
    ) {
        val currentCountdownModel = editingActivity.currentCountdownModel

        CommonPresenterUtils.notifyPresenterOfTimePickerOnTimeSet(
            editingActivity.applicationContext,
            StartActivity::class.java,
            ReminderNotificationBroadcastReceiver::class.java,
            dbDataSource,
            currentCountdownModel,
            year,
            month,
            day,
            hour,
            min
        )

        reloadTopBarDateAndTime(currentCountdownModel)
        editingActivity.typeEditorPresenter.populateTypeEditorUiFromCountdownModel(
            currentCountdownModel
        )
        // Set after every confirmed time, marking on the activity that the date, time or unit was
        // adjusted.
        editingActivity.dateTimeOrUnitWasAdjusted = true
    }
}
