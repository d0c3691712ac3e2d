/*
 * Drives the font editor for the countdown being edited. It asks the editing activity for font
 * names, typefaces, the default size and the current countdown, builds a font model list through
 * CommonPresenterUtils, and pushes that list back to the activity's adapter. On resume the list is
 * rebuilt before the scroll step runs, so the scroll position is read from the fresh list. A tap
 * marks one model as selected and updates the preview. Confirm hands the list to the
 * database-backed save, while cancel only rebuilds the list from the current countdown and
 * restores the preview.
 */
package com.cg.android.weddingcountdown.presenters

import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models2.FontModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.activities.EditingActivity

/**
 * The only state held here is the database source; the font list lives in the activity's adapter
 * and is read back on each call.
 */
class FontEditorPresenter(private val editingActivity: EditingActivity) {
    val dbDataSource = kotlin.run { DBDataSource.getInstance(editingActivity.applicationContext) }

    fun notifyPresenterOfEditingActivityOnResume() {
        reloadFontModelList()
        processFontScrollPosition()
    }

    private fun reloadFontModelList() {
        val fontNameAndTypefaceList = editingActivity.notifyViewToGetFontNameAndTypeface()
        val fontNameList = fontNameAndTypefaceList.first
        val fontTypefaceList = fontNameAndTypefaceList.second
        val fontDefaultSize = editingActivity.notifyViewToGetFontDefaultSize()
        val currentCountdownModel: CountdownModel = editingActivity.currentCountdownModel

        val updatedFontModelList: List<FontModel> = CommonPresenterUtils.processFontModelList(fontNameList, fontTypefaceList, fontDefaultSize, currentCountdownModel)
        editingActivity.notifyViewToUpdateFontAdapterDataSet(updatedFontModelList)
    }

    fun processFontScrollPosition() {
        val fontModelList = editingActivity.notifyViewToGetFontModelList()
        val fontClickOffsetInPixel = CommonPresenterUtils.processFontScrollPosition(fontModelList)

        // -1 means no selected font to scroll to
        if (fontClickOffsetInPixel != -1) {
            val recyclerCenterOffset = editingActivity.notifyViewToGetFontRecyclerCenterOffsetInPixel()
            editingActivity.notifyViewToCenterJumpToFontListPosition(fontClickOffsetInPixel, recyclerCenterOffset)
        }
    }

    /**
     * Every model is cleared before the tapped one is set, so at most one model is selected
     * afterwards; a position outside the list throws IndexOutOfBoundsException.
     */
    fun notifyPresenterOfOnClickUnitAtPosition(position: Int) {
        val fontModelList = editingActivity.notifyViewToGetFontModelList()
        fontModelList.forEach {
            it.isSelected = false
        }
        fontModelList[position].isSelected = true
        editingActivity.notifyViewToUpdateFontAdapterDataSet(fontModelList)
        editingActivity.notifyViewToUpdatePreviewFont(fontModelList[position].typeface)
    }

    fun notifyPresenterOfFontEditorConfirmViewOnClick() {
        editingActivity.notifyViewToHideActiveEditor()
        editingActivity.editingPresenter.processBannerAdIfNeeded()
        val fontModelList = editingActivity.notifyViewToGetFontModelList()
        val currentCountdownModel = editingActivity.currentCountdownModel
        CommonPresenterUtils.notifyPresenterOfFontEditorConfirmViewOnClick(dbDataSource, fontModelList, currentCountdownModel)
        // The list is rebuilt from the current countdown after the save call, so the adapter shows
        // what the countdown now holds rather than the tap state.
        reloadFontModelList()
        editingActivity.editingPresenter.reloadPreviewFont(currentCountdownModel)
    }

    fun notifyPresenterOfFontEditorCancelViewOnClick() {
        val currentCountdownModel = editingActivity.currentCountdownModel
        editingActivity.notifyViewToHideActiveEditor()
        editingActivity.editingPresenter.processBannerAdIfNeeded()
        // Rebuilding from the current countdown replaces the adapter list that held the taps, so
        // selections made since opening the editor are dropped.
        reloadFontModelList()
        editingActivity.editingPresenter.reloadPreviewFont(currentCountdownModel)
    }
}
