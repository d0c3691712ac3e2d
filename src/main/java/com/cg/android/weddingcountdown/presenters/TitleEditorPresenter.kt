/*
 * Handles the countdown title editor inside EditingActivity. Typing updates the main countdown
 * preview live. Done either saves non-blank text or restores the stored title, then closes the
 * editor. Back always discards the text by reloading the model from editingPresenter. State is
 * shared through the activity's currentCountdownModel and mainCountdownModel.
 */
package com.cg.android.weddingcountdown.presenters

import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.activities.EditingActivity
import java.util.Calendar

class TitleEditorPresenter(private val editingActivity: EditingActivity) {

    val dbDataSource: DBDataSource =
        DBDataSource.getInstance(editingActivity.applicationContext)

    fun notifyPresenterOfEditTextDoneClicked() {
        // Declared with var because the blank-text branch replaces it with a freshly reloaded
        // model.
        var countdownModel = editingActivity.currentCountdownModel

        val text = editingActivity.notifyViewToGetTitleEditorEditText()
        // Blank or whitespace-only text is never saved. Instead the stored model is reloaded, so
        // the preview and the edit text show the saved title again.
        if (text.isNotBlank()) {
            CommonPresenterUtils.notifyPresenterOfEditTextDoneClicked(
                dbDataSource,
                countdownModel,
                text
            )
        } else {
            countdownModel = editingActivity.editingPresenter.reloadCountdownModel()
            editingActivity.currentCountdownModel = countdownModel
            editingActivity.editingPresenter.reloadPreviewCountdown(countdownModel)
            populateTitleEditorUiFromCountdownModel(countdownModel)
        }
        editingActivity.notifyViewToDisallowEditingOfTitleEditor()

        editingActivity.notifyViewOfHideTitleEditor()

        // Runs after the editor is hidden, as with the other editors' confirm and cancel paths.
        editingActivity.editingPresenter.processBannerAdIfNeeded()
    }

    fun notifyPresenterOfTitleEditTextBackClicked() {
        editingActivity.notifyViewToDisallowEditingOfTitleEditor()
        editingActivity.notifyViewOfHideTitleEditor()

        // Reloading drops any phrase written to the preview while typing, since only the reloaded
        // model is shown again.
        val countdownModel = editingActivity.editingPresenter.reloadCountdownModel()
        editingActivity.currentCountdownModel = countdownModel
        editingActivity.editingPresenter.reloadPreviewCountdown(countdownModel)
        populateTitleEditorUiFromCountdownModel(countdownModel)
    }

    fun notifyPresenterOfTitleEditTextChanged() {
        val mainCountdownModel = editingActivity.mainCountdownModel

        val text = editingActivity.notifyViewToGetTitleEditorEditText()
        // Only the in-memory preview model is changed here; dbDataSource is not called, so nothing
        // is stored until Done.
        mainCountdownModel.countdownModel.phrase = text
        CommonPresenterUtils.processMainCountdownModelPhrase(
            editingActivity.applicationContext,
            Calendar.getInstance(),
            mainCountdownModel
        )
        editingActivity.notifyViewToUpdateCountdownValueAndUnitAndPhrase(mainCountdownModel)
    }

    fun notifyPresenterOfTitleEditorOnResume() {
        populateTitleEditorUiFromCountdownModel(editingActivity.currentCountdownModel)
    }

    /**
     * The text placed in the field comes from CommonPresenterUtils, not directly from a model
     * field.
     */
    fun populateTitleEditorUiFromCountdownModel(countdownModel: CountdownModel) {
        val countdownPhrase =
            CommonPresenterUtils.populateTitleEditorUiFromCountdownModel(countdownModel)
        editingActivity.notifyViewToSetTitleEditorEditText(countdownPhrase)
    }

}
