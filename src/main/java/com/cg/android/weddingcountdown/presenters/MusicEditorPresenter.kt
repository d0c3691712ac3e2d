/*
 * Connects the music panel of the editing activity to the current countdown's music settings.
 * Picking music opens the system audio picker when the music permission is held, otherwise
 * requests it, and hides the active editor in both cases. Play and stop drive the activity's
 * player and swap the two buttons, while the play-on-start switch only changes the view. Confirm
 * passes the switch and playing state with the database source to CommonPresenterUtils, then
 * refreshes the panel. Cancel hides the editor and redraws from the countdown, which discards
 * switch changes.
 */
package com.cg.android.weddingcountdown.presenters

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.activities.EditingActivity
import com.galbetra.familyorganizer.Managers.PermissionManager

class MusicEditorPresenter(private val editingActivity: EditingActivity) {

    val localDataSource = kotlin.run { LocalDataSource.getInstance(editingActivity.applicationContext) }
    val dbDataSource = kotlin.run { DBDataSource.getInstance(editingActivity.applicationContext) }

    fun notifyPresenterOfMusicEditorOnResume() {
        updateMusicUI()
    }

    fun notifyPresenterOfMusicPlayListButtonClicked() {
        if (PermissionManager.checkMusicPermission(editingActivity.applicationContext)) {
            // ACTION_PICK on the external audio content URI lets the user choose a track; the
            // result is handled by the activity.
            val getIntent = Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
            editingActivity.notifyViewOfOpenMusicPicker(getIntent)
        } else
            PermissionManager.requestMusicPermission(editingActivity, EditingActivity.MUSIC_PERMISSION_RESULT_CODE)
        editingActivity.notifyViewToHideActiveEditor()
    }

    fun notifyPresenterOfMusicPlayButtonClicked() {
        val currentCountdownModel = editingActivity.currentCountdownModel
        // Uri.parse does not return null for a non-null string, so the stored string is checked
        // as well; an empty music URI does not reach the player.
        val musicUri = Uri.parse(currentCountdownModel.musicUri)
        if (musicUri != null && !currentCountdownModel.musicUri.isNullOrEmpty()) {
            editingActivity.notifyViewOfPlayMusic(musicUri)
            editingActivity.notifyViewToShowMusicStopButton()
        }
    }

    fun notifyPresenterOfMusicStopButtonClicked() {
        editingActivity.notifyViewOfStopMusic()
        editingActivity.notifyViewToShowMusicPlayButton()
    }

    fun notifyPresenterOfMusicPlayOnStartClicked() {
        var isPlayOnStart = editingActivity.notifyViewOfPlayOnStartSwitchStatus()
        // Only the view's switch is flipped; nothing reaches the countdown until confirm reads the
        // switch back.
        isPlayOnStart = !isPlayOnStart
        editingActivity.notifyViewOfChangePlayOnStartSwitch(isPlayOnStart)
    }


    fun updateMusicUI() {
        val currentCountdownModel: CountdownModel = editingActivity.currentCountdownModel
        val musicUri = Uri.parse(currentCountdownModel.musicUri)
        val musicTitle = currentCountdownModel.musicTitle
        val shouldAutoPlay = currentCountdownModel.shouldAutoPlay
        // As noted for play, Uri.parse yields a non-null value, so the title and button are
        // refreshed here even when no music is stored.
        if (musicUri != null) {
            editingActivity.notifyViewToShowMusicTitle(musicTitle)

            // The button follows the activity's player rather than stored settings, so music left
            // playing keeps the stop button shown.
            if (editingActivity.isPlayingMusic())
                editingActivity.notifyViewToShowMusicStopButton()
            else
                editingActivity.notifyViewToShowMusicPlayButton()
        }
        // The switch is reset from the countdown's shouldAutoPlay, which is how cancel drops
        // unsaved toggles.
        editingActivity.notifyViewOfChangePlayOnStartSwitch(shouldAutoPlay)
    }

    fun notifyPresenterOfMusicEditorConfirmViewOnClick() {
        val currentCountdownModel = editingActivity.currentCountdownModel
        val shouldAutoPlay = editingActivity.notifyViewOfPlayOnStartSwitchStatus()
        val isPlayingMusic = editingActivity.isPlayingMusic()
        CommonPresenterUtils.notifyPresenterOfMusicEditorConfirmViewOnClick(dbDataSource, currentCountdownModel, shouldAutoPlay, isPlayingMusic)
        editingActivity.notifyViewToHideActiveEditor()
        editingActivity.editingPresenter.processBannerAdIfNeeded()
        // Redrawn after the utility call so title and switch come from the countdown as it now
        // stands.
        updateMusicUI()
    }

    fun notifyPresenterOfMusicEditorCancelViewOnClick() {
        editingActivity.notifyViewToHideActiveEditor()
        updateMusicUI()
    }
}
