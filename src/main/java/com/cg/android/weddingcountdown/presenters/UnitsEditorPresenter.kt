/*
 * Runs the units editor on the editing screen. It builds the unit list from AppConstants.UNIT_LIST
 * and a countdown model, hands the list to the view, and handles unit taps, confirm and cancel. A
 * tap may first open a heartbeat or kisses number-picker dialog, and confirming that dialog feeds
 * the picked number back into the unit selection. All state lives on the EditingActivity:
 * mainCountdownModel, currentCountdownModel and the view's unit model list. This presenter reads
 * and replaces that state, then calls the activity's editingPresenter to refresh the preview.
 */
package com.cg.android.weddingcountdown.presenters

import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.AppConstants
import com.cg.android.weddingcountdown.activities.EditingActivity

class UnitsEditorPresenter(private val editingActivity: EditingActivity) {


    /**
     * Fetched from the application context; in this class it is used only when the unit choice is
     * confirmed.
     */
    val dbDataSource = DBDataSource.getInstance(editingActivity.applicationContext)

    fun notifyPresenterOfEditingActivityOnResume() {

        // Builds the list from currentCountdownModel, not mainCountdownModel, so on resume the
        // list reflects the model as it was loaded.
        processUnitsEditorCountdown(editingActivity.currentCountdownModel)
    }

    private fun processUnitsEditorCountdown(countdownModel: CountdownModel) {

        val modifiedUnitList = AppConstants.UNIT_LIST
        val unitModelList =
            CommonPresenterUtils.processUnitModelList(modifiedUnitList, countdownModel)

        editingActivity.notifyViewToUpdateUnitsAdapterDataSet(unitModelList)
    }


    fun notifyPresenterOfOnClickUnitAtPosition(position: Int, isChecked: Boolean) {

        processOnClickUnitAtPosition(position, isChecked)
    }

    // bpmInt of -1 means no heartbeat rate has been picked yet
    fun processOnClickUnitAtPosition(position: Int, isChecked: Boolean, bpmInt: Int = -1) {

        // Reads the model and the unit list from the activity on each call, so each tap works on
        // the latest state the view holds.
        var mainCountdownModel = editingActivity.mainCountdownModel
        var unitModelList = editingActivity.notifyViewToGetUnitModelList()

        var dialogShouldBeShown = CommonPresenterUtils.processShouldHeartBeatDialogBeShown(unitModelList,position,isChecked)

        var kissesDialogShouldBeShown = CommonPresenterUtils.processShouldKissesDialogBeShown(unitModelList,position,isChecked)

        // The heartbeat dialog opens only while no bpm has been supplied. When the heartbeat
        // confirm calls back with a real value, this branch is skipped and the unit is applied in
        // the else branch.
        if (bpmInt == -1 && dialogShouldBeShown) {
            editingActivity.notifyViewToShowUnitHeartbeatsDialog(position, isChecked)

        } else if (kissesDialogShouldBeShown) {

            editingActivity.notifyViewToShowUnitKissesDialog(position, isChecked)
        } else {

            // Only the updated main model is kept from the returned pair. The same unitModelList
            // passed here is then given to the adapter refresh.
            val (_, updatedMainCountdownModel) = CommonPresenterUtils.notifyPresenterOfOnClickUnitAtPosition(
                unitModelList,
                position,
                isChecked,
                mainCountdownModel,
                bpmInt
            )

            editingActivity.notifyViewToNotifyUnitsAdapaterDataSetItemRangeChanged(unitModelList)

            editingActivity.mainCountdownModel = updatedMainCountdownModel
        }

        // Runs on every branch, including when a dialog has just been opened, so the preview is
        // recomputed after each tap.
        editingActivity.editingPresenter.processDynamicCountdownModelAndUpdateCountdownValueAndUnitAndPhrase()
    }

    fun notifyPresenterOfConfirmUnitViewOnClick() {

        editingActivity.notifyViewToHideActiveEditor()

        var countdownModel = editingActivity.mainCountdownModel
        var unitModelList = editingActivity.notifyViewToGetUnitModelList()

        // Passes dbDataSource along with the view's unit list and the current main model, and
        // keeps the model that comes back.
        var updatedMainCountdownModel = CommonPresenterUtils.notifyPresenterOfUnitConfirmViewOnClick(dbDataSource,unitModelList,countdownModel)

        editingActivity.mainCountdownModel = updatedMainCountdownModel

        // Marks the edit as changed before the banner ad check runs.
        editingActivity.dateTimeOrUnitWasAdjusted = true
        editingActivity.editingPresenter.processBannerAdIfNeeded()
    }

