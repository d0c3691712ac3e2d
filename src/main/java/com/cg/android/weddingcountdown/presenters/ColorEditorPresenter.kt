/*
 * Drives the colour editor inside EditingActivity, which has two targets: font colour and
 * background colour. It splits each stored ARGB int into four seek-bar positions. As the bars move
 * or a preset is tapped, it rebuilds a colour and updates the preview. On confirm it saves both
 * colours through CommonPresenterUtils; on cancel it restores the editor from the model. The
 * activity keeps the seek values for each target and which target is on, and this class reads and
 * writes them only through the activity's notifyView calls. The activity's currentCountdownModel
 * and editingPresenter must be set before any of these methods run.
 */
package com.cg.android.weddingcountdown.presenters

import android.graphics.Color
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.countdownlibrary.utils.CommonViewUtils
import com.cg.android.weddingcountdown.activities.EditingActivity

class ColorEditorPresenter(private val editingActivity: EditingActivity) {

    /**
     * Fetched with the application context; it is used only when the colour is confirmed.
     */
    val dbDataSource = DBDataSource.getInstance(editingActivity.applicationContext)

    fun notifyPresenterOfOnResume() {
        populateColorEditorUiFromCountdownModel(editingActivity.currentCountdownModel)
    }

    /**
     * Both colours are forced with !!, so a model missing either one throws. The editor opens with
     * font on and background off. Color.red and the other extractors return 0–255 channels; for
     * example, 0x80FF0000 gives alpha 128, red 255, green 0 and blue 0, and each is then turned
     * into seek-bar progress.
     */
    fun populateColorEditorUiFromCountdownModel(countdownModel: CountdownModel) {
        val fontColorIntValue = countdownModel.fontColor!!.toInt()
        val redFontFloat = Color.red(fontColorIntValue).toFloat()
        val greenFontFloat = Color.green(fontColorIntValue).toFloat()
        val blueFontFloat = Color.blue(fontColorIntValue).toFloat()
        val alphaFontFloat = Color.alpha(fontColorIntValue).toFloat()
        editingActivity.notifyViewToSetColorEditorFontOptionIsOnAndColorEditorValues(true, CommonViewUtils.getSeekBarProgressFromColorValue(redFontFloat),
                CommonViewUtils.getSeekBarProgressFromColorValue(greenFontFloat),
                CommonViewUtils.getSeekBarProgressFromColorValue(blueFontFloat),
                CommonViewUtils.getSeekBarProgressFromColorValue(alphaFontFloat))
        val bgColorIntValue = countdownModel.backgroundColor!!.toInt()
        val redBgFloat = Color.red(bgColorIntValue).toFloat()
        val greenBgFloat = Color.green(bgColorIntValue).toFloat()
        val blueBgFloat = Color.blue(bgColorIntValue).toFloat()
        val alphaBgFloat = Color.alpha(bgColorIntValue).toFloat()
        editingActivity.notifyViewToSetColorEditorBgOptionIsOnAndColorEditorValues(false,
                CommonViewUtils.getSeekBarProgressFromColorValue(redBgFloat),
                CommonViewUtils.getSeekBarProgressFromColorValue(greenBgFloat),
                CommonViewUtils.getSeekBarProgressFromColorValue(blueBgFloat),
                CommonViewUtils.getSeekBarProgressFromColorValue(alphaBgFloat))
    }

    /**
     * The other target is switched off before this one is switched on, and each call loads that
     * target's stored seek values.
     */
    fun notifyPresenterOfFontTextViewClicked() {
        editingActivity.notifyViewToSetColorEditorBgOptionIsOnAndLoadSeekBarValues(false)
        editingActivity.notifyViewToSetColorEditorFontOptionIsOnAndLoadSeekBarValues(true)
    }

    fun notifyPresenterOfBgTextViewClicked() {
        editingActivity.notifyViewToSetColorEditorFontOptionIsOnAndLoadSeekBarValues(false)
        editingActivity.notifyViewToSetColorEditorBgOptionIsOnAndLoadSeekBarValues(true)
    }

    /**
     * Reads the four bars, turns each back into a 0–255 channel, and packs them in argb order with
     * alpha first. Font takes priority when it is on; if neither target is on, nothing is stored
     * or previewed.
     */
    fun notifyPresenterOfSeekBarOnProgressChanged() {
        val redProgress = editingActivity.notifyViewOfGetColorEditorRedValue()
        val greenProgress = editingActivity.notifyViewOfGetColorEditorGreenValue()
        val blueProgress = editingActivity.notifyViewOfGetColorEditorBlueValue()
        val alphaProgress = editingActivity.notifyViewOfGetColorEditorAlphaValue()
        val newColorInt = Color.argb(
                CommonViewUtils.getColorValueFromSeekBarProgress(alphaProgress),
                CommonViewUtils.getColorValueFromSeekBarProgress(redProgress),
                CommonViewUtils.getColorValueFromSeekBarProgress(greenProgress),
                CommonViewUtils.getColorValueFromSeekBarProgress(blueProgress)
        )
        val isFontOptionOn = editingActivity.notifyViewToGetColorEditorFontOptionIsOn()
        val isBgOptionOn = editingActivity.notifyViewToGetColorEditorBgOptionIsOn()
        if (isFontOptionOn) {
            // Stores the raw progress under the active target, so switching targets or confirming
            // later finds these values.
            editingActivity.notifyViewToSetColorEditorFontOptionColorEditorValues(redProgress, greenProgress, blueProgress, alphaProgress)
            editingActivity.notifyViewToUpdatePreviewFontColor(newColorInt)
        } else if (isBgOptionOn) {
            editingActivity.notifyViewToSetColorEditorBgOptionColorEditorValues(redProgress, greenProgress, blueProgress, alphaProgress)
            editingActivity.notifyViewToUpdatePreviewBackgroundColor(newColorInt)
        }
    }

