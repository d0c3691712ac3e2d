package com.cg.android.countdownlibrary.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.CustomHorizontalLinearLayoutManager
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.adapters.MainRecyclerAdapter
import com.cg.android.countdownlibrary.models2.MainCountdownModel
import com.google.android.gms.ads.AdView

class CommonViewUtils {

    companion object {

        /**
         * Returns null when no item is completely visible. In that case the position is
         * RecyclerView.NO_POSITION (-1), and getOrNull turns that, like any out-of-range index,
         * into null instead of throwing.
         */
        fun notifyViewToGetCurrentVisibleMainCountdownModel(
            mainRecyclerAdapter: MainRecyclerAdapter,
            mainLinearLayoutManager: CustomHorizontalLinearLayoutManager
        ): MainCountdownModel? {
            val firstCompletelyVisibleItemPosition: Int = mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
            return mainRecyclerAdapter.mainCountdownModelList.getOrNull(firstCompletelyVisibleItemPosition)
        }

        /**
         * All sizes are raw pixels (COMPLEX_UNIT_PX), so the caller must pass an already-scaled
         * value rather than sp or dp.
         */
        private fun processValueTextSize(
            textSize: Float,
            countdownYearValueTextView: TextView,
            countdownMonthValueTextView: TextView,
            countdownWeekValueTextView: TextView,
            countdownDayValueTextView: TextView,
            countdownHourValueTextView: TextView,
            countdownMinuteValueTextView: TextView,
            countdownSecondValueTextView: TextView
        ) {
            countdownYearValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            countdownMonthValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            countdownWeekValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            countdownDayValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            countdownHourValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            countdownMinuteValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            countdownSecondValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }

        private fun processUnitTextSize(
            textSize: Float,
            countdownYearUnitTextView: TextView,
            countdownMonthUnitTextView: TextView,
            countdownWeekUnitTextView: TextView,
            countdownDayUnitTextView: TextView,
            countdownHourUnitTextView: TextView,
            countdownMinuteUnitTextView: TextView,
            countdownSecondUnitTextView: TextView
        ) {
            countdownYearUnitTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            countdownMonthUnitTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            countdownWeekUnitTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            countdownDayUnitTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            countdownHourUnitTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            countdownMinuteUnitTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            countdownSecondUnitTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }

        /**
         * Value and unit share one pixel size in the single-unit display.
         */
        private fun processSingleValueAndUnitTextSize(
            textSize: Float,
            countdownSingleUnitValueTextView: TextView,
            countdownSingleUnitUnitTextView: TextView
        ) {
            countdownSingleUnitValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            countdownSingleUnitUnitTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }

        fun notifyViewToEnablePhotosGalleryDisplayLoadingDim(activity: Activity) {
            val photosGalleryDisplayDimmedLoading = activity.findViewById<ConstraintLayout>(R.id.photosGalleryDisplayDimmedLoading)
            // The guard avoids animating on a finishing activity and avoids restarting the fade-in
            // while the dim is already visible. The fade-out function uses the opposite visibility
            // check, so repeated calls with no change in between do nothing.
            if (!activity.isFinishing && photosGalleryDisplayDimmedLoading.visibility != View.VISIBLE) {
                // Start and end colours are currently the same resource, so the colour does not
                // change during the animation.
                val startColor = ContextCompat.getColor(activity.applicationContext, R.color.styleWatermelon)
                val endColor = ContextCompat.getColor(activity.applicationContext, R.color.styleWatermelon)
                generateAnimationSetForDimFadeIn(
                    photosGalleryDisplayDimmedLoading,
                    startColor,
                    endColor,
                    CommonConstants.LOADING_DIM_ANIMATION_DURATION,
                    activity.window
                ).start()
            }
        }

        fun notifyViewToDisablePhotosGalleryDisplayLoadingDim(activity: Activity) {
            val photosGalleryDisplayDimmedLoading = activity.findViewById<ConstraintLayout>(R.id.photosGalleryDisplayDimmedLoading)
            if (!activity.isFinishing && photosGalleryDisplayDimmedLoading.visibility == View.VISIBLE) {
                val startColor = ContextCompat.getColor(activity.applicationContext, R.color.styleWatermelon)
                val endColor = ContextCompat.getColor(activity.applicationContext, R.color.styleWatermelon)
                generateAnimationSetForDimFadeOut(
                    photosGalleryDisplayDimmedLoading,
                    startColor,
                    endColor,
                    CommonConstants.LOADING_DIM_ANIMATION_DURATION,
                    activity.window
                ).start()
            }
        }

        fun notifyViewToHideMainBottomMenu(activity: Activity) {
            val mainConstraintLayout: ConstraintLayout = activity.findViewById(R.id.mainConstraintLayout)
            val transitionSet = TransitionSet()
            transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER)
            transitionSet.addTransition(Fade()).addTransition(ChangeBounds())
            val adViewVisibility = activity.findViewById<AdView>(R.id.adView).visibility
            // An invisible ad must not keep its space in the new layout
            val adVisibility = if (adViewVisibility == View.INVISIBLE) View.GONE else adViewVisibility
            val constraintSet = ConstraintSet()
            // Cloning the hide layout replaces every constraint on the root with that layout's
            // constraints, including the ad's visibility. The ad's current state is therefore
            // re-applied on the next line.
            constraintSet.clone(activity, R.layout.activity_main_bottom_menu_hide)
            constraintSet.setVisibility(R.id.adView, adVisibility)
            // beginDelayedTransition must run before applyTo. It records the current bounds, and
            // the applied constraints then animate from those bounds to the new ones with fade and
            // bounds change running together.
            TransitionManager.beginDelayedTransition(mainConstraintLayout, transitionSet)
            constraintSet.applyTo(mainConstraintLayout)
        }

