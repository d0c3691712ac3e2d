package com.cg.android.countdownlibrary.utils

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.adapters.CountdownListRecyclerAdapter

class CommonViewUtils {
    companion object {
        interface CountdownListDrawerInterface {
            fun countdownListDrawerClosed()
        }

        fun setupCountdownListDrawerRecyclerView(
            activity: Activity,
            countdownListRecyclerView: RecyclerView,
            itemTouchHelperCallback: ItemTouchHelper.Callback,
            countdownListRecyclerInterface: CountdownListRecyclerAdapter.CountdownListRecyclerInterface
        ): Triple<CountdownListRecyclerAdapter, LinearLayoutManager, ItemTouchHelper> {
            val countdownListRecyclerAdapter =
                CountdownListRecyclerAdapter(countdownListRecyclerInterface)
            // The application context is passed to the layout manager, so it holds no reference to
            // the activity.
            val linearLayoutManager = LinearLayoutManager(
                /* context = */ activity.applicationContext,
                /* orientation = */ LinearLayoutManager.VERTICAL,
                /* reverseLayout = */ false
            )
            // The callback decides which drags and swipes are allowed; attaching it to the
            // RecyclerView is what turns them on.
            val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
            countdownListRecyclerView.adapter = countdownListRecyclerAdapter
            countdownListRecyclerView.layoutManager = linearLayoutManager
            itemTouchHelper.attachToRecyclerView(countdownListRecyclerView)
            // The adapter, layout manager and touch helper are handed back so the caller keeps
            // them; the visible-item edit-mode methods below need the same layout manager.
            return Triple(
                countdownListRecyclerAdapter,
                linearLayoutManager,
                itemTouchHelper
            )
        }

        /**
         * Wires the drawer buttons to the caller's listeners. Expects
         * R.id.countdownListDrawerLayout to be in the activity's view tree and to hold all four
         * button ids; a missing one throws here.
         */
        fun setupCountdownListDrawerListeners(
            activity: Activity,
            newCountdownButtonListener: View.OnClickListener,
            sortCountdownButtonListener: View.OnClickListener,
            editCountdownsButtonListener: View.OnClickListener,
            doneCountdownsButtonListener: View.OnClickListener,
            countdownListDrawerInterface: CountdownListDrawerInterface
        ) {
            val countdownListDrawerLayout: DrawerLayout = activity
                .findViewById<View>(
                    /* id = */ R.id.countdownListDrawerLayout
                ) as DrawerLayout

            countdownListDrawerLayout.findViewById<View>(R.id.newCountdownButtonView)
                .setOnClickListener(/* l = */ newCountdownButtonListener)
            countdownListDrawerLayout.findViewById<View>(R.id.sortCountdownButtonView)
                .setOnClickListener(/* l = */ sortCountdownButtonListener)
            countdownListDrawerLayout.findViewById<Button>(R.id.editCountdownsButton)
                .setOnClickListener(/* l = */ editCountdownsButtonListener)
            countdownListDrawerLayout.findViewById<Button>(R.id.doneCountdownsButton)
                .setOnClickListener(/* l = */ doneCountdownsButtonListener)

            countdownListDrawerLayout.addDrawerListener(
                /* listener = */ object : DrawerLayout.DrawerListener {
                    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    }

                    override fun onDrawerOpened(drawerView: View) {
                    }

                    // Only the close event is passed on, so callers can leave edit mode or save
                    // state when the drawer is dismissed by swipe, by button or in code.
                    override fun onDrawerClosed(drawerView: View) {
                        countdownListDrawerInterface.countdownListDrawerClosed()
                    }

                    override fun onDrawerStateChanged(newState: Int) {
                    }
                }
            )

            // The tint follows the app type; UNKNOWN falls back to the platform white. The when
            // has no else, so a new AppType value will not compile until it gets a colour here.
            countdownListDrawerLayout.findViewById<View>(R.id.newCountdownButtonView)
                .backgroundTintList = ContextCompat.getColorStateList(
                    activity,
                    when (CommonConstants.getAppType()) {
                        CommonConstants.AppType.UNKNOWN -> android.R.color.white
                        CommonConstants.AppType.COUNTDOWN -> R.color.styleWatermelon
                        CommonConstants.AppType.BIRTHDAY -> R.color.styleBirthday
                        CommonConstants.AppType.BABY -> R.color.styleBaby
                        CommonConstants.AppType.WEDDING -> R.color.styleWedding
                    }
                )
        }

