/*
 * Shows each MainBackgroundModel in a row holding two stacked ImageViews, one visible and one
 * invisible, and loads their images with Glide. In slideshow mode, binding loads the current image
 * into the visible view and the next image into the hidden one. When that hidden load finishes, a
 * Glide listener calls a SlideShowImageInterface callback, which runs a transition animation. The
 * animation leaves the other view visible, so the next bind treats it as the current view and the
 * two views take turns. A pre-draw listener records the background view size in
 * backgroundImageViewSize, and every Glide request reads it to choose its target size.
 */
package com.cg.android.countdownlibrary.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.glide.GlideApp
import com.cg.android.countdownlibrary.inflate
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models2.MainBackgroundModel

/**
 * Clicks on either image view are passed to the constructor's interface. Glide requests and
 * animation resources are built from the constructor's context.
 */
class MainInnerRecyclerAdapter(private val context: Context, private val mainInnerRecyclerAdapterInterface: MainInnerRecyclerAdapterInterface) :
        RecyclerView.Adapter<MainInnerRecyclerAdapter.MainInnerViewHolder>() {

    /**
     * Backing list for the rows: getItemCount returns its size and each bind reads the item at the
     * bound position. Callers fill or replace it and must notify the adapter themselves.
     */
    var mainBackgoundModelList = arrayListOf<MainBackgroundModel>()
    var imageViewSize = intArrayOf(-1, -1)
    /**
     * Stays null until the first pre-draw of a row's first image view, then holds [width, height].
     * loadImageModel falls back to display metrics while it is null or not positive.
     */
    var backgroundImageViewSize: IntArray? = null

    /**
     * Implemented by the owner of the adapter to hear about taps on either background image of any
     * row.
     */
    interface MainInnerRecyclerAdapterInterface {
        fun notifyPresenterOfMainInnerImageViewClick()
    }

    /**
     * Called by loadImageModel's Glide listener once a drawable has loaded into the given view.
     * Only the hidden-view preload passes one, which lets the slideshow start after the next image
     * is ready.
     */
    interface SlideShowImageInterface {
        fun onResourceReady(imageView: ImageView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainInnerViewHolder {
        val view = parent.inflate(R.layout.recycler_view_main_background_item, attachToRoot = false)
        return MainInnerViewHolder(view)
    }

    override fun getItemCount(): Int = mainBackgoundModelList.size

    /**
     * After a slideshow transition the second view is the visible one, so the argument order flips
     * on each turn. The view on screen is always treated as current.
     */
    override fun onBindViewHolder(mainInnerViewHolder: MainInnerViewHolder, position: Int) {
        val mainBackgroundImageView = mainInnerViewHolder.mainBackgroundImageView
        val mainBackground2ImageView = mainInnerViewHolder.mainBackground2ImageView
        // Bind into whichever of the two image views is currently visible
        if(mainBackgroundImageView.visibility == View.VISIBLE) {
            processBindViewHolder(mainBackgroundImageView, mainBackground2ImageView, position)
        }
        else {
            processBindViewHolder(mainBackground2ImageView, mainBackgroundImageView, position)
        }
    }

    /**
     * Stops any animation set on the row's root layout when the row leaves the window.
     */
    override fun onViewDetachedFromWindow(holder: MainInnerViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.mainInnerConstraintLayout.clearAnimation()
    }

    /**
     * The two ready flags are locals captured by the callback object, so each bind starts with
     * fresh flags. Raising the visible view's elevation and hiding the other resets the stack to a
     * known state before any loads start.
     */
    private fun processBindViewHolder(currentVisibleImageView: ImageView, currentInvisibleImageView: ImageView, position: Int) {
        val mainBackgroundModel = mainBackgoundModelList[position]
        var currentVisibleImageViewReady = false
        var currentInvisibleImageViewReady = false
        currentVisibleImageView.elevation = 1f
        currentVisibleImageView.visibility = View.VISIBLE
        currentInvisibleImageView.visibility = View.INVISIBLE
        // Load the images into currentVisibleImageView and currentInvisibleImageView, using 'ImageModel.stockPhotoName' instead if the String is not empty
        val slideShowImageInterface: SlideShowImageInterface?
        if(mainBackgroundModel.isSlideShowEnabled) {
            // Built only when slideshow is enabled, and handed only to the hidden-view load below.
            // That completed load is the trigger that starts the transition from the current image
            // to the next one.
            slideShowImageInterface = object: SlideShowImageInterface {
                override fun onResourceReady(imageView: ImageView) {
                    if (imageView == currentVisibleImageView) {
                        currentVisibleImageViewReady = true
                    }
                    if (imageView == currentInvisibleImageView) {
                        currentInvisibleImageViewReady = true
                    }
                    // Only process once the next image has been loaded into the invisible image view
                    if (currentInvisibleImageViewReady) {
                        processSlideshow(mainBackgroundModel.slideshowStyle, currentVisibleImageView, currentInvisibleImageView )
                    }
                }
            }
        }
        else {
            slideShowImageInterface = null
        }
        if(mainBackgroundModel.isSlideShowEnabled) {
            // The visible view is loaded only when it is still empty or last showed another item,
            // so a rebind during a slideshow keeps the image already on screen instead of reloading it.
            if(currentVisibleImageView.getDrawable() == null || currentVisibleImageView.getTag(R.id.mainBackgroundImageView) != mainBackgroundModel) {
                val currentImageModel = mainBackgroundModel.currentImageModel
                // A slideshow with no currentImageModel yet starts from originalImageModel.
                if(currentImageModel == null) {
                    loadImageModel(mainBackgroundModel.originalImageModel, currentVisibleImageView)
                }
                else {
                    loadImageModel(currentImageModel, currentVisibleImageView)
                }
            }
        }
        else {
            // Without a slideshow the original image is loaded on every bind, with no tag check.
            loadImageModel(mainBackgroundModel.originalImageModel, currentVisibleImageView)
        }
        // Both views are tagged with the bound model, so a later bind can tell whether the visible
        // view still shows this item.
        currentVisibleImageView.setTag(R.id.mainBackgroundImageView, mainBackgroundModel)
        currentInvisibleImageView.setTag(R.id.mainBackgroundImageView, mainBackgroundModel)
        val nextImageModel = mainBackgroundModel.nextImageModel
        // Preload the next image into the invisible image view to drive the slideshow
        if(mainBackgroundModel.isSlideShowEnabled && nextImageModel != null) {
            loadImageModel(nextImageModel, currentInvisibleImageView, slideShowImageInterface)
        }
    }

    /**
     * Maps a style to its animation. A null style runs no transition, and RANDOM picks one of the
     * concrete styles.
     */
    internal fun processSlideshow(slideshowStyle: CommonConstants.SlideshowType?, previousImageView: ImageView, nextImageView: ImageView) {
        when(slideshowStyle) {
            CommonConstants.SlideshowType.RANDOM -> processRandomAnimation(previousImageView, nextImageView)
            CommonConstants.SlideshowType.FADE -> processFadeAnimation(previousImageView, nextImageView)
            CommonConstants.SlideshowType.DROP_IN -> processDropInAnimation(previousImageView, nextImageView)
            CommonConstants.SlideshowType.SLIDE -> processSlideAnimation(previousImageView, nextImageView)
            CommonConstants.SlideshowType.CHECKERBOARD -> processCheckerboardAnimation(previousImageView, nextImageView)
            CommonConstants.SlideshowType.BARS -> processBarsAnimation(previousImageView, nextImageView)
            null -> {}
        }
    }

    /**
     * A value that matches none of the ordinals tested below starts no animation.
     */
    private fun processRandomAnimation(previousImageView: ImageView, nextImageView: ImageView) {
        // Pick a random ordinal from 1 up to size - 3
        val random = (1 .. (CommonConstants.SlideshowType.values().size - 3)).random()
        if(random == CommonConstants.SlideshowType.FADE.ordinal) {
            processFadeAnimation(previousImageView, nextImageView)
        }
        else if(random == CommonConstants.SlideshowType.DROP_IN.ordinal) {
            processDropInAnimation(previousImageView, nextImageView)
        }
        else if(random == CommonConstants.SlideshowType.SLIDE.ordinal) {
            processSlideAnimation(previousImageView, nextImageView)
        }
        else if(random == CommonConstants.SlideshowType.CHECKERBOARD.ordinal) {
            processCheckerboardAnimation(previousImageView, nextImageView)
        }
        else if(random == CommonConstants.SlideshowType.BARS.ordinal) {
            processBarsAnimation(previousImageView, nextImageView)
        }
    }

    private fun processFadeAnimation(previousImageView: ImageView, nextImageView: ImageView) {
        // Load the animation
        val animation = AnimationUtils.loadAnimation(context, R.anim.anim_slideshow_fade_in)
        // Setting duration and interpolator here overrides whatever the animation XML sets.
        animation.duration = 1000L
        animation.interpolator = DecelerateInterpolator()
        // At the start, the next view is raised above the previous one and both are shown, so the
        // new image animates in over the old one. At the end, the previous view is hidden, and the
        // next bind treats the next view as visible.
        animation.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
                nextImageView.elevation = 1f
                previousImageView.elevation = 0f
                previousImageView.visibility = View.VISIBLE
                nextImageView.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(p0: Animation?) {
                previousImageView.visibility = View.INVISIBLE
                nextImageView.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }
        })
        nextImageView.startAnimation(animation)
    }

    private fun processDropInAnimation(previousImageView: ImageView, nextImageView: ImageView) {
        // Load the animation
        val animation = AnimationUtils.loadAnimation(context, R.anim.anim_slideshow_drop_in)
        animation.duration = 1000L
        animation.interpolator = DecelerateInterpolator()
        // Same layering as the fade: the next view goes on top while it drops in, and the previous
        // view is hidden when the animation ends.
        animation.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
                nextImageView.elevation = 1f
                previousImageView.elevation = 0f
                previousImageView.visibility = View.VISIBLE
                nextImageView.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(p0: Animation?) {
                previousImageView.visibility = View.INVISIBLE
                nextImageView.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }
        })
        nextImageView.startAnimation(animation)
    }

    private fun processSlideAnimation(previousImageView: ImageView, nextImageView: ImageView) {
        // Load the animation
        val animationSlideout = AnimationUtils.loadAnimation(context, R.anim.anim_slideshow_slideout)
        val animationSlidein = AnimationUtils.loadAnimation(context, R.anim.anim_slideshow_slidein)
        // Set duration and interpolator
        animationSlideout.duration = 1000L
        animationSlidein.duration = 1000L
        animationSlideout.interpolator = DecelerateInterpolator()
        animationSlidein.interpolator = DecelerateInterpolator()
        // Only the slide-in carries a listener. Its start callback also starts the slide-out, so
        // both animations begin together and its end callback finishes the swap for both.
        animationSlidein.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
                // Unlike the fade and drop-in, the previous view sits on top here. It slides away
                // and uncovers the next view sliding in beneath it.
                previousImageView.elevation = 1f
                nextImageView.elevation = 0f
                previousImageView.visibility = View.VISIBLE
                nextImageView.visibility = View.VISIBLE
                previousImageView.startAnimation(animationSlideout)
            }

            override fun onAnimationEnd(p0: Animation?) {
                previousImageView.visibility = View.INVISIBLE
                nextImageView.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }
        })
        nextImageView.startAnimation(animationSlidein)
    }

    private fun processBarsAnimation(previousImageView: ImageView, nextImageView: ImageView) {
        // Not implemented
    }

    private fun processCheckerboardAnimation(previousImageView: ImageView, nextImageView: ImageView) {
        // Not implemented
    }

    /**
     * The target size comes from the recorded background size when both values are positive, and
     * from the display metrics otherwise. For example, [0, 1200] or null gives DISPLAY_WIDTH by
     * DISPLAY_HEIGHT minus STATUS_BAR_HEIGHT. The request is center-cropped to that size and keyed
     * by the ImageModel, so the cache can tell different models apart. Both listener methods
     * return false, which lets Glide still put the result into the view itself.
     */
    private fun loadImageModel(imageModel: ImageModel, imageView: ImageView, slideShowImageInterface: SlideShowImageInterface? = null) {
        // If backgroundImageViewSize is null or we have one dimension of backgroundImageViewSize <= 0 then use
        // DISPLAY_WIDTH and DISPLAY_HEIGHT - STATUS_BAR_HEIGHT instead of backgroundImageViewSize
        var intValue1 = backgroundImageViewSize?.getOrNull(0) ?: CommonConstants.DISPLAY_WIDTH
        var intValue2 = backgroundImageViewSize?.getOrNull(1) ?: (CommonConstants.DISPLAY_HEIGHT - CommonConstants.STATUS_BAR_HEIGHT)
        if (intValue1 <= 0 || intValue2 <= 0) {
            intValue1 = CommonConstants.DISPLAY_WIDTH
            intValue2 = CommonConstants.DISPLAY_HEIGHT - CommonConstants.STATUS_BAR_HEIGHT
        }
        // A non-blank stockPhotoName is resolved by name to a drawable resource in the app's
        // package. Otherwise the ImageModel itself is passed to Glide as the model.
        if (imageModel.stockPhotoName.isNotBlank()) {
            val drawableId = imageView.context.resources.getIdentifier(imageModel.stockPhotoName, "drawable", imageView.context.packageName)
            GlideApp.
                    with(context).
                    asDrawable().
                    load(drawableId).
                    signature(ObjectKey(imageModel)).
                    centerCrop().
                    addListener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(p0: GlideException?, p1: Any?, p2: Target<Drawable>?, p3: Boolean): Boolean {
                            return false     // Not handled
                        }
                        override fun onResourceReady(p0: Drawable?, p1: Any?, p2: Target<Drawable>?, p3: DataSource?, p4: Boolean): Boolean {
                            // Notifies the slideshow, if one was passed, after the drawable is
                            // ready for this view.
                            slideShowImageInterface?.onResourceReady(imageView)
                            return false    // Not handled
                        }
                    }).override(intValue1, intValue2).
                    into(imageView)
        }
        else {
            GlideApp.
                    with(context).
                    asDrawable().
                    load(imageModel).
                    signature(ObjectKey(imageModel)).
                    centerCrop().
                    addListener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(p0: GlideException?, p1: Any?, p2: Target<Drawable>?, p3: Boolean): Boolean {
                            return false     // Not handled
                        }
                        override fun onResourceReady(p0: Drawable?, p1: Any?, p2: Target<Drawable>?, p3: DataSource?, p4: Boolean): Boolean {
                            slideShowImageInterface?.onResourceReady(imageView)
                            return false    // Not handled
                        }
                    }).
                    override(intValue1, intValue2).
                    into(imageView)
        }
    }

    /**
     * Records the size of the background image view before it is drawn, and removes the listener
     * once both dimensions are known.
     */
    private fun initBackgroundImageSize(backgroundImage: ImageView) {
        // The listener is added once for each view holder, but all of them write the same
        // adapter-wide backgroundImageViewSize. Once any row has recorded a positive size, each
        // remaining listener removes itself on its next pre-draw.
        backgroundImage.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Remove listener once both sizes of backgroundImageViewSize are greater than zero
                if(backgroundImageViewSize == null) {
                    backgroundImageViewSize = intArrayOf(-1, -1)
                }
                val w = backgroundImageViewSize?.getOrNull(0) ?: -1
                val h = backgroundImageViewSize?.getOrNull(1) ?: -1
                // The size is written on one pre-draw and checked on the next. The listener
                // therefore removes itself one frame after the view first reports a positive width
                // and height.
                if(w > 0 && h > 0) {
                    backgroundImage.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                else {
                    // Record the current size until valid values are available
                    backgroundImageViewSize = intArrayOf(backgroundImage.width, backgroundImage.height)
                }
                // Returning true lets the frame draw every time, whether or not a size was
                // recorded.
                return true
            }
        })
    }

    /**
     * Inner class so the click handlers can reach the adapter's interface and the size listener
     * can write the adapter's shared size field.
     */
    inner class MainInnerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mainInnerConstraintLayout: ConstraintLayout = itemView.findViewById(R.id.mainInnerConstraintLayout)
        val mainBackgroundImageView: ImageView = itemView.findViewById(R.id.mainBackgroundImageView)
        val mainBackground2ImageView: ImageView = itemView.findViewById(R.id.mainBackground2ImageView)

        init {
            mainBackgroundImageView.setOnClickListener {
                mainInnerRecyclerAdapterInterface.notifyPresenterOfMainInnerImageViewClick()
            }
            mainBackground2ImageView.setOnClickListener {
                mainInnerRecyclerAdapterInterface.notifyPresenterOfMainInnerImageViewClick()
            }
            // Only the first image view is measured. Both views share the same row layout, and the
            // size is used for loads into either one.
            initBackgroundImageSize(mainBackgroundImageView)
        }
    }
}
