package com.cg.android.countdownlibrary.utils

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.Switch
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.glide.GlideApp
import com.cg.android.countdownlibrary.glide.GlideRequests
import com.cg.android.countdownlibrary.models.ImageModel

class CommonViewUtils {

    companion object {

        /**
         * PhotoEditorRecyclerViewPreloader
         *
         * Set up the photoEditorRecyclerView preload callback
         */
        fun setupPhotoEditorRecyclerViewPreloader(
            activity: Activity,
            requestManager: GlideRequests,
            preloadModelProvider: ListPreloader.PreloadModelProvider<ImageModel>,
            preloadSizeProvider: ListPreloader.PreloadSizeProvider<ImageModel>,
            maxPreload: Int
        ) {
            val photoEditorRecyclerView = activity.findViewById<RecyclerView>(R.id.photoEditorRecyclerView)
            // The preloader loads up to maxPreload items ahead of the scroll position, using the
            // model and size providers to choose what to fetch.
            val recyclerViewPreloader: RecyclerViewPreloader<ImageModel> =
                RecyclerViewPreloader(requestManager, preloadModelProvider, preloadSizeProvider, maxPreload)
            // It is added as a scroll listener, so nothing is preloaded until the list first
            // scrolls. Each call adds another listener.
            photoEditorRecyclerView.addOnScrollListener(recyclerViewPreloader)
        }

        /**
         * SlideshowEditorListeners
         */
        fun setupSlideshowEditorListeners(
            activity: Activity,
            slideshowEditorToggleSwitchOnClickListener: View.OnClickListener,
            slideshowEditorAnimationButtonOnClickListener: View.OnClickListener,
            slideshowEditorChangePhotoButtonOnClickListener: View.OnClickListener,
            slideshowEditorConfirmViewOnClickListener: View.OnClickListener,
            slideshowEditorCancelViewOnClickListener: View.OnClickListener
        ) {
            val slideshowEditorConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.slideshowEditorToggleConstraintLayout)
            val slideshowEditorAnimationButton = activity.findViewById<Button>(R.id.slideshowEditorAnimationButton)
            val slideshowEditorChangePhotoButton = activity.findViewById<Button>(R.id.slideshowEditorChangePhotoButton)
            val slideshowEditorConfirmView = activity.findViewById<View>(R.id.slideshowEditorConfirmView)
            val slideshowEditorCancelView = activity.findViewById<View>(R.id.slideshowEditorCancelView)

            // The toggle listener is attached to the surrounding layout rather than to the Switch,
            // so a tap anywhere in that row triggers it. The Switch state is then set through
            // notifyViewOfChangeSlideshowSwitch.
            slideshowEditorConstraintLayout.setOnClickListener(slideshowEditorToggleSwitchOnClickListener)
            slideshowEditorAnimationButton.setOnClickListener(slideshowEditorAnimationButtonOnClickListener)
            slideshowEditorChangePhotoButton.setOnClickListener(slideshowEditorChangePhotoButtonOnClickListener)
            slideshowEditorConfirmView.setOnClickListener(slideshowEditorConfirmViewOnClickListener)
            slideshowEditorCancelView.setOnClickListener(slideshowEditorCancelViewOnClickListener)
        }

        fun notifyViewToUpdateSlideshowEditorAnimationStyle(activity: Activity, slideshowStyle: Number) {
            val slideshowEditorAnimationButton = activity.findViewById<Button>(R.id.slideshowEditorAnimationButton)

            // just in case and in order to avoid program crashing
            val intSlideshowStyle: Int =
                if (slideshowStyle.toInt() >= CommonConstants.displaySlideshowStyleTypes.size
                    || slideshowStyle.toInt() < 0
                ) {
                    0
                } else {
                    slideshowStyle.toInt()
                }
            // setText is given an element of displaySlideshowStyleTypes, which may be a string
            // resource id or a CharSequence depending on its type.
            slideshowEditorAnimationButton.setText(CommonConstants.displaySlideshowStyleTypes[intSlideshowStyle])
        }

        fun notifyViewToUpdateSlideshowEditorChangePhotoTimer(activity: Activity, slideshowPhotoTimer: Number) {
            val slideshowEditorChangePhotoButton = activity.findViewById<Button>(R.id.slideshowEditorChangePhotoButton)

            // just in case and in order to avoid program crashing
            val intSlideshowPhotoTimer: Int =
                if (slideshowPhotoTimer.toInt() >= CommonConstants.displaySlideshowChangePhotoTimer.size
                    || slideshowPhotoTimer.toInt() < 0
                ) {
                    0
                } else {
                    slideshowPhotoTimer.toInt()
                }
            slideshowEditorChangePhotoButton.setText(CommonConstants.displaySlideshowChangePhotoTimer[intSlideshowPhotoTimer])
        }

