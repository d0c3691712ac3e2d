/*
 * Shows each countdown model as a full item page that holds a vertical, page-snapping inner
 * RecyclerView of background images and a draggable block of countdown value, unit and phrase
 * text. onBindViewHolder applies the background tint, text color, font and followers line on every
 * bind. It positions the draggable block only when a holder is rebound, and refreshes the inner
 * adapter's list either through a DiffUtil pass or a full reset. Each ViewHolder wires its inner
 * list, Glide preloader and drag listener once, in its constructor. Lifecycle, click, drag-end and
 * preload questions all go through MainRecyclerAdapterInterface, which also supplies the Context.
 */
package com.cg.android.countdownlibrary.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.DragAndDropConstraintLayout
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.glide.GlideApp
import com.cg.android.countdownlibrary.inflate
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models2.MainCountdownModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.countdownlibrary.utils.CommonViewUtils
import com.cg.android.countdownlibrary.utils.MainInnerAdapterDiffUtil

/**
 * One interface reference serves every holder: each holder reads its Context through it once at
 * creation, while the adapter reads the Context again on each bind.
 */
class MainRecyclerAdapter(
    private val mainRecyclerAdapterInterface : MainRecyclerAdapterInterface
) : RecyclerView.Adapter<MainRecyclerAdapter.ViewHolder>(){

    companion object {
        /**
         * Passed as the maximum preload count to every holder's RecyclerViewPreloader, so Glide
         * fetches images for at most five inner items ahead of the scroll.
         */
        val MAX_GLIDE_PRELOAD_IMAGES = 5
    }

    /**
     * Indexed directly by position in onBindViewHolder; assigning a new list does not notify the
     * adapter, so a change shows only after a notify call.
     */
    var mainCountdownModelList = arrayListOf<MainCountdownModel>()
    val viewHolderMap = HashMap<Int, ViewHolder>()

    /**
     * All view lookups and per-holder wiring run in the ViewHolder constructor, so each created
     * holder gets its own inner adapter, snap helper, layout manager and preloader.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflate(R.layout.recycler_view_main_item, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = mainCountdownModelList.size

    /**
     * Forwarded after super; the holder carries whatever model the last bind stored in it.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)

        mainRecyclerAdapterInterface.notifyPresenterOfOnViewAttachedToWindow(holder)
    }

    /**
     * Forwarded after super, mirroring the attach callback.
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)

        mainRecyclerAdapterInterface.notifyPresenterOfOnViewDetachedFromWindow(holder)
    }

    /**
     * The model is stored on the holder first, because the one-time layout listener set in the
     * ViewHolder constructor reads holder.mainCountdownModel when the first layout pass runs after
     * this bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mainCountdownModel = mainCountdownModelList[position]
        holder.mainCountdownModel = mainCountdownModel

        //Processes for setting and updating values in layout
        //that do not need initial nor changed state knowledge
        val countdownModelBackgroundColorIntValue = mainCountdownModel.countdownModel!!.backgroundColor.toInt()
        // The stored color becomes an int wrapped in a single-color ColorStateList, so the same
        // tint applies in every view state; a null countdownModel throws at the !! above.
        val colorStateList = ColorStateList.valueOf(countdownModelBackgroundColorIntValue)
        holder.unitAndPhraseConstraintLayout.backgroundTintList = colorStateList

        processValueAndUnitAndPhraseTextViewColor(holder, mainCountdownModel)
        processValueAndUnitAndPhraseTextViewFont(holder, mainCountdownModel)
        // Called on every bind, after color and font are set, with the holder whose model was just
        // stored.
        CommonViewUtils.notifyViewToUpdateAllCountdowns(mainRecyclerAdapterInterface.getContext(), holder)

        //Processes for setting and updating values in layout
        //that need initial and changed state knowledge
        if (holder.initialBind){
            holder.initialBind = false
        } else {
            processValueAndUnitAndPhraseLocation(holder, mainCountdownModel)
        }

        processFollowersAndLocationTextView(holder, mainCountdownModel)

        val isSlideShowEnabled = mainCountdownModel.countdownModel!!.isSlideShowEnabled!!
        val mainBackgroundModelList = mainCountdownModel.mainBackgroundModelList!!

        // The flag is unwrapped with !!, so a null value throws before either branch runs.
        if (isSlideShowEnabled){
            val diffResult = DiffUtil.calculateDiff(MainInnerAdapterDiffUtil(mainBackgroundModelList, holder.mainInnerRecyclerAdapter.mainBackgoundModelList))
            // A list that is not an ArrayList is replaced with an empty one, so the inner adapter
            // then shows no backgrounds.
            holder.mainInnerRecyclerAdapter.mainBackgoundModelList = (mainBackgroundModelList as? ArrayList) ?: arrayListOf()
            // The list is swapped before dispatch so the inner adapter reads the new items when it
            // receives the granular change notifications.
            diffResult.dispatchUpdatesTo(holder.mainInnerRecyclerAdapter)
        } else {
            holder.mainInnerRecyclerAdapter.mainBackgoundModelList = (mainBackgroundModelList as? ArrayList) ?: arrayListOf()
            // With slideshow off, the whole inner list is reset with no diff pass.
            holder.mainInnerRecyclerAdapter.notifyDataSetChanged()
        }

    }

    /**
     * A followersCount of -1 or a hidden bottom bar clones the hiding layout's constraints, and
     * any other count clones the displaying one. applyTo replaces the item's constraints on each
     * bind, so a recycled holder never keeps the arrangement of the model it showed before.
     */
    private fun processFollowersAndLocationTextView(viewHolder : ViewHolder, mainCountdownModel: MainCountdownModel) {

        val constraintSet = ConstraintSet()
        if (mainCountdownModel.countdownModel!!.followersCount == -1 || mainCountdownModel.bottomMenuBarIsHidden) {
            constraintSet.clone(mainRecyclerAdapterInterface.getContext(), R.layout.recycler_view_main_item_hide_followers)
        } else {
            constraintSet.clone(mainRecyclerAdapterInterface.getContext(), R.layout.recycler_view_main_item_display_followers)
        }
        // The text is set in both cases, and followersCount and customLocation are both unwrapped
        // with !!, so a null in either throws even when the line is hidden.
        viewHolder.mainFollowersTextView.text = CommonPresenterUtils.generateFollowersAndLocationString(mainCountdownModel.countdownModel!!.followersCount!!.toInt(), mainCountdownModel.countdownModel!!.customLocation!!)
        constraintSet.applyTo(viewHolder.mainRecyclerViewItemDragAndDropLayout)
    }

    /**
     * Called from rebinds and from the holder's one-time layout listener; a null model, as on a
     * layout pass before any bind, leaves the block where it is. The coordinates stored for the
     * current orientation are read, and -1 in either of them means the default placement is used.
     */
    fun processValueAndUnitAndPhraseLocation(viewHolder: ViewHolder, mainCountdownModel: MainCountdownModel?){

        mainCountdownModel?.let {

            val x : Int
            val y : Int

            val isDeviceInLandscape = CommonViewUtils.notifyViewToGetIsDeviceInLandscapeMode(mainRecyclerAdapterInterface.getContext())

            if (isDeviceInLandscape) {
                x = mainCountdownModel.countdownModel!!.x_Landscape!!.toInt()
                y = mainCountdownModel.countdownModel!!.y_Landscape!!.toInt()
            } else {
                x = mainCountdownModel.countdownModel!!.x_Portrait!!.toInt()
                y = mainCountdownModel.countdownModel!!.y_Portrait!!.toInt()
            }

            // Worked example: in portrait with DISPLAY_HEIGHT 1920 and a height dimension of 200
            // px, y is 1920/2 - 200/2 = 860, and x is the margin dimension, so the block is
            // vertically centered near the left edge.
            if (x == -1 || y == -1){

                //Set the initial x-coordinate for the unitAndPhraseConstraintLayout
                viewHolder.unitAndPhraseConstraintLayout.x = mainRecyclerAdapterInterface.getContext().resources.getDimension(R.dimen.unit_and_phrase_constraint_layout_margin)

                //The initial y-coordinate is half of the display size minus half of the unitAndPhraseConstraintLayout height
                val displaySize = if (isDeviceInLandscape) {
                    CommonConstants.DISPLAY_WIDTH
                } else {
                    CommonConstants.DISPLAY_HEIGHT
                }

                viewHolder.unitAndPhraseConstraintLayout.y = displaySize/2 - mainRecyclerAdapterInterface.getContext().resources.getDimension(R.dimen.unit_and_phrase_constraint_layout_height)/2

            } else {
                // Stored coordinates are applied as the block's visual x and y inside its parent,
                // in the same pixel units the drag layout works in.
                viewHolder.unitAndPhraseConstraintLayout.x = x.toFloat()
                viewHolder.unitAndPhraseConstraintLayout.y = y.toFloat()
            }

        }

    }

    /**
     * Applies the single fontColor to all seventeen views, covering both the seven-unit value and
     * unit sets and the single-unit pair plus the phrase, so whichever set is visible matches. A
     * null countdownModel or fontColor throws on the first line.
     */
    private fun processValueAndUnitAndPhraseTextViewColor(viewHolder: ViewHolder, mainCountdownModel: MainCountdownModel) {
        viewHolder.countdownYearValueTextView.setTextColor(mainCountdownModel.countdownModel!!.fontColor!!.toInt())
        viewHolder.countdownYearUnitTextView.setTextColor(mainCountdownModel.countdownModel!!.fontColor!!.toInt())
        viewHolder.countdownMonthValueTextView.setTextColor(mainCountdownModel.countdownModel!!.fontColor!!.toInt())
        viewHolder.countdownMonthUnitTextView.setTextColor(mainCountdownModel.countdownModel!!.fontColor!!.toInt())
        viewHolder.countdownWeekValueTextView.setTextColor(mainCountdownModel.countdownModel!!.fontColor!!.toInt())
        viewHolder.countdownWeekUnitTextView.setTextColor(mainCountdownModel.countdownModel!!.fontColor!!.toInt())
        viewHolder.countdownDayValueTextView.setTextColor(mainCountdownModel.countdownModel!!.fontColor!!.toInt())
        viewHolder.countdownDayUnitTextView.setTextColor(mainCountdownModel.countdownModel!!.fontColor!!.toInt())
        viewHolder.countdownHourValueTextView.setTextColor(mainCountdownModel.countdownModel!!.fontColor!!.toInt())
        viewHolder.countdownHourUnitTextView.setTextColor(mainCountdownModel.countdownModel!!.fontColor!!.toInt())
        viewHolder.countdownMinuteValueTextView.setTextColor(mainCountdownModel.countdownModel!!.fontColor!!.toInt())
        viewHolder.countdownMinuteUnitTextView.setTextColor(mainCountdownModel.countdownModel!!.fontColor!!.toInt())
        viewHolder.countdownSecondValueTextView.setTextColor(mainCountdownModel.countdownModel!!.fontColor!!.toInt())
        viewHolder.countdownSecondUnitTextView.setTextColor(mainCountdownModel.countdownModel!!.fontColor!!.toInt())
        viewHolder.countdownSingleUnitValueTextView.setTextColor(mainCountdownModel.countdownModel!!.fontColor!!.toInt())
        viewHolder.countdownSingleUnitUnitTextView.setTextColor(mainCountdownModel.countdownModel!!.fontColor!!.toInt())
        viewHolder.phraseTextView.setTextColor(mainCountdownModel.countdownModel!!.fontColor!!.toInt())
    }

    /**
     * A null typeface resets each view to the default typeface, so a recycled holder never keeps
     * a font set for an earlier model.
     */
    private fun processValueAndUnitAndPhraseTextViewFont(viewHolder: ViewHolder, mainCountdownModel: MainCountdownModel) {
        viewHolder.countdownYearValueTextView.typeface = mainCountdownModel.fontTypeface
        viewHolder.countdownYearUnitTextView.typeface = mainCountdownModel.fontTypeface
        viewHolder.countdownMonthValueTextView.typeface = mainCountdownModel.fontTypeface
        viewHolder.countdownMonthUnitTextView.typeface = mainCountdownModel.fontTypeface
        viewHolder.countdownWeekValueTextView.typeface = mainCountdownModel.fontTypeface
        viewHolder.countdownWeekUnitTextView.typeface = mainCountdownModel.fontTypeface
        viewHolder.countdownDayValueTextView.typeface = mainCountdownModel.fontTypeface
        viewHolder.countdownDayUnitTextView.typeface = mainCountdownModel.fontTypeface
        viewHolder.countdownHourValueTextView.typeface = mainCountdownModel.fontTypeface
        viewHolder.countdownHourUnitTextView.typeface = mainCountdownModel.fontTypeface
        viewHolder.countdownMinuteValueTextView.typeface = mainCountdownModel.fontTypeface
        viewHolder.countdownMinuteUnitTextView.typeface = mainCountdownModel.fontTypeface
        viewHolder.countdownSecondValueTextView.typeface = mainCountdownModel.fontTypeface
        viewHolder.countdownSecondUnitTextView.typeface = mainCountdownModel.fontTypeface
        viewHolder.countdownSingleUnitValueTextView.typeface = mainCountdownModel.fontTypeface
        viewHolder.countdownSingleUnitUnitTextView.typeface = mainCountdownModel.fontTypeface
        viewHolder.phraseTextView.typeface = mainCountdownModel.fontTypeface
    }

    /**
     * Records the image view's width and height at its first pre-draw, and only if no size has
     * been stored yet, then removes the listener so it runs once. The stored size is shared by the
     * whole adapter rather than kept per holder.
     */
    private fun initBackgroundImageSize(backgroundImage : ImageView) {
        backgroundImage.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (backgroundImageViewSize == null){
                    backgroundImageViewSize = intArrayOf(backgroundImage.width, backgroundImage.height)
                }
                backgroundImage.viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }
        })
    }

    var backgroundImageViewSize : IntArray? = null

    /**
     * Inner so it can reach the adapter's interface and positioning method; every member below is
     * built once per holder and reused across binds.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        val context = mainRecyclerAdapterInterface.getContext()
        /**
         * Set at the start of every bind and null until the first one.
         */
        var mainCountdownModel : MainCountdownModel? = null

        //Main inner recyclerView information;
        val mainInnerRecyclerView = itemView.findViewById<RecyclerView>(R.id.mainBackgroundRecyclerView)
        /**
         * Inner image clicks go straight to the outer interface without saying which holder raised
         * them.
         */
        val mainInnerRecyclerAdapter = MainInnerRecyclerAdapter(context, object : MainInnerRecyclerAdapter.MainInnerRecyclerAdapterInterface{
            override fun notifyPresenterOfMainInnerImageViewClick() {
                mainRecyclerAdapterInterface.notifyPresenterOfMainInnerImageViewClick()
            }
        })

        /**
         * Makes the vertical inner list settle one full item at a time, like pages.
         */
        val snapHelper = PagerSnapHelper()

        //Initial countdown binding boolean;
        var initialBind = true

        /**
         * The drag layout and the views below are looked up once here, so binds only reset their
         * values.
         */
        val mainRecyclerViewItemDragAndDropLayout = itemView.findViewById<DragAndDropConstraintLayout>(R.id.mainRecyclerViewItemConstraintLayout)
        val unitAndPhraseConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.unitAndPhraseConstraintLayout)
        val multipleUnitConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.multipleUnitConstraintLayout)
        val countdownYearValueTextView = itemView.findViewById<TextView>(R.id.countdownYearValueTextView)
        val countdownYearUnitTextView = itemView.findViewById<TextView>(R.id.countdownYearUnitTextView)
        val countdownMonthValueTextView = itemView.findViewById<TextView>(R.id.countdownMonthValueTextView)
        val countdownMonthUnitTextView = itemView.findViewById<TextView>(R.id.countdownMonthUnitTextView)
        val countdownWeekValueTextView = itemView.findViewById<TextView>(R.id.countdownWeekValueTextView)
        val countdownWeekUnitTextView = itemView.findViewById<TextView>(R.id.countdownWeekUnitTextView)
        val countdownDayValueTextView = itemView.findViewById<TextView>(R.id.countdownDayValueTextView)
        val countdownDayUnitTextView = itemView.findViewById<TextView>(R.id.countdownDayUnitTextView)
        val countdownHourValueTextView = itemView.findViewById<TextView>(R.id.countdownHourValueTextView)
        val countdownHourUnitTextView = itemView.findViewById<TextView>(R.id.countdownHourUnitTextView)
        val countdownMinuteValueTextView = itemView.findViewById<TextView>(R.id.countdownMinuteValueTextView)
        val countdownMinuteUnitTextView = itemView.findViewById<TextView>(R.id.countdownMinuteUnitTextView)
        val countdownSecondValueTextView = itemView.findViewById<TextView>(R.id.countdownSecondValueTextView)
        val countdownSecondUnitTextView = itemView.findViewById<TextView>(R.id.countdownSecondUnitTextView)
        val singleUnitConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.singleUnitConstraintLayout)
        val countdownSingleUnitValueTextView = itemView.findViewById<TextView>(R.id.countdownSingleUnitValueTextView)
        val countdownSingleUnitUnitTextView = itemView.findViewById<TextView>(R.id.countdownSingleUnitUnitTextView)
        val phraseTextView = itemView.findViewById<TextView>(R.id.phraseTextView)

        val mainFollowersView = itemView.findViewById<View>(R.id.mainFollowersView)
        val mainFollowersImageView = itemView.findViewById<ImageView>(R.id.mainFollowersImageView)
        val mainFollowersTextView = itemView.findViewById<TextView>(R.id.mainFollowersTextView)

        /**
         * Vertical and not reversed, matching the page snapping attached below.
         */
        val mainInnerLinearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        init {

            mainInnerRecyclerView.layoutManager = mainInnerLinearLayoutManager
            mainInnerRecyclerView.adapter = mainInnerRecyclerAdapter
            snapHelper.attachToRecyclerView(mainInnerRecyclerView)
            // With no item animator, the DiffUtil updates dispatched in onBindViewHolder change
            // inner items without animation.
            mainInnerRecyclerView.itemAnimator = null

            //Position the unit and phrase layout once after its first layout pass
            unitAndPhraseConstraintLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    processValueAndUnitAndPhraseLocation(this@ViewHolder, mainCountdownModel)
                    // Removing itself keeps later global layout passes from moving the block back
                    // to its stored coordinates after it has been placed once.
                    unitAndPhraseConstraintLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })

            setupGlide()
            initDragView()

        }

        private fun setupGlide() {

            // Glide requests for preloading are tied to the Context taken from the interface.
            val requestManager = GlideApp.with(context)

            //Preload the inner recycler images with Glide
            val preloader = RecyclerViewPreloader<ImageModel>(
                requestManager,
                object : ListPreloader.PreloadModelProvider<ImageModel> {
                    // Receives a position in the inner list and returns the images to preload for
                    // it; an empty list preloads nothing.
                    override fun getPreloadItems(position: Int): List<ImageModel> {
                        return mainRecyclerAdapterInterface.notifyPresenterOfGetMainInnerRecyclerPreloadItems(position)
                    }

                    override fun getPreloadRequestBuilder(imageModel: ImageModel): RequestBuilder<*> {
                        return mainRecyclerAdapterInterface.notifyPresenterOfGetMainInnerRecyclerPreloadRequestBuilderForImageModel(imageModel)
                    }
                },
                object : ListPreloader.PreloadSizeProvider<ImageModel> {
                    override fun getPreloadSize(
                        imageModel: ImageModel,
                        adapterPosition: Int,
                        perItemPosition: Int
                    ): IntArray? {
                        // A null size makes Glide skip preloading that image.
                        return mainRecyclerAdapterInterface.notifyPresenterOfGetMainInnerRecyclerPreloadSize(imageModel)
                    }
                },
                MAX_GLIDE_PRELOAD_IMAGES // Maximum number of pre-fetches
            )
            // The preloader works as a scroll listener on the inner list, so preloading runs only
            // while that list scrolls.
            mainInnerRecyclerView.addOnScrollListener(preloader)

        }

        private fun initDragView() {

            // Only the unit and phrase block is handed to the drag layout as the child it may
            // move.
            mainRecyclerViewItemDragAndDropLayout.draggableConstraintLayout = unitAndPhraseConstraintLayout
            mainRecyclerViewItemDragAndDropLayout.dragAndDropListener = object : DragAndDropConstraintLayout.DragAndDropListener {

                override fun onCancelEvent() {
                    // Reports the drag end with the holder's current adapterPosition, which is
                    // RecyclerView.NO_POSITION (-1) when the holder no longer maps to a position.
                    mainRecyclerAdapterInterface.notifyPresenterOfOnDragHandlerEnded(adapterPosition)
                }

                override fun onUpEvent() {
                    // An up event ends the drag the same way a cancel does, so the presenter gets
                    // one callback whichever way the gesture ends.
                    mainRecyclerAdapterInterface.notifyPresenterOfOnDragHandlerEnded(adapterPosition)
                }
            }

        }

    }

    /**
     * Everything the adapter needs from its host: the Context used for resources, dimensions and
     * ConstraintSet layouts, lifecycle and click callbacks, the drag-end position and the three
     * Glide preload answers.
     */
    interface MainRecyclerAdapterInterface {
        fun getContext() : Context
        fun getDefaultDrawableResource() : Int
        fun notifyPresenterOfOnViewAttachedToWindow(viewHolder: ViewHolder)
        fun notifyPresenterOfOnViewDetachedFromWindow(viewHolder: ViewHolder)
        fun notifyPresenterOfSettingsButtonClick()
        fun notifyPresenterOfMainInnerImageViewClick()
        fun notifyPresenterOfOnDragHandlerEnded(position : Int)

        //Glide
        fun notifyPresenterOfGetMainInnerRecyclerPreloadItems(position: Int) : List<ImageModel>
        /**
         * Builds the Glide request used to preload one image returned by the preload-items call.
         */
        fun notifyPresenterOfGetMainInnerRecyclerPreloadRequestBuilderForImageModel(imageModel : ImageModel) : RequestBuilder<*>
        fun notifyPresenterOfGetMainInnerRecyclerPreloadSize(imageModel: ImageModel) : IntArray?
    }
}
