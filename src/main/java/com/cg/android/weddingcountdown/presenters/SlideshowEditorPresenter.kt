/*
 * Presenter for the slideshow editor panel of EditingActivity and for its style and photo timer
 * dialogs. The toggle switch is flipped only in the view until confirm saves its state through
 * CommonPresenterUtils. Cancel and confirm both close the editor, run the banner ad check and
 * redraw from the current countdown model. Each dialog confirm saves its picker value at once and
 * redraws only the style and the timer, leaving the view's unsaved switch state in place. Button
 * enabling and opacity follow the switch state through disableButtonsAndReduceOpacityIfNeeded.
 */
package com.cg.android.weddingcountdown.presenters

import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.activities.EditingActivity

class SlideshowEditorPresenter(private val editingActivity: EditingActivity) {

    val dbDataSource: DBDataSource = DBDataSource.getInstance(editingActivity.applicationContext)

    fun notifyPresenterOfSlideshowEditorOnResume() {
        reloadSlideshowEditorUi()
    }

    /**
     * Reads slideshowStyle, transitionSpeed and isSlideShowEnabled from the current model and
     * pushes them to the view, so any unsaved switch flip is overwritten. Buttons and opacity are
     * set before the switch itself.
     */
    fun reloadSlideshowEditorUi() {
        val countdown = editingActivity.currentCountdownModel
        val slideshowAnimationStyle = countdown.slideshowStyle
        val slideshowChangePhotoTimer = countdown.transitionSpeed
        val slideshowToggleSwitch = countdown.isSlideShowEnabled

        disableButtonsAndReduceOpacityIfNeeded(slideshowToggleSwitch)

        editingActivity.notifyViewOfChangeSlideshowSwitch(slideshowToggleSwitch)
        editingActivity.notifyViewToUpdateSlideshowEditorAnimationStyle(slideshowAnimationStyle)
        editingActivity.notifyViewToUpdateSlideshowEditorChangePhotoTimer(slideshowChangePhotoTimer)
    }

    /**
     * Leaves out the switch and the button state, so a switch flip that has not been confirmed
     * survives a dialog confirm.
     */
    fun reloadSlideshowEditorUiWithoutToggleSwitch() {
        val countdown = editingActivity.currentCountdownModel
        val slideshowAnimationStyle = countdown.slideshowStyle
        val slideshowChangePhotoTimer = countdown.transitionSpeed
        editingActivity.notifyViewToUpdateSlideshowEditorAnimationStyle(slideshowAnimationStyle)
        editingActivity.notifyViewToUpdateSlideshowEditorChangePhotoTimer(slideshowChangePhotoTimer)
    }

    fun notifyPresenterOfSlideshowEditorToggleSwitchOnClick() {
        // The new state is the inverse of what the view shows, and nothing is saved here. Example:
        // with the switch on, a click turns it off and disables and dims the buttons.
        val slideshowToggleSwitch = !editingActivity.notifyViewToGetSlideshowToggleSwitchStatus()
        editingActivity.notifyViewOfChangeSlideshowSwitch(slideshowToggleSwitch)
        disableButtonsAndReduceOpacityIfNeeded(slideshowToggleSwitch)
    }

    fun notifyPresenterOfSlideshowEditorAnimationButtonOnClick() {
        editingActivity.notifyViewToShowSlideshowStyleDialog()
    }

    fun notifyPresenterOfSlideshowEditorChangePhotoButtonOnClick() {
        editingActivity.notifyViewToShowSlideshowPhotoTimerDialog()
    }

    fun notifyPresenterOfEnableSlideshowDialogOKOnClick() {}

    fun notifyPresenterOfSlideshowEditorConfirmViewOnClick() {
        editingActivity.notifyViewToHideActiveEditor()
        editingActivity.editingPresenter.processBannerAdIfNeeded()
        val countdownModel = editingActivity.currentCountdownModel
        // The saved value is the view's switch state, including every flip made since the editor
        // opened.
        val slideshowToggleSwitch = editingActivity.notifyViewToGetSlideshowToggleSwitchStatus()
        CommonPresenterUtils.notifyPresenterOfSlideshowEditorConfirmViewOnClick(dbDataSource, countdownModel, slideshowToggleSwitch)
        // Reloading after the save makes the view match what was stored.
        reloadSlideshowEditorUi()
    }

    fun notifyPresenterOfSlideshowEditorCancelViewOnClick() {
        editingActivity.notifyViewToHideActiveEditor()
        editingActivity.editingPresenter.processBannerAdIfNeeded()

        // Reloading from the model undoes any switch flip made in the view.
        reloadSlideshowEditorUi()
    }

    /**
     * False disables the buttons and lowers their opacity; true enables them and restores their
     * opacity.
     */
    fun disableButtonsAndReduceOpacityIfNeeded(switchStats: Boolean) {
        if (!switchStats) {
            editingActivity.notifyViewToDisableSlideshowEditorButtons()
            editingActivity.notifyViewToReduceSlideshowEditorOpacity()
        } else {
            editingActivity.notifyViewToEnableSlideshowEditorButtons()
            editingActivity.notifyViewToResetSlideshowEditorOpacity()
        }
    }

    fun notifyPresenterOfSlideshowStyleCancelClick() {
        editingActivity.notifyViewToDismissSlideshowStyleDialog()
    }

    fun notifyPresenterOfSlideshowStyleConfirmClick() {
        // The picker value is saved right away rather than held until the editor's confirm.
        val stylePickerValue = editingActivity.notifyViewToGetSlideshowStyleNumberPickerValue()
        val countdownModel = editingActivity.currentCountdownModel
        CommonPresenterUtils.notifyPresenterOfSlideshowStyleDialogConfirmClick(dbDataSource, countdownModel, stylePickerValue)

        editingActivity.notifyViewToDismissSlideshowStyleDialog()
        reloadSlideshowEditorUiWithoutToggleSwitch()
    }

    fun notifyPresenterOfSlideshowStyleDialogOnCreate() {
        val countdown = editingActivity.currentCountdownModel
        // The stored style is converted to Int to set the picker's value.
        val style = countdown.slideshowStyle.toInt()
        editingActivity.notifyViewToSetSlideshowStyleNumberPickerValue(style)
    }

    fun notifyPresenterOfSlideshowPhotoTimerConfirmClick() {
        val timerPickerValue = editingActivity.notifyViewToGetSlideshowPhotoTimerNumberPickerValue()
        val countdownModel = editingActivity.currentCountdownModel
        CommonPresenterUtils.notifyPresenterOfSlideshowPhotoTimerDialogConfirmClick(dbDataSource, countdownModel, timerPickerValue)

        editingActivity.notifyViewToDismissSlideshowPhotoTimerDialog()
        reloadSlideshowEditorUiWithoutToggleSwitch()
    }

    fun notifyPresenterOfSlideshowPhotoTimerCancelClick() {
        editingActivity.notifyViewToDismissSlideshowPhotoTimerDialog()
    }

    fun notifyPresenterOfSlideshowPhotoTimerDialogOnCreate() {
        val countdown = editingActivity.currentCountdownModel
        // The stored transitionSpeed is converted to Int to set the picker's value.
        val timer = countdown.transitionSpeed.toInt()
        editingActivity.notifyViewToSetSlideshowPhotoTimerNumberPickerValue(timer)
    }
}