        /**
         * Opens the drawer at the START edge, which is left in left-to-right layouts and right in
         * right-to-left ones.
         */
        fun notifyViewToShowCountdownListDrawer(activity: Activity) {
            val countdownListDrawerLayout: DrawerLayout = activity
                .findViewById<View>(
                    /* id = */ R.id.countdownListDrawerLayout
                ) as DrawerLayout
            countdownListDrawerLayout.openDrawer(
                /* gravity = */ GravityCompat.START
            )
        }

        fun notifyViewToCloseCountdownListDrawer(
            activity: Activity
        ) {
            val countdownListDrawerLayout: DrawerLayout = activity
                .findViewById<View>(
                    /* id = */ R.id.countdownListDrawerLayout
                ) as DrawerLayout
            countdownListDrawerLayout.closeDrawer(
                /* gravity = */ GravityCompat.START
            )
        }

        /**
         * Switches the navigation view to the constraints of the edit layout with a fade. Both
         * layout resources must use the same view ids as the live layout.
         */
        fun notifyViewToShowCountdownListEditMode(
            activity: Activity
        ) {
            val countdownListNavigationViewConstraintLayout =
                activity.findViewById<View>(
                    /* id = */ R.id.countdownListNavigationViewConstraintLayout
                ) as ConstraintLayout
            // Cloning from a layout resource copies the constraints of that layout only; ids in
            // the live ConstraintLayout that the resource lacks get no constraints from this set.
            val constraintSet = ConstraintSet()
            constraintSet.clone(
                /* context = */ activity,
                /* constraintLayoutId = */ R.layout.navigation_view_countdown_list_edit
            )
            val transitionSet = TransitionSet()
            val fade = Fade()
            transitionSet.addTransition(fade)
            // beginDelayedTransition must come before applyTo: it records the current bounds, and
            // the constraint change made next is what it animates. Applying first would jump
            // straight to the end state.
            TransitionManager.beginDelayedTransition(
                countdownListNavigationViewConstraintLayout,
                transitionSet
            )
            constraintSet.applyTo(countdownListNavigationViewConstraintLayout)
        }

        /**
         * Returns the navigation view to the constraints of the standard layout; this mirrors the
         * edit-mode switch above.
         */
        fun notifyViewToHideCountdownListEditMode(activity: Activity) {
            val countdownListNavigationViewConstraintLayout =
                activity.findViewById<View>(
                    /* id = */ R.id.countdownListNavigationViewConstraintLayout
                ) as ConstraintLayout
            val constraintSet = ConstraintSet()
            constraintSet.clone(
                /* context = */ activity,
                /* constraintLayoutId = */ R.layout.navigation_view_countdown_list_standard
            )
            val transitionSet = TransitionSet()
            val fade = Fade()
            transitionSet.addTransition(fade)
            TransitionManager.beginDelayedTransition(
                countdownListNavigationViewConstraintLayout,
                transitionSet
            )
            constraintSet.applyTo(countdownListNavigationViewConstraintLayout)
        }

