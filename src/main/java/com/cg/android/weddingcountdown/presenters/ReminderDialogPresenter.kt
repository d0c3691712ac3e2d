/*
 * Presenter for the reminder dialog in EditingActivity: it keeps the dialog's two number pickers
 * in step and saves the chosen reminder. The right picker holds a reminder type as a
 * CommonConstants.ReminderTypes ordinal, and processLeftPicker uses it to decide how the left
 * picker is shown. On confirm, the left value is turned into a stored amount and handed to
 * CommonPresenterUtils together with the StartActivity and ReminderNotificationBroadcastReceiver
 * classes. Confirm and cancel both dismiss the dialog and refresh the settings belt from the
 * current countdown model.
 */
package com.cg.android.weddingcountdown.presenters

import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.activities.EditingActivity
import com.cg.android.weddingcountdown.activities.StartActivity
import com.cg.android.weddingcountdown.receivers.ReminderNotificationBroadcastReceiver

class ReminderDialogPresenter(private val editingActivity: EditingActivity) {

    val dbDataSource: DBDataSource = DBDataSource.getInstance(editingActivity.applicationContext)

    fun notifyPresenterOfOnResume() {}

    /**
     * The left value is always 0 here, so changing the reminder type hands the left picker update
     * a 0.
     */
    fun notifyPresenterOfValueChanged(rightPickerValue: Int) {
        processLeftPicker(rightPickerValue, 0)
    }

    /**
     * Dispatches on the type ordinal to the matching view update; a value that matches no listed
     * type changes nothing. Example: the HOURS_BEFORE ordinal with left value 3 calls the
     * hours-before update with 3.
     */
    private fun processLeftPicker(rightPickerValue: Int, leftPickerValue: Int) {
        when (rightPickerValue) {
            CommonConstants.ReminderTypes.OFF.ordinal -> {
                editingActivity.notifyViewToUpdateNumberPickerOff()
            }
            CommonConstants.ReminderTypes.ON_TIME.ordinal -> {
                editingActivity.notifyViewToUpdateNumberPickerOnTime(leftPickerValue)
            }
            CommonConstants.ReminderTypes.MINUTES_BEFORE.ordinal -> {
                editingActivity.notifyViewToUpdateNumberPickerMinutesBefore(leftPickerValue)
            }
            CommonConstants.ReminderTypes.HOURS_BEFORE.ordinal -> {
                editingActivity.notifyViewToUpdateNumberPickerHoursBefore(leftPickerValue)
            }
            CommonConstants.ReminderTypes.DAYS_BEFORE.ordinal -> {
                editingActivity.notifyViewToUpdateNumberPickerDaysBefore(leftPickerValue)
            }
            CommonConstants.ReminderTypes.WEEKS_BEFORE.ordinal -> {
                editingActivity.notifyViewToUpdateNumberPickerWeeksBefore(leftPickerValue)
            }
        }
    }

    /**
     * Nothing is saved; the settings belt is reloaded from the current model, so it shows the
     * reminder as stored.
     */
    fun notifyPresenterOfCancelClick() {
        val currentCountdownModel = editingActivity.currentCountdownModel
        editingActivity.notifyViewToDismissReminderDialog()
        editingActivity.editingPresenter.reloadReminderInSettingsBelt(currentCountdownModel)
    }

    fun notifyPresenterOfReminderDialogConfirmClick() {
        // Both pickers are read before the dialog is dismissed further down.
        val rightPickerValue = editingActivity.notifyViewToGetRightPickerValue()
        val leftPickerValue = editingActivity.notifyViewToGetLeftPickerValue()
        val leftPickerValueInteger = getLeftValueInteger(leftPickerValue, rightPickerValue)
        val currentCountdownModel = editingActivity.currentCountdownModel
        // The type ordinal is passed on unchanged; only the left value has been converted.
        CommonPresenterUtils.notifyPresenterOfReminderDialogConfirmClick(editingActivity.applicationContext, StartActivity::class.java, ReminderNotificationBroadcastReceiver::class.java, dbDataSource, currentCountdownModel, rightPickerValue, leftPickerValueInteger)
        editingActivity.notifyViewToDismissReminderDialog()
        editingActivity.editingPresenter.reloadReminderInSettingsBelt(currentCountdownModel)
    }

    /**
     * Off and on time store an amount of 0. For minutes before, the left value is an index into
     * the interval array and the entry there is stored. For example, index 1 into the array
     * 5,10,15 stores 10. An index outside the array also stores 0. Every other type stores the
     * picker value as it is.
     */
    private fun getLeftValueInteger(leftNumberPickerValue: Int, rightNumberPickerValue: Int): Int {
        return when (rightNumberPickerValue) {
            CommonConstants.ReminderTypes.OFF.ordinal, CommonConstants.ReminderTypes.ON_TIME.ordinal -> 0
            CommonConstants.ReminderTypes.MINUTES_BEFORE.ordinal -> {
                val leftPickerValues = editingActivity.notifyViewToGetIntervalArray()
                val leftPickerValue = leftPickerValues.getOrNull(leftNumberPickerValue)
                leftPickerValue?.toInt() ?: 0
            }
            else -> leftNumberPickerValue
        }
    }

    /**
     * Seeds the pickers from the stored reminderType and reminderValue, setting the type first and
     * then running processLeftPicker with the stored value.
     */
    fun notifyPresenterOfOnCreateDialog() {
        val currentCountdownModel = editingActivity.currentCountdownModel
        val rightNumberPickerValue = currentCountdownModel.reminderType.toInt()
        val leftNumberPickerValue = currentCountdownModel.reminderValue.toInt()
        editingActivity.notifyViewToSetRightPickerValue(rightNumberPickerValue)
        processLeftPicker(rightNumberPickerValue, leftNumberPickerValue)
    }
}