        fun notifyViewOfChangeSlideshowSwitch(activity: Activity, slideshowEnabled: Boolean) {
            val slideshowEditorSwitch = activity.findViewById<Switch>(R.id.slideshowEditorToggleSwitch)
            slideshowEditorSwitch.setChecked(slideshowEnabled)
        }

        fun notifyViewToGetSlideshowToggleSwitchStatus(activity: Activity): Boolean {
            val slideshowEditorSwitch = activity.findViewById<Switch>(R.id.slideshowEditorToggleSwitch)
            return slideshowEditorSwitch.isChecked()
        }

        fun notifyViewToDisableSlideshowEditorButtons(activity: Activity) {
            val slideshowEditorAnimationButton = activity.findViewById<Button>(R.id.slideshowEditorAnimationButton)
            val slideshowEditorChangePhotoButton = activity.findViewById<Button>(R.id.slideshowEditorChangePhotoButton)
            slideshowEditorAnimationButton.setEnabled(false)
            slideshowEditorChangePhotoButton.setEnabled(false)
        }

        fun notifyViewToEnableSlideshowEditorButtons(activity: Activity) {
            val slideshowEditorAnimationButton = activity.findViewById<Button>(R.id.slideshowEditorAnimationButton)
            val slideshowEditorChangePhotoButton = activity.findViewById<Button>(R.id.slideshowEditorChangePhotoButton)
            slideshowEditorAnimationButton.setEnabled(true)
            slideshowEditorChangePhotoButton.setEnabled(true)
        }

        fun notifyViewToReduceSlideshowEditorOpacity(activity: Activity) {
            val slideshowEditorAnimationButton =
                activity.findViewById<ConstraintLayout>(R.id.slideshowEditorAnimationConstraintLayout)
            val slideshowEditorChangePhotoButton =
                activity.findViewById<ConstraintLayout>(R.id.slideshowEditorChangePhotoConstraintLayout)
            // The alpha is set on the wrapping layouts, so label and button fade together. This
            // only changes appearance; enabling is handled by
            // notifyViewToDisableSlideshowEditorButtons.
            slideshowEditorAnimationButton.alpha = 0.4f
            slideshowEditorChangePhotoButton.alpha = 0.4f
        }

        fun notifyViewToResetSlideshowEditorOpacity(activity: Activity) {
            val slideshowEditorAnimationButton =
                activity.findViewById<ConstraintLayout>(R.id.slideshowEditorAnimationConstraintLayout)
            val slideshowEditorChangePhotoButton =
                activity.findViewById<ConstraintLayout>(R.id.slideshowEditorChangePhotoConstraintLayout)
            // Alpha 1 restores full opacity; it is the counterpart of the 0.4 used by
            // notifyViewToReduceSlideshowEditorOpacity.
            slideshowEditorAnimationButton.alpha = 1f
            slideshowEditorChangePhotoButton.alpha = 1f
        }

        /**
         * MusicEditorView
         */
        fun setupMusicEditorListeners(
            activity: Activity,
            musicEditorPlayListButtonOnClickListener: View.OnClickListener,
            musicEditorPlayButtonOnClickListener: View.OnClickListener,
            musicEditorStopButtonOnClickListener: View.OnClickListener,
            musicEditorPlayOnStartSwitchOnClickListener: View.OnClickListener,
            musicEditorConfirmViewOnClickListener: View.OnClickListener
        ) {
            val musicEditorPlayListButton = activity.findViewById<Button>(R.id.musicEditorPlayListButton)
            val musicEditorPlayButton = activity.findViewById<View>(R.id.musicEditorPlayButtonView)
            val musicEditorStopButton = activity.findViewById<View>(R.id.musicEditorStopButtonView)
            val musicEditorPlayOnStartView = activity.findViewById<View>(R.id.musicEditorPlayOnStartView)
            val musicEditorConfirmButton = activity.findViewById<View>(R.id.musicEditorConfirmView)

            musicEditorPlayListButton.setOnClickListener(musicEditorPlayListButtonOnClickListener)
            musicEditorPlayButton.setOnClickListener(musicEditorPlayButtonOnClickListener)
            musicEditorStopButton.setOnClickListener(musicEditorStopButtonOnClickListener)
            // As with the slideshow toggle, the click goes to a wrapping view, and the Switch is
            // updated separately through notifyViewOfChangePlayOnStartSwitch.
            musicEditorPlayOnStartView.setOnClickListener(musicEditorPlayOnStartSwitchOnClickListener)
            musicEditorConfirmButton.setOnClickListener(musicEditorConfirmViewOnClickListener)
        }