        /**
         * Applies the edit constraints to one list row. The row must have been inflated with ids
         * that match recycler_view_countdown_list_item_edit.
         */
        fun notifyViewToShowCountdownListItemEditMode(
            context: Context,
            countdownListItemConstraintLayout: ConstraintLayout,
            animate: Boolean
        ) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(
                /* context = */ context,
                /* constraintLayoutId = */
                R.layout.recycler_view_countdown_list_item_edit
            )
            // With animate false the constraints change at once; for a whole list this avoids
            // starting one transition per row.
            if (animate) {
                val transitionSet = TransitionSet()
                // Fade and ChangeBounds run together, so views appear or disappear while the
                // others resize into place, not one after the other.
                transitionSet.ordering = TransitionSet.ORDERING_TOGETHER
                val fade = Fade()
                transitionSet.addTransition(fade)
                val changeBounds = ChangeBounds()
                transitionSet.addTransition(changeBounds)
                TransitionManager.beginDelayedTransition(
                    countdownListItemConstraintLayout,
                    transitionSet
                )
            }
            constraintSet.applyTo(countdownListItemConstraintLayout)
        }

        fun notifyViewToHideCountdownListItemEditMode(
            context: Context,
            countdownListItemConstraintLayout: ConstraintLayout,
            animate: Boolean
        ) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(
                /* context = */ context,
                /* constraintLayoutId = */
                R.layout.recycler_view_countdown_list_item_standard
            )
            if (animate) {
                val transitionSet = TransitionSet()
                transitionSet.ordering = TransitionSet.ORDERING_TOGETHER
                val fade = Fade()
                transitionSet.addTransition(fade)
                val changeBounds = ChangeBounds()
                transitionSet.addTransition(changeBounds)
                TransitionManager.beginDelayedTransition(
                    countdownListItemConstraintLayout,
                    transitionSet
                )
            }
            constraintSet.applyTo(countdownListItemConstraintLayout)
        }

        fun notifyViewToShowVisibleCountdownListItemEditMode(
            context: Context,
            recyclerView: RecyclerView,
            linearLayoutManager: LinearLayoutManager,
            animate: Boolean
        ) {
            val first = linearLayoutManager.findFirstVisibleItemPosition()
            val last = linearLayoutManager.findLastVisibleItemPosition()
            // Both ends must be real positions before looping; with no laid-out children either
            // call returns NO_POSITION (-1), and the range -1..-1 would still run once.
            if (first != RecyclerView.NO_POSITION && last != RecyclerView.NO_POSITION && first <= last) {
                for (index in first..last) {
                    // Only children the RecyclerView has bound and laid out give a holder here;
                    // items off screen are skipped and must take their edit or standard state when
                    // they are next bound.
                    val holder = recyclerView.findViewHolderForAdapterPosition(index)
                    val viewHolder: CountdownListRecyclerAdapter.CountdownListViewHolder?
                    if (holder is CountdownListRecyclerAdapter.CountdownListViewHolder) {
                        viewHolder = holder
                        viewHolder.also {
                            notifyViewToShowCountdownListItemEditMode(
                                context = context,
                                countdownListItemConstraintLayout = it.countdownListItemConstraintLayout,
                                animate = animate
                            )
                        }
                    }
                }
            }
        }

        fun notifyViewToHideVisibleCountdownListItemEditMode(
            context: Context,
            mainRecyclerView: RecyclerView,
            linearLayoutManager: LinearLayoutManager,
            animate: Boolean
        ) {
            val first = linearLayoutManager.findFirstVisibleItemPosition()
            val last = linearLayoutManager.findLastVisibleItemPosition()
            if (first != RecyclerView.NO_POSITION && last != RecyclerView.NO_POSITION && first <= last) {
                for (index in first..last) {
                    val holder = mainRecyclerView.findViewHolderForAdapterPosition(index)
                    val viewHolder: CountdownListRecyclerAdapter.CountdownListViewHolder?
                    if (holder is CountdownListRecyclerAdapter.CountdownListViewHolder) {
                        viewHolder = holder
                        viewHolder.also {
                            notifyViewToHideCountdownListItemEditMode(
                                context = context,
                                countdownListItemConstraintLayout = it.countdownListItemConstraintLayout,
                                animate = animate
                            )
                        }
                    }
                }
            }
        }

        fun notifyViewToGetEditButtonModeStatus(activity: Activity): Boolean {
            val editCountdownsButton =
                activity.findViewById<View>(
                    /* id = */ R.id.editCountdownsButton
                ) as Button
            // Edit mode is read from the view itself: the edit button being INVISIBLE counts as
            // edit mode, so anything else that hides that button also reads as edit mode here.
            return editCountdownsButton.visibility == View.INVISIBLE
        }

        fun notifyViewToGetDrawerStatus(activity: Activity): Boolean {
            // The nullable cast and the == true turn a missing drawer layout into false instead of
            // a crash. The other lookups in this class cast without a null check and fail when the
            // id is absent.
            return (activity.findViewById<View>(
                /* id = */ R.id.countdownListDrawerLayout
            ) as DrawerLayout?)?.isDrawerOpen(
                /* drawerGravity = */ GravityCompat.START
            ) == true
        }

        /**
         * Sets a tint rather than replacing the background drawable, so the drawable's shape stays
         * and only its colour changes.
         */
        fun notifyViewToUpdatePreviewBackgroundColor(activity: Activity, backgroundColor: Int) {
            activity.findViewById<ConstraintLayout>(R.id.unitAndPhraseConstraintLayout)
                .backgroundTintList = ColorStateList.valueOf(backgroundColor)
        }

        /**
         * Gives every unit value and label, and the phrase, the same colour so the preview stays
         * uniform; a new unit view added to the layout must be added here and in the font method
         * below.
         */
        fun notifyViewToUpdatePreviewFontColor(activity: Activity, fontColor: Int) {
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownYearValueTextView
            ).setTextColor(/* color = */ fontColor)
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownYearUnitTextView
            ).setTextColor(/* color = */ fontColor)
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownMonthValueTextView
            ).setTextColor(/* color = */ fontColor)
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownMonthUnitTextView
            ).setTextColor(/* color = */ fontColor)
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownWeekValueTextView
            ).setTextColor(/* color = */ fontColor)
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownWeekUnitTextView
            ).setTextColor(/* color = */ fontColor)
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownDayValueTextView
            ).setTextColor(/* color = */ fontColor)
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownDayUnitTextView
            ).setTextColor(/* color = */ fontColor)
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownHourValueTextView
            ).setTextColor(/* color = */ fontColor)
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownHourUnitTextView
            ).setTextColor(/* color = */ fontColor)
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownMinuteValueTextView
            ).setTextColor(/* color = */ fontColor)
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownMinuteUnitTextView
            ).setTextColor(/* color = */ fontColor)
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownSecondValueTextView
            ).setTextColor(/* color = */ fontColor)
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownSecondUnitTextView
            ).setTextColor(/* color = */ fontColor)
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownSingleUnitValueTextView
            ).setTextColor(/* color = */ fontColor)
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownSingleUnitUnitTextView
            ).setTextColor(/* color = */ fontColor)
            activity.findViewById<TextView>(
                /* id = */ R.id.phraseTextView
            ).setTextColor(/* color = */ fontColor)
        }

        /**
         * A null typeface leaves each TextView with its default typeface.
         */
        fun notifyViewToUpdatePreviewFont(activity: Activity, typeface: Typeface?) {
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownYearValueTextView
            ).typeface = typeface
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownYearUnitTextView
            ).typeface = typeface
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownMonthValueTextView
            ).typeface = typeface
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownMonthUnitTextView
            ).typeface = typeface
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownWeekValueTextView
            ).typeface = typeface
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownWeekUnitTextView
            ).typeface = typeface
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownDayValueTextView
            ).typeface = typeface
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownDayUnitTextView
            ).typeface = typeface
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownHourValueTextView
            ).typeface = typeface
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownHourUnitTextView
            ).typeface = typeface
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownMinuteValueTextView
            ).typeface = typeface
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownMinuteUnitTextView
            ).typeface = typeface
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownSecondValueTextView
            ).typeface = typeface
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownSecondUnitTextView
            ).typeface = typeface
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownSingleUnitValueTextView
            ).typeface = typeface
            activity.findViewById<TextView>(
                /* id = */ R.id.countdownSingleUnitUnitTextView
            ).typeface = typeface
            activity.findViewById<TextView>(
                /* id = */ R.id.phraseTextView
            ).typeface = typeface
        }
    }

}