        fun notifyViewToHideMainFollowersView(
            activity: Activity,
            mainRecyclerViewItemConstraintLayout: ConstraintLayout,
            animate: Boolean
        ) {
            val constraintSet = ConstraintSet()
            // Cloning replaces every constraint of the item root with the layout that hides
            // followers. Any runtime constraint changes made to that item before this call are
            // lost.
            constraintSet.clone(activity, R.layout.recycler_view_main_item_hide_followers)
            // Without animation the constraints jump straight to the new state, which suits
            // setting the state while an item is being bound.
            if (animate) {
                TransitionManager.beginDelayedTransition(mainRecyclerViewItemConstraintLayout)
            }
            constraintSet.applyTo(mainRecyclerViewItemConstraintLayout)
        }

        fun notifyViewToShowMainFollowersView(
            activity: Activity,
            mainRecyclerViewItemConstraintLayout: ConstraintLayout,
            animate: Boolean
        ) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(activity, R.layout.recycler_view_main_item_display_followers)
            if (animate) {
                TransitionManager.beginDelayedTransition(mainRecyclerViewItemConstraintLayout)
            }
            constraintSet.applyTo(mainRecyclerViewItemConstraintLayout)
        }

        fun notifyViewToDisplayMainBottomMenu(activity: Activity, withGradientInvisible: Boolean) {
            val mainConstraintLayout: ConstraintLayout = activity.findViewById(R.id.mainConstraintLayout)
            val transitionSet = TransitionSet()
            transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER)
            transitionSet.addTransition(Fade()).addTransition(ChangeBounds())
            val adViewVisibility = activity.findViewById<AdView>(R.id.adView).visibility
            // An invisible ad must not keep its space in the new layout
            val adVisibility = if (adViewVisibility == View.INVISIBLE) View.GONE else adViewVisibility
            val constraintSet = ConstraintSet()
            // Cloning the display layout resets all constraints and visibilities to that layout.
            // The ad visibility and the optional gradient override are set after the clone so they
            // survive it.
            constraintSet.clone(activity, R.layout.activity_main_bottom_menu_display)
            constraintSet.setVisibility(R.id.adView, adVisibility)
            // The gradient is made INVISIBLE rather than GONE, so it keeps its space and the
            // bounds of the other views do not change.
            if (withGradientInvisible) {
                constraintSet.setVisibility(R.id.mainBottomGradientView, View.INVISIBLE)
            }
            TransitionManager.beginDelayedTransition(mainConstraintLayout, transitionSet)
            constraintSet.applyTo(mainConstraintLayout)
        }

        fun notifyViewToDisplayBottomGradient(activity: Activity) {
            activity.findViewById<View>(R.id.mainBottomGradientView).visibility = View.VISIBLE
        }

        fun notifyViewToHideBottomGradient(activity: Activity) {
            activity.findViewById<View>(R.id.mainBottomGradientView).visibility = View.INVISIBLE
        }

        /**
         * The constraints come from a layout that highlights the font option. Applying them
         * replaces all constraints on the colour editor root.
         */
        fun setFontHighlightAndAnimateIfNeeded(activity: Activity, animate: Boolean) {
            val colorEditorConstraintLayout: ConstraintLayout = activity.findViewById(R.id.colorEditorConstraintLayout)
            val constraintSet = ConstraintSet()
            constraintSet.clone(activity, R.layout.activity_color_editor_font_highlight)
            if (animate) {
                TransitionManager.beginDelayedTransition(colorEditorConstraintLayout)
            }
            constraintSet.applyTo(colorEditorConstraintLayout)
        }

        fun SetBackgroundHighlightAndAnimateIfNeeded(activity: Activity, animate: Boolean) {
            val colorEditorConstraintLayout: ConstraintLayout = activity.findViewById(R.id.colorEditorConstraintLayout)
            val constraintSet = ConstraintSet()
            constraintSet.clone(activity, R.layout.activity_color_editor_background_highlight)
            if (animate) {
                TransitionManager.beginDelayedTransition(colorEditorConstraintLayout)
            }
            constraintSet.applyTo(colorEditorConstraintLayout)
        }

        /**
         * Only the listener is attached to the editing layout. The returned provider is built here
         * but nothing else is started or registered on it. The caller must later pass the same
         * listener instance to notifyViewToRemoveActivityEditingOnGlobalLayout, because removal
         * works by identity.
         */
        fun setupKeyboardHeightProvider(
            activity: Activity,
            onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
        ): KeyboardHeightProvider {
            val keyboardHeightProvider = KeyboardHeightProvider(activity)
            activity.findViewById<ConstraintLayout>(R.id.activityEditingConstraintLayout).viewTreeObserver
                .addOnGlobalLayoutListener(onGlobalLayoutListener)
            return keyboardHeightProvider
        }

        fun notifyViewToRemoveActivityEditingOnGlobalLayout(
            activity: Activity,
            onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
        ) {
            activity.findViewById<ConstraintLayout>(R.id.activityEditingConstraintLayout).viewTreeObserver
                .removeOnGlobalLayoutListener(onGlobalLayoutListener)
        }

        fun notifyViewToSetKeyboardHeightInterface(
            keyboardHeightProvider: KeyboardHeightProvider,
            keyboardHeightInterface: KeyboardHeightProvider.KeyboardHeightInterface?
        ) {
            // Passing null is allowed by the signature, and it clears the observer on the
            // provider.
            keyboardHeightProvider.setKeyboardHeightObserver(keyboardHeightInterface)
        }

        fun setupPreviewImageWidth(activity: Activity) {
            // Only the layout params field is changed and no requestLayout is issued here, so this
            // must run before the view is first laid out, or the new width will not take effect
            // until the next layout pass.
            activity.findViewById<AppCompatImageView>(R.id.previewImageView).layoutParams.width =
                CommonConstants.DISPLAY_EDITING_PREVIEW_IMAGE_WIDTH
        }

        fun setupPreviewCountdownHeight(activity: Activity) {
            // Same as the width setup: this writes the height directly, so it must run before
            // layout to take effect immediately.
            activity.findViewById<ConstraintLayout>(R.id.unitAndPhraseConstraintLayout).layoutParams.height =
                CommonConstants.DISPLAY_EDITING_PREVIEW_COUNTDOWN_HEIGHT
        }

        fun notifyViewToHideReminderOffInSettingsBelt(activity: Activity) {
            activity.findViewById<ImageView>(R.id.reminderOffImageView).visibility = View.INVISIBLE
        }

        fun notifyViewToDisplayReminderOffInSettingsBelt(activity: Activity) {
            activity.findViewById<ImageView>(R.id.reminderOffImageView).visibility = View.VISIBLE
        }

        fun notifyViewToHideReminderOnInSettingsBelt(activity: Activity) {
            activity.findViewById<ImageView>(R.id.reminderOnImageView).visibility = View.INVISIBLE
        }

        fun notifyViewToDisplayReminderOnInSettingsBelt(activity: Activity) {
            activity.findViewById<ImageView>(R.id.reminderOnImageView).visibility = View.VISIBLE
        }

        fun notifyViewToDisplayReminderOffIntervalInSettingsBelt(activity: Activity) {
            // In the off state only the generic reminder label is shown and no interval value is
            // included.
            activity.findViewById<TextView>(R.id.reminderTextView).text = activity.getString(R.string.reminder)
        }

        fun notifyViewToDisplayReminderOnIntervalInSettingsBelt(
            activity: Activity,
            reminderType: Number,
            reminderValue: Number
        ) {
            val reminderTextView = activity.findViewById<TextView>(R.id.reminderTextView)
            // reminderType is a Number, so == compares it against the Int ordinal by boxed
            // equality. A Long or Double with the same value is not equal to the Int and falls
            // through every branch, leaving the text unchanged. An unmatched type also leaves the
            // text unchanged.
            if (reminderType == CommonConstants.ReminderTypes.ON_TIME.ordinal) {
                reminderTextView.text = activity.getString(R.string.on_time)
            } else if (reminderType == CommonConstants.ReminderTypes.MINUTES_BEFORE.ordinal) {
                // The value is printed as given, so a Double such as 5.0 shows as "5.0" before the
                // unit string.
                reminderTextView.text = "$reminderValue ${activity.getString(R.string.mins_before)}"
            } else if (reminderType == CommonConstants.ReminderTypes.HOURS_BEFORE.ordinal) {
                reminderTextView.text = "$reminderValue ${activity.getString(R.string.hours_before)}"
            } else if (reminderType == CommonConstants.ReminderTypes.DAYS_BEFORE.ordinal) {
                reminderTextView.text = "$reminderValue ${activity.getString(R.string.days_before)}"
            } else if (reminderType == CommonConstants.ReminderTypes.WEEKS_BEFORE.ordinal) {
                reminderTextView.text = "$reminderValue ${activity.getString(R.string.weeks_before)}"
            }
        }

        fun notifyViewToGreyOutReminderTextInSettingsBelt(activity: Activity) {
            // Resources.getColor without a theme is used, so theme-dependent colour attributes are
            // not resolved here.
            activity.findViewById<TextView>(R.id.reminderTextView)
                .setTextColor(activity.resources.getColor(R.color.styleGrey4))
        }

        fun notifyViewToHighlightReminderTextInSettingsBelt(activity: Activity) {
            activity.findViewById<TextView>(R.id.reminderTextView)
                .setTextColor(activity.resources.getColor(R.color.styleMintGreen))
        }

        /**
         * Pixel offset that centres one font item inside the font belt. Each dimension is
         * truncated to Int before halving. For example, a belt of 120.0px and an item of 40.0px
         * give 60 - 20 = 40.
         */
        fun notifyViewToGetFontRecyclerCenterOffsetInPixel(activity: Activity): Int {
            return activity.resources.getDimension(R.dimen.editing_font_belt_height).toInt() / 2 -
                    activity.resources.getDimension(R.dimen.recycler_view_font_item_height).toInt() / 2
        }

        /**
         * The offset is measured from the top of the list, so passing the value from
         * notifyViewToGetFontRecyclerCenterOffsetInPixel places the selected item in the vertical
         * centre. The cast throws if the list's layout manager is not a LinearLayoutManager.
         */
        fun notifyViewToCenterJumpToFontListPosition(activity: Activity, selectedPosition: Int, offset: Int) {
            (activity.findViewById<RecyclerView>(R.id.fontSelectRecyclerView).layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(selectedPosition, offset)
        }

        /**
         * Returns the widget id from the intent, or -1 when it is absent. The standard
         * "appWidgetId" extra is checked first, and the library's own key is used only if that
         * extra is missing or holds -1. A null intent or null extras gives -1.
         */
        fun notifyViewOfGetAppWidgetId(intent: Intent?): Int {
            val extras: Bundle? = intent?.extras
            // getInt returns the default -1 when the key is missing, so null here means the extras
            // bundle itself was null.
            val appWidgetId: Int? = extras?.getInt("appWidgetId", -1)
            // Falls back to the app's own widget id key when the standard extra is missing
            return if (appWidgetId == null || appWidgetId == -1) {
                extras?.getInt(CommonConstants.APP_WIDGET_ID_INT_KEY, -1) ?: -1
            } else {
                appWidgetId
            }
        }

        /**
         * A null intent, or one without the request extra, reads as -1 and therefore never counts
         * as an ad-view request, as long as no enum ordinal is -1.
         */
        fun notifyViewOfGetIsRequestingToViewAd(intent: Intent?): Boolean {
            return intent != null && intent.getIntExtra(CommonConstants.APP_WIDGET_REQUEST_INT_KEY, -1) ==
                    CommonConstants.AppWidgetRequest.AD_VIEW_REQUEST_APP_WIDGET.ordinal
        }

        fun notifyViewToUpdateCountdownLocationDisplayFollowersAndLocationTextView(
            activity: Activity,
            followersAndLocationString: String
        ) {
            activity.findViewById<TextView>(R.id.countdownLocationDisplayFollowersTextView).text =
                followersAndLocationString
        }

        fun notifyViewToEnableCountdownLocationLoadingDim(activity: Activity) {
            val countdownLocationDimmedLoading = activity.findViewById<ConstraintLayout>(R.id.countdownLocationDimmedLoadingConstraintLayout)
            if (!activity.isFinishing && countdownLocationDimmedLoading.visibility != View.VISIBLE) {
                val startColor = ContextCompat.getColor(activity.applicationContext, R.color.styleWatermelon)
                val endColor = ContextCompat.getColor(activity.applicationContext, R.color.styleWatermelon)
                generateAnimationSetForDimFadeIn(
                    countdownLocationDimmedLoading,
                    startColor,
                    endColor,
                    CommonConstants.LOADING_DIM_ANIMATION_DURATION,
                    activity.window
                ).start()
            }
        }

        fun notifyViewToDisableCountdownLocationLoadingDim(activity: Activity) {
            val countdownLocationDimmedLoading = activity.findViewById<ConstraintLayout>(R.id.countdownLocationDimmedLoadingConstraintLayout)
            if (!activity.isFinishing && countdownLocationDimmedLoading.visibility == View.VISIBLE) {
                val startColor = ContextCompat.getColor(activity.applicationContext, R.color.styleWatermelon)
                val endColor = ContextCompat.getColor(activity.applicationContext, R.color.styleWatermelon)
                generateAnimationSetForDimFadeOut(
                    countdownLocationDimmedLoading,
                    startColor,
                    endColor,
                    CommonConstants.LOADING_DIM_ANIMATION_DURATION,
                    activity.window
                ).start()
            }
        }
    }
}