        fun notifyViewToShowMusicTitle(activity: Activity, musicTitle: String) {
            activity.findViewById<Button>(R.id.musicEditorPlayListButton).setText(musicTitle)
        }

        fun notifyViewToShowMusicStopButton(activity: Activity) {
            val musicEditorPlayButtonView = activity.findViewById<View>(R.id.musicEditorPlayButtonView)
            val musicEditorStopButtonView = activity.findViewById<View>(R.id.musicEditorStopButtonView)
            val musicEditorPlayImageView = activity.findViewById<ImageView>(R.id.musicEditorPlayImageView)
            val musicEditorStopImageView = activity.findViewById<ImageView>(R.id.musicEditorStopImageView)
            // The stop button and icon are shown while play is made INVISIBLE, not GONE, so both
            // keep their layout space and the controls do not shift.
            musicEditorStopButtonView.visibility = View.VISIBLE
            musicEditorStopImageView.visibility = View.VISIBLE
            musicEditorPlayButtonView.visibility = View.INVISIBLE
            musicEditorPlayImageView.visibility = View.INVISIBLE
        }

        fun notifyViewToShowMusicPlayButton(activity: Activity) {
            val musicEditorPlayButtonView = activity.findViewById<View>(R.id.musicEditorPlayButtonView)
            val musicEditorStopButtonView = activity.findViewById<View>(R.id.musicEditorStopButtonView)
            val musicEditorPlayImageView = activity.findViewById<ImageView>(R.id.musicEditorPlayImageView)
            val musicEditorStopImageView = activity.findViewById<ImageView>(R.id.musicEditorStopImageView)
            // This mirrors notifyViewToShowMusicStopButton. Exactly one of play or stop is visible
            // after either call.
            musicEditorPlayButtonView.visibility = View.VISIBLE
            musicEditorPlayImageView.visibility = View.VISIBLE
            musicEditorStopButtonView.visibility = View.INVISIBLE
            musicEditorStopImageView.visibility = View.INVISIBLE
        }

        fun notifyViewOfChangePlayOnStartSwitch(activity: Activity, switchStatus: Boolean) {
            activity.findViewById<Switch>(R.id.musicEditorPlayOnStartSwitch).setChecked(switchStatus)
        }

        fun notifyViewOfPlayOnStartSwitchStatus(activity: Activity): Boolean {
            return activity.findViewById<Switch>(R.id.musicEditorPlayOnStartSwitch).isChecked()
        }

        fun isPlayingMusic(mediaPlayer : MediaPlayer?) : Boolean {
            var isPlaying = false
            // A null player counts as not playing.
            if (mediaPlayer?.isPlaying ?: false) {
                isPlaying = true
            }
            return isPlaying
        }

        fun notifyViewOfPlayMusic(context: Context, mediaPlayer : MediaPlayer?, musicDataUri: Uri) {
            // Every step uses a safe call, so a null player does nothing. Any exception in reset,
            // setDataSource, prepare or start is caught and ignored, and the player may be left in
            // whatever state the failing step leaves it.
            try
            {
                // reset comes first so a player that was already playing or prepared can accept a
                // new data source; setDataSource is only allowed in the idle state.
                mediaPlayer?.reset()
                mediaPlayer?.setDataSource(context, musicDataUri)
                // Looping is set before prepare and start, so the track repeats until it is
                // stopped.
                mediaPlayer?.isLooping = true
                // prepare is synchronous and blocks the calling thread until the source is ready.
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            } catch (ex: Exception)
            {

            }
        }

        fun notifyViewOfStopMusic(mediaPlayer : MediaPlayer?) {
            try
            {
                // A stop in an invalid state throws IllegalStateException, which is caught here.
                // After stop, the player needs reset or prepare before it can play again, and
                // notifyViewOfPlayMusic does the reset.
                mediaPlayer?.stop()
            } catch (ex: Exception)
            {

            }
        }

