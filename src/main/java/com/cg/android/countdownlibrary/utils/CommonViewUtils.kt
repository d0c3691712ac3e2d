package com.cg.android.countdownlibrary.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.widget.RemoteViews
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.models2.BaseCountdownModel
import com.cg.android.countdownlibrary.models2.LargeWidgetCountdownModel
import com.cg.android.countdownlibrary.models2.RegularWidgetCountdownModel
import java.text.DecimalFormat

class CommonViewUtils {
    companion object {
        var waitingForActivityNameString: String = ""

        fun getPxFromDp(resources: Resources, dp: Int): Int {
            // Uses the horizontal physical dpi rather than the logical density, so the result
            // follows the actual screen, e.g. xdpi 320 gives 2.0 and 10 dp becomes 20 px.
            val density = resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT
            return Math.round(dp * density)
        }

        fun generateAnimationSetForDimFadeIn(
            view: View,
            initialStatusBarColor: Int,
            finalStatusBarColor: Int,
            durationMs: Long,
            window: Window
        ): AnimatorSet {
            // The view must be visible with alpha 0 before starting, otherwise the fade would
            // begin from whatever alpha it last had or not be seen at all.
            view.visibility = View.VISIBLE
            view.alpha = 0f

            val fadeInAnimator = generateFadeAnimator(view, durationMs, 1f)

            val statusBarColorAnimation = ValueAnimator.ofObject(
                ArgbEvaluator(),
                initialStatusBarColor,
                finalStatusBarColor
            )
            statusBarColorAnimation.apply {
                duration = durationMs
                addUpdateListener { animator ->
                    window.statusBarColor = animator.animatedValue as Int
                }
            }

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                statusBarColorAnimation,
                fadeInAnimator
            )

            return animatorSet
        }

