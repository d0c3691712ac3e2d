/*
 * Drives the type editor in EditingActivity, which picks between count and anniversary display for
 * a countdown. The options are shown only once the countdown date has passed, with the active type
 * highlighted and the other greyed out. Selecting an option highlights it right away. Confirm
 * passes both toggle states to CommonPresenterUtils and redraws from the model. Cancel just
 * redraws from the current model, which undoes any highlighting done while selecting.
 */
package com.cg.android.weddingcountdown.presenters

import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.activities.EditingActivity
import java.util.Date

class TypeEditorPresenter(private val editingActivity: EditingActivity) {

    val dbDataSource: DBDataSource =
        DBDataSource.getInstance(editingActivity.applicationContext)

    fun notifyPresenterOfTypeEditorOnResume() {
        populateTypeEditorUiFromCountdownModel(editingActivity.currentCountdownModel)
    }

    /**
     * Uses a strict after test, so at the exact countdown millisecond or before it the type editor
     * and its settings-belt text stay hidden. Past the date, typeCountdown true highlights count,
     * otherwise anniversary.
     */
    fun populateTypeEditorUiFromCountdownModel(countdownModel: CountdownModel) {
        if (Date().after(countdownModel.countdownDate)) {
            if (countdownModel.typeCountdown) {
                editingActivity.notifyViewToHighlightTypeCount()
                editingActivity.notifyViewToDisplayTypeCountInSettingsBelt()
                editingActivity.notifyViewToGreyOutTypeAnniversary()
                editingActivity.notifyViewToHideTypeAnniversaryInSettingsBelt()
            } else {
                editingActivity.notifyViewToHighlightTypeAnniversary()
                editingActivity.notifyViewToDisplayTypeAnniversaryInSettingsBelt()
                editingActivity.notifyViewToGreyOutTypeCount()
                editingActivity.notifyViewToHideTypeCountInSettingsBelt()
            }
            editingActivity.notifyViewToDisplayTypeEditorTextViewInSettingsBelt()
        } else {
            editingActivity.notifyViewToHideTypeEditorInSettingsBelt()
            editingActivity.notifyViewToHideTypeEditorTextViewInSettingsBelt()
        }
    }

    fun notifyPresenterOfCountSelected() {
        val countdownModel = editingActivity.currentCountdownModel
        // The model passed to this helper is the activity's current one; the view's highlight
        // changes follow it.
        CommonPresenterUtils.notifyPresenterOfCountUpSelected(dbDataSource, countdownModel)

        editingActivity.notifyViewToHighlightTypeCount()
        editingActivity.notifyViewToGreyOutTypeAnniversary()
    }

    fun notifyPresenterOfAnniversarySelected() {
        val countdownModel = editingActivity.currentCountdownModel
        CommonPresenterUtils.notifyPresenterOfAnniversarySelected(dbDataSource, countdownModel)

        editingActivity.notifyViewToHighlightTypeAnniversary()
        editingActivity.notifyViewToGreyOutTypeCount()
    }

    fun notifyPresenterOfTypeEditorConfirmViewOnClick() {
        val countdownModel = editingActivity.currentCountdownModel

        // Both toggle states are read from the view, not the model, so the confirmed choice is
        // whatever is highlighted at that moment.
        val isTypeCountToggledOn = editingActivity.notifyViewToGetIsTypeCountSelected()
        val isAnniversaryToggledOn = editingActivity.notifyViewToGetIsTypeAnniversarySelected()
        CommonPresenterUtils.notifyPresenterOfTypeEditorConfirmViewOnClick(
            dbDataSource,
            countdownModel,
            isTypeCountToggledOn,
            isAnniversaryToggledOn
        )

        // Redraws from the same model object handed to the helper, so the belt shows whatever type
        // the model holds afterwards.
        populateTypeEditorUiFromCountdownModel(countdownModel)

        editingActivity.notifyViewToHideActiveEditor()

        editingActivity.editingPresenter.processBannerAdIfNeeded()
    }

    fun notifyPresenterOfTypeEditorCancelViewOnClick() {
        // No data call here; redrawing from currentCountdownModel restores the highlights to the
        // model's type.
        editingActivity.notifyViewToHideActiveEditor()

        populateTypeEditorUiFromCountdownModel(editingActivity.currentCountdownModel)

        editingActivity.editingPresenter.processBannerAdIfNeeded()
    }

}