    /**
     * The activity returns the preset's colour as an int, which is split into channels the same
     * way as in populateColorEditorUiFromCountdownModel.
     */
    fun notifyPresenterOfOnClickPresetColorAtPosition(position: Int) {
        val clickedColorView = editingActivity.notifyViewToGetColorEditorOnClickPresetColor(position)
        val clickedColorIntValue = clickedColorView
        val redFloat = Color.red(clickedColorIntValue).toFloat()
        val greenFloat = Color.green(clickedColorIntValue).toFloat()
        val blueFloat = Color.blue(clickedColorIntValue).toFloat()
        val alphaFloat = Color.alpha(clickedColorIntValue).toFloat()
        val isFontOptionOn = editingActivity.notifyViewToGetColorEditorFontOptionIsOn()
        val isBgOptionOn = editingActivity.notifyViewToGetColorEditorBgOptionIsOn()
        if (isFontOptionOn) {
            // Unlike the populate path, this passes animate = true and keeps the active target on.
            editingActivity.notifyViewToSetColorEditorFontOptionIsOnAndColorEditorValues(true, CommonViewUtils.getSeekBarProgressFromColorValue(redFloat),
                    CommonViewUtils.getSeekBarProgressFromColorValue(greenFloat), CommonViewUtils.getSeekBarProgressFromColorValue(blueFloat), CommonViewUtils.getSeekBarProgressFromColorValue(alphaFloat), animate = true)
            editingActivity.notifyViewToUpdatePreviewFontColor(clickedColorIntValue)
        } else if (isBgOptionOn) {
            editingActivity.notifyViewToSetColorEditorBgOptionIsOnAndColorEditorValues(true, CommonViewUtils.getSeekBarProgressFromColorValue(redFloat),
                    CommonViewUtils.getSeekBarProgressFromColorValue(greenFloat), CommonViewUtils.getSeekBarProgressFromColorValue(blueFloat), CommonViewUtils.getSeekBarProgressFromColorValue(alphaFloat), animate = true)
            editingActivity.notifyViewToUpdatePreviewBackgroundColor(clickedColorIntValue)
        }
    }

    /**
     * Both colours are built from the values stored for each target rather than from the live
     * bars, so the inactive target's last values are also saved. The reloaded preview reads from
     * currentCountdownModel.
     */
    fun notifyPresenterOfColorConfirmViewOnClick() {
        editingActivity.notifyViewToHideActiveEditor()
        editingActivity.editingPresenter.processBannerAdIfNeeded()
        val currentCountdownModel = editingActivity.currentCountdownModel
        val newFontColorInt = Color.argb(CommonViewUtils.getColorValueFromSeekBarProgress(editingActivity.notifyViewToGetColorEditorFontOptionAlphaValues()),
                CommonViewUtils.getColorValueFromSeekBarProgress(editingActivity.notifyViewToGetColorEditorFontOptionRedValues()),
                CommonViewUtils.getColorValueFromSeekBarProgress(editingActivity.notifyViewToGetColorEditorFontOptionGreenValues()),
                CommonViewUtils.getColorValueFromSeekBarProgress(editingActivity.notifyViewToGSetColorEditorFontOptionBlueValues()))
        val newBgColorInt = Color.argb(CommonViewUtils.getColorValueFromSeekBarProgress(editingActivity.notifyViewToGetColorEditorBgOptionAlphaValues()),
                CommonViewUtils.getColorValueFromSeekBarProgress(editingActivity.notifyViewToGetColorEditorBgOptionRedValues()),
                CommonViewUtils.getColorValueFromSeekBarProgress(editingActivity.notifyViewToGetColorEditorBgOptionGreenValues()),
                CommonViewUtils.getColorValueFromSeekBarProgress(editingActivity.notifyViewToGSetColorEditorBgOptionBlueValues()))
        CommonPresenterUtils.notifyPresenterOfColorConfirmViewOnClick(dbDataSource, newFontColorInt, newBgColorInt, currentCountdownModel)
        editingActivity.editingPresenter.reloadPreviewColor(currentCountdownModel)
    }

    /**
     * Refilling the editor from currentCountdownModel discards seek values that were never
     * confirmed, and the preview is then reloaded from that same model.
     */
    fun notifyPresenterOfCancelViewOnClick() {
        editingActivity.notifyViewToHideActiveEditor()
        editingActivity.editingPresenter.processBannerAdIfNeeded()
        val countdownModel = editingActivity.currentCountdownModel
        populateColorEditorUiFromCountdownModel(countdownModel)
        editingActivity.editingPresenter.reloadPreviewColor(countdownModel)
    }
}