        fun generateAnimationSetForDimFadeOut(
            view: View,
            initialStatusBarColor: Int,
            finalStatusBarColor: Int,
            durationMs: Long,
            window: Window
        ): AnimatorSet {
            // Starts from full opacity so the fade always covers the whole range even if the view
            // was partly faded.
            view.alpha = 1f

            val fadeOutAnimator = generateFadeAnimator(view, durationMs, 0f)

            val statusBarColorAnimation = ValueAnimator.ofObject(
                ArgbEvaluator(),
                initialStatusBarColor,
                finalStatusBarColor
            )
            statusBarColorAnimation.apply {
                duration = durationMs
                addUpdateListener { animator ->
                    window.statusBarColor = animator.animatedValue as Int
                }
            }

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                fadeOutAnimator,
                statusBarColorAnimation
            )
            // Only the end callback acts; a cancelled set still ends, so the view is set to GONE
            // on cancel as well.
            animatorSet.addListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    // Hide the dimmed view once it has faded out
                    override fun onAnimationEnd(animation: Animator) {
                        // GONE rather than INVISIBLE so the faded view no longer takes layout
                        // space or touches.
                        view.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                }
            )

            return animatorSet
        }

        private fun generateFadeAnimator(view: View,
                                        durationMs: Long,
                                        alphaValue: Float
        ) : ObjectAnimator {
            // Only the end value is given, so the animator starts from the view's current alpha,
            // which the callers set just before.
            val fadeAnimator = ObjectAnimator.ofFloat(
                view,
                View.ALPHA,
                alphaValue
            )
            fadeAnimator.duration = durationMs

            return fadeAnimator
        }

        /**
         * Shared across callers; every Glide load using it crops to a circle.
         */
        val circleCropRequestOptions: RequestOptions = RequestOptions.bitmapTransform(CircleCrop())

        fun notifyViewToStopService(
            context: Context,
            serviceClass: Class<*>
        ) {
            val intent = Intent(
                context,
                serviceClass
            )
            context.stopService(intent)
        }

        fun notifyViewToInitRegularAppWidget(
            context: Context,
            regularWidgetCountdownModelList: List<RegularWidgetCountdownModel>,
            startActivityClass: Class<*>
        ) {
            for (iterateRegularWidgetCountdownModel in regularWidgetCountdownModelList) {
                val appWidgetId = iterateRegularWidgetCountdownModel.countdownModel.appWidgetId
                // An appWidgetId of -1 marks a countdown with no widget placed, and it is skipped.
                if (appWidgetId != -1) {
                    val remoteViews = generateInitialRegularAppWidget(
                        context,
                        appWidgetId.toInt(),
                        iterateRegularWidgetCountdownModel,
                        startActivityClass
                    )

                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    appWidgetManager.updateAppWidget(
                        appWidgetId.toInt(),
                        remoteViews
                    )
                }
            }
        }

        private fun generateInitialRegularAppWidget(
            context: Context,
            appWidgetId: Int,
            regularWidgetCountdownModel: RegularWidgetCountdownModel,
            startActivityClass: Class<*>
        ) : RemoteViews {
            val pendingIntent = getAppWidgetPendingIntent(
                context,
                CommonConstants.REGULAR_WIDGET,
                appWidgetId,
                startActivityClass
            )
            val remoteViews = RemoteViews(
                context.packageName,
                R.layout.appwidget_regular_countdown
            )
            // Without a pending intent the widget gets no click handler and tapping it does
            // nothing.
            if (pendingIntent != null) {
                remoteViews.setOnClickPendingIntent(
                    R.id.regularCountdownRelativeLayout,
                    pendingIntent
                )
            }

            // RemoteViews can only call a view method by name, so the background colour is set
            // through "setBackgroundColor" with an Int.
            remoteViews.setInt(
                R.id.regularCountdownDisplayLinearLayout,
                "setBackgroundColor",
                regularWidgetCountdownModel.countdownModel.backgroundColor.toInt()
            )
            // A freshly built widget never shows its delete state.
            remoteViews.setViewVisibility(
                R.id.regularCountdownDeleteLinearLayout,
                View.GONE
            )

            return remoteViews
        }
        fun notifyViewToInitLargeAppWidget(
            context: Context,
            largeWidgetCountdownModelList: List<LargeWidgetCountdownModel>,
            startActivityClass: Class<*>?
        ) {
            for (iterateLargeWidgetCountdownModel in largeWidgetCountdownModelList) {
                val appWidgetId = iterateLargeWidgetCountdownModel.countdownModel.appWidgetId
                if (appWidgetId != -1) {
                    val remoteViews = generateInitialLargeAppWidget(
                        context,
                        appWidgetId.toInt(),
                        iterateLargeWidgetCountdownModel,
                        startActivityClass
                    )

                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    appWidgetManager.updateAppWidget(
                        appWidgetId.toInt(),
                        remoteViews
                    )
                }
            }
        }

        private fun generateInitialLargeAppWidget(
            context: Context,
            appWidgetId: Int,
            largeWidgetCountdownModel: LargeWidgetCountdownModel,
            startActivityClass: Class<*>?
        ) : RemoteViews {
            val pendingIntent = getAppWidgetPendingIntent(
                context,
                CommonConstants.LARGE_WIDGET_DISPLAY_COUNTDOWN,
                appWidgetId,
                startActivityClass
            )
            val remoteViews = RemoteViews(
                context.packageName,
                R.layout.appwidget_large_countdown
            )
            if (pendingIntent != null) {
                remoteViews.setOnClickPendingIntent(
                    R.id.largeCountdownRelativeLayout,
                    pendingIntent
                )
            }

            // A named stock photo wins over a bitmap; a blank name falls through to the bitmap
            // branch, and with neither set the background image view is left as the layout defines
            // it.
            if ((largeWidgetCountdownModel.selectedImageModel != null) && !largeWidgetCountdownModel.selectedImageModel?.stockPhotoName.isNullOrBlank()) {
                val resources = context.resources
                val resourceId =
                    resources.getIdentifier(largeWidgetCountdownModel.selectedImageModel?.stockPhotoName, "drawable", context.packageName)
                remoteViews.setImageViewResource(
                    R.id.largeCountdownBackgroundImageView,
                    resourceId
                )
            } else if (largeWidgetCountdownModel.selectedImageModel?.bitmap != null) {
                val copyBitmap = largeWidgetCountdownModel.selectedImageModel!!.bitmap!!
                // The cache is keyed by the selected image _id, so a changed bitmap under the same
                // _id keeps showing the cached scaled copy until that entry is replaced.
                val cachedBitmap = WidgetBitmapCache.getBitmap(largeWidgetCountdownModel.selectedImageModel!!._id)

                if (cachedBitmap != null) {
                    remoteViews.setImageViewBitmap(
                        R.id.largeCountdownBackgroundImageView,
                        cachedBitmap
                    )
                } else {
                    val displayMetrics = context.applicationContext.resources.displayMetrics

                    val deviceHeight = displayMetrics.heightPixels
                    val deviceWidth = displayMetrics.widthPixels

                    // Scale the image so its longer side matches the screen
                    val adjustedBitmap = if (copyBitmap.height > copyBitmap.width) {
                        val multiplierHeight = (deviceHeight.toDouble() / copyBitmap.height.toDouble())
                        val resizedBitmapWidthRoundedOff =
                            (copyBitmap.width * multiplierHeight).toInt()
                        Bitmap.createScaledBitmap(
                            copyBitmap,
                            resizedBitmapWidthRoundedOff,
                            deviceHeight,
                            false
                        )
                    } else {
                        // Width is pinned to the screen width, e.g. a 3000x2000 bitmap on a
                        // 1080-wide screen gets multiplier 0.36 and becomes 1080x720.
                        val multiplierWidth = (deviceWidth.toDouble() / copyBitmap.width.toDouble())
                        val resizedBitmapHeightRoundedOff =
                            (copyBitmap.height * multiplierWidth).toInt()
                        Bitmap.createScaledBitmap(
                            copyBitmap,
                            deviceWidth,
                            resizedBitmapHeightRoundedOff,
                            false
                        )
                    }

                    // Stored after scaling so later widget refreshes for the same image skip
                    // createScaledBitmap.
                    WidgetBitmapCache.putBitmap(largeWidgetCountdownModel.selectedImageModel!!._id, adjustedBitmap)

                    remoteViews.setImageViewBitmap(
                        R.id.largeCountdownBackgroundImageView,
                        adjustedBitmap
                    )
                }
            }

            remoteViews.setInt(
                R.id.largeCountdownDisplayLinearLayout,
                "setBackgroundColor",
                largeWidgetCountdownModel.countdownModel.backgroundColor.toInt()
            )
            // Explicitly shown so a widget previously switched to the ad-required state is
            // restored to the countdown display.
            remoteViews.setViewVisibility(
                R.id.largeCountdownDisplayLinearLayout,
                View.VISIBLE
            )
            // The ad-required panel and the countdown display are mutually exclusive in this
            // layout; each state sets both.
            remoteViews.setViewVisibility(
                R.id.largeCountdownAdRequiredLinearLayout,
                View.GONE
            )
            remoteViews.setViewVisibility(
                R.id.largeCountdownDeleteTextView,
                View.GONE
            )

            return remoteViews
        }

        fun notifyViewToDisplayAdRequiredWidget(context: Context, appWidgetId: Int) {
            processAdRequiredWidget(context, appWidgetId)
        }

        fun notifyViewToDisplayAdRequiredWidget(context: Context, appWidgetIdList: List<Int>) {
            for (iterateAppWidgetId in appWidgetIdList) {
                processAdRequiredWidget(context, iterateAppWidgetId)
            }
        }

        /**
         * Rebuilds the large widget layout from scratch in the ad-required state: fixed background
         * image, ad panel visible, countdown hidden.
         */
        private fun processAdRequiredWidget(context: Context, appWidgetId: Int) {
            if (appWidgetId != -1) {
                // Called without a start activity class, unlike the countdown display widgets.
                val pendingIntent = getAppWidgetPendingIntent(
                    context,
                    CommonConstants.LARGE_WIDGET_AD_REQUIRED,
                    appWidgetId
                )
                val remoteViews = RemoteViews(
                    context.packageName,
                    R.layout.appwidget_large_countdown
                )
                if (pendingIntent != null) {
                    remoteViews.setOnClickPendingIntent(
                        R.id.largeCountdownRelativeLayout,
                        pendingIntent
                    )
                }

                remoteViews.setImageViewResource(
                    R.id.largeCountdownBackgroundImageView,
                    R.drawable.default_portrait_07
                )

                remoteViews.setViewVisibility(
                    R.id.largeCountdownAdRequiredLinearLayout,
                    View.VISIBLE
                )
                // Hiding the display panel keeps the countdown from showing through while an ad is
                // required.
                remoteViews.setViewVisibility(
                    R.id.largeCountdownDisplayLinearLayout,
                    View.GONE
                )

                val appWidgetManager = AppWidgetManager.getInstance(context)
                // updateAppWidget replaces the whole widget view, so any earlier state is dropped.
                appWidgetManager.updateAppWidget(
                    appWidgetId,
                    remoteViews
                )
            }
        }

        /**
         * These module-level formats are built once from the pattern constants; the update entry
         * point uses the formats passed in by the caller instead.
         */
        private val globalSingleDecimalFormat = DecimalFormat(
            CommonConstants.SINGLE_DECIMAL_FORMAT_PATTERN
        )
        private val globalMultipleDecimalFormat = DecimalFormat(
            CommonConstants.MULTIPLE_DECIMAL_FORMAT_PATTERN
        )

        fun notifyViewToUpdateAppWidget(
            context: Context,
            regularWidgetCountdownModelList: List<RegularWidgetCountdownModel>,
            largeWidgetCountdownModelList: List<LargeWidgetCountdownModel>,
            singleDecimalFormat: DecimalFormat,
            multipleDecimalFormat: DecimalFormat,
            startActivityClass: Class<*>
        ) {
            // One manager instance serves both loops.
            val appWidgetManager = AppWidgetManager.getInstance(context)

            for (iterateCountdownModel in regularWidgetCountdownModelList) {
                val appWidgetId = iterateCountdownModel.countdownModel.appWidgetId
                if (appWidgetId != -1) {
                    // Each refresh rebuilds the full RemoteViews and then adds the rendered
                    // countdown bitmap, so click handler and colours are reapplied on every
                    // update.
                    val remoteViews = generateInitialRegularAppWidget(
                        context,
                        appWidgetId.toInt(),
                        iterateCountdownModel,
                        startActivityClass
                    )
                    // The bitmap is sized to the widget's minimum width and height stored in the
                    // model.
                    val countdownDisplayBitmap = processUpdateAppWidget(
                        context,
                        iterateCountdownModel,
                        iterateCountdownModel.minWidthPixels,
                        iterateCountdownModel.minHeightPixels,
                        singleDecimalFormat,
                        multipleDecimalFormat
                    )

                    remoteViews.setImageViewBitmap(
                        R.id.regularCountdownDisplayImageView,
                        countdownDisplayBitmap
                    )

                    appWidgetManager.updateAppWidget(
                        appWidgetId.toInt(),
                        remoteViews
                    )
                }
            }

            for (thisIterateLargeWidgetCountdownModel in largeWidgetCountdownModelList) {
                val appWidgetId = thisIterateLargeWidgetCountdownModel.countdownModel.appWidgetId
                if (appWidgetId != -1) {
                    // Large widgets repeat the background image handling each update; the bitmap
                    // cache keeps this from rescaling the image every time.
                    val remoteViews = generateInitialLargeAppWidget(
                        context,
                        appWidgetId.toInt(),
                        thisIterateLargeWidgetCountdownModel,
                        startActivityClass
                    )
                    val countdownDisplayBitmap = processUpdateAppWidget(
                        context,
                        thisIterateLargeWidgetCountdownModel,
                        thisIterateLargeWidgetCountdownModel.minWidthPixels,
                        thisIterateLargeWidgetCountdownModel.minHeightPixels,
                        singleDecimalFormat,
                        multipleDecimalFormat
                    )

                    remoteViews.setImageViewBitmap(
                        R.id.largeCountdownDisplayImageView,
                        countdownDisplayBitmap
                    )

                    appWidgetManager.updateAppWidget(
                        appWidgetId.toInt(),
                        remoteViews
                    )
                }
            }
        }

        /**
         * Renders the countdown as a bitmap because the widget shows it through an image view; the
         * model decides whether one unit or several units are drawn.
         */
        fun processUpdateAppWidget(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            minWidthPixels: Int,
            minHeightPixels: Int,
            singleDecimalFormat: DecimalFormat,
            multipleDecimalFormat: DecimalFormat
        ) : Bitmap {
            return if (isMultipleUnitMainCountdown(baseCountdownModel)) {
                processMultipleUnitCountdownDisplayBitmap(
                    context,
                    baseCountdownModel,
                    minWidthPixels,
                    minHeightPixels,
                    singleDecimalFormat,
                    multipleDecimalFormat
                )
            } else {
                processSingleUnitCountdownDisplayBitmap(
                    context,
                    baseCountdownModel,
                    minWidthPixels,
                    minHeightPixels,
                    singleDecimalFormat,
                    multipleDecimalFormat
                )
            }
        }

    }
}
