package com.cg.android.countdownlibrary.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.adapters.MainRecyclerAdapter
import com.cg.android.countdownlibrary.models2.MainCountdownModel
import java.util.ArrayList
import java.util.Random

/**
 * Companion helpers that adjust touch areas, scroll to and show countdown items,
 * toggle loading dims and follower views, start activities and services, and set
 * belt icon margins.
 */
class CommonViewUtils {
    companion object {

        fun notifyViewToIncreaseTouchableAreaOfCloseImageView(activity: Activity, view: View) {
            // Only resolves the padding and the parent; no touch delegate is applied here.
            val extraTouchPadding = activity.resources.getDimension(R.dimen.top_bar_close_imageView_extra_touch_area).toInt()
            val parent = view.parent as View
        }

        /**
         * Only one touch delegate exists per parent, so this replaces any delegate the parent
         * already had, including one set for a sibling.
         */
        fun processIncreasedTouchDelegate(extraTouchPadding: Int, parent: View, child: View) {
            // Posting defers the hit-rect read until the parent has been laid out; before layout
            // getHitRect would return an empty rect at the origin.
            parent.post {
                // The hit rect is in the parent's coordinates, which is the space TouchDelegate
                // expects.
                val rect = Rect().apply { child.getHitRect(this) }
                // Each edge grows by the padding, so a 48 by 48 child with padding 12 gets a 72 by
                // 72 touch area. It is not clipped to the parent's bounds.
                rect.top -= extraTouchPadding
                rect.left -= extraTouchPadding
                rect.right += extraTouchPadding
                rect.bottom += extraTouchPadding
                parent.touchDelegate = TouchDelegate(rect, child)
            }
        }

        /****************************************************************/
        /****************** Editor Related Functions ******************/
        /****************************************************************/

        interface CountDownTimerInterface {
            fun onFinish()
            fun onTick(millisUntilFinished: Long)
        }

        interface SlideshowCountDownTimerInterface {
            fun onFinish()
            fun onTick(millisUntilFinished: Long)
        }

        interface ShowEditorInterface {
            fun editorAnimationComplete()
        }

        interface CountdownListDrawerInterface {
            fun countdownListDrawerClosed()
        }

        /**
         * Both values are in pixels. The y value centres the layout vertically, so a display
         * height of 2000 and a layout height of 200 give 1000 - 100 = 900.
         */
        fun notifyViewToGetInitialXYPortrait(context: Context): Pair<Int, Int> =
            Pair(
                context.resources.getDimension(R.dimen.unit_and_phrase_constraint_layout_margin).toInt(),
                (CommonConstants.DISPLAY_HEIGHT / 2 - context.resources.getDimension(R.dimen.unit_and_phrase_constraint_layout_height) / 2).toInt()
            )

        /**
         * nextFloat is in [0, 1), and taking it modulo 0.4 keeps it in [0, 0.4). The centre
         * therefore lands between 30% and 70% of the display height. With a height of 2000, a draw
         * of 0.2 and a layout height of 200, the result is 2000 * 0.5 - 100 = 900.
         */
        fun notifyViewToGetRandomXYPortrait(context: Context): Pair<Int, Int> =
            Pair(
                context.resources.getDimension(R.dimen.unit_and_phrase_constraint_layout_margin).toInt(),
                (CommonConstants.DISPLAY_HEIGHT * (0.3 + Random().nextFloat() % 0.4) - context.resources.getDimension(R.dimen.unit_and_phrase_constraint_layout_height) / 2).toInt()
            )

        /****************************************************************/
        /**************** Main Display Related Functions ****************/
        /****************************************************************/

        fun notifyViewOfJumpToCountdownModel(activity: Activity, mainCountdownModelList: List<MainCountdownModel>, position: Int) {
            // Out-of-range positions, including any position in an empty list, are ignored rather
            // than passed to the layout manager.
            activity.findViewById<RecyclerView>(R.id.mainRecyclerView).let {
                if (position in (0 until mainCountdownModelList.size))
                    it.scrollToPosition(position)
            }
        }

        fun notifyViewOfSmoothScrollToCountdownModel(activity: Activity, mainCountdownModelList: List<MainCountdownModel>, position: Int) {
            activity.findViewById<RecyclerView>(R.id.mainRecyclerView).let {
                if (position in (0 until mainCountdownModelList.size))
                    it.smoothScrollToPosition(position)
            }
        }

        fun notifyViewToRegisterMainOnGlobalLayoutListener(activity: Activity, onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener) {
            activity.findViewById<ConstraintLayout>(R.id.mainConstraintLayout).viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
        }

        fun notifyViewToRemoveMainOnGlobalLayoutListener(activity: Activity, onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener) {
            activity.findViewById<ConstraintLayout>(R.id.mainConstraintLayout).viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
        }

        fun notifyViewToUpdateAllMainCountdownModelExceptCurrentLocation(
            mainLinearLayoutManager: LinearLayoutManager,
            mainRecyclerAdapter: MainRecyclerAdapter,
            mainCountdownModelList: ArrayList<MainCountdownModel>) {
            // This is -1 when no item is fully visible, for example mid-scroll, and then nothing
            // is updated.
            val currentIndex: Int = mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
            if (currentIndex != -1) {
                // The list is swapped on the adapter before the notifications so the rebinds read
                // the new data.
                mainRecyclerAdapter.mainCountdownModelList = mainCountdownModelList
                // Every row except the visible one is refreshed. With index 3 and size 10, rows 0
                // to 2 (count 3) and rows 4 to 9 (count 6) are refreshed, and row 3 is left alone
                // so its on-screen state isn't rebound.
                if (currentIndex > 0)
                    mainRecyclerAdapter.notifyItemRangeChanged(0, currentIndex)
                if (currentIndex < mainCountdownModelList.size - 1)
                    mainRecyclerAdapter.notifyItemRangeChanged(currentIndex + 1, mainCountdownModelList.size - 1 - currentIndex)
            }
        }

        fun notifyViewToShowFollowersView(
            activity: Activity,
            mainRecyclerView: RecyclerView,
            mainLinearLayoutManager: LinearLayoutManager,
            mainRecyclerAdapter: MainRecyclerAdapter
        ) {
            val previousIndex: Int = mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
            // getOrNull also absorbs the -1 returned when no item is fully visible.
            val nullAbleCountdownModel = mainRecyclerAdapter.mainCountdownModelList.getOrNull(previousIndex)
            // A followersCount of -1 skips the item. The view holder is null when the row is not
            // currently attached, and in that case nothing happens.
            if (nullAbleCountdownModel != null && nullAbleCountdownModel.countdownModel.followersCount != -1) {
                (mainRecyclerView.findViewHolderForAdapterPosition(previousIndex) as? MainRecyclerAdapter.ViewHolder)?.let {
                    notifyViewToShowMainFollowersView(
                        activity, it.mainRecyclerViewItemDragAndDropLayout as ConstraintLayout, false
                    )
                }
            }
        }

        fun notifyViewToHideFollowersView(
            activity: Activity,
            mainRecyclerView: RecyclerView,
            mainLinearLayoutManager: LinearLayoutManager,
            mainRecyclerAdapter: MainRecyclerAdapter
        ) {
            val currentIndex: Int = mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
            val nullAbleCountdownModel = mainRecyclerAdapter.mainCountdownModelList.getOrNull(currentIndex)
            if (nullAbleCountdownModel != null && nullAbleCountdownModel.countdownModel.followersCount != -1) {
                (mainRecyclerView.findViewHolderForAdapterPosition(currentIndex) as? MainRecyclerAdapter.ViewHolder)?.let {
                    notifyViewToHideMainFollowersView(
                        activity, it.mainRecyclerViewItemDragAndDropLayout as ConstraintLayout, false
                    )
                }
            }
        }

        fun notifyViewToEnableMainLoadingDim(activity: Activity) {
            val dimmedConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.mainDimmedLoadingConstraintLayout)
            // The visibility check keeps a repeated call from restarting the fade while the dim is
            // already shown. A finishing activity is skipped so no animation starts on a window
            // that is going away.
            if (!activity.isFinishing && dimmedConstraintLayout.visibility != View.VISIBLE) {
                generateAnimationSetForDimFadeIn(dimmedConstraintLayout,
                    ContextCompat.getColor(activity.applicationContext, R.color.colorBlack),
                    ContextCompat.getColor(activity.applicationContext, R.color.colorBlack),
                    CommonConstants.LOADING_DIM_ANIMATION_DURATION,
                    activity.window
                ).apply {
                    start()
                }
            }
        }