        /**
         * Hides every detail editor that is tagged visible, clears its tag
         * and marks the main editing belt as visible again
         */
        fun notifyViewToHideDetailEditor(activity: Activity) {
            val typeEditorConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.typeEditorConstraintLayout)
            val fontEditorConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.fontEditorConstraintLayout)
            val colorEditorConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.colorEditorConstraintLayout)
            val unitEditorConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.unitEditorConstraintLayout)
            val photoEditorConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.photoEditorConstraintLayout)
            val slideshowEditorConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.slideshowEditorConstraintLayout)
            val titleEditorConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.titleEditorConstraintLayout)
            val musicEditorConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.musicEditorConstraintLayout)

            // The tag is checked with == true, so a null or non-Boolean tag counts as hidden and
            // that editor is skipped.
            if (fontEditorConstraintLayout.getTag(R.string.is_visible_tag_key) == true) {
                // Each visible editor runs the same hide transition back to the activity_editing
                // layout, so if several are tagged visible the transition is simply run again for
                // each.
                CommonViewUtils.processDetailEditorHideAnimation(activity)
                fontEditorConstraintLayout.setTag(R.string.is_visible_tag_key, false)
                // The belt tag is set back to visible only when some editor was hidden; if none
                // was tagged visible, the belt tag stays as it was.
                CommonViewUtils.adjustMainEditingBeltTagToVisible(activity)
            }
            if (typeEditorConstraintLayout.getTag(R.string.is_visible_tag_key) == true) {
                CommonViewUtils.processDetailEditorHideAnimation(activity)
                typeEditorConstraintLayout.setTag(R.string.is_visible_tag_key, false)
                CommonViewUtils.adjustMainEditingBeltTagToVisible(activity)
            }
            if (colorEditorConstraintLayout.getTag(R.string.is_visible_tag_key) == true) {
                CommonViewUtils.processDetailEditorHideAnimation(activity)
                colorEditorConstraintLayout.setTag(R.string.is_visible_tag_key, false)
                CommonViewUtils.adjustMainEditingBeltTagToVisible(activity)
            }
            if (unitEditorConstraintLayout.getTag(R.string.is_visible_tag_key) == true) {
                CommonViewUtils.processDetailEditorHideAnimation(activity)
                unitEditorConstraintLayout.setTag(R.string.is_visible_tag_key, false)
                CommonViewUtils.adjustMainEditingBeltTagToVisible(activity)
            }
            if (photoEditorConstraintLayout.getTag(R.string.is_visible_tag_key) == true) {
                CommonViewUtils.processDetailEditorHideAnimation(activity)
                photoEditorConstraintLayout.setTag(R.string.is_visible_tag_key, false)
                CommonViewUtils.adjustMainEditingBeltTagToVisible(activity)
            }
            if (slideshowEditorConstraintLayout.getTag(R.string.is_visible_tag_key) == true) {
                CommonViewUtils.processDetailEditorHideAnimation(activity)
                slideshowEditorConstraintLayout.setTag(R.string.is_visible_tag_key, false)
                CommonViewUtils.adjustMainEditingBeltTagToVisible(activity)
            }
            if (titleEditorConstraintLayout.getTag(R.string.is_visible_tag_key) == true) {
                CommonViewUtils.processDetailEditorHideAnimation(activity)
                titleEditorConstraintLayout.setTag(R.string.is_visible_tag_key, false)
                CommonViewUtils.adjustMainEditingBeltTagToVisible(activity)
            }
            if (musicEditorConstraintLayout.getTag(R.string.is_visible_tag_key) == true) {
                CommonViewUtils.processDetailEditorHideAnimation(activity)
                musicEditorConstraintLayout.setTag(R.string.is_visible_tag_key, false)
                CommonViewUtils.adjustMainEditingBeltTagToVisible(activity)
            }
        }

        private fun processDetailEditorShowAnimation(activity: Activity, displayConstraintLayoutId: Int) {
            val transitionSet = TransitionSet()
            transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER)
            transitionSet.addTransition(Fade()).addTransition(ChangeBounds())
            // The transition and constraints act on the root editing layout, so every child whose
            // constraints differ in the target layout moves or fades together.
            val constraintLayout = activity.findViewById(R.id.activityEditingConstraintLayout) as ConstraintLayout
            val set = ConstraintSet()
            // displayConstraintLayoutId must be a layout resource whose view ids match those
            // inside activityEditingConstraintLayout; views not found in the cloned layout keep no
            // constraints from it.
            set.clone(activity, displayConstraintLayoutId)
            // The transition is started before applyTo so the old bounds are captured and the
            // change is animated.
            TransitionManager.beginDelayedTransition(constraintLayout, transitionSet)
            set.applyTo(constraintLayout)
        }

        private fun processDetailEditorShowAnimationForTitle(
            activity: Activity,
            displayConstraintLayoutId: Int,
            keyboardHeightPixel: Int
        ) {
            val transitionSet = TransitionSet()
            transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER)
            transitionSet.addTransition(Fade()).addTransition(ChangeBounds())
            val constraintLayout = activity.findViewById(R.id.activityEditingConstraintLayout) as ConstraintLayout
            val set = ConstraintSet()
            set.clone(activity, displayConstraintLayoutId)

            // getDimension returns pixels as a float; it is truncated to Int when added to the
            // keyboard height.
            val previewTitleHeight = activity.resources.getDimension(R.dimen.editing_title_belt_height)
            // The guideline is placed that many pixels above the bottom edge, so the title belt
            // sits just above the keyboard. For example, an 800 px keyboard and a 120 px belt give
            // an end offset of 920 px.
            set.setGuidelineEnd(
                R.id.settingsTitleGuideLine,
                keyboardHeightPixel + previewTitleHeight.toInt()
            )

            TransitionManager.beginDelayedTransition(constraintLayout, transitionSet)
            set.applyTo(constraintLayout)
        }

        fun processDetailEditorHideAnimation(activity: Activity) {
            val transitionSet = TransitionSet()
            transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER)
            transitionSet.addTransition(Fade()).addTransition(ChangeBounds())
            val constraintLayout = activity.findViewById(R.id.activityEditingConstraintLayout) as ConstraintLayout
            val set = ConstraintSet()
            // Cloning the base activity_editing layout restores every view's constraints, not just
            // those of the editor being hidden.
            set.clone(activity, R.layout.activity_editing)
            // The preview width and countdown height are set after the clone, so these two
            // constants win over the sizes in the XML.
            set.constrainWidth(R.id.previewImageView, CommonConstants.DISPLAY_EDITING_PREVIEW_IMAGE_WIDTH)
            set.constrainHeight(R.id.unitAndPhraseConstraintLayout, CommonConstants.DISPLAY_EDITING_PREVIEW_COUNTDOWN_HEIGHT)

            // beginDelayedTransition must come before applyTo; the transition records the current
            // bounds first, and applying the constraints first would make the change happen
            // without animation.
            TransitionManager.beginDelayedTransition(constraintLayout, transitionSet)
            set.applyTo(constraintLayout)
        }

        /**
         * Stores whether the main editing belt is visible in its is_visible_tag_key tag
         */
        fun adjustMainEditingBeltTagToInvisible(activity: Activity) {
            // The belt's visibility is kept only as a view tag under is_visible_tag_key, and this
            // call does not change the view's actual visibility.
            activity.findViewById<HorizontalScrollView>(R.id.mainEditingHorizontalScrollView)
                .setTag(R.string.is_visible_tag_key, false)
        }

        fun adjustMainEditingBeltTagToVisible(activity: Activity) {
            activity.findViewById<HorizontalScrollView>(R.id.mainEditingHorizontalScrollView)
                .setTag(R.string.is_visible_tag_key, true)
        }

        fun isMainEditingBeltTagVisible(activity: Activity): Boolean {
            // A missing or non-Boolean tag counts as visible, so before any belt tag is stored the
            // main editing belt is treated as shown.
            return activity.findViewById<HorizontalScrollView>(R.id.mainEditingHorizontalScrollView)
                .getTag(R.string.is_visible_tag_key) as? Boolean ?: true
        }

        fun notifyViewToUpdateCountdownModelPreviewImage(activity: Activity, imageModel: ImageModel) {
            val countdownModelPreviewImageView = activity.findViewById<ImageView>(R.id.previewImageView)

            val stockPhotoName = imageModel.stockPhotoName
            // A non-empty stockPhotoName is looked up as a drawable in this package. getIdentifier
            // returns 0 when no drawable has that name.
            if (stockPhotoName != "") {
                val imageResourceId = activity.resources.getIdentifier(stockPhotoName, "drawable",
                    activity.packageName)
                // The application context ties the Glide request to the application rather than to
                // this activity's lifecycle.
                GlideApp.with(activity.applicationContext)
                    .load(imageResourceId)
                    .into(countdownModelPreviewImageView)
            } else {
                // When the model itself cannot be loaded, Glide falls back to loading the model's
                // bitmap into the same view.
                GlideApp.with(activity.applicationContext)
                    .load(imageModel)
                    .error(GlideApp.with(activity.applicationContext).load(imageModel.bitmap))
                    .into(countdownModelPreviewImageView)
            }
        }
    }

}