    fun notifyPresenterOfUnitCancelViewOnClick() {

        editingActivity.notifyViewToHideActiveEditor()

        // Cancel throws away the edits by reloading the model. The reloaded model replaces
        // currentCountdownModel, reloads the preview and rebuilds the unit list.
        val newCountdownModel = editingActivity.editingPresenter.reloadCountdownModel()

        editingActivity.currentCountdownModel = newCountdownModel

        editingActivity.editingPresenter.reloadPreviewCountdown(newCountdownModel)

        processUnitsEditorCountdown(newCountdownModel)

        editingActivity.editingPresenter.processBannerAdIfNeeded()
    }


    fun notifyPresenterOfUnitHeartbeatsDialogOnCreate() {

        // Values outside 40..150 fall back to 80. For example, a stored 0 opens the picker at 80,
        // while 120 is kept.
        var bpmIntValue = editingActivity.mainCountdownModel.countdownModel.unitValue.toInt()

        if(bpmIntValue < 40 || bpmIntValue > 150) {
            bpmIntValue = 80
        }

        editingActivity.notifyViewToSetUnitHeartbeatsNumberPickerValue(bpmIntValue)

    }

    fun notifyPresenterOfUnitHeartbeatsConfirmClick(position: Int,isChecked: Boolean) {

        var bpmIntValue = editingActivity.notifyViewToGetUnitHeartbeatsNumberPickerValue()

        editingActivity.notifyViewToDismissUnitHeartbeatsDialog()

        // A picker result of -1 is mapped to 80, so the bpm passed on is never -1. The call then
        // skips the heartbeat dialog branch.
        processOnClickUnitAtPosition(position,isChecked,if (bpmIntValue == -1) {
            80
        } else {
            bpmIntValue
        })

    }

    fun notifyPresenterOfunitHeartbeatsCancelClick() {

        // Rebuilds the list from currentCountdownModel before the dialog closes, so the view
        // matches the model again.
        processUnitsEditorCountdown(editingActivity.currentCountdownModel)

        editingActivity.notifyViewToDismissUnitHeartbeatsDialog()
    }

    fun notifyPresenterOfUnitKissesDialogOnCreate() {

        // Values outside 1..20 fall back to 2. For example, a stored 25 opens the picker at 2.
        var kissesIntValue = editingActivity.mainCountdownModel.countdownModel.unitValue.toInt()

        if(kissesIntValue < 1 || kissesIntValue > 20) {
            kissesIntValue = 2
        }

        editingActivity.notifyViewToSetUnitKissesNumberPickerValue(kissesIntValue)

    }

    fun notifyPresenterOfUnitKissesConfirmClick(position: Int,isChecked: Boolean) {

        var kissesIntValue = editingActivity.notifyViewToGetUnitKissesNumberPickerValue()

        editingActivity.notifyViewToDismissUnitKissesDialog()

        var mainCountdownModel = editingActivity.mainCountdownModel
        var unitModelList = editingActivity.notifyViewToGetUnitModelList()

        // Unlike the heartbeat confirm, this applies the unit directly; a -1 picker value falls
        // back to the dialog default of 2.
        val (_, updatedMainCountdownModel) = CommonPresenterUtils.notifyPresenterOfOnClickUnitAtPosition(
            unitModelList,
            position,
            isChecked,
            mainCountdownModel,
            if (kissesIntValue == -1) {
                2
            } else {
                kissesIntValue
            }
        )

        editingActivity.notifyViewToNotifyUnitsAdapaterDataSetItemRangeChanged(unitModelList)

        editingActivity.mainCountdownModel = updatedMainCountdownModel

        editingActivity.editingPresenter.processDynamicCountdownModelAndUpdateCountdownValueAndUnitAndPhrase()
    }

    fun notifyPresenterOfunitKissesCancelClick() {
        // Same as the heartbeat cancel: the list is rebuilt from currentCountdownModel, then the
        // dialog is dismissed.
        processUnitsEditorCountdown(editingActivity.currentCountdownModel)

        editingActivity.notifyViewToDismissUnitKissesDialog()
    }
}