        fun notifyViewToDisableMainLoadingDim(activity: Activity) {
            val dimmedConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.mainDimmedLoadingConstraintLayout)
            // This mirrors the enable check, so the fade-out only runs when the dim is visible.
            if (!activity.isFinishing && dimmedConstraintLayout.visibility == View.VISIBLE) {
                generateAnimationSetForDimFadeOut(dimmedConstraintLayout,
                    ContextCompat.getColor(activity.applicationContext, R.color.colorBlack),
                    ContextCompat.getColor(activity.applicationContext, R.color.colorBlack),
                    CommonConstants.LOADING_DIM_ANIMATION_DURATION,
                    activity.window
                ).apply {
                    start()
                }
            }
        }

        /****************************************************************/
        /****************** Service Related Functions *******************/
        /****************************************************************/

        fun processStartService(context: Context, countdownServiceClass: Class<*>) {
            // startForegroundService requires the service to call startForeground shortly after
            // starting on versions that enforce it. On older versions it falls back to a plain
            // startService.
            ContextCompat.startForegroundService(context, Intent(context, countdownServiceClass))
        }

        /****************************************************************/
        /**************** Navigation Related Functions ******************/
        /****************************************************************/

        fun processStartActivity(activity: Activity, intent: Intent) {
            val activityNameFlattenToString = activity.componentName.flattenToString()
            // The launch is skipped when the stored name already equals this activity's component
            // name. This blocks repeated launches, such as double taps, from the same screen until
            // the stored name changes.
            if (waitingForActivityNameString != activityNameFlattenToString) {
                waitingForActivityNameString = activityNameFlattenToString
                activity.startActivity(intent)
            }
        }

        /**
         * The third argument is passed as the request code of startActivityForResult.
         */
        fun processStartActivity(activity: Activity, intent: Intent, resultCode: Int) {
            val activityNameFlattenToString = activity.componentName.flattenToString()
            if (waitingForActivityNameString != activityNameFlattenToString) {
                waitingForActivityNameString = activityNameFlattenToString
                activity.startActivityForResult(intent, resultCode)
            }
        }

        fun processShowDialogFragment(appCompatActivity: AppCompatActivity, dialogFragment: DialogFragment, dialogFragmentTag: String) {
            // isAdded guards against showing the same fragment instance twice. Doing so would
            // throw, because a fragment can only be added once.
            if (!dialogFragment.isAdded && !dialogFragment.isVisible) {
                dialogFragment.show(appCompatActivity.supportFragmentManager, dialogFragmentTag)
            }
        }

        /****************************************************************/
        /******************* Other Helper Utilities *********************/
        /****************************************************************/

        fun notifyViewToSetBottomBeltIconsMargin(activity: Activity) {
            // The belt width minus the offset is split into quarters. A display width of 1080 and
            // an offset of 80 give a margin of (1080 - 80) / 4 = 250 px.
            val offset = activity.resources.getDimension(R.dimen.editing_settings_belt_margin_offset).toInt()
            val margin = (CommonConstants.DISPLAY_WIDTH - offset) / 4

            (activity.findViewById<ImageView>(R.id.dateTimeImageView).layoutParams as? ConstraintLayout.LayoutParams)?.marginStart = margin
            (activity.findViewById<ImageView>(R.id.typeCountImageView).layoutParams as? ConstraintLayout.LayoutParams)?.marginStart = margin
            (activity.findViewById<ImageView>(R.id.fontImageView).layoutParams as? ConstraintLayout.LayoutParams)?.marginStart = margin
            (activity.findViewById<ImageView>(R.id.colorImageView).layoutParams as? ConstraintLayout.LayoutParams)?.marginStart = margin

            (activity.findViewById<ImageView>(R.id.unitsImageView).layoutParams as? ConstraintLayout.LayoutParams)?.marginStart = margin
            (activity.findViewById<ImageView>(R.id.photosImageView).layoutParams as? ConstraintLayout.LayoutParams)?.marginStart = margin
            (activity.findViewById<ImageView>(R.id.slideShowImageView).layoutParams as? ConstraintLayout.LayoutParams)?.marginStart = margin
            (activity.findViewById<ImageView>(R.id.phraseImageView).layoutParams as? ConstraintLayout.LayoutParams)?.marginStart = margin

            (activity.findViewById<ImageView>(R.id.musicImageView).layoutParams as? ConstraintLayout.LayoutParams)?.marginStart = margin
            (activity.findViewById<ImageView>(R.id.reminderOffImageView).layoutParams as? ConstraintLayout.LayoutParams)?.marginStart = margin

            (activity.findViewById<ImageView>(R.id.deleteImageView).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                // Only the delete icon also gets an end margin.
                marginStart = margin
                marginEnd = margin
            }
        }

        fun notifyViewToHideGalbeTraBanner(activity: Activity) {
            activity.findViewById<ImageView>(R.id.editingGalbeTraBannerImageView).visibility = View.GONE
        }

        fun notifyViewToShowGalbeTraBanner(activity: Activity) {
            activity.findViewById<ImageView>(R.id.editingGalbeTraBannerImageView).visibility = View.VISIBLE
        }

        fun notifyVIewToAdjustSettingBeltGuideline(activity: Activity, adShown: Boolean) {
            // guidelineEnd is measured in pixels from the parent's end edge, so a larger value
            // moves the guideline further up.
            activity.findViewById<Guideline>(R.id.settingsBeltGuideLine).apply {
                if (adShown)
                    guidelineEnd = activity.resources.getDimension(R.dimen.settings_belt_height_with_ad).toInt()
                else
                    guidelineEnd = activity.resources.getDimension(R.dimen.settings_belt_height_without_ad).toInt()
            }
        }

        /**
         * This maps 0 to 100 onto 0 to 255 and truncates the result, so 50 gives 127.
         */
        fun getColorValueFromSeekBarProgress(progress: Float): Int = (progress / 100f * 255).toInt()
        /**
         * This is the inverse mapping, also truncated, so the round trip can lose one step: 127
         * gives 49, not 50.
         */
        fun getSeekBarProgressFromColorValue(colorValue: Float): Int = (colorValue / 255f * 100).toInt()
    }
}
