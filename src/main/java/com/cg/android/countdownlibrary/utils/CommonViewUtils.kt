/*
 * Gathers the view-side helpers of the countdown library in one companion object that is never
 * instantiated. It covers home-screen widget rendering, countdown text layout for the main list
 * and the editing preview, the editor panels, drawers, timers, media playback and activity
 * navigation. Widget updates start in the notify*AppWidget methods. These pass through
 * generateInitial*AppWidget, which builds the base RemoteViews and click PendingIntent, and
 * through processUpdateAppWidget, which draws the countdown into a Bitmap with a Canvas. On-screen
 * countdowns go from notifyViewToUpdateAllCountdowns into processViewHolderForMultipleUnits or
 * processViewHolderForSingleUnits, which fill text views through the processXUnits formatters and
 * then fit text sizes with findLargestTextSizeWhichFits. Editor state is kept in view tags, and
 * waitingForActivityNameString is the only mutable companion field, shared by every caller in the
 * process.
 */
package com.cg.android.countdownlibrary.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ClipData
import android.content.ClipDescription
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.TouchDelegate
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.CommonConstants.DISPLAY_EDITING_PREVIEW_COUNTDOWN_HEIGHT
import com.cg.android.countdownlibrary.CommonConstants.DISPLAY_EDITING_PREVIEW_IMAGE_WIDTH
import com.cg.android.countdownlibrary.CommonConstants.DISPLAY_WIDTH
import com.cg.android.countdownlibrary.CommonConstants.countdownUnitFontSizePixelIntArray
import com.cg.android.countdownlibrary.CommonConstants.countdownValueFontSizePixelIntArray
import com.cg.android.countdownlibrary.CustomHorizontalLinearLayoutManager
import com.cg.android.countdownlibrary.Dialog.FittedBottomSheetDialog
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.activities.LargeAppWidgetSetupActivity
import com.cg.android.countdownlibrary.activities.RegularAppWidgetSetupActivity
import com.cg.android.countdownlibrary.adapters.AppWidgetSetupRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.ColorRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.CountdownListRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.FontRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.MainDotRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.MainRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.PhotoEditorRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.UnitsRecyclerAdapter
import com.cg.android.countdownlibrary.custom_views.ExtendedEditText
import com.cg.android.countdownlibrary.glide.GlideApp
import com.cg.android.countdownlibrary.glide.GlideRequests
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models2.BaseCountdownModel
import com.cg.android.countdownlibrary.models2.LargeWidgetCountdownModel
import com.cg.android.countdownlibrary.models2.MainBackgroundModel
import com.cg.android.countdownlibrary.models2.MainCountdownModel
import com.cg.android.countdownlibrary.models2.MainImageModel
import com.cg.android.countdownlibrary.models2.RegularWidgetCountdownModel
import com.cg.android.countdownlibrary.utils.TextResize.Companion.findLargestTextSizeWhichFits
import com.google.android.gms.ads.AdView
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Random

/**
 * The private constructor means CommonViewUtils is never instantiated; everything is reached
 * through the companion object below, so any state it keeps lives in companion fields that are
 * shared by every activity and service in the process.
 */
class CommonViewUtils private constructor() {
    companion object {
        /**
         * Holds the flattened component name of the activity that last launched another activity
         * through processStartActivity. While it equals the caller's name, further launches from
         * that same caller are ignored. It starts empty, so the first launch from any activity
         * goes through.
         */
        private var waitingForActivityNameString: String = ""
        /**
         * Lets callers read which activity is currently recorded as waiting on a launch, for
         * example to decide whether the guard in processStartActivity should be cleared.
         */
        fun getWaitingForActivityNameString(): String = waitingForActivityNameString
        /**
         * Writing a different value is the only way, besides a launch from another activity, to
         * let processStartActivity start something again from the same activity; without such a
         * reset a second launch from that activity is skipped.
         */
        fun setWaitingForActivityNameString(newActivityName: String) { waitingForActivityNameString = newActivityName }

        /**
         * Converts density-independent pixels to physical pixels for layout code that needs
         * integer sizes, using the density of the resources passed in rather than any global
         * display.
         */
        fun getPxFromDp(resources: Resources, dp: Int): Int {
            // Uses the logical density of the density bucket, e.g. a density of 2.0 makes 10 dp
            // become 20 px.
            val density = resources.displayMetrics.density
            // Math.round rounds to the nearest whole pixel instead of truncating, so 3 dp at
            // density 1.5 gives 4.5, which becomes 5 px rather than 4.
            return Math.round(dp * density)
        }

        /**
         * Builds, but does not start, an AnimatorSet that fades a dimming overlay in while
         * tweening the window's status bar colour; the loading-dim helpers further down call
         * start() on the result. The callers in this file pass the same colour as start and end,
         * so the status bar is simply held at that colour for the duration.
         */
        fun generateAnimationSetForDimFadeIn(
            view: View,
            initialStatusBarColor: Int,
            finalStatusBarColor: Int,
            durationMs: Long,
            window: Window
        ): AnimatorSet {
            // The view is made visible and fully transparent first because generateFadeAnimator
            // animates from whatever alpha the view currently has; without resetting alpha to 0, a
            // view left partly visible by an earlier animation would jump instead of fading in
            // from nothing.
            view.visibility = View.VISIBLE
            view.alpha = 0f

            val fadeInAnimator = generateFadeAnimator(view, durationMs, 1f)

            // ArgbEvaluator interpolates the alpha, red, green and blue channels separately, so a
            // tween between two colours passes through blended colours instead of treating the
            // packed Int as one large number.
            val statusBarColorAnimation = ValueAnimator.ofObject(
                ArgbEvaluator(),
                initialStatusBarColor,
                finalStatusBarColor
            )
            // Both child animators use the same durationMs, so when they are played together they
            // also finish at the same moment.
            statusBarColorAnimation.apply {
                duration = durationMs
                // Each animation frame writes the interpolated colour straight to the window; the
                // cast holds because ofObject was given Int colours and ArgbEvaluator returns an
                // Int.
                addUpdateListener { animator ->
                    window.statusBarColor = animator.animatedValue as Int
                }
            }

            val animatorSet = AnimatorSet()
            // playTogether starts the colour tween and the fade at the same time; neither waits
            // for the other.
            animatorSet.playTogether(
                statusBarColorAnimation,
                fadeInAnimator
            )

            return animatorSet
        }

        /**
         * Mirror of generateAnimationSetForDimFadeIn: fades the overlay to transparent, tweens the
         * status bar, and once the whole set ends removes the overlay from layout. The set is
         * returned unstarted.
         */
        fun generateAnimationSetForDimFadeOut(
            view: View,
            initialStatusBarColor: Int,
            finalStatusBarColor: Int,
            durationMs: Long,
            window: Window
        ): AnimatorSet {
            // Alpha is forced to 1 so the fade always starts from fully opaque, regardless of
            // where an earlier fade-in or fade-out stopped.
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
            // The listener is attached to the set rather than to the fade, so the visibility
            // change waits until both the fade and the colour tween are done.
            animatorSet.addListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    // Hide the dimmed view once it has faded out
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                }
            )

            return animatorSet
        }

        /**
         * Creates an ObjectAnimator on View.ALPHA with only an end value; ObjectAnimator then
         * reads the view's current alpha as its start value when the animation begins, which is
         * why both callers set alpha before building it.
         */
        private fun generateFadeAnimator(view: View,
                                        durationMs: Long,
                                        alphaValue: Float
        ) : ObjectAnimator {
            val fadeAnimator = ObjectAnimator.ofFloat(
                view,
                View.ALPHA,
                alphaValue
            )
            // The duration is the only setting applied; the default interpolator and a repeat
            // count of zero are kept.
            fadeAnimator.duration = durationMs

            return fadeAnimator
        }

        /**
         * One RequestOptions with a CircleCrop transformation is built once and handed to every
         * caller, so Glide loads that use it share one transformation object instead of allocating
         * a new one per request.
         */
        private val circleCropRequestOptions: RequestOptions = RequestOptions.bitmapTransform(CircleCrop())
        fun getCircleCropRequestOptions(): RequestOptions = circleCropRequestOptions

        /**
         * Stops the given service class by building an explicit intent for it; stopService has no
         * effect when the service is not running.
         */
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

        /**
         * Pushes the initial layout to every bound regular widget: the click intent and background
         * colour, but no countdown bitmap, which notifyViewToUpdateAppWidget supplies later.
         */
        fun notifyViewToInitRegularAppWidget(
            context: Context,
            regularWidgetCountdownModelList: List<RegularWidgetCountdownModel>,
            startActivityClass: Class<*>
        ) {
            for (iterateRegularWidgetCountdownModel in regularWidgetCountdownModelList) {
                val appWidgetId = iterateRegularWidgetCountdownModel.countdownModel.appWidgetId
                // An appWidgetId of -1 marks a model not attached to any widget, and such models
                // are skipped so no update is sent for an invalid id. The id is stored as a number
                // and converted with toInt for the AppWidgetManager calls.
                if (appWidgetId != -1) {
                    val remoteViews = generateInitialRegularAppWidget(
                        context,
                        appWidgetId.toInt(),
                        iterateRegularWidgetCountdownModel,
                        startActivityClass
                    )

                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    // updateAppWidget replaces the widget's whole RemoteViews, so anything not set
                    // in generateInitialRegularAppWidget reverts to the defaults of the layout
                    // file.
                    appWidgetManager.updateAppWidget(
                        appWidgetId.toInt(),
                        remoteViews
                    )
                }
            }
        }

        /**
         * Builds the base RemoteViews for a regular widget from the appwidget_regular_countdown
         * layout. It sets the click target, applies the model's background colour and hides the
         * delete panel; the countdown bitmap is not set here.
         */
        private fun generateInitialRegularAppWidget(
            context: Context,
            appWidgetId: Int,
            regularWidgetCountdownModel: RegularWidgetCountdownModel,
            startActivityClass: Class<*>
        ) : RemoteViews {
            // getAppWidgetPendingIntent returns null for REGULAR_WIDGET only when
            // startActivityClass is null; here the class is non-null by type, and the null check
            // below still guards the call.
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
            if (pendingIntent != null) {
                remoteViews.setOnClickPendingIntent(
                    R.id.regularCountdownRelativeLayout,
                    pendingIntent
                )
            }

            // RemoteViews cannot hold view objects, so the background colour is applied by naming
            // the setter method to invoke on the remote view; the stored colour is a number
            // converted to an ARGB Int.
            remoteViews.setInt(
                R.id.regularCountdownDisplayLinearLayout,
                "setBackgroundColor",
                regularWidgetCountdownModel.countdownModel.backgroundColor.toInt()
            )
            // Hides the delete panel that processMissingRegularAppWidgetUpdate shows for widgets
            // whose countdown is gone, so a widget that is given a countdown again drops that
            // panel.
            remoteViews.setViewVisibility(
                R.id.regularCountdownDeleteLinearLayout,
                View.GONE
            )

            return remoteViews
        }
        /**
         * Large-widget counterpart of notifyViewToInitRegularAppWidget. startActivityClass may be
         * null here, in which case the widget is pushed without any click intent.
         */
        fun notifyViewToInitLargeAppWidget(
            context: Context,
            largeWidgetCountdownModelList: List<LargeWidgetCountdownModel>,
            startActivityClass: Class<*>?
        ) {
            // Models are processed one by one, and each bound widget gets its own AppWidgetManager
            // call, so a failure on one id does not stop earlier ones from having been updated.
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

        /**
         * Builds the base RemoteViews for a large widget: click intent, background photo,
         * background colour, and the display panel shown with the ad-required and delete panels
         * hidden. The countdown bitmap is added by notifyViewToUpdateAppWidget.
         */
        private fun generateInitialLargeAppWidget(
            context: Context,
            appWidgetId: Int,
            largeWidgetCountdownModel: LargeWidgetCountdownModel,
            startActivityClass: Class<*>?
        ) : RemoteViews {
            // With a null startActivityClass this returns null, and the setOnClickPendingIntent
            // call below is then skipped.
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

            // A stock photo takes priority: when the selected image names a bundled drawable it is
            // loaded by resource id, and only otherwise is the model's own bitmap used. A null
            // selectedImageModel skips both branches and leaves the background image unset.
            if ((largeWidgetCountdownModel.selectedImageModel != null) && !largeWidgetCountdownModel.selectedImageModel?.stockPhotoName.isNullOrBlank()) {
                val resources = context.resources
                // getIdentifier looks the drawable up by name at runtime, inside this package; it
                // returns 0 when no drawable of that name exists.
                val resourceId =
                    resources.getIdentifier(largeWidgetCountdownModel.selectedImageModel?.stockPhotoName, "drawable", context.packageName)
                remoteViews.setImageViewResource(
                    R.id.largeCountdownBackgroundImageView,
                    resourceId
                )
            } else if (largeWidgetCountdownModel.selectedImageModel?.bitmap != null) {
                // Reached only when there is no stock photo name but the image model carries a
                // bitmap; the non-null assertions on this line rely on that branch condition.
                val copyBitmap = largeWidgetCountdownModel.selectedImageModel!!.bitmap!!
                // Scaled bitmaps are cached per image id, so repeated widget refreshes can reuse
                // one scaled copy instead of rescaling the source bitmap each time.
                val cachedBitmap = WidgetBitmapCache.getBitmap(largeWidgetCountdownModel.selectedImageModel!!._id)

                if (cachedBitmap != null) {
                    remoteViews.setImageViewBitmap(
                        R.id.largeCountdownBackgroundImageView,
                        cachedBitmap
                    )
                } else {
                    // Display metrics come from the application context, so the image is scaled to
                    // the device screen and not to the size of any activity window.
                    val displayMetrics = context.applicationContext.resources.displayMetrics

                    // Height and width in pixels of the current screen orientation; these are the
                    // targets that the longer side of the image is scaled to.
                    val deviceHeight = displayMetrics.heightPixels
                    val deviceWidth = displayMetrics.widthPixels

                    // Scale the image so its longer side matches the screen
                    val adjustedBitmap = if (copyBitmap.height > copyBitmap.width) {
                        // Portrait case: a 1000×2000 image on a screen 2340 pixels tall gives a
                        // multiplier of 1.17, so the result is 1170×2340 and the width keeps the
                        // aspect ratio.
                        val multiplierHeight = (deviceHeight.toDouble() / copyBitmap.height.toDouble())
                        val resizedBitmapWidthRoundedOff =
                            (copyBitmap.width * multiplierHeight).toInt()
                        // The last argument false turns bilinear filtering off, which makes
                        // scaling cheaper at some cost to edge smoothness.
                        Bitmap.createScaledBitmap(
                            copyBitmap,
                            resizedBitmapWidthRoundedOff,
                            deviceHeight,
                            false
                        )
                    } else {
                        // Landscape or square case: a 2000×1000 image on a screen 1080 pixels wide
                        // gives 0.54, so the result is 1080×540. A square image takes this branch
                        // because the portrait test is strictly greater.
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

                    // Stored under the same image id that was looked up above, so the next refresh
                    // for this image takes the cached branch and skips the scaling.
                    WidgetBitmapCache.putBitmap(largeWidgetCountdownModel.selectedImageModel!!._id, adjustedBitmap)

                    // RemoteViews carries the bitmap itself to the widget host, so scaling it to
                    // screen size also bounds how much pixel data each update has to send.
                    remoteViews.setImageViewBitmap(
                        R.id.largeCountdownBackgroundImageView,
                        adjustedBitmap
                    )
                }
            }

            // The display panel's colour is applied whether or not a background photo was set.
            remoteViews.setInt(
                R.id.largeCountdownDisplayLinearLayout,
                "setBackgroundColor",
                largeWidgetCountdownModel.countdownModel.backgroundColor.toInt()
            )
            // The display panel is made visible and both the ad-required and delete panels are
            // hidden, undoing whatever processAdRequiredWidget or
            // processMissingLargeAppWidgetUpdate may have shown on this widget earlier.
            remoteViews.setViewVisibility(
                R.id.largeCountdownDisplayLinearLayout,
                View.VISIBLE
            )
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

        /**
         * Single-widget entry point to the ad-required state; it delegates straight to
         * processAdRequiredWidget.
         */
        fun notifyViewToDisplayAdRequiredWidget(context: Context, appWidgetId: Int) {
            processAdRequiredWidget(context, appWidgetId)
        }

        /**
         * List variant: each id is processed in turn, and ids of -1 are skipped inside
         * processAdRequiredWidget.
         */
        fun notifyViewToDisplayAdRequiredWidget(context: Context, appWidgetIdList: List<Int>) {
            for (iterateAppWidgetId in appWidgetIdList) {
                processAdRequiredWidget(context, iterateAppWidgetId)
            }
        }

        /**
         * Replaces a large widget's content with the ad-required state: a fixed default
         * background, the ad-required panel shown and the countdown display hidden. Tapping it
         * opens LargeAppWidgetSetupActivity with the ad-view request code, as built in
         * getAppWidgetPendingIntent.
         */
        private fun processAdRequiredWidget(context: Context, appWidgetId: Int) {
            if (appWidgetId != -1) {
                // No startActivityClass is needed, because the LARGE_WIDGET_AD_REQUIRED branch
                // always targets LargeAppWidgetSetupActivity.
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

                // A bundled drawable is used, so the widget has a background even though no
                // countdown image is loaded in this state.
                remoteViews.setImageViewResource(
                    R.id.largeCountdownBackgroundImageView,
                    R.drawable.default_portrait_07
                )

                remoteViews.setViewVisibility(
                    R.id.largeCountdownAdRequiredLinearLayout,
                    View.VISIBLE
                )
                remoteViews.setViewVisibility(
                    R.id.largeCountdownDisplayLinearLayout,
                    View.GONE
                )

                // Unlike generateInitialLargeAppWidget, this method pushes the update itself
                // instead of returning the RemoteViews to a caller.
                val appWidgetManager = AppWidgetManager.getInstance(context)
                appWidgetManager.updateAppWidget(
                    appWidgetId,
                    remoteViews
                )
            }
        }

        /**
         * Shared default formatters built once from the patterns in CommonConstants. The
         * processXUnits helpers fall back to them whenever a caller passes no formatters of its
         * own, so every such caller uses these same two instances.
         */
        private val globalSingleDecimalFormat = DecimalFormat(
            CommonConstants.SINGLE_DECIMAL_FORMAT_PATTERN
        )
        private val globalMultipleDecimalFormat = DecimalFormat(
            CommonConstants.MULTIPLE_DECIMAL_FORMAT_PATTERN
        )

        /**
         * Full refresh of every bound widget. For each model it rebuilds the base layout, draws
         * the countdown text into a bitmap sized from the widget's stored minimum width, puts that
         * bitmap in the display image view and pushes the result. Regular widgets are handled
         * first, then large ones.
         */
        fun notifyViewToUpdateAppWidget(
            context: Context,
            regularWidgetCountdownModelList: List<RegularWidgetCountdownModel>,
            largeWidgetCountdownModelList: List<LargeWidgetCountdownModel>,
            singleDecimalFormat: DecimalFormat,
            multipleDecimalFormat: DecimalFormat,
            startActivityClass: Class<*>
        ) {
            // One AppWidgetManager is fetched up front and reused for every widget in both loops.
            val appWidgetManager = AppWidgetManager.getInstance(context)

            for (iterateCountdownModel in regularWidgetCountdownModelList) {
                val appWidgetId = iterateCountdownModel.countdownModel.appWidgetId
                if (appWidgetId != -1) {
                    // The base layout is rebuilt on every refresh because updateAppWidget replaces
                    // the whole view; sending only the bitmap would drop the click intent and
                    // colours.
                    val remoteViews = generateInitialRegularAppWidget(
                        context,
                        appWidgetId.toInt(),
                        iterateCountdownModel,
                        startActivityClass
                    )
                    // RemoteViews cannot apply a custom Typeface to a TextView, so the countdown
                    // is rendered into a bitmap with the model's font and shown through an
                    // ImageView.
                    val countdownDisplayBitmap = processUpdateAppWidget(
                        context,
                        iterateCountdownModel,
                        iterateCountdownModel.minWidthPixels,
                        iterateCountdownModel.minHeightPixels,
                        singleDecimalFormat,
                        multipleDecimalFormat
                    )

                    // The bitmap goes into the regular layout's display image view; the large loop
                    // below writes into the large layout's own image view id.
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

            // Same steps for large widgets, except that generateInitialLargeAppWidget also sets
            // the background photo before the countdown bitmap is added.
            for (thisIterateLargeWidgetCountdownModel in largeWidgetCountdownModelList) {
                val appWidgetId = thisIterateLargeWidgetCountdownModel.countdownModel.appWidgetId
                if (appWidgetId != -1) {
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
         * Chooses the widget renderer by unit count. Two or more of the seven time units select
         * the multiple-unit layout, otherwise the single-unit layout is used. Heartbeat, kicks and
         * kisses are not counted by getDisplayValueCount, so a model showing only those always
         * renders as single-unit.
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

        /**
         * Draws one value and its unit side by side near the top of a bitmap, with the phrase
         * centred below, for widgets that show a single unit. The bitmap is always minWidthPixels
         * wide and 250 pixels tall.
         */
        fun processSingleUnitCountdownDisplayBitmap(context: Context,
                                                             baseCountdownModel: BaseCountdownModel,
                                                             minWidthPixels:Int,
                                                             minHeightPixels:Int,
                                                            singleDecimalFormat:DecimalFormat,
                                                            multipleDecimalFormat:DecimalFormat):Bitmap {
            // Fixed bitmap height in pixels; the value, unit and phrase baselines below are all
            // chosen to fall inside this height.
            val totalHalfScreenHeight = 250
            var mainCountdownLargeSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_large_single_unit).toFloat()
            var mainCountdownSmallSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small_single_unit).toFloat()
            var phraseMediumSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_medium).toFloat()
            // Margin kept on each side of the phrase; the phrase may use at most minWidthPixels
            // minus twice this value before it is shortened.
            val horizontalMarginSpace = 30
            // Baseline y for the value text; drawText places text by its baseline, not by its top
            // edge.
            val startYTextSize = 112f
            // Baseline y for the unit text, 12 pixels above the value's baseline of 112, so the
            // smaller unit text sits higher than the bottom of the value digits.
            val startYUnitTextSize = 100f
            // ARGB_4444 stores 2 bytes per pixel, so a 400-pixel-wide widget bitmap takes 400 ×
            // 250 × 2 = 200,000 bytes.
            val bitmap = Bitmap.createBitmap(minWidthPixels, totalHalfScreenHeight, Bitmap.Config.ARGB_4444)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            // fontColor is stored as a Number, so it is converted to the ARGB Int here.
            paint.color = baseCountdownModel.countdownModel.fontColor.toInt()
            // Anti-aliasing and subpixel positioning smooth glyph edges and placement in the
            // rendered bitmap.
            paint.isAntiAlias = true
            paint.isSubpixelText = true
            // The model's typeface is used directly; a null typeface makes the Paint use the
            // default one.
            paint.typeface = baseCountdownModel.fontTypeface
            paint.style = Paint.Style.FILL

            val displayMetrics = context.resources.displayMetrics

            //Densities up to 400 dpi use the Ppi dimensions
            if (displayMetrics.densityDpi <= 400) {
                mainCountdownLargeSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_large_single_unit_Ppi).toFloat()
                mainCountdownSmallSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small_single_unit_Ppi).toFloat()
                phraseMediumSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_medium_Ppi).toFloat()
            }

            // Only the first available unit is shown.
            // getFirstAvailableMainCountdownModelValueAndUnit formats it with the shared global
            // formatters.
            var valueUnitPairList = getFirstAvailableMainCountdownModelValueAndUnit(context, baseCountdownModel)

            val mainCountdownValue = valueUnitPairList.component1()
            val mainCountdownUnit = valueUnitPairList.component2()

            // The value is measured at the large size and the unit at the small size, so the pair
            // can be centred as one block.
            paint.textSize = mainCountdownLargeSize
            var mainCountdownValueRect = Rect()
            paint.getTextBounds(mainCountdownValue, 0, mainCountdownValue.length, mainCountdownValueRect)

            paint.textSize = mainCountdownSmallSize
            var unitRect = Rect()
            paint.getTextBounds(mainCountdownUnit, 0, mainCountdownUnit.length, unitRect)

            // Reset to the large size before drawing, because measuring the unit left the paint at
            // the small size.
            paint.textSize = mainCountdownLargeSize

            // Centres value plus unit: in a 400-pixel bitmap, a 120-pixel value and a 60-pixel
            // unit give startX = (400 − 180) / 2 = 90. The gap added between them when drawing is
            // not part of this sum.
            var startX = (minWidthPixels - (unitRect.width() + mainCountdownValueRect.width())) / 2
            val startXFloat = startX.toFloat()
            canvas.drawText("$mainCountdownValue", startXFloat, startYTextSize, paint)
            paint.textSize = mainCountdownSmallSize
            // The unit starts at the value's right edge plus a gap equal to the widget_text_medium
            // dimension, on its own higher baseline.
            canvas.drawText("$mainCountdownUnit", startXFloat + mainCountdownValueRect.width() + context.resources.getDimensionPixelSize(R.dimen.widget_text_medium), startYUnitTextSize, paint)

            // The phrase is measured at the medium size; the width found decides both where it is
            // centred and whether it overflows.
            val phrase = baseCountdownModel.phrase
            paint.textSize = phraseMediumSize
            var rect = Rect()
            paint.getTextBounds(phrase, 0, phrase.length, rect)
            val xPos = (minWidthPixels - rect.width()) / 2
            // A separate TextPaint is built for ellipsizing, since TextUtils.ellipsize takes a
            // TextPaint to measure with.
            val textPaint = TextPaint()
            textPaint.style = Paint.Style.FILL
            textPaint.isAntiAlias = true
            textPaint.isLinearText = true
            textPaint.textSize = phraseMediumSize

            // Shortens the phrase with a trailing ellipsis only when it is wider than the space
            // left after both margins; in a 400-pixel bitmap with margins of 30 that space is 340
            // pixels. A phrase that fits comes back unchanged.
            val truncatedPhrase = TextUtils.ellipsize(phrase, textPaint!!, (minWidthPixels - (2* horizontalMarginSpace)).toFloat(), TextUtils.TruncateAt.END)

            //A phrase wider than the available space starts at a fixed offset
            val finalXPosPhrase = if(rect.width() > (minWidthPixels - (2* horizontalMarginSpace))){
                // An overflowing phrase starts 50 pixels from the left instead of being centred;
                // in a 400-pixel bitmap the shortened text then spans at most 50 to 390.
                50f
            }else{
                // A phrase that fits is centred: a 200-pixel phrase in a 400-pixel bitmap starts
                // at x = 100.
                xPos.toFloat()
            }
            // Baseline 220 puts the phrase in the lower part of the 250-pixel bitmap, below the
            // value and unit.
            canvas.drawText("$truncatedPhrase", finalXPosPhrase, 220f, paint)
            // The caller owns the returned bitmap and hands it to RemoteViews; the Canvas is not
            // kept after this call.
            return bitmap
        }

        /**
         * Draws each present time unit as a column of value over unit, spread across the bitmap
         * width, with the phrase centred below. Font sizes depend on screen density and on how
         * many units are shown, and the gap between columns shrinks as more units are added.
         */
        fun processMultipleUnitCountdownDisplayBitmap(context: Context,
                                                             baseCountdownModel: BaseCountdownModel,
                                                             minWidthPixels:Int,
                                                             minHeightPixels:Int,
                                                            singleDecimalFormat:DecimalFormat,
                                                            multipleDecimalFormat:DecimalFormat):Bitmap{
            // Same 250-pixel bitmap height as the single-unit renderer, with a different vertical
            // arrangement: values above their units.
            val totalHalfScreenHeight = 250
            // All three sizes start at the small widget size; they are raised further down
            // according to how many units are shown.
            var mainCountdownLargeSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small).toFloat()
            var mainCountdownSmallSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small).toFloat()
            var phraseMediumSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small).toFloat()
            // A wider side margin than the single-unit renderer; the phrase limit below subtracts
            // three of these, 180 pixels in all.
            val horizontalMarginSpace = 60
            // Value baseline 90 and unit baseline 150 put each unit label under its value, unlike
            // the side-by-side single-unit layout.
            val startYTextSize = 90f
            val startYUnitTextSize = 150f
            val bitmap = Bitmap.createBitmap(minWidthPixels, totalHalfScreenHeight, Bitmap.Config.ARGB_4444)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            paint.color = baseCountdownModel.countdownModel.fontColor.toInt()
            paint.isAntiAlias = true
            paint.isSubpixelText = true
            paint.typeface = baseCountdownModel.fontTypeface
            paint.style = Paint.Style.FILL

            val displayMetrics = context.resources.displayMetrics

            //Densities up to 400 dpi use the Ppi dimensions
            if (displayMetrics.densityDpi <= 400) {
                mainCountdownLargeSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small_Ppi).toFloat()
                mainCountdownSmallSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small_Ppi).toFloat()
                phraseMediumSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small_Ppi).toFloat()
            }

            //Retrieve the values and units
            val (mainCountdownValueList, mainCountdownUnitList) = processBaseCountdownModelForValueAndUnitList(context,
                    baseCountdownModel, singleDecimalFormat, multipleDecimalFormat)

            //Slightly increase font sizes if mainCountdownValueList total size is less than 8

            var totalValueTextLen = 0
            //Calculate total len
            val totalUnitLen = mainCountdownValueList.size

            // With seven or fewer units the sizes move up to the large value and medium phrase
            // dimensions. The list holds at most seven entries, one per time unit, so this
            // condition holds on every call.
            if(totalUnitLen <= 7){
                mainCountdownLargeSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_large).toFloat()
                mainCountdownSmallSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small_Ppi).toFloat()
                phraseMediumSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_medium).toFloat()

                // The same density split as above, choosing the Ppi variants for screens at or
                // below 400 dpi.
                if (displayMetrics.densityDpi <= 400) {
                    mainCountdownLargeSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_large_Ppi).toFloat()
                    mainCountdownSmallSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_small2_Ppi).toFloat()
                    phraseMediumSize = context.resources.getDimensionPixelSize(R.dimen.widget_text_medium_Ppi).toFloat()
                }
           }

            // Worked example for a large size of 40 pixels: three units give 40 + 4 = 44; two
            // units apply the step twice, 40 → 44 → 48.4, which is 21% larger in all.
            if(totalUnitLen <= 3){
                //Increase the text sizes by 10%, and by another 10% for 2 units
                mainCountdownLargeSize += mainCountdownLargeSize * 10f / 100f
                mainCountdownSmallSize += mainCountdownSmallSize * 10f / 100f
                phraseMediumSize += phraseMediumSize * 10f / 100f

                if(totalUnitLen  == 2){
                    mainCountdownLargeSize += mainCountdownLargeSize * 10f / 100f
                    mainCountdownSmallSize += mainCountdownSmallSize * 10f / 100f
                    phraseMediumSize += phraseMediumSize * 10f / 100f
                }
            }

            // The large size is set before measuring, because the widths summed next decide where
            // the first column starts.
            paint.textSize = mainCountdownLargeSize

            //Calculate total values width
            var mainCountdownValueRect:Rect
            // Sums the pixel widths of the value strings only; unit labels are centred under their
            // values and are not counted here.
            for (value in mainCountdownValueList){
                mainCountdownValueRect = Rect()
                paint.getTextBounds(value, 0, value.length, mainCountdownValueRect)
                totalValueTextLen += mainCountdownValueRect.width()
            }

            //Get space between elements
            val space = 360f / totalUnitLen

            //Start position of the 1st value
            var startX = (minWidthPixels - (totalValueTextLen + (space * (totalUnitLen-1)))) / 2
            // index walks mainCountdownUnitList in step with the value loop; the two lists were
            // filled together, one entry per unit, so they have the same length.
            var index = 0;
            var startXFloat:Float
            var smallUnitRect:Rect
            var phraseTextPaint:TextPaint
            // Worked layout: three units whose values total 150 pixels in a 400-pixel bitmap give
            // space = 360 / 3 = 120 and startX = (400 − (150 + 240)) / 2 = 5. Each column then
            // advances by its own value width plus 120.
            for (value in mainCountdownValueList){
                paint.textSize = mainCountdownLargeSize
                mainCountdownValueRect = Rect()
                smallUnitRect = Rect()
                startXFloat = startX.toFloat()
                // The value is drawn before its bounds are measured; both happen at the large
                // size, so measuring afterwards gives the same width that was drawn.
                canvas.drawText("$value", startXFloat, startYTextSize, paint)

                //draw unit
                paint.getTextBounds(value, 0, value.length, mainCountdownValueRect)
                // Switches to the small size for the unit; the next iteration switches back to
                // large before drawing the next value.
                paint.textSize = mainCountdownSmallSize

                paint.getTextBounds(mainCountdownUnitList[index], 0, mainCountdownUnitList[index].length, smallUnitRect)
                // Centres the unit under its value: an 80-pixel value over a 60-pixel unit shifts
                // the unit 10 pixels right. A unit wider than its value gets a negative offset and
                // overhangs to the left. Integer division drops any half pixel.
                canvas.drawText("${mainCountdownUnitList[index]}", startXFloat + ((mainCountdownValueRect.width() - smallUnitRect.width())/2), startYUnitTextSize, paint)

                //adjust startXPlus padding
                startX = startX + mainCountdownValueRect.width() + space

                //increment
                index+=1
            }


            //Scale and draw phrase
            paint.textSize = phraseMediumSize
            // The phrase is measured at the medium size just set, giving the width used for
            // centring and for the overflow test.
            val phrase: String
            var rect = Rect()
            phrase = baseCountdownModel.phrase
            paint.getTextBounds(phrase, 0, phrase.length, rect)

            val xPos = (minWidthPixels - rect.width()) / 2
            // A separate TextPaint at the same size is used for ellipsizing, as in the single-unit
            // renderer.
            phraseTextPaint = TextPaint()
            phraseTextPaint.style = Paint.Style.FILL
            phraseTextPaint.isAntiAlias = true
            phraseTextPaint.isLinearText = true
            phraseTextPaint.textSize = phraseMediumSize

            // The limit is the width less three margins: with 400 pixels and a margin of 60, the
            // phrase may take 220 pixels before it is cut with an ellipsis.
            val truncatedPhrase = TextUtils.ellipsize(phrase, phraseTextPaint!!, (minWidthPixels - (3* horizontalMarginSpace)).toFloat(), TextUtils.TruncateAt.END)

            // An overflowing phrase starts 60 / 3 = 20 pixels from the left instead of being
            // centred.
            val finalXPosPhrase = if(rect.width() > (minWidthPixels - (3* horizontalMarginSpace))){
                (horizontalMarginSpace/3).toFloat()
            }else{
                xPos.toFloat()
            }
            // Same baseline of 220 as the single-unit renderer, below the unit row at 150.
            canvas.drawText("$truncatedPhrase", finalXPosPhrase, 220f, paint)
            return bitmap
        }

        /**
         * Builds parallel lists of formatted values and unit labels in the fixed order year,
         * month, week, day, hour, minute, second, including only units whose display value is
         * non-null. The flag passed through the calls makes the first unit use the single-decimal
         * formatter and every later unit the multiple-decimal formatter.
         */
        private fun processBaseCountdownModelForValueAndUnitList(context: Context, mainCountdownModel:BaseCountdownModel,
                                                         singleDecimalFormat:DecimalFormat,
                                                         multipleDecimalFormat:DecimalFormat): Pair<MutableList<String>, MutableList<String>> {
            var mainCountdownValueList = mutableListOf<String>()
            var mainCountdownUnitList = mutableListOf<String>()
            var tempValue: String?
            var tempUnit: String?

            var  singleDecimalFormatHasBeenUsed = false

            // The flag starts false, so the first present unit, whichever it is, is formatted with
            // the single formatter. Every processXUnits returns true as its third value, so from
            // then on the flag stays true.
            if(mainCountdownModel.yearDisplayValue != null){
                val yearUnitProcessTriple = processYearUnits(context, mainCountdownModel, singleDecimalFormatHasBeenUsed,singleDecimalFormat,multipleDecimalFormat)
                tempValue = yearUnitProcessTriple.component1()
                tempUnit = yearUnitProcessTriple.component2()
                singleDecimalFormatHasBeenUsed = yearUnitProcessTriple.component3()

                // The non-null assertions hold because processYearUnits is declared to return
                // non-null strings.
                mainCountdownValueList.add(tempValue!!)
                mainCountdownUnitList.add(tempUnit!!)
            }

            // The flag is true here only if a year was added above, so a month value uses the
            // multiple formatter only when a year came before it.
            if(mainCountdownModel.monthDisplayValue != null){
                val monthUnitProcessTriple = processMonthUnits(context, mainCountdownModel,singleDecimalFormatHasBeenUsed,singleDecimalFormat,multipleDecimalFormat)
                tempValue = monthUnitProcessTriple.component1()
                tempUnit = monthUnitProcessTriple.component2()
                singleDecimalFormatHasBeenUsed = monthUnitProcessTriple.component3()

                mainCountdownValueList.add(tempValue!!)
                mainCountdownUnitList.add(tempUnit!!)
            }

            // Weeks follow the same rule: single formatter when they are the first present unit,
            // multiple formatter otherwise.
            if(mainCountdownModel.weekDisplayValue != null){
                val weekUnitProcessTriple = processWeekUnits(context, mainCountdownModel,singleDecimalFormatHasBeenUsed,singleDecimalFormat,multipleDecimalFormat)
                tempValue = weekUnitProcessTriple.component1()
                tempUnit = weekUnitProcessTriple.component2()
                singleDecimalFormatHasBeenUsed = weekUnitProcessTriple.component3()

                mainCountdownValueList.add(tempValue!!)
                mainCountdownUnitList.add(tempUnit!!)
            }

            // Days, like every unit below, are appended in order, so list position follows unit
            // size from largest to smallest.
            if(mainCountdownModel.dayDisplayValue != null){
                val dayUnitProcessTriple = processDayUnits(context, mainCountdownModel,singleDecimalFormatHasBeenUsed,singleDecimalFormat,multipleDecimalFormat)
                tempValue = dayUnitProcessTriple.component1()
                tempUnit = dayUnitProcessTriple.component2()
                singleDecimalFormatHasBeenUsed = dayUnitProcessTriple.component3()

                mainCountdownValueList.add(tempValue!!)
                mainCountdownUnitList.add(tempUnit!!)
            }

            // Hours go through processHourUnits, which applies the same formatter choice in one
            // expression.
            if(mainCountdownModel.hourDisplayValue != null){
                val hourUnitProcessTriple = processHourUnits(context, mainCountdownModel,singleDecimalFormatHasBeenUsed,singleDecimalFormat,multipleDecimalFormat)
                tempValue = hourUnitProcessTriple.component1()
                tempUnit = hourUnitProcessTriple.component2()
                singleDecimalFormatHasBeenUsed = hourUnitProcessTriple.component3()

                mainCountdownValueList.add(tempValue!!)
                mainCountdownUnitList.add(tempUnit!!)
            }


            // Minutes are added after hours, keeping the largest-to-smallest order that the
            // renderer lays out from left to right.
            if(mainCountdownModel.minuteDisplayValue != null){
                val minuteUnitProcessTriple = processMinuteUnits(context, mainCountdownModel,singleDecimalFormatHasBeenUsed,singleDecimalFormat,multipleDecimalFormat)
                tempValue = minuteUnitProcessTriple.component1()
                tempUnit = minuteUnitProcessTriple.component2()
                singleDecimalFormatHasBeenUsed = minuteUnitProcessTriple.component3()

                mainCountdownValueList.add(tempValue!!)
                mainCountdownUnitList.add(tempUnit!!)
            }

            // Seconds come last, so they use the single formatter only when they are the only
            // present unit.
            if(mainCountdownModel.secondDisplayValue != null){
                val secondUnitProcessTriple = processSecondUnits(context, mainCountdownModel,singleDecimalFormatHasBeenUsed,singleDecimalFormat,multipleDecimalFormat)
                tempValue = secondUnitProcessTriple.component1()
                tempUnit = secondUnitProcessTriple.component2()
                singleDecimalFormatHasBeenUsed = secondUnitProcessTriple.component3()

                mainCountdownValueList.add(tempValue!!)
                mainCountdownUnitList.add(tempUnit!!)
            }

            // The pair is destructured by processMultipleUnitCountdownDisplayBitmap; the lists are
            // new on every call, so callers may change them freely.
            return Pair(mainCountdownValueList, mainCountdownUnitList)
        }

        /**
         * Sets the phrase text and then rescales it to the preview or full size;
         * processViewHolderPhraseSummary below only sets the text.
         */
        private fun processViewHolderPhrase(context: Context,
                                            phraseTextView: TextView,
                                            mainCountdownModel: BaseCountdownModel,
                                            usePreviewPercentage:Boolean = false){
            phraseTextView.text = mainCountdownModel.phrase
            processPhraseTextSizeChangeIfNeeded(context, phraseTextView, usePreviewPercentage)
        }

        /**
         * Used for drawer and list summaries, where the phrase keeps whatever size its layout
         * gives it.
         */
        private fun processViewHolderPhraseSummary(phraseTextView: TextView,
                                                   mainCountdownModel: BaseCountdownModel){
            phraseTextView.text = mainCountdownModel.phrase
        }

        /**
         * Exposes the shared formatter so callers can pass the same instance into the widget
         * renderers; the multiple-format getter below does the same.
         */
        fun getGlobalSingleDecimalFormat():DecimalFormat{
            return globalSingleDecimalFormat
        }

        fun getGlobalMultipleDecimalFormat():DecimalFormat{
            return globalMultipleDecimalFormat
        }

        /**
         * Formats the year value and picks the singular or plural label. If either formatter
         * argument is null, both shared globals are used, so a mix of null and non-null arguments
         * still falls back as a pair. The third value is always true, so the next unit in a chain
         * uses the multiple formatter.
         */
        fun processYearUnits(context: Context,
                                     baseCountdownModel: BaseCountdownModel,
                                     singleDecimalFormatHasBeenUsed:Boolean,
                             singleDecimalFormat:DecimalFormat?=null,
                             multipleDecimalFormat:DecimalFormat?=null): Triple<String, String, Boolean> {
            val finalSingleDecimalFormatUsed: DecimalFormat
            val finalMultipleDecimalFormatUsed: DecimalFormat
            //Retrieve the decimal formats
            if(singleDecimalFormat == null || multipleDecimalFormat == null) {
                finalSingleDecimalFormatUsed = getGlobalSingleDecimalFormat()
                finalMultipleDecimalFormatUsed = getGlobalMultipleDecimalFormat()
            }else{
                finalSingleDecimalFormatUsed  = singleDecimalFormat
                finalMultipleDecimalFormatUsed = multipleDecimalFormat
            }

            // The single formatter applies only to the first unit in a chain; once an earlier unit
            // has been formatted, the multiple formatter is chosen.
            val singleOrMultipleDecimalFormatInstance = if(singleDecimalFormatHasBeenUsed){
                finalMultipleDecimalFormatUsed
            }else{
                finalSingleDecimalFormatUsed
            }
            // DecimalFormat.format receives the boxed display value; every caller in this file
            // checks yearDisplayValue for null before calling.
            val yearMonthUnitValue = singleOrMultipleDecimalFormatInstance.format(baseCountdownModel.yearDisplayValue)
            // The label follows the model's plural flag rather than being derived from the number,
            // so whatever decided that flag also decides the wording.
            val mainCountdownUnit = if(baseCountdownModel.isYearPlural) context.getString(R.string.years) else context.getString(R.string.year)


            return Triple(yearMonthUnitValue, mainCountdownUnit, true)
        }

        /**
         * Same steps as processYearUnits for the month value and the month or months label.
         */
        fun processMonthUnits(context: Context,baseCountdownModel: BaseCountdownModel,
                              singleDecimalFormatHasBeenUsed:Boolean,
                              singleDecimalFormat:DecimalFormat?=null,
                              multipleDecimalFormat:DecimalFormat?=null):Triple<String, String, Boolean>{
            val finalSingleDecimalFormatUsed: DecimalFormat
            val finalMultipleDecimalFormatUsed: DecimalFormat
            //Retrieve the decimal formats
            if(singleDecimalFormat == null || multipleDecimalFormat == null) {
                finalSingleDecimalFormatUsed = getGlobalSingleDecimalFormat()
                finalMultipleDecimalFormatUsed = getGlobalMultipleDecimalFormat()
            }else{
                finalSingleDecimalFormatUsed  = singleDecimalFormat
                finalMultipleDecimalFormatUsed = multipleDecimalFormat
            }

            val singleOrMultipleDecimalFormatInstance = if(singleDecimalFormatHasBeenUsed){
                finalMultipleDecimalFormatUsed
            }else{
                finalSingleDecimalFormatUsed
            }

            // The month value is formatted with whichever formatter the chain flag selected above.
            val yearMonthUnitValue = singleOrMultipleDecimalFormatInstance.format(baseCountdownModel.monthDisplayValue)
            val mainCountdownUnit =  if(baseCountdownModel.isMonthPlural) context.getString(R.string.months) else context.getString(R.string.month)

            return Triple(yearMonthUnitValue, mainCountdownUnit, true)
        }

        /**
         * Same steps for the week value and the week or weeks label.
         */
        fun processWeekUnits(context: Context,baseCountdownModel: BaseCountdownModel,
                             singleDecimalFormatHasBeenUsed:Boolean,
                             singleDecimalFormat:DecimalFormat?=null,
                             multipleDecimalFormat:DecimalFormat?=null):Triple<String, String, Boolean>{
            val finalSingleDecimalFormatUsed: DecimalFormat
            val finalMultipleDecimalFormatUsed: DecimalFormat
            //Retrieve the decimal formats
            if(singleDecimalFormat == null || multipleDecimalFormat == null) {
                finalSingleDecimalFormatUsed = getGlobalSingleDecimalFormat()
                finalMultipleDecimalFormatUsed = getGlobalMultipleDecimalFormat()
            }else{
                finalSingleDecimalFormatUsed  = singleDecimalFormat
                finalMultipleDecimalFormatUsed = multipleDecimalFormat
            }

            val singleOrMultipleDecimalFormatInstance = if(singleDecimalFormatHasBeenUsed){
                finalMultipleDecimalFormatUsed
            }else{
                finalSingleDecimalFormatUsed
            }

            val yearMonthUnitValue = singleOrMultipleDecimalFormatInstance.format(baseCountdownModel.weekDisplayValue)
            val mainCountdownUnit =  if(baseCountdownModel.isWeekPlural) context.getString(R.string.weeks) else context.getString(R.string.week)

            return Triple(yearMonthUnitValue, mainCountdownUnit, true)
        }

        /**
         * Same steps for the day value and the day or days label.
         */
        fun processDayUnits(context: Context,baseCountdownModel: BaseCountdownModel,
                            singleDecimalFormatHasBeenUsed:Boolean,
                            singleDecimalFormat:DecimalFormat?=null,multipleDecimalFormat:DecimalFormat?=null):Triple<String, String, Boolean>{
            val finalSingleDecimalFormatUsed: DecimalFormat
            val finalMultipleDecimalFormatUsed: DecimalFormat
            //Retrieve the decimal formats
            if(singleDecimalFormat == null || multipleDecimalFormat == null) {
                finalSingleDecimalFormatUsed = getGlobalSingleDecimalFormat()
                finalMultipleDecimalFormatUsed = getGlobalMultipleDecimalFormat()
            }else{
                finalSingleDecimalFormatUsed  = singleDecimalFormat
                finalMultipleDecimalFormatUsed = multipleDecimalFormat
            }

            val singleOrMultipleDecimalFormatInstance = if(singleDecimalFormatHasBeenUsed){
                finalMultipleDecimalFormatUsed
            }else{
                finalSingleDecimalFormatUsed
            }

            val yearMonthUnitValue = singleOrMultipleDecimalFormatInstance.format(baseCountdownModel.dayDisplayValue)
            val mainCountdownUnit =  if(baseCountdownModel.isDayPlural) context.getString(R.string.days) else context.getString(R.string.day)

            return Triple(yearMonthUnitValue, mainCountdownUnit, true)
        }

        /**
         * Hour variant written as one expression: the flag picks the formatter inline, with the
         * same fallback to the shared pair when either argument is null.
         */
        fun processHourUnits(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            singleDecimalFormatHasBeenUsed: Boolean,
            singleDecimalFormat: DecimalFormat? = null,
            multipleDecimalFormat: DecimalFormat? = null
        ): Triple<String, String, Boolean> {
            val fixedSingleDecimalFormat: DecimalFormat
            val fixedMultipleDecimalFormat: DecimalFormat

            if (singleDecimalFormat == null || multipleDecimalFormat == null) {
                fixedSingleDecimalFormat = getGlobalSingleDecimalFormat()
                fixedMultipleDecimalFormat = getGlobalMultipleDecimalFormat()
            } else {
                fixedSingleDecimalFormat = singleDecimalFormat
                fixedMultipleDecimalFormat = multipleDecimalFormat
            }

            // true selects the multiple formatter, false the single one; this is the same choice
            // the year to day helpers make in two steps.
            val unitValue: String =
                if (singleDecimalFormatHasBeenUsed) fixedMultipleDecimalFormat.format(baseCountdownModel.hourDisplayValue) else
                    fixedSingleDecimalFormat.format(baseCountdownModel.hourDisplayValue)

            val unitLabel: String = if (baseCountdownModel.isHourPlural) context.getString(R.string.hours) else context.getString(R.string.hour)

            return Triple(unitValue, unitLabel, true)
        }

        /**
         * Minute counterpart of processHourUnits, with the same formatter rules and an always-true
         * third value.
         */
        fun processMinuteUnits(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            singleDecimalFormatHasBeenUsed: Boolean,
            singleDecimalFormat: DecimalFormat? = null,
            multipleDecimalFormat: DecimalFormat? = null
        ): Triple<String, String, Boolean> {
            val fixedSingleDecimalFormat: DecimalFormat
            val fixedMultipleDecimalFormat: DecimalFormat

            if (singleDecimalFormat == null || multipleDecimalFormat == null) {
                fixedSingleDecimalFormat = getGlobalSingleDecimalFormat()
                fixedMultipleDecimalFormat = getGlobalMultipleDecimalFormat()
            } else {
                fixedSingleDecimalFormat = singleDecimalFormat
                fixedMultipleDecimalFormat = multipleDecimalFormat
            }

            // The minute value is formatted with the formatter chosen by the flag.
            val unitValue: String =
                if (singleDecimalFormatHasBeenUsed) fixedMultipleDecimalFormat.format(baseCountdownModel.minuteDisplayValue) else
                    fixedSingleDecimalFormat.format(baseCountdownModel.minuteDisplayValue)

            val unitLabel: String = if (baseCountdownModel.isMinutePlural) context.getString(R.string.minutes) else context.getString(R.string.minute)

            return Triple(unitValue, unitLabel, true)
        }

        /**
         * Second counterpart of processHourUnits; in the chains it is always the last unit
         * considered.
         */
        fun processSecondUnits(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            singleDecimalFormatHasBeenUsed: Boolean,
            singleDecimalFormat: DecimalFormat? = null,
            multipleDecimalFormat: DecimalFormat? = null
        ): Triple<String, String, Boolean> {
            val fixedSingleDecimalFormat: DecimalFormat
            val fixedMultipleDecimalFormat: DecimalFormat

            if (singleDecimalFormat == null || multipleDecimalFormat == null) {
                fixedSingleDecimalFormat = getGlobalSingleDecimalFormat()
                fixedMultipleDecimalFormat = getGlobalMultipleDecimalFormat()
            } else {
                fixedSingleDecimalFormat = singleDecimalFormat
                fixedMultipleDecimalFormat = multipleDecimalFormat
            }

            val unitValue: String =
                if (singleDecimalFormatHasBeenUsed) fixedMultipleDecimalFormat.format(baseCountdownModel.secondDisplayValue) else
                    fixedSingleDecimalFormat.format(baseCountdownModel.secondDisplayValue)

            val unitLabel: String = if (baseCountdownModel.isSecondPlural) context.getString(R.string.seconds) else context.getString(R.string.second)

            return Triple(unitValue, unitLabel, true)
        }

        /**
         * Heartbeat values follow the same formatting rules; in this file they are reached only
         * through getFirstAvailableMainCountdownModelValueAndUnit and
         * getDrawerCountdownModelValueAndUnit, never through the multiple-unit chains.
         */
        fun processHeartBeatUnits(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            singleDecimalFormatHasBeenUsed: Boolean,
            singleDecimalFormat: DecimalFormat? = null,
            multipleDecimalFormat: DecimalFormat? = null
        ): Triple<String, String, Boolean> {
            val fixedSingleDecimalFormat: DecimalFormat
            val fixedMultipleDecimalFormat: DecimalFormat

            if (singleDecimalFormat == null || multipleDecimalFormat == null) {
                fixedSingleDecimalFormat = getGlobalSingleDecimalFormat()
                fixedMultipleDecimalFormat = getGlobalMultipleDecimalFormat()
            } else {
                fixedSingleDecimalFormat = singleDecimalFormat
                fixedMultipleDecimalFormat = multipleDecimalFormat
            }

            val unitValue: String =
                if (singleDecimalFormatHasBeenUsed) fixedMultipleDecimalFormat.format(baseCountdownModel.heartBeatDisplayValue) else
                    fixedSingleDecimalFormat.format(baseCountdownModel.heartBeatDisplayValue)

            // The label comes from the beat and beats string resources, chosen by the model's
            // heartbeat plural flag.
            val unitLabel: String = if (baseCountdownModel.isHeartBeatPlural) context.getString(R.string.beats) else context.getString(R.string.beat)

            return Triple(unitValue, unitLabel, true)
        }

        /**
         * Kicks are formatted the same way; in this file they are reached only from
         * getFirstAvailableMainCountdownModelValueAndUnit, after every unit above them is null.
         */
        fun processKicksUnits(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            singleDecimalFormatHasBeenUsed: Boolean,
            singleDecimalFormat: DecimalFormat? = null,
            multipleDecimalFormat: DecimalFormat? = null
        ): Triple<String, String, Boolean> {
            val fixedSingleDecimalFormat: DecimalFormat
            val fixedMultipleDecimalFormat: DecimalFormat

            if (singleDecimalFormat == null || multipleDecimalFormat == null) {
                fixedSingleDecimalFormat = getGlobalSingleDecimalFormat()
                fixedMultipleDecimalFormat = getGlobalMultipleDecimalFormat()
            } else {
                fixedSingleDecimalFormat = singleDecimalFormat
                fixedMultipleDecimalFormat = multipleDecimalFormat
            }

            val unitValue: String =
                if (singleDecimalFormatHasBeenUsed) fixedMultipleDecimalFormat.format(baseCountdownModel.kicksDisplayValue) else
                    fixedSingleDecimalFormat.format(baseCountdownModel.kicksDisplayValue)

            val unitLabel: String = if (baseCountdownModel.isKicksPlural) context.getString(R.string.kicks) else context.getString(R.string.kick)

            return Triple(unitValue, unitLabel, true)
        }

        /**
         * Kisses are the last unit that getFirstAvailableMainCountdownModelValueAndUnit checks,
         * and they are formatted with the same rules.
         */
        fun processKissesUnits(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            singleDecimalFormatHasBeenUsed: Boolean,
            singleDecimalFormat: DecimalFormat? = null,
            multipleDecimalFormat: DecimalFormat? = null
        ): Triple<String, String, Boolean> {
            val fixedSingleDecimalFormat: DecimalFormat
            val fixedMultipleDecimalFormat: DecimalFormat

            if (singleDecimalFormat == null || multipleDecimalFormat == null) {
                fixedSingleDecimalFormat = getGlobalSingleDecimalFormat()
                fixedMultipleDecimalFormat = getGlobalMultipleDecimalFormat()
            } else {
                fixedSingleDecimalFormat = singleDecimalFormat
                fixedMultipleDecimalFormat = multipleDecimalFormat
            }

            val unitValue: String =
                if (singleDecimalFormatHasBeenUsed) fixedMultipleDecimalFormat.format(baseCountdownModel.kissesDisplayValue) else
                    fixedSingleDecimalFormat.format(baseCountdownModel.kissesDisplayValue)

            val unitLabel: String = if (baseCountdownModel.isKissesPlural) context.getString(R.string.kisses) else context.getString(R.string.kiss)

            return Triple(unitValue, unitLabel, true)
        }

        // Each unit's flag decides which decimal format the next unit uses.
        private fun processViewHolderForMultipleUnitsSummary(
            context: Context,
            summaryTextView: TextView,
            mainCountdownModel: BaseCountdownModel
        ) {
            // Builds one line by appending value, space, label and space for each present unit in
            // order, so a model with years and days gives "<year value> <year label> <day value>
            // <day label> ", ending with a space.
            var unitValue: String
            var unitLabel: String
            var summaryString = ""
            // The flag starts false so the first unit found uses the single formatter; no
            // formatters are passed here, so both formatters are the shared globals.
            var summaryHasAlreadyBeenInitialized = false
            if (mainCountdownModel.yearDisplayValue != null) {
                val yearUnitsTriple: Triple<String, String, Boolean> =
                    processYearUnits(context, mainCountdownModel, summaryHasAlreadyBeenInitialized)

                unitValue = yearUnitsTriple.first
                unitLabel = yearUnitsTriple.second
                summaryHasAlreadyBeenInitialized = yearUnitsTriple.third

                summaryString += "$unitValue $unitLabel "
            }

            if (mainCountdownModel.monthDisplayValue != null) {
                val monthUnitsTriple: Triple<String, String, Boolean> =
                    processMonthUnits(context, mainCountdownModel, summaryHasAlreadyBeenInitialized)

                unitValue = monthUnitsTriple.first
                unitLabel = monthUnitsTriple.second
                summaryHasAlreadyBeenInitialized = monthUnitsTriple.third

                summaryString += "$unitValue $unitLabel "
            }

            if (mainCountdownModel.weekDisplayValue != null) {
                val weekUnitsTriple: Triple<String, String, Boolean> =
                    processWeekUnits(context, mainCountdownModel, summaryHasAlreadyBeenInitialized)

                unitValue = weekUnitsTriple.first
                unitLabel = weekUnitsTriple.second
                summaryHasAlreadyBeenInitialized = weekUnitsTriple.third

                summaryString += "$unitValue $unitLabel "
            }

            if (mainCountdownModel.dayDisplayValue != null) {
                val dayUnitsTriple: Triple<String, String, Boolean> =
                    processDayUnits(context, mainCountdownModel, summaryHasAlreadyBeenInitialized)

                unitValue = dayUnitsTriple.first
                unitLabel = dayUnitsTriple.second
                summaryHasAlreadyBeenInitialized = dayUnitsTriple.third

                summaryString += "$unitValue $unitLabel "
            }

            if (mainCountdownModel.hourDisplayValue != null) {
                val hourUnitsTriple: Triple<String, String, Boolean> =
                    processHourUnits(context, mainCountdownModel, summaryHasAlreadyBeenInitialized)

                unitValue = hourUnitsTriple.first
                unitLabel = hourUnitsTriple.second
                summaryHasAlreadyBeenInitialized = hourUnitsTriple.third

                summaryString += "$unitValue $unitLabel "
            }

            if (mainCountdownModel.minuteDisplayValue != null) {
                val minuteUnitsTriple: Triple<String, String, Boolean> =
                    processMinuteUnits(context, mainCountdownModel, summaryHasAlreadyBeenInitialized)

                unitValue = minuteUnitsTriple.first
                unitLabel = minuteUnitsTriple.second
                summaryHasAlreadyBeenInitialized = minuteUnitsTriple.third

                summaryString += "$unitValue $unitLabel "
            }

            if (mainCountdownModel.secondDisplayValue != null) {
                val secondUnitsTriple: Triple<String, String, Boolean> =
                    processSecondUnits(context, mainCountdownModel, summaryHasAlreadyBeenInitialized)

                unitValue = secondUnitsTriple.first
                unitLabel = secondUnitsTriple.second
                summaryHasAlreadyBeenInitialized = secondUnitsTriple.third

                summaryString += "$unitValue $unitLabel "
            }

            // The text view is written once after all units are appended, so it is updated a
            // single time per call.
            summaryTextView.text = summaryString
        }

        /**
         * Fills the multiple-unit layout: each of the seven value and unit view pairs is shown and
         * filled when the model has that unit, and hidden otherwise; then the value and unit text
         * sizes are refitted. Units are handled in the fixed order year to second, so the
         * formatter flag and the left margins follow that order.
         */
        private fun processViewHolderForMultipleUnits(
            context: Context,
            previewConstraintLayout : ConstraintLayout,
            multipleUnitConstraintLayout: ConstraintLayout,
            singleUnitConstraintLayout: ConstraintLayout,
            countdownYearValueTextView: TextView,
            countdownYearUnitTextView: TextView,
            countdownMonthValueTextView: TextView,
            countdownMonthUnitTextView: TextView,
            countdownWeekValueTextView: TextView,
            countdownWeekUnitTextView: TextView,
            countdownDayValueTextView: TextView,
            countdownDayUnitTextView: TextView,
            countdownHourValueTextView: TextView,
            countdownHourUnitTextView: TextView,
            countdownMinuteValueTextView: TextView,
            countdownMinuteUnitTextView: TextView,
            countdownSecondValueTextView: TextView,
            countdownSecondUnitTextView: TextView,
            mainCountdownModel: BaseCountdownModel,
            usePreviewPercentage: Boolean = false
        ) {

            // Counts the units shown; the width calculation charges one left margin for every unit
            // after the first.
            var displayValueCount = 0

            // All shown values joined with no separators, e.g. "3" + "12" + "5" = "3125"; the
            // value text size is fitted to this string as if the values sat on one line.
            var rawDisplayValueString = ""

            // The gap placed before every value except the first unit's; see
            // processValueTextViewLeftMargin.
            val leftMargin = context.resources.getDimension(R.dimen.countdown_value_left_margin).toInt()
            // Only the unit tag of the first available unit is used here, to know which value gets
            // no left margin.
            val firstUnit = getFirstAvailableMainCountdownModelValueAndUnit(context, mainCountdownModel).third


            // Switches the holder to the multiple-unit container; the check avoids writing
            // visibility when it is already right.
            if (multipleUnitConstraintLayout.visibility != View.VISIBLE) {
                multipleUnitConstraintLayout.visibility = View.VISIBLE
                singleUnitConstraintLayout.visibility = View.GONE

            }

            // Flag returned by each unit and passed on to the next unit
            var previousUnitFlag = false



            //Year
            if (mainCountdownModel.yearDisplayValue != null) {

                // Visibility is set before text so a pair hidden by an earlier model becomes
                // visible again when this model has that unit.
                processVisibleTextView(countdownYearValueTextView)
                processVisibleTextView(countdownYearUnitTextView)
                processValueTextViewLeftMargin(
                    countdownYearValueTextView,
                    leftMargin,
                    firstUnit,
                    CommonConstants.UNIT.YEAR
                )
                // Counted before formatting, so the count covers exactly the pairs that were made
                // visible.
                displayValueCount += 1

                // The year is always first in the chain, so it is passed false directly and uses
                // the single formatter.
                val yearTriple = processYearUnits(
                    context,
                    mainCountdownModel,
                    false
                )
                val yearValue = yearTriple.first
                val yearUnit = yearTriple.second
                previousUnitFlag = yearTriple.third



                countdownYearValueTextView.text = yearValue
                countdownYearUnitTextView.text = yearUnit

                // The value is added to the fitting string; labels are sized separately and are
                // not part of it.
                rawDisplayValueString += yearValue

            } else {
                // GONE removes both views from layout, so the remaining units close up without
                // leaving a blank slot.
                processGoneTextView(countdownYearValueTextView)
                processGoneTextView(countdownYearUnitTextView)
            }
            //Year




            //Month
            if (mainCountdownModel.monthDisplayValue != null) {

                processVisibleTextView(countdownMonthValueTextView)
                processVisibleTextView(countdownMonthUnitTextView)
                processValueTextViewLeftMargin(
                    countdownMonthValueTextView,
                    leftMargin,
                    firstUnit,
                    CommonConstants.UNIT.MONTH
                )
                displayValueCount += 1

                // previousUnitFlag is true only if a year was shown, so months use the single
                // formatter when they are the first unit.
                val monthTriple = processMonthUnits(
                    context,
                    mainCountdownModel,
                    previousUnitFlag
                )
                val monthValue = monthTriple.first
                val monthUnit = monthTriple.second
                previousUnitFlag = monthTriple.third



                countdownMonthValueTextView.text = monthValue
                countdownMonthUnitTextView.text = monthUnit

                rawDisplayValueString += monthValue

            } else {
                processGoneTextView(countdownMonthValueTextView)
                processGoneTextView(countdownMonthUnitTextView)
            }
            //Month




            //Week
            if (mainCountdownModel.weekDisplayValue != null) {

                processVisibleTextView(countdownWeekValueTextView)
                processVisibleTextView(countdownWeekUnitTextView)
                processValueTextViewLeftMargin(
                    countdownWeekValueTextView,
                    leftMargin,
                    firstUnit,
                    CommonConstants.UNIT.WEEK
                )
                displayValueCount += 1

                // Weeks take the flag left by year or month, whichever ran last.
                val weekTriple = processWeekUnits(
                    context,
                    mainCountdownModel,
                    previousUnitFlag
                )
                val weekValue = weekTriple.first
                val weekUnit = weekTriple.second
                previousUnitFlag = weekTriple.third



                countdownWeekValueTextView.text = weekValue
                countdownWeekUnitTextView.text = weekUnit

                rawDisplayValueString += weekValue

            } else {
                processGoneTextView(countdownWeekValueTextView)
                processGoneTextView(countdownWeekUnitTextView)
            }
            //Week







            //Day
            if (mainCountdownModel.dayDisplayValue != null) {

                processVisibleTextView(countdownDayValueTextView)
                processVisibleTextView(countdownDayUnitTextView)
                processValueTextViewLeftMargin(
                    countdownDayValueTextView,
                    leftMargin,
                    firstUnit,
                    CommonConstants.UNIT.DAY
                )
                displayValueCount += 1

                // Days follow the same chain; the value view gets no left margin only if days are
                // the first unit.
                val dayTriple = processDayUnits(
                    context,
                    mainCountdownModel,
                    previousUnitFlag
                )
                val dayValue = dayTriple.first
                val dayUnit = dayTriple.second
                previousUnitFlag = dayTriple.third


                countdownDayValueTextView.text = dayValue
                countdownDayUnitTextView.text = dayUnit

                rawDisplayValueString += dayValue

            } else {
                processGoneTextView(countdownDayValueTextView)
                processGoneTextView(countdownDayUnitTextView)
            }
            //Day




            //Hour
            if (mainCountdownModel.hourDisplayValue != null) {

                processVisibleTextView(countdownHourValueTextView)
                processVisibleTextView(countdownHourUnitTextView)
                processValueTextViewLeftMargin(
                    countdownHourValueTextView,
                    leftMargin,
                    firstUnit,
                    CommonConstants.UNIT.HOUR
                )
                displayValueCount += 1

                // Hours receive the flag from the last larger unit that was shown, if any.
                val hourTriple = processHourUnits(
                    context,
                    mainCountdownModel,
                    previousUnitFlag
                )
                val hourValue = hourTriple.first
                val hourUnit = hourTriple.second
                previousUnitFlag = hourTriple.third



                countdownHourValueTextView.text = hourValue
                countdownHourUnitTextView.text = hourUnit

                rawDisplayValueString += hourValue

            } else {
                processGoneTextView(countdownHourValueTextView)
                processGoneTextView(countdownHourUnitTextView)
            }
            //Hour




            //Minute
            if (mainCountdownModel.minuteDisplayValue != null) {

                processVisibleTextView(countdownMinuteValueTextView)
                processVisibleTextView(countdownMinuteUnitTextView)
                processValueTextViewLeftMargin(
                    countdownMinuteValueTextView,
                    leftMargin,
                    firstUnit,
                    CommonConstants.UNIT.MINUTE
                )
                displayValueCount += 1

                // Minutes continue the chain from hours or any larger unit shown.
                val minuteTriple = processMinuteUnits(
                    context,
                    mainCountdownModel,
                    previousUnitFlag
                )
                val minuteValue = minuteTriple.first
                val minuteUnit = minuteTriple.second
                previousUnitFlag = minuteTriple.third


                countdownMinuteValueTextView.text = minuteValue
                countdownMinuteUnitTextView.text = minuteUnit

                rawDisplayValueString += minuteValue

            } else {
                processGoneTextView(countdownMinuteValueTextView)
                processGoneTextView(countdownMinuteUnitTextView)
            }
            //Minute







            //Second
            if (mainCountdownModel.secondDisplayValue != null) {

                processVisibleTextView(countdownSecondValueTextView)
                processVisibleTextView(countdownSecondUnitTextView)
                processValueTextViewLeftMargin(
                    countdownSecondValueTextView,
                    leftMargin,
                    firstUnit,
                    CommonConstants.UNIT.SECOND
                )
                displayValueCount += 1

                // Seconds use the single formatter only when no larger unit was shown.
                val secondTriple = processSecondUnits(
                    context,
                    mainCountdownModel,
                    previousUnitFlag
                )
                val secondValue = secondTriple.first
                val secondUnit = secondTriple.second
                previousUnitFlag = secondTriple.third


                countdownSecondValueTextView.text = secondValue
                countdownSecondUnitTextView.text = secondUnit

                rawDisplayValueString += secondValue

            } else {
                processGoneTextView(countdownSecondValueTextView)
                processGoneTextView(countdownSecondUnitTextView)
            }
            //Second

            processValueTextSizeChangeIfNeeded(
                context,
                previewConstraintLayout,
                countdownYearValueTextView,
                rawDisplayValueString,
                displayValueCount,
                countdownYearValueTextView,
                countdownMonthValueTextView,
                countdownWeekValueTextView,
                countdownDayValueTextView,
                countdownHourValueTextView,
                countdownMinuteValueTextView,
                countdownSecondValueTextView,
                usePreviewPercentage
            )

            // Unit labels are resized after the values; their size does not depend on the values,
            // only on whether the preview scale applies.
            processUnitTextSizeChangeIfNeeded(
                context,
                mainCountdownModel,
                previewConstraintLayout,
                rawDisplayValueString.length,
                displayValueCount,
                countdownYearValueTextView,
                countdownYearUnitTextView,
                countdownMonthValueTextView,
                countdownMonthUnitTextView,
                countdownWeekValueTextView,
                countdownWeekUnitTextView,
                countdownDayValueTextView,
                countdownDayUnitTextView,
                countdownHourValueTextView,
                countdownHourUnitTextView,
                countdownMinuteValueTextView,
                countdownMinuteUnitTextView,
                countdownSecondValueTextView,
                countdownSecondUnitTextView,
                usePreviewPercentage
            )
        }


        /**
         * Returns the width available to the value text and the maximum heights for values and
         * units. With no measured width it starts from DISPLAY_WIDTH, subtracts one left margin
         * per gap between units plus the outer margins and padding, and scales by the preview
         * ratio; with a measured layout width it uses that width minus gaps and margins.
         */
        private fun generateDisplayWidthAndHeightInformation(
            context: Context,
            displayValueCount: Int,
            usePreviewPercentage: Boolean,
            constraintLayoutWidth : Int = 0
        ) : Triple<Int, Int, Int>{

            // Both preview ratios are computed on every call; they are only used when
            // usePreviewPercentage is true.
            val (previewPercentageWidth, previewPercentageHeight) = generatePreviewPrecentages(context)

            val displayWidthPercentage : Float
            val displayHeightPercentage : Float

            // Preview mode scales both dimensions by the preview ratios; otherwise the factors of
            // 1 leave them unchanged.
            if(usePreviewPercentage){
                displayWidthPercentage = previewPercentageWidth
                displayHeightPercentage = previewPercentageHeight
            }else{
                displayWidthPercentage = 1f
                displayHeightPercentage = 1f
            }

            //If need to use the preview percentage, create the text to appropriately fill so
            //that the text size is displayed accurately
            val countdownValueLeftMargin = Math.round(context.resources.getDimension(R.dimen.countdown_value_left_margin))
            // Math.round turns each float dimension into whole pixels first, so the width
            // arithmetic below is done in integers.
            val unitAndPhraseConstraintLayoutMargin = Math.round(context.resources.getDimension(R.dimen.unit_and_phrase_constraint_layout_margin))
            val countdownUnitAndValuePadding = Math.round(context.resources.getDimension(R.dimen.unit_and_phrase_constraint_layout_padding))


            // Standard maximum heights for unit and value text; they cap how tall the fitted text
            // may be.
            val countdownUnitStandardMaxHeight = context.resources.getDimension(R.dimen.countdown_unit_standard_max_height)
            val countdownValueStandardMaxHeight = context.resources.getDimension(R.dimen.countdown_value_standard_max_height)


            val displayWidth: Int
            // A width of 0 is what a layout reports before its first layout pass, so the
            // calculation starts from DISPLAY_WIDTH instead.
            if(constraintLayoutWidth == 0) {
                // Worked example with DISPLAY_WIDTH 1080, three units and a left margin of 20:
                // 1080 − 2 × 20 = 1040. With a margin of 16 and padding of 8 this becomes (1040 −
                // 32 − 16) × 1 = 992 pixels at full size, or 496 at a preview ratio of 0.5.
                val displayWidthForAllCountdowns =
                    (DISPLAY_WIDTH - (displayValueCount - 1) * countdownValueLeftMargin)
                displayWidth = Math.round(
                    (displayWidthForAllCountdowns -
                            unitAndPhraseConstraintLayoutMargin * 2 -
                            countdownUnitAndValuePadding * 2) * displayWidthPercentage
                )
            }else{
                // This branch takes the measured width minus gaps and outer margins, with no
                // padding and no preview ratio applied.
                displayWidth =
                    constraintLayoutWidth -
                    (displayValueCount - 1) * countdownValueLeftMargin -
                    unitAndPhraseConstraintLayoutMargin * 2
            }

            // Heights are rounded to whole pixels after scaling; at a ratio of 0.5 a cap of 101
            // pixels becomes 51.
            val unitDisplayHeight = Math.round(countdownUnitStandardMaxHeight * displayHeightPercentage)
            val valueDisplayHeight = Math.round(countdownValueStandardMaxHeight * displayHeightPercentage)


            // The Triple's order is width, value height, unit height; callers destructure it in
            // that order.
            return Triple(displayWidth, valueDisplayHeight, unitDisplayHeight)
        }

        /**
         * Process the phrase text size based off the preview text size
         *
         * @param context
         * @param mainPhraseTextView
         * @param usePreviewPercentage
         */
        private fun processPhraseTextSizeChangeIfNeeded(
            context: Context,
            mainPhraseTextView: TextView,
            usePreviewPercentage: Boolean = false
        ) {

            // The phrase size is the main_phrase_value_size dimension, scaled by the preview width
            // ratio in preview mode; e.g. 48 pixels at a ratio of 0.5 gives 24.
            val displayValueTextSize: Float
            if (usePreviewPercentage) {
                displayValueTextSize =
                    (DISPLAY_EDITING_PREVIEW_IMAGE_WIDTH.toFloat() / DISPLAY_WIDTH) * context.resources.getDimension(R.dimen.main_phrase_value_size)
            } else {
                displayValueTextSize =
                    context.resources.getDimension(R.dimen.main_phrase_value_size)
            }

            // getTextSize returns pixels; truncating it and rounding the target lets nearly equal
            // sizes count as equal, so setTextSize and the relayout it causes are skipped when
            // nothing changed.
            val currentPhraseTextSize = mainPhraseTextView.textSize.toInt()

            if (currentPhraseTextSize != Math.round(displayValueTextSize)) {
                mainPhraseTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    displayValueTextSize
                )
            }
        }


        /**
         * Process the unit text size based off the medium text size
         *
         * @param context
         * @param mainCountdownModel
         * @param previewConstraintLayout
         * @param displayValueStringSize
         * @param displayValueCount
         * @param countdownYearUnitTextView
         * @param countdownMonthUnitTextView
         * @param countdownWeekUnitTextView
         * @param countdownDayUnitTextView
         * @param countdownHourUnitTextView
         * @param countdownMinuteUnitTextView
         * @param countdownSecondUnitTextView
         */
        private fun processUnitTextSizeChangeIfNeeded(
            context: Context,
            mainCountdownModel: BaseCountdownModel,
            previewConstraintLayout : ConstraintLayout,
            displayValueStringSize : Int,
            displayValueCount : Int,
            countdownYearValueTextView: TextView,
            countdownYearUnitTextView: TextView,
            countdownMonthValueTextView: TextView,
            countdownMonthUnitTextView: TextView,
            countdownWeekValueTextView: TextView,
            countdownWeekUnitTextView: TextView,
            countdownDayValueTextView: TextView,
            countdownDayUnitTextView: TextView,
            countdownHourValueTextView: TextView,
            countdownHourUnitTextView: TextView,
            countdownMinuteValueTextView: TextView,
            countdownMinuteUnitTextView: TextView,
            countdownSecondValueTextView: TextView,
            countdownSecondUnitTextView: TextView,
            usePreviewPercentage: Boolean = false
        ) {

            // Unit labels use a fixed text_medium size, scaled by the preview width ratio in
            // preview mode, rather than being fitted like the values.
            val displayTextSize : Float
            if(usePreviewPercentage){
                displayTextSize =
                        (DISPLAY_EDITING_PREVIEW_IMAGE_WIDTH.toFloat() / DISPLAY_WIDTH) *
                                context.resources.getDimension(
                                    R.dimen.text_medium
                                )
            }else{
                displayTextSize =
                    context.resources.getDimension(
                        R.dimen.text_medium
                    )
            }

            // The year unit view is checked as the representative, because the seven unit views
            // are always resized together; inside processUnitTextSize each view is still checked
            // on its own.
            if (countdownYearUnitTextView.textSize.toInt() != Math.round(displayTextSize)) {

                processUnitTextSize(
                    displayTextSize,
                    countdownYearUnitTextView,
                    countdownMonthUnitTextView,
                    countdownWeekUnitTextView,
                    countdownDayUnitTextView,
                    countdownHourUnitTextView,
                    countdownMinuteUnitTextView,
                    countdownSecondUnitTextView
                )
            }
        }


        /**
         * Process the value text size based off the largest text size which fits the display value string
         *
         * @param context
         * @param previewConstraintLayout
         * @param baseTextView
         * @param displayValueString
         * @param displayValueCount
         * @param countdownYearValueTextView
         * @param countdownMonthValueTextView
         * @param countdownWeekValueTextView
         * @param countdownDayValueTextView
         * @param countdownHourValueTextView
         * @param countdownMinuteValueTextView
         * @param countdownSecondValueTextView
         */
        private fun processValueTextSizeChangeIfNeeded(
            context: Context,
            previewConstraintLayout : ConstraintLayout,
            baseTextView : TextView,
            displayValueString : String,
            displayValueCount : Int,
            countdownYearValueTextView: TextView,
            countdownMonthValueTextView: TextView,
            countdownWeekValueTextView: TextView,
            countdownDayValueTextView: TextView,
            countdownHourValueTextView: TextView,
            countdownMinuteValueTextView: TextView,
            countdownSecondValueTextView: TextView,
            usePreviewPercentage: Boolean = false
        ) {

            // Passes the layout's current width; a width of 0 before the first layout pass selects
            // the DISPLAY_WIDTH branch of generateDisplayWidthAndHeightInformation.
            val (displayWidth, valueDisplayHeight, unitDisplayHeight) =
                generateDisplayWidthAndHeightInformation(
                    context,
                    displayValueCount,
                    usePreviewPercentage,
                    previewConstraintLayout.width
                )

            // Tolerance band in pixels: with a current size of 100 and a buffer of 4, a fitted
            // size from 96 to 104 leaves the views untouched, so small changes as the values tick
            // do not trigger a resize.
            val textSizeBuffer = Math.round(context.resources.getDimension(R.dimen.unit_and_phrase_error_size))

            // The fitted size comes from findLargestTextSizeWhichFits over the candidate sizes in
            // countdownValueFontSizePixelIntArray, bounded by the width and value height computed
            // above.
            var largestValueTextSize = findLargestTextSizeWhichFits(baseTextView, displayValueString, countdownValueFontSizePixelIntArray, displayWidth, valueDisplayHeight)
            // baseTextView is the year value view, whose size is taken as the current size of all
            // seven value views.
            val textViewCurrentSizeInPixel = baseTextView.textSize.toInt()
            if (largestValueTextSize  < textViewCurrentSizeInPixel - textSizeBuffer || largestValueTextSize > textViewCurrentSizeInPixel + textSizeBuffer) {

                // All value views get one size so the columns line up; views that already have it
                // are skipped inside processValueTextSize.
                processValueTextSize(
                    largestValueTextSize,
                    countdownYearValueTextView,
                    countdownMonthValueTextView,
                    countdownWeekValueTextView,
                    countdownDayValueTextView,
                    countdownHourValueTextView,
                    countdownMinuteValueTextView,
                    countdownSecondValueTextView
                )
            }
        }


        /**
         * A function to generate the preview version of the percentage
         *
         * @param context
         * @return
         */
        private fun generatePreviewPrecentages(
            context: Context
        ): Pair<Float, Float> {

            // Ratio of preview width to full display width, e.g. 540 / 1080 = 0.5; converting to
            // float first keeps the division from truncating to 0.
            val previewPercentageWidth =
                DISPLAY_EDITING_PREVIEW_IMAGE_WIDTH.toFloat() / DISPLAY_WIDTH
            // Ratio of the preview countdown height to the full layout height taken from
            // resources.
            val previewPercentageHeight =
                DISPLAY_EDITING_PREVIEW_COUNTDOWN_HEIGHT / context.resources.getDimension(R.dimen.unit_and_phrase_constraint_layout_height)

            return Pair(previewPercentageWidth, previewPercentageHeight)
        }


        /**
         * Process the smallest unit using the textview, a unit and the height/width required to
         * generate maximum text size of the unit
         *
         * @param unitTextView
         * @param unit
         * @param displayWidth
         * @param unitDisplayHeight
         */
        private fun processSmallestUnitTextSize(
            currentSmallestUnitTextSize : Int,
            unitTextView: TextView,
            unit: String,
            displayWidth: Int,
            unitDisplayHeight: Int
        ): Int {

            // Fits the unit label on its own into the width and unit height, then keeps the
            // smaller of that result and the running minimum, so repeated calls across units yield
            // a size that fits every label.
            val calculatedUnitPixelCount = findLargestTextSizeWhichFits(unitTextView, unit, countdownUnitFontSizePixelIntArray, displayWidth, unitDisplayHeight)
            if (calculatedUnitPixelCount < currentSmallestUnitTextSize) {
                return calculatedUnitPixelCount
            } else {
                return currentSmallestUnitTextSize
            }
        }


        /**
         * Process the textview using a visibility flag to set to View.VISIBLE
         *
         * @param textView
         */
        private fun processVisibleTextView(
            textView: TextView
        ) {

            // Visibility is written only when it differs, avoiding a needless layout request.
            if (textView.visibility != View.VISIBLE) {
                textView.visibility = View.VISIBLE
            }
        }


        /**
         * Process the textview using a visibility flag to set to View.GONE
         *
         * @param textView
         */
        private fun processGoneTextView(
            textView: TextView
        ) {

            // Same guard as processVisibleTextView, for hiding.
            if (textView.visibility != View.GONE) {
                textView.visibility = View.GONE
            }
        }


        /**
         * Process the textview left margin using the variables leftMargin, firstUnit, and the
         * current unit
         *
         * @param textView
         * @param leftMargin
         * @param firstUnit
         * @param currentUnit
         */
        private fun processValueTextViewLeftMargin(
            textView: TextView,
            leftMargin: Int,
            firstUnit: CommonConstants.UNIT,
            currentUnit: CommonConstants.UNIT
        ) {
            // The layout params are cast with as?, so a view whose parent is not a
            // ConstraintLayout is left unchanged.
            val layoutParams = textView.layoutParams
            val constraintLayoutParams = layoutParams as? ConstraintLayout.LayoutParams
            // The first shown unit gets no left margin, so the row starts flush; every later unit
            // gets leftMargin, the same gap that generateDisplayWidthAndHeightInformation
            // subtracts per unit.
            if (firstUnit == currentUnit) {

                constraintLayoutParams?.leftMargin = 0
            } else {

                constraintLayoutParams?.leftMargin = leftMargin
            }
            // Reassigning layoutParams requests a new layout, which changing the field alone would
            // not do.
            if (constraintLayoutParams != null) {
                textView.layoutParams = constraintLayoutParams
            }
        }


        /**
         * Fills the single-unit layout with the first available unit and fits the value and unit
         * to one shared size.
         */
        private fun processViewHolderForSingleUnits(
            context: Context,
            unitAndPhraseConstraintLayout: ConstraintLayout,
            multipleUnitConstraintLayout: ConstraintLayout,
            singleUnitConstraintLayout: ConstraintLayout,
            countdownSingleUnitValueTextView: TextView,
            countdownSingleUnitUnitTextView: TextView,
            mainCountdownModel: BaseCountdownModel,
            useDisplayPercentage: Boolean = false
        ) {

            // Shows the single-unit container and hides the multiple one; nothing is written when
            // it is already visible.
            if (singleUnitConstraintLayout.visibility != View.VISIBLE) {
                singleUnitConstraintLayout.visibility = View.VISIBLE
                multipleUnitConstraintLayout.visibility = View.GONE
            }


            // Picks the largest present unit in year-to-kisses order; with none present, the value
            // and unit are empty strings.
            val firstUnitValueTriple =
                getFirstAvailableMainCountdownModelValueAndUnit(context, mainCountdownModel)
            val value = firstUnitValueTriple.first
            val unit = firstUnitValueTriple.second

            //Single Unit

            //Value textview
            countdownSingleUnitValueTextView.text = value
            //Value textview

            //Unit textview
            countdownSingleUnitUnitTextView.text = unit
            //Unit textview


            processValueTextSizeChangeIfNeeded(
                context,
                "$value$unit",
                countdownSingleUnitValueTextView,
                countdownSingleUnitUnitTextView,
                useDisplayPercentage,
                unitAndPhraseConstraintLayout
            )
            //Single Unit
        }


        /**
         * Single-unit overload: fits the combined value-and-unit string into the measured width
         * and a single-unit height, then gives both views that one size.
         */
        private fun processValueTextSizeChangeIfNeeded(
            context: Context,
            displayValueString: String,
            countdownSingleUnitValueTextView: TextView,
            countdownSingleUnitUnitTextView: TextView,
            usePreviewPercentage: Boolean,
            unitAndPhraseConstraintLayout : ConstraintLayout
        ) {

            // Only the height ratio is needed here; the width ratio is applied inside
            // generateDisplayWidthAndHeightInformation.
            val previewPercentageHeight = generatePreviewPrecentages(context).second

            // Full size uses a factor of 1; preview mode shrinks the single-unit height by the
            // preview height ratio.
            val verticalConstraint =
                if (!usePreviewPercentage) 1f else previewPercentageHeight

            // A count of 2 reserves one left margin between value and unit; the returned heights
            // go unused in favour of the single-unit height below.
            val (displayWidth, valueDisplayHeight, unitDisplayHeight) =
                generateDisplayWidthAndHeightInformation(
                    context,
                    2,
                    usePreviewPercentage,
                    unitAndPhraseConstraintLayout.width
                )

            // Same tolerance band as the multiple-unit path.
            val textSizeBuffer = Math.round(context.resources.getDimension(R.dimen.unit_and_phrase_error_size))

            //Single unit max height, scaled by the vertical constraint
            val singleCountdownValueStandardMaxHeight =
                Math.round(context.resources.getDimension(R.dimen.countdown_unit_single_standard_max_height) * verticalConstraint)

            // The string is value and unit joined without a space, so the fitted size leaves room
            // for both in the available width.
            val largestValueTextSize = findLargestTextSizeWhichFits(countdownSingleUnitValueTextView, displayValueString, countdownValueFontSizePixelIntArray, displayWidth, singleCountdownValueStandardMaxHeight)
            val textViewCurrentSizeInPixel = countdownSingleUnitValueTextView.textSize.toInt()
            // Resizes only when the fitted size falls outside the band around the value view's
            // current size; the unit view follows whatever the value view gets.
            if (largestValueTextSize < textViewCurrentSizeInPixel - textSizeBuffer || largestValueTextSize > textViewCurrentSizeInPixel + textSizeBuffer) {

                processSingleValueAndUnitTextSize(
                    largestValueTextSize.toFloat(),
                    countdownSingleUnitValueTextView,
                    countdownSingleUnitUnitTextView
                )
            }
        }


        /**
         * Generate the summary text for single row values
         *
         * @param context
         * @param summaryTextView
         * @param mainCountdownModel
         */
        private fun processViewHolderForSingleUnitsSummary(
            context: Context,
            summaryTextView: TextView,
            mainCountdownModel: BaseCountdownModel
        ) {

            // The summary uses only the first available unit, like the single-unit display.
            val firstUnitValueTriple =
                getFirstAvailableMainCountdownModelValueAndUnit(context, mainCountdownModel)
            val value = firstUnitValueTriple.first
            val unit = firstUnitValueTriple.second


            // Value and unit joined by one space; with no unit present the text is a single space.
            summaryTextView.text = "$value $unit"
        }

        /**
         * Process the textview size, where textSizeInPixels is in pixels
         *
         * @param resTextSizeInPixels
         * @param singleUnitTextViews
         */
        private fun processUnitTextSize(
            resTextSizeInPixels: Float,
            vararg singleUnitTextViews: TextView
        ) {

            // Each view is compared on its own, so only views whose rounded size differs are
            // updated.
            singleUnitTextViews.forEach {

                val unitTextSize = it.textSize.toInt()

                if (unitTextSize != Math.round(resTextSizeInPixels)) {

                    it.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resTextSizeInPixels
                    )
                }
            }
        }

        /**
         * Process the textview size, where textSizeInPixels is in pixels
         *
         * @param resTextSizeInPixels
         * @param countdownSingleUnitValueTextView
         * @param countdownSingleUnitUnitTextView
         */
        private fun processSingleValueAndUnitTextSize(
            resTextSizeInPixels: Float,
            countdownSingleUnitValueTextView: TextView,
            countdownSingleUnitUnitTextView: TextView
        ) {

            // Both views get the rounded size unconditionally; the tolerance check was already
            // made by the caller.
            arrayOf(countdownSingleUnitValueTextView, countdownSingleUnitUnitTextView).forEach {

                    it.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        Math.round(resTextSizeInPixels).toFloat()
                    )
            }

        }

        /**
         * Process the value textview size, where textSizeInPixels is in pixels
         *
         * @param longestValueTextSizeInPixels
         * @param valueTextViews
         */
        private fun processValueTextSize(
            longestValueTextSizeInPixels: Int,
            vararg valueTextViews: TextView
        ) {

            // Converted to float once; the comparison below rounds it back, so views already at
            // that whole-pixel size are skipped.
            val updatedFontSize = longestValueTextSizeInPixels.toFloat()

            valueTextViews.forEach {

                val uniValueTextSize = it.textSize.toInt()

                if (uniValueTextSize != Math.round(updatedFontSize)) {

                    it.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        updatedFontSize
                    )
                }
            }
        }

        /*
        Get first available display value and unit
         */
        private fun getFirstAvailableMainCountdownModelValueAndUnit(
            context: Context, mainCountdownModel: BaseCountdownModel): Triple<String, String, CommonConstants.UNIT> {

            // Returns the first present unit in the order year, month, week, day, hour, minute,
            // second, heartbeat, kicks, kisses, together with its tag. Every branch passes false,
            // so the value is formatted with the shared single formatter.
            when {
                mainCountdownModel.yearDisplayValue != null -> {
                    val (unitValue, unitName) = processYearUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.YEAR)
                }
                mainCountdownModel.monthDisplayValue != null -> {
                    val (unitValue, unitName) = processMonthUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.MONTH)
                }
                mainCountdownModel.weekDisplayValue != null -> {
                    val (unitValue, unitName) = processWeekUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.WEEK)
                }
                mainCountdownModel.dayDisplayValue != null -> {
                    val (unitValue, unitName) = processDayUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.DAY)
                }
                mainCountdownModel.hourDisplayValue != null -> {
                    val (unitValue, unitName) = processHourUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.HOUR)
                }
                mainCountdownModel.minuteDisplayValue != null -> {
                    val (unitValue, unitName) = processMinuteUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.MINUTE)
                }
                mainCountdownModel.secondDisplayValue != null -> {
                    val (unitValue, unitName) = processSecondUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.SECOND)
                }
                mainCountdownModel.heartBeatDisplayValue != null -> {
                    val (unitValue, unitName) = processHeartBeatUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.HEARTBEAT)
                }
                mainCountdownModel.kicksDisplayValue != null -> {
                    val (unitValue, unitName) = processKicksUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.KICKS)
                }
                mainCountdownModel.kissesDisplayValue != null -> {
                    val (unitValue, unitName) = processKissesUnits(context, mainCountdownModel, false)
                    return Triple(unitValue, unitName, CommonConstants.UNIT.KISSES)
                }
                else -> {
                    // With no display value at all, both strings are empty and YEAR is returned as
                    // the tag.
                    return Triple("", "", CommonConstants.UNIT.YEAR)
                }
            }
        }

        /**
         * True only when two or more of the seven time units are present; one unit, or only
         * heartbeat, kicks or kisses, counts as single-unit.
         */
        private fun isMultipleUnitMainCountdown(mainCountdownModel: BaseCountdownModel): Boolean {

            return getDisplayValueCount(mainCountdownModel) > 1

        }

        /**
         * Counts the non-null time-unit display values, so the result lies between 0 and 7.
         */
        private fun getDisplayValueCount(baseCountdownModel: BaseCountdownModel): Int {
            var count = 0

            if (baseCountdownModel.yearDisplayValue != null) count++
            if (baseCountdownModel.monthDisplayValue != null) count++
            if (baseCountdownModel.weekDisplayValue != null) count++
            if (baseCountdownModel.dayDisplayValue != null) count++
            if (baseCountdownModel.hourDisplayValue != null) count++
            if (baseCountdownModel.minuteDisplayValue != null) count++
            if (baseCountdownModel.secondDisplayValue != null) count++

            return count
        }

        /*
        Function to process update of regular missing widgets
         */
        fun processMissingRegularAppWidgetUpdate(context: Context, missingAppWidgetIdList: List<Int>) {
            // Marks each listed regular widget as having lost its countdown: white display panel,
            // no countdown bitmap, delete panel shown, and a tap that opens
            // RegularAppWidgetSetupActivity for that id. Ids of -1 are skipped.
            missingAppWidgetIdList.forEach {

                if (it != -1) {

                    val appWidgetPendingIntent = getAppWidgetPendingIntent(context = context,
                        widgetType = CommonConstants.REGULAR_WIDGET_MISSING, appWidgetId = it)
                    val remoteViews = RemoteViews(context.packageName, R.layout.appwidget_regular_countdown)

                    if (appWidgetPendingIntent != null) {
                        remoteViews.setOnClickPendingIntent(R.id.regularCountdownRelativeLayout, appWidgetPendingIntent)
                    }

                    remoteViews.setInt(
                        R.id.regularCountdownDisplayLinearLayout, "setBackgroundColor",
                        ContextCompat.getColor(context, R.color.colorWhite))

                    // Passing null clears any bitmap left over from the last countdown render.
                    remoteViews.setImageViewBitmap(R.id.regularCountdownDisplayImageView, null)
                    remoteViews.setViewVisibility(R.id.regularCountdownDeleteLinearLayout, View.VISIBLE)

                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    appWidgetManager.updateAppWidget(it, remoteViews)
                }
            }
        }

        /*
        Function to process update of large missing widgets
         */
        fun processMissingLargeAppWidgetUpdate(context: Context, missingAppWidgetIdList: List<Int>) {
            // Large-widget counterpart: background image and display bitmap cleared, both
            // backgrounds white, delete text shown and ad-required panel hidden, with a tap that
            // opens LargeAppWidgetSetupActivity.
            missingAppWidgetIdList.forEach {

                if (it != -1) {

                    val appWidgetPendingIntent = getAppWidgetPendingIntent(context = context,
                        widgetType = CommonConstants.LARGE_WIDGET_MISSING, appWidgetId = it)

                    val remoteViews = RemoteViews(context.packageName, R.layout.appwidget_large_countdown)

                    if (appWidgetPendingIntent != null) {
                        remoteViews.setOnClickPendingIntent(R.id.largeCountdownRelativeLayout, appWidgetPendingIntent)
                    }

                    // The background image is cleared before the white colour is set, so the
                    // widget shows plain white rather than the old photo.
                    remoteViews.setImageViewBitmap(R.id.largeCountdownBackgroundImageView, null)
                    remoteViews.setInt(
                        R.id.largeCountdownBackgroundImageView, "setBackgroundColor",
                        ContextCompat.getColor(context, R.color.colorWhite))
                    remoteViews.setInt(
                        R.id.largeCountdownDisplayLinearLayout, "setBackgroundColor",
                        ContextCompat.getColor(context, R.color.colorWhite))
                    remoteViews.setImageViewBitmap(R.id.largeCountdownDisplayImageView, null)
                    remoteViews.setViewVisibility(R.id.largeCountdownDeleteTextView, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.largeCountdownAdRequiredLinearLayout, View.GONE)

                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    appWidgetManager.updateAppWidget(it, remoteViews)
                }
            }
        }

        /*
        Function to return pending intent
         */
        fun getAppWidgetPendingIntent(context: Context, widgetType: String,
                                      appWidgetId: Int, startActivityClass: Class<*>? = null): PendingIntent? {
            // Builds the tap intent for one widget type. The widget id is both an extra and the
            // request code, so each widget gets its own PendingIntent; with a shared request code,
            // FLAG_UPDATE_CURRENT would overwrite one widget's extras with another's, since extras
            // are not part of PendingIntent matching.
            when  {
                widgetType  == CommonConstants.REGULAR_WIDGET -> {

                    // Display widgets open the activity class the caller supplies; without one
                    // this branch produces no intent and control reaches the final return null.
                    if (startActivityClass != null) {
                        val regularCountdownDisplayIntent = Intent(context, startActivityClass)
                        regularCountdownDisplayIntent.putExtra(CommonConstants.APP_WIDGET_REQUEST_INT_KEY,
                            CommonConstants.AppWidgetRequest.SCROLL_TO_APP_WIDGET.ordinal)
                        regularCountdownDisplayIntent.putExtra(CommonConstants.APP_WIDGET_ID_INT_KEY, appWidgetId)
                        // FLAG_IMMUTABLE satisfies Android 12 and later, which require every
                        // PendingIntent to state its mutability; FLAG_UPDATE_CURRENT refreshes the
                        // extras of an existing matching intent.
                        return PendingIntent.getActivity(context, appWidgetId,
                            regularCountdownDisplayIntent, PendingIntent.FLAG_UPDATE_CURRENT
                                    or PendingIntent.FLAG_IMMUTABLE)
                    }
                }

                // A missing regular widget always opens its setup activity, so no caller class is
                // needed.
                widgetType == CommonConstants.REGULAR_WIDGET_MISSING -> {

                    val regularAppWidgetSetupIntent = Intent(context, RegularAppWidgetSetupActivity::class.java)
                    regularAppWidgetSetupIntent.putExtra(CommonConstants.APP_WIDGET_ID_INT_KEY, appWidgetId)
                    return PendingIntent.getActivity(context, appWidgetId,
                        regularAppWidgetSetupIntent, PendingIntent.FLAG_UPDATE_CURRENT
                                or PendingIntent.FLAG_IMMUTABLE)
                }

                // Large display widgets behave like regular ones: a null startActivityClass gives
                // no intent.
                widgetType == CommonConstants.LARGE_WIDGET_DISPLAY_COUNTDOWN -> {

                    if (startActivityClass != null) {
                        val largeAppWidgetSetupIntent = Intent(context, startActivityClass)
                        largeAppWidgetSetupIntent.putExtra(CommonConstants.APP_WIDGET_REQUEST_INT_KEY,
                            CommonConstants.AppWidgetRequest.SCROLL_TO_APP_WIDGET.ordinal)
                        largeAppWidgetSetupIntent.putExtra(CommonConstants.APP_WIDGET_ID_INT_KEY, appWidgetId)
                        return PendingIntent.getActivity(context, appWidgetId,
                            largeAppWidgetSetupIntent, PendingIntent.FLAG_UPDATE_CURRENT
                                    or PendingIntent.FLAG_IMMUTABLE)
                    }
                }

                // Ad-required large widgets open the large setup activity with the ad-view
                // request, which notifyViewOfGetIsRequestingToViewAd later checks for.
                widgetType == CommonConstants.LARGE_WIDGET_AD_REQUIRED -> {

                    val adViewLargeAppWidgetSetupActivityIntent = Intent(context, LargeAppWidgetSetupActivity::class.java)
                    adViewLargeAppWidgetSetupActivityIntent.putExtra(CommonConstants.APP_WIDGET_REQUEST_INT_KEY,
                        CommonConstants.AppWidgetRequest.AD_VIEW_REQUEST_APP_WIDGET.ordinal)
                    adViewLargeAppWidgetSetupActivityIntent.putExtra(CommonConstants.APP_WIDGET_ID_INT_KEY, appWidgetId)
                    return PendingIntent.getActivity(context, appWidgetId,
                        adViewLargeAppWidgetSetupActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT
                                or PendingIntent.FLAG_IMMUTABLE)
                }

                // A missing large widget opens its setup activity with only the widget id, no
                // request code.
                widgetType == CommonConstants.LARGE_WIDGET_MISSING -> {

                    val largeAppWidgetSetupIntent = Intent(context, LargeAppWidgetSetupActivity::class.java)
                    largeAppWidgetSetupIntent.putExtra(CommonConstants.APP_WIDGET_ID_INT_KEY, appWidgetId)
                    return PendingIntent.getActivity(context, appWidgetId,
                        largeAppWidgetSetupIntent, PendingIntent.FLAG_UPDATE_CURRENT
                                or PendingIntent.FLAG_IMMUTABLE)
                }

                else -> {
                    return null
                }
            }

            // Reached only when a display branch had a null startActivityClass, since every other
            // branch returns.
            return null
        }

        /*
        Setup main recycler view
         */
        fun setupMainRecyclerView(
            mainRecyclerView: RecyclerView,
            mainRecyclerAdapterInterface: MainRecyclerAdapter.MainRecyclerAdapterInterface,
            onScrollListener: RecyclerView.OnScrollListener
        ): Pair<MainRecyclerAdapter, CustomHorizontalLinearLayoutManager> {

            // Adapter and layout manager are created together and returned, so the caller can keep
            // them for the position queries made by later helpers.
            val mainRecyclerAdapter = MainRecyclerAdapter(mainRecyclerAdapterInterface)
            val customHorizontalLinearLayoutManager = CustomHorizontalLinearLayoutManager(mainRecyclerAdapterInterface.getContext(),
                LinearLayoutManager.HORIZONTAL, false)

            mainRecyclerView.adapter = mainRecyclerAdapter
            mainRecyclerView.layoutManager = customHorizontalLinearLayoutManager

            // set horizontal paging
            PagerSnapHelper().attachToRecyclerView(mainRecyclerView)

            // prevent flickering
            (mainRecyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

            // listen to scroll
            mainRecyclerView.addOnScrollListener(onScrollListener)
            // The snap helper is not returned; it stays attached to the RecyclerView for its
            // lifetime.
            return Pair(mainRecyclerAdapter, customHorizontalLinearLayoutManager)
        }

        /*
        Setup dot recycler view
         */
        fun setUpMainDotRecyclerView(
            mainDotRecyclerView: RecyclerView,
            mainDotRecyclerAdapterInterface: MainDotRecyclerAdapter.MainDotRecyclerAdapterInterface
        ): Pair<MainDotRecyclerAdapter, LinearLayoutManager> {

            val mainDotRecyclerAdapter = MainDotRecyclerAdapter(mainDotRecyclerAdapterInterface)
            // The context comes from the adapter interface, so the layout manager uses whatever
            // context that interface supplies.
            val context = mainDotRecyclerAdapterInterface.getContext()
            // dots follow the main list and are not scrolled by the user
            val linearLayoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                // Always false, so swipes on the dot strip do nothing; its scroll position can
                // only be changed by code.
                override fun canScrollHorizontally(): Boolean {
                    return false
                }
            }

            mainDotRecyclerView.adapter = mainDotRecyclerAdapter
            mainDotRecyclerView.layoutManager = linearLayoutManager

            // prevent flickering
            (mainDotRecyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

            return Pair(mainDotRecyclerAdapter, linearLayoutManager)
        }

        /*
        Setup app widget setup recycler view
         */
        fun setupAppWidgetSetupRecyclerView(
            appWidgetSetupRecyclerView: RecyclerView,
            mainRecyclerAdapterInterface: AppWidgetSetupRecyclerAdapter.AppWidgetSetupRecyclerAdapterInterface
        ): Pair<AppWidgetSetupRecyclerAdapter, LinearLayoutManager> {
            // A vertical list for choosing a countdown during widget setup.
            val appWidgetSetupRecyclerAdapter = AppWidgetSetupRecyclerAdapter(mainRecyclerAdapterInterface)
            val customLinearLayoutManager = LinearLayoutManager(mainRecyclerAdapterInterface.getContext(), LinearLayoutManager.VERTICAL, false)

            appWidgetSetupRecyclerView.adapter = appWidgetSetupRecyclerAdapter
            appWidgetSetupRecyclerView.layoutManager = customLinearLayoutManager

            // prevent flickering
            (appWidgetSetupRecyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

            return Pair(appWidgetSetupRecyclerAdapter, customLinearLayoutManager)
        }

        /*
        Update top view's date and time
         */
        fun notifyViewToUpdateTarBarDateAndTime(activity: Activity, topBarDateText: String, topBarTimeText: String) {

            // Both views are looked up on each call; the activity's layout must contain both ids.
            val dateTextView = activity.findViewById<TextView>(R.id.topBarDateTextView)
            val timeTextView = activity.findViewById<TextView>(R.id.topBarTimeTextView)

            dateTextView.text = topBarDateText
            timeTextView.text = topBarTimeText
        }

        /*
        Setup out color edit content list
         */
        fun setupColorEditorRecyclerView(activity: Activity,
                                         presetColorRecyclerView: RecyclerView,
                                         colorEditorRecyclerAdapterInterface: ColorRecyclerAdapter.ColorRecyclerInterface) {

            // setup adapter showing the preset colors
            val colorRecyclerAdapter = ColorRecyclerAdapter(
                colorEditorRecyclerAdapterInterface, activity, CommonConstants.EDITING_PRESET_COLOR_LIST
            )


            // The application context is used, so the layout manager keeps no reference to the
            // activity.
            val customLinearLayoutManager = LinearLayoutManager(activity.applicationContext, LinearLayoutManager.HORIZONTAL, false)

            // set true if you are sure that changes in content won't change the layout size of list.
            // setting this to true can be performant
            presetColorRecyclerView.setHasFixedSize(true)

            presetColorRecyclerView.adapter = colorRecyclerAdapter
            presetColorRecyclerView.layoutManager = customLinearLayoutManager
        }

        /*
        Setup out color edit content views' click listeners
         */
        fun setupColorEditorListeners(activity: Activity,
                                      colorCancelOnClickListener: View.OnClickListener, colorConfirmOnClickListener: View.OnClickListener,
                                      fontOptionListenser: View.OnClickListener, bgOptionListenser: View.OnClickListener,
                                      seekBarOnChangeListener: SeekBar.OnSeekBarChangeListener) {

            // All colour editor views come from the activity's layout. The four seek bars share
            // one listener, which tells them apart by the SeekBar passed to its callbacks.
            val colorEditorCancelView = activity.findViewById<View>(R.id.colorEditorCancelView)
            val colorEditorConfirmView = activity.findViewById<View>(R.id.colorEditorConfirmView)
            val colorEditorFontTextView = activity.findViewById<TextView>(R.id.colorEditorFontTextView)
            val colorEditorBgTextView = activity.findViewById<TextView>(R.id.colorEditorBgTextView)
            val redSeekBar = activity.findViewById<SeekBar>(R.id.redSeekBar)
            val greenSeekBar = activity.findViewById<SeekBar>(R.id.greenSeekBar)
            val blueSeekBar = activity.findViewById<SeekBar>(R.id.blueSeekBar)
            val alphaSeekBar = activity.findViewById<SeekBar>(R.id.alphaSeekBar)

            colorEditorCancelView.setOnClickListener (colorCancelOnClickListener)
            colorEditorConfirmView.setOnClickListener (colorConfirmOnClickListener)

            colorEditorFontTextView.setOnClickListener (fontOptionListenser)
            colorEditorBgTextView.setOnClickListener (bgOptionListenser)

            redSeekBar.setOnSeekBarChangeListener(seekBarOnChangeListener)
            greenSeekBar.setOnSeekBarChangeListener(seekBarOnChangeListener)
            blueSeekBar.setOnSeekBarChangeListener(seekBarOnChangeListener)
            alphaSeekBar.setOnSeekBarChangeListener(seekBarOnChangeListener)
        }


        // The colour editor keeps its font and background state as tags on the highlight view.
        fun notifyViewToSetColorEditorFontOptionIsOnAndColorEditorValues(
            activity: Activity,
            isOn: Boolean,
            progressRed: Int,
            progressGreen: Int,
            progressBlue: Int,
            progressAlpha: Int,
            animate: Boolean
        ) {

            // The font-visible flag is kept as a tag on the highlight view, where
            // notifyViewToGetColorEditorFontOptionIsOn reads it back.
            activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)
                .setTag(R.string.is_font_visible_tag_key, isOn)

            // When on, the font highlight layout is applied, the font label turns green and the
            // four seek bars take the given progress values; when off, only the label turns grey.
            if (isOn) {
                setFontHighlightAndAnimateIfNeeded(activity, animate)

                activity.findViewById<TextView>(R.id.colorEditorFontTextView).setTextColor(
                    ContextCompat.getColor(
                        activity.applicationContext,
                        R.color.styleMintGreen
                    )
                )
                // Setting progress from code still calls the seek bars' change listener, with
                // fromUser false, so the listener must check that flag to tell these writes from
                // user drags.
                activity.findViewById<SeekBar>(R.id.redSeekBar).progress = progressRed
                activity.findViewById<SeekBar>(R.id.greenSeekBar).progress = progressGreen
                activity.findViewById<SeekBar>(R.id.blueSeekBar).progress = progressBlue
                activity.findViewById<SeekBar>(R.id.alphaSeekBar).progress = progressAlpha
            } else {
                activity.findViewById<TextView>(R.id.colorEditorFontTextView).setTextColor(
                    ContextCompat.getColor(
                        activity.applicationContext,
                        R.color.styleGrey2
                    )
                )
            }
        }

        /**
         * Saves the font colour channels as tags so
         * notifyViewToSetColorEditorFontOptionIsOnAndLoadSeekBarValues can restore them after
         * switching options.
         */
        fun notifyViewToSetColorEditorFontOptionColorEditorValues(
            activity: Activity,
            progressRed: Int,
            progressGreen: Int,
            progressBlue: Int,
            progressAlpha: Int
        ) {
            val backgroundHighlightView =
                activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)

            backgroundHighlightView.setTag(R.string.red_font_progress_tag_key, progressRed)
            backgroundHighlightView.setTag(R.string.green_font_progress_tag_key, progressGreen)
            backgroundHighlightView.setTag(R.string.blue_font_progress_tag_key, progressBlue)
            backgroundHighlightView.setTag(R.string.alpha_font_progress_tag_key, progressAlpha)
        }

        /**
         * A missing or non-Int tag reads as 0; the green, blue and alpha getters below behave the
         * same way.
         */
        fun notifyViewToGetColorEditorFontOptionRedValues(activity: Activity): Int {
            return activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)
                .getTag(R.string.red_font_progress_tag_key) as? Int ?: 0
        }

        fun notifyViewToGetColorEditorFontOptionGreenValues(activity: Activity): Int {
            return activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)
                .getTag(R.string.green_font_progress_tag_key) as? Int ?: 0
        }

        fun notifyViewToGSetColorEditorFontOptionBlueValues(activity: Activity): Int {
            return activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)
                .getTag(R.string.blue_font_progress_tag_key) as? Int ?: 0
        }

        fun notifyViewToGetColorEditorFontOptionAlphaValues(activity: Activity): Int {
            return activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)
                .getTag(R.string.alpha_font_progress_tag_key) as? Int ?: 0
        }

        /**
         * Restores the saved font channels to the seek bars when switching to the font option;
         * channels never saved load as 0.
         */
        fun notifyViewToSetColorEditorFontOptionIsOnAndLoadSeekBarValues(
            activity: Activity,
            isOn: Boolean
        ) {

            val backgroundHighlightView =
                activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)

            backgroundHighlightView.setTag(R.string.is_font_visible_tag_key, isOn)

            if (isOn) {
                setFontHighlightAndAnimateIfNeeded(activity, true)

                activity.findViewById<TextView>(R.id.colorEditorFontTextView).setTextColor(
                    ContextCompat.getColor(
                        activity.applicationContext,
                        R.color.styleMintGreen
                    )
                )

                val red = backgroundHighlightView.getTag(R.string.red_font_progress_tag_key) as? Int
                    ?: 0
                val green =
                    backgroundHighlightView.getTag(R.string.green_font_progress_tag_key) as? Int
                        ?: 0
                val blue =
                    backgroundHighlightView.getTag(R.string.blue_font_progress_tag_key) as? Int ?: 0
                val alpha =
                    backgroundHighlightView.getTag(R.string.alpha_font_progress_tag_key) as? Int
                        ?: 0

                activity.findViewById<SeekBar>(R.id.redSeekBar).progress = red
                activity.findViewById<SeekBar>(R.id.greenSeekBar).progress = green
                activity.findViewById<SeekBar>(R.id.blueSeekBar).progress = blue
                activity.findViewById<SeekBar>(R.id.alphaSeekBar).progress = alpha
            } else {
                activity.findViewById<TextView>(R.id.colorEditorFontTextView).setTextColor(
                    ContextCompat.getColor(
                        activity.applicationContext,
                        R.color.styleGrey2
                    )
                )
            }
        }

        /**
         * Background counterpart. Its flag and channels use background tag keys on the same
         * highlight view, so font and background values are kept apart by key, not by view.
         */
        fun notifyViewToSetColorEditorBgOptionIsOnAndLoadSeekBarValues(
            activity: Activity,
            isOn: Boolean
        ) {
            val backgroundHighlightView =
                activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)

            backgroundHighlightView.setTag(R.string.is_background_visible_tag_key, isOn)

            if (isOn) {
                // SetBackgroundHighlightAndAnimateIfNeeded always animates here;
                // notifyViewToSetColorEditorBgOptionIsOnAndColorEditorValues lets the caller
                // choose.
                SetBackgroundHighlightAndAnimateIfNeeded(activity, true)
                activity.findViewById<TextView>(R.id.colorEditorBgTextView).setTextColor(
                    ContextCompat.getColor(
                        activity.applicationContext,
                        R.color.styleMintGreen
                    )
                )

                val red =
                    backgroundHighlightView.getTag(R.string.red_background_progress_tag_key) as? Int
                        ?: 0
                val green =
                    backgroundHighlightView.getTag(R.string.green_background_progress_tag_key) as? Int
                        ?: 0
                val blue =
                    backgroundHighlightView.getTag(R.string.blue_background_progress_tag_key) as? Int
                        ?: 0
                val alpha =
                    backgroundHighlightView.getTag(R.string.alpha_background_progress_tag_key) as? Int
                        ?: 0

                activity.findViewById<SeekBar>(R.id.redSeekBar).progress = red
                activity.findViewById<SeekBar>(R.id.greenSeekBar).progress = green
                activity.findViewById<SeekBar>(R.id.blueSeekBar).progress = blue
                activity.findViewById<SeekBar>(R.id.alphaSeekBar).progress = alpha
            } else {
                activity.findViewById<TextView>(R.id.colorEditorBgTextView).setTextColor(
                    ContextCompat.getColor(
                        activity.applicationContext,
                        R.color.styleGrey2
                    )
                )
            }
        }

        /**
         * Background counterpart of notifyViewToSetColorEditorFontOptionIsOnAndColorEditorValues;
         * it stores the flag and pushes the given channels to the seek bars.
         */
        fun notifyViewToSetColorEditorBgOptionIsOnAndColorEditorValues(
            activity: Activity,
            isOn: Boolean,
            progressRed: Int,
            progressGreen: Int,
            progressBlue: Int,
            progressAlpha: Int,
            animate: Boolean
        ) {
            activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)
                .setTag(R.string.is_background_visible_tag_key, isOn)

            if (isOn) {
                SetBackgroundHighlightAndAnimateIfNeeded(activity, animate)
                activity.findViewById<TextView>(R.id.colorEditorBgTextView).setTextColor(
                    ContextCompat.getColor(
                        activity.applicationContext,
                        R.color.styleMintGreen
                    )
                )
                activity.findViewById<SeekBar>(R.id.redSeekBar).progress = progressRed
                activity.findViewById<SeekBar>(R.id.greenSeekBar).progress = progressGreen
                activity.findViewById<SeekBar>(R.id.blueSeekBar).progress = progressBlue
                activity.findViewById<SeekBar>(R.id.alphaSeekBar).progress = progressAlpha
            } else {
                activity.findViewById<TextView>(R.id.colorEditorBgTextView).setTextColor(
                    ContextCompat.getColor(
                        activity.applicationContext,
                        R.color.styleGrey2
                    )
                )
            }
        }

        /**
         * Saves the background channels under their own keys on the shared highlight view.
         */
        fun notifyViewToSetColorEditorBgOptionColorEditorValues(
            activity: Activity,
            progressRed: Int,
            progressGreen: Int,
            progressBlue: Int,
            progressAlpha: Int
        ) {
            activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView).apply {
                setTag(R.string.red_background_progress_tag_key, progressRed)
                setTag(R.string.green_background_progress_tag_key, progressGreen)
                setTag(R.string.blue_background_progress_tag_key, progressBlue)
                setTag(R.string.alpha_background_progress_tag_key, progressAlpha)
            }
        }

        /**
         * Reads a saved background channel; a missing tag reads as 0, as do the other background
         * getters.
         */
        fun notifyViewToGetColorEditorBgOptionRedValues(activity: Activity): Int {
            return activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)
                .getTag(R.string.red_background_progress_tag_key) as? Int ?: 0
        }

        fun notifyViewToGetColorEditorBgOptionGreenValues(activity: Activity): Int {
            return activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)
                .getTag(R.string.green_background_progress_tag_key) as? Int ?: 0
        }

        fun notifyViewToGSetColorEditorBgOptionBlueValues(activity: Activity): Int {
            return activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)
                .getTag(R.string.blue_background_progress_tag_key) as? Int ?: 0
        }

        fun notifyViewToGetColorEditorBgOptionAlphaValues(activity: Activity): Int {
            return activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)
                .getTag(R.string.alpha_background_progress_tag_key) as? Int ?: 0
        }

        /**
         * Flags default to false when never set, so both options start off.
         */
        fun notifyViewToGetColorEditorFontOptionIsOn(activity: Activity): Boolean {
            return activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)
                .getTag(R.string.is_font_visible_tag_key) as? Boolean ?: false
        }

        fun notifyViewToGetColorEditorBgOptionIsOn(activity: Activity): Boolean {
            return activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)
                .getTag(R.string.is_background_visible_tag_key) as? Boolean ?: false
        }

        /**
         * These read the live seek bar positions, unlike the tag getters, which return the values
         * saved for one option.
         */
        fun notifyViewOfGetColorEditorRedValue(activity: Activity): Int {
            return activity.findViewById<SeekBar>(R.id.redSeekBar).progress
        }

        fun notifyViewOfGetColorEditorGreenValue(activity: Activity): Int {
            return activity.findViewById<SeekBar>(R.id.greenSeekBar).progress
        }

        fun notifyViewOfGetColorEditorBlueValue(activity: Activity): Int {
            return activity.findViewById<SeekBar>(R.id.blueSeekBar).progress
        }

        fun notifyViewOfGetColorEditorAlphaValue(activity: Activity): Int {
            return activity.findViewById<SeekBar>(R.id.alphaSeekBar).progress
        }

        /**
         * position indexes EDITING_PRESET_COLOR_LIST, the same list given to ColorRecyclerAdapter,
         * so an adapter position maps to its colour resource; a position outside the list throws.
         */
        fun notifyViewToGetColorEditorOnClickPresetColor(activity: Activity, position: Int): Int {
            return ContextCompat.getColor(
                activity.applicationContext,
                CommonConstants.EDITING_PRESET_COLOR_LIST[position]
            )
        }

        /**
         * Default background colour for a countdown, resolved from a colour resource with the
         * application context.
         */
        fun notifyViewToGetDefaultCountdownBackgroundColor(activity: Activity): Int {
            return ContextCompat.getColor(
                activity.applicationContext,
                R.color.editorPresetBlackWithAlpha
            )
        }

        /**
         * Horizontal unit picker; setHasFixedSize tells the RecyclerView that adapter changes do
         * not change its own size.
         */
        fun setupUnitsEditorRecyclerView(
            activity: Activity,
            unitsRecyclerView: RecyclerView,
            unitsEditorRecyclerAdapterInterface: UnitsRecyclerAdapter.UnitsRecyclerInterface
        ): UnitsRecyclerAdapter {
            val customAdapter =
                UnitsRecyclerAdapter(
                    unitsEditorRecyclerAdapterInterface,
                    activity
                )
            val layoutManager =
                LinearLayoutManager(
                    activity.applicationContext,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            unitsRecyclerView.setHasFixedSize(true)
            unitsRecyclerView.adapter = customAdapter
            unitsRecyclerView.layoutManager = layoutManager

            return customAdapter
        }

        /**
         * Wires the cancel and confirm views of the unit editor; both must exist in the activity's
         * layout.
         */
        fun setupUnitsEditorListeners(
            activity: Activity,
            unitsCancelOnClickListener: View.OnClickListener,
            unitsConfirmOnClickListener: View.OnClickListener
        ) {
            activity.findViewById<View>(R.id.editorUnitCancelView)
                .setOnClickListener(unitsCancelOnClickListener)
            activity.findViewById<View>(R.id.editorUnitConfirmView)
                .setOnClickListener(unitsConfirmOnClickListener)
        }

        /**
         * Vertical font picker; the adapter is returned so the caller can update the selection and
         * scroll position.
         */
        fun setupFontEditorRecyclerView(
            activity: Activity,
            fontRecyclerView: RecyclerView,
            fontRecyclerInterface: FontRecyclerAdapter.FontRecyclerInterface
        ): FontRecyclerAdapter {
            val customAdapter =
                FontRecyclerAdapter(
                    fontRecyclerInterface,
                    activity
                )
            val layoutManager =
                LinearLayoutManager(
                    activity.applicationContext,
                    LinearLayoutManager.VERTICAL,
                    false
                )
            fontRecyclerView.setHasFixedSize(true)
            fontRecyclerView.adapter = customAdapter
            fontRecyclerView.layoutManager = layoutManager
            return customAdapter
        }

        /**
         * Wires the confirm and cancel views of the font editor.
         */
        fun setUpFontEditorListeners(
            activity: Activity,
            fontEditorConfirmViewOnClickListener: View.OnClickListener,
            fontEditorCancelViewOnClickListener: View.OnClickListener
        ) {
            activity.findViewById<View>(R.id.fontEditorConfirmView)
                .setOnClickListener(fontEditorConfirmViewOnClickListener)
            activity.findViewById<View>(R.id.fontEditorCancelView)
                .setOnClickListener(fontEditorCancelViewOnClickListener)
        }

        /**
         * Callbacks forwarded from the CountDownTimer built in notifyViewToStartNewCountDownTimer.
         */
        interface CountDownTimerInterface {
            fun onTick(millisUntilFinished: Long)
            fun onFinish()
        }

        /**
         * Callbacks for the slideshow timer, with the same shape as CountDownTimerInterface.
         */
        interface SlideshowCountDownTimerInterface {
            fun onTick(millisUntilFinished: Long)
            fun onFinish()
        }

        /**
         * A null-safe cancel, so callers can pass a timer that was never started.
         */
        fun notifyViewToStopCountDownTimer(oldCountDownTimer: CountDownTimer?) {
            oldCountDownTimer?.cancel()
        }

        /**
         * Cancels the old timer first so two timers never tick for the same countdown, then starts
         * and returns a new one, which the caller must keep in order to cancel it later.
         */
        fun notifyViewToStartNewCountDownTimer(
            oldCountDownTimer: CountDownTimer?,
            newCountDownTime: Long,
            newInterval: Long,
            countDownTimerInterface: CountDownTimerInterface
        ): CountDownTimer {

            oldCountDownTimer?.cancel()
            // CountDownTimer posts its callbacks through a Handler created with it, so it must be
            // created on a thread with a Looper, such as the main thread.
            val newCountDownTimer = object : CountDownTimer(newCountDownTime, newInterval) {

                override fun onTick(millisUntilFinished: Long) {
                    countDownTimerInterface.onTick(millisUntilFinished)
                }

                override fun onFinish() {
                    countDownTimerInterface.onFinish()
                }
            }
            newCountDownTimer.start()
            return newCountDownTimer
        }

        fun notifyViewToStopSlideshowCountDownTimer(oldCountDownTimer: CountDownTimer?) {
            oldCountDownTimer?.cancel()
        }

        /**
         * Slideshow timer lifecycle, with the same cancel-then-start order as
         * notifyViewToStartNewCountDownTimer.
         */
        fun notifyViewToStartNewSlideShowCountDownTimer(
            oldCountDownTimer: CountDownTimer?,
            newCountDownTime: Long,
            newInterval: Long,
            slideshowCountDownTimerInterface: SlideshowCountDownTimerInterface
        ): CountDownTimer {

            oldCountDownTimer?.cancel()

            val newCountDownTimer = object : CountDownTimer(newCountDownTime, newInterval) {

                override fun onTick(millisUntilFinished: Long) {
                    slideshowCountDownTimerInterface.onTick(millisUntilFinished)
                }

                override fun onFinish() {
                    slideshowCountDownTimerInterface.onFinish()
                }
            }
            newCountDownTimer.start()
            return newCountDownTimer
        }

        /**
         * The adapter tracks attached holders in viewHolderMap keyed by hashCode;
         * notifyViewToUpdateAllCountdowns walks this map, so only attached rows are refreshed on
         * each tick.
         */
        fun notifyViewOfOnViewAttachedToWindow(
            mainRecyclerAdapter: MainRecyclerAdapter,
            viewHolder: MainRecyclerAdapter.ViewHolder
        ) {
            mainRecyclerAdapter.viewHolderMap[viewHolder.hashCode()] = viewHolder
        }

        /**
         * Removing on detach keeps the map limited to holders that are on screen.
         */
        fun notifyViewOfOnViewDetachedFromWindow(
            mainRecyclerAdapter: MainRecyclerAdapter,
            viewHolder: MainRecyclerAdapter.ViewHolder
        ) {
            mainRecyclerAdapter.viewHolderMap.remove(viewHolder.hashCode())
        }

        /**
         * Same attach bookkeeping for the drawer list's holders.
         */
        fun notifyViewOfOnViewAttachedToWindow(
            countdownListRecyclerAdapter: CountdownListRecyclerAdapter,
            countdownListViewHolder: CountdownListRecyclerAdapter.CountdownListViewHolder
        ) {
            countdownListRecyclerAdapter.viewHolderMap[countdownListViewHolder.hashCode()] =
                countdownListViewHolder
        }

        fun notifyViewOfOnViewDetachedFromWindow(
            countdownListRecyclerAdapter: CountdownListRecyclerAdapter,
            countdownListViewHolder: CountdownListRecyclerAdapter.CountdownListViewHolder
        ) {
            countdownListRecyclerAdapter.viewHolderMap.remove(countdownListViewHolder.hashCode())
        }

        /**
         * Same attach bookkeeping for the widget setup list's holders.
         */
        fun notifyViewOfOnViewAttachedToWindow(
            mainRecyclerAdapter: AppWidgetSetupRecyclerAdapter,
            viewHolder: AppWidgetSetupRecyclerAdapter.ViewHolder
        ) {
            mainRecyclerAdapter.viewHolderMap[viewHolder.hashCode()] = viewHolder
        }

        fun notifyViewOfOnViewDetachedFromWindow(
            mainRecyclerAdapter: AppWidgetSetupRecyclerAdapter,
            viewHolder: AppWidgetSetupRecyclerAdapter.ViewHolder
        ) {
            mainRecyclerAdapter.viewHolderMap.remove(viewHolder.hashCode())
        }

        /**
         * Refreshes every attached main-list holder through the per-holder overload below.
         */
        fun notifyViewToUpdateAllCountdowns(
            context: Context,
            mainRecyclerAdapter: MainRecyclerAdapter
        ) {
            (mainRecyclerAdapter.viewHolderMap.values).forEach { viewHolder ->
                notifyViewToUpdateAllCountdowns(
                    context,
                    viewHolder
                )
            }
        }

        /**
         * Holders without a model are skipped; otherwise the single or multiple layout is filled
         * at full size, never preview size, and then the phrase is set.
         */
        fun notifyViewToUpdateAllCountdowns(
            context: Context,
            viewHolder: MainRecyclerAdapter.ViewHolder
        ) {
            viewHolder.mainCountdownModel?.let { mainCountdownModel ->
                if (CommonViewUtils.isMultipleUnitMainCountdown(mainCountdownModel)) {
                    CommonViewUtils.processViewHolderForMultipleUnits(
                        context,
                        viewHolder.unitAndPhraseConstraintLayout,
                        viewHolder.multipleUnitConstraintLayout,
                        viewHolder.singleUnitConstraintLayout,
                        viewHolder.countdownYearValueTextView,
                        viewHolder.countdownYearUnitTextView,
                        viewHolder.countdownMonthValueTextView,
                        viewHolder.countdownMonthUnitTextView,
                        viewHolder.countdownWeekValueTextView,
                        viewHolder.countdownWeekUnitTextView,
                        viewHolder.countdownDayValueTextView,
                        viewHolder.countdownDayUnitTextView,
                        viewHolder.countdownHourValueTextView,
                        viewHolder.countdownHourUnitTextView,
                        viewHolder.countdownMinuteValueTextView,
                        viewHolder.countdownMinuteUnitTextView,
                        viewHolder.countdownSecondValueTextView,
                        viewHolder.countdownSecondUnitTextView,
                        mainCountdownModel
                    )
                } else {
                    CommonViewUtils.processViewHolderForSingleUnits(
                        context,
                        viewHolder.unitAndPhraseConstraintLayout,
                        viewHolder.multipleUnitConstraintLayout,
                        viewHolder.singleUnitConstraintLayout,
                        viewHolder.countdownSingleUnitValueTextView,
                        viewHolder.countdownSingleUnitUnitTextView,
                        mainCountdownModel
                    )
                }
                processViewHolderPhrase(
                    context,
                    viewHolder.phraseTextView,
                    mainCountdownModel
                )
            }
        }

        /**
         * Drawer rows get a summary line instead of the full layout; holders without a model are
         * skipped.
         */
        fun notifyViewToUpdateAllCountdowns(
            context: Context,
            countdownListRecyclerAdapter: CountdownListRecyclerAdapter
        ) {
            countdownListRecyclerAdapter.viewHolderMap.values.forEach { countdownListViewHolder ->
                countdownListViewHolder.drawerCountdownModel?.let { countdownModel ->
                    notifyViewToUpdateDrawerCountdownSummaryAndPhraseTextView(
                        context,
                        countdownModel,
                        countdownListViewHolder.summaryTextView,
                        countdownListViewHolder.phraseTextView
                    )
                }
            }
        }

        /**
         * Drawer summaries always use the single-unit form, with the unit order of
         * getDrawerCountdownModelValueAndUnit.
         */
        fun notifyViewToUpdateDrawerCountdownSummaryAndPhraseTextView(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            summaryTextView: TextView,
            phraseTextView: TextView
        ) {
            processDrawerCountdownViewHolderForSingleUnitsSummary(
                context,
                baseCountdownModel,
                summaryTextView,
                phraseTextView
            )
        }

        /**
         * The summary text is value, space, unit; the phrase text is copied unchanged.
         */
        private fun processDrawerCountdownViewHolderForSingleUnitsSummary(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            summaryTextView: TextView,
            phraseTextView: TextView
        ) {
            val summaryValueAndUnitsTriple = getDrawerCountdownModelValueAndUnit(
                context,
                baseCountdownModel
            )
            // With no unit present this becomes a single space.
            summaryTextView.text =
                summaryValueAndUnitsTriple.first + " " + summaryValueAndUnitsTriple.second
            processViewHolderPhraseSummary(
                phraseTextView,
                baseCountdownModel
            )
        }

        // Picks the first unit, from days down to heartbeats, that has a display value.
        private fun getDrawerCountdownModelValueAndUnit(
            context: Context,
            mainCountdownModel: BaseCountdownModel
        ): Triple<String, String, CommonConstants.UNIT> {
            when {
                mainCountdownModel.dayDisplayValue != null -> {
                    return processDayUnits(context, mainCountdownModel, false).let {
                        Triple(it.first, it.second, CommonConstants.UNIT.DAY)
                    }
                }
                mainCountdownModel.hourDisplayValue != null -> {
                    return processHourUnits(context, mainCountdownModel, false).let {
                        Triple(it.first, it.second, CommonConstants.UNIT.HOUR)
                    }
                }
                mainCountdownModel.minuteDisplayValue != null -> {
                    return processMinuteUnits(context, mainCountdownModel, false).let {
                        Triple(it.first, it.second, CommonConstants.UNIT.MINUTE)
                    }
                }
                mainCountdownModel.secondDisplayValue != null -> {
                    return processSecondUnits(context, mainCountdownModel, false).let {
                        Triple(it.first, it.second, CommonConstants.UNIT.SECOND)
                    }
                }
                mainCountdownModel.heartBeatDisplayValue != null -> {
                    return processHeartBeatUnits(context, mainCountdownModel, false).let {
                        Triple(it.first, it.second, CommonConstants.UNIT.HEARTBEAT)
                    }
                }
            }
            return Triple("", "", CommonConstants.UNIT.YEAR)
        }

        /**
         * Main-list summary: two or more time units give the multi-unit line, otherwise the
         * first-unit line; the phrase is set in both cases.
         */
        fun notifyViewToUpdateCountdownSummaryAndPhraseTextView(
            context: Context,
            baseCountdownModel: BaseCountdownModel,
            summaryTextView: TextView,
            phraseTextView: TextView
        ) {
            if (isMultipleUnitMainCountdown(baseCountdownModel)) {
                processViewHolderForMultipleUnitsSummary(
                    context,
                    summaryTextView,
                    baseCountdownModel
                )
            } else {
                processViewHolderForSingleUnitsSummary(
                    context,
                    summaryTextView,
                    baseCountdownModel
                )
            }
            processViewHolderPhraseSummary(
                phraseTextView,
                baseCountdownModel
            )
        }

        /**
         * Activity variant used for the editing preview: each view is looked up by id, and
         * everything can be scaled to the preview size.
         */
        fun notifyViewToUpdateAllCountdowns(
            activity: Activity,
            mainCountdownModel: BaseCountdownModel,
            usePreviewPercentage: Boolean
        ) {
            // The same single or multiple choice as the holder variant; only the source of the
            // views and the preview flag differ.
            if (CommonViewUtils.isMultipleUnitMainCountdown(mainCountdownModel)) {
                CommonViewUtils.processViewHolderForMultipleUnits(
                    activity.applicationContext,
                    activity.findViewById(R.id.unitAndPhraseConstraintLayout),
                    activity.findViewById(R.id.multipleUnitConstraintLayout),
                    activity.findViewById(R.id.singleUnitConstraintLayout),
                    activity.findViewById(R.id.countdownYearValueTextView),
                    activity.findViewById(R.id.countdownYearUnitTextView),
                    activity.findViewById(R.id.countdownMonthValueTextView),
                    activity.findViewById(R.id.countdownMonthUnitTextView),
                    activity.findViewById(R.id.countdownWeekValueTextView),
                    activity.findViewById(R.id.countdownWeekUnitTextView),
                    activity.findViewById(R.id.countdownDayValueTextView),
                    activity.findViewById(R.id.countdownDayUnitTextView),
                    activity.findViewById(R.id.countdownHourValueTextView),
                    activity.findViewById(R.id.countdownHourUnitTextView),
                    activity.findViewById(R.id.countdownMinuteValueTextView),
                    activity.findViewById(R.id.countdownMinuteUnitTextView),
                    activity.findViewById(R.id.countdownSecondValueTextView),
                    activity.findViewById(R.id.countdownSecondUnitTextView),
                    mainCountdownModel,
                    usePreviewPercentage
                )
            } else {
                CommonViewUtils.processViewHolderForSingleUnits(
                    activity.applicationContext,
                    activity.findViewById(R.id.unitAndPhraseConstraintLayout),
                    activity.findViewById(R.id.multipleUnitConstraintLayout),
                    activity.findViewById(R.id.singleUnitConstraintLayout),
                    activity.findViewById(R.id.countdownSingleUnitValueTextView),
                    activity.findViewById(R.id.countdownSingleUnitUnitTextView),
                    mainCountdownModel,
                    usePreviewPercentage
                )
            }
            processViewHolderPhrase(
                activity.applicationContext,
                activity.findViewById(R.id.phraseTextView),
                mainCountdownModel,
                usePreviewPercentage
            )
        }

        /**
         * BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while the
         * binding lasts.
         */
        fun notifyViewToBindCountdownService(
            context: Context,
            serviceConnection: ServiceConnection,
            countdownServiceClass: Class<*>
        ) {
            val countdownServiceIntent = Intent(
                context,
                countdownServiceClass
            )
            // The connection's callbacks report when the service is connected; the bind call
            // itself only starts the process.
            context.bindService(countdownServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        }

        fun notifyViewToUnbindCountdownService(
            context: Context,
            serviceConnection: ServiceConnection
        ) {
            // Unbinding a connection that is not bound throws IllegalArgumentException, so each
            // call must pair with an earlier notifyViewToBindCountdownService.
            context.unbindService(serviceConnection)
        }

        fun notifyViewToGetMinHeight(
            applicationContext: Context,
            appWidgetId: Int
        ): Int {
            val appWidgetManager = AppWidgetManager.getInstance(applicationContext)
            // Widget options hold sizes in dp; a missing minimum height reads as 0.
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            return options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        }

        fun notifyViewToGetAllAppWidgetIds(
            applicationContext: Context,
            countdownRegularAppWidgetProviderClass: Class<*>,
            countdownLargeAppWidgetProviderClass: Class<*>
        ): IntArray {
            // Regular ids come first, then large ones; either part may be empty if its lookup
            // failed.
            return processAllRegularAppWidgetIds(
                applicationContext,
                countdownRegularAppWidgetProviderClass
            ) +
                    processAllLargeAppWidgetIds(
                        applicationContext,
                        countdownLargeAppWidgetProviderClass
                    )
        }

        /**
         * A common method that can be invoked to pass the implementing activity context down to
         * the processor. The processor will use the application context to manage the app widgets.
         * Upon that, the processor will also return the app widget ids.
         */
        fun notifyViewToGetAllRegularAppWidgetIds(applicationContext: Context, countdownRegularAppWidgetProviderClass: Class<*>) =
            processAllRegularAppWidgetIds(applicationContext, countdownRegularAppWidgetProviderClass)


        /**
         * A common method that can be invoked to pass the implementing activity context down to
         * the processor. The processor will use the application context to manage the app widgets.
         * Upon that, the processor will also return the app widget ids.
         */
        fun notifyViewToGetAllLargeAppWidgetIds(applicationContext: Context, countdownLargeAppWidgetProviderClass: Class<*>) =
            processAllLargeAppWidgetIds(applicationContext, countdownLargeAppWidgetProviderClass)


        /**
         * A helper method that processes and retrieves all large app widget ids.
         */
        private fun processAllLargeAppWidgetIds(applicationContext: Context, countdownLargeAppWidgetProviderClass: Class<*>): IntArray {
            // Starts empty, so any exception during the lookup returns an empty array instead of
            // propagating.
            var appWidgetIds = intArrayOf()

            try {
                //get all the large app widgets
                val thisWidget = ComponentName(applicationContext, countdownLargeAppWidgetProviderClass)
                val appWidgetManager: AppWidgetManager =
                    AppWidgetManager.getInstance(applicationContext)
                appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
            } catch (npex: Exception){

            }

            return appWidgetIds
        }


        /**
         * A helper method that processes and retrieves all regular app widget ids.
         */
        private fun processAllRegularAppWidgetIds(applicationContext: Context, countdownRegularAppWidgetProviderClass: Class<*>): IntArray {
            // Same empty fallback as the large lookup above.
            var appWidgetIds = intArrayOf()

            try {
                //get all the regular-sized app widgets
                val thisWidget = ComponentName(applicationContext, countdownRegularAppWidgetProviderClass)
                val appWidgetManager: AppWidgetManager =
                    AppWidgetManager.getInstance(applicationContext)
                appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
            } catch (npex: Exception){

            }

            return appWidgetIds
        }

        /**
         * A common method that can be invoked to notify activity to display the color editor.
         */
        fun notifyViewToShowColorEditor(activity: Activity) {
            //toggle to set visibility
            val displayConstraintLayoutId: Int = R.layout.activity_editing_color_display
            val colorEditorConstraintLayout: ConstraintLayout = activity.findViewById(R.id.colorEditorConstraintLayout)

            // The layout id names a constraint layout file whose constraints are cloned and
            // applied to the editing screen; the visibility tag set next is what
            // notifyViewToHideDetailEditor later checks.
            processDetailEditorShowAnimation(activity, displayConstraintLayoutId)
            colorEditorConstraintLayout.setTag(R.string.is_visible_tag_key, true)

            //adjust editing belt tag
            adjustMainEditingBeltTagToInvisible(activity)
        }


        /**
         * A common method that can be invoked to notify activity to display the unit editor.
         */
        fun notifyViewToShowUnitsEditor(activity: Activity) {
            //toggle to set visibility
            val displayConstraintLayoutId: Int = R.layout.activity_editing_unit_display
            val unitEditorConstraintLayout: ConstraintLayout = activity.findViewById(R.id.unitEditorConstraintLayout)

            // The unit editor opens the same way: constraints first, then the visibility tag, then
            // the belt tag.
            processDetailEditorShowAnimation(activity, displayConstraintLayoutId)
            unitEditorConstraintLayout.setTag(R.string.is_visible_tag_key, true)

            //adjust editing belt tag
            adjustMainEditingBeltTagToInvisible(activity)
        }


        /**
         * A common method that can be invoked to notify activity to display the font editor.
         */
        fun notifyViewToShowFontEditor(activity: Activity) {
            //toggle to set visibility
            val displayConstraintLayoutId: Int = R.layout.activity_editing_font_display
            val fontEditorConstraintLayout: ConstraintLayout = activity.findViewById(R.id.fontEditorConstraintLayout)

            // Posted so the animation and the tags run after the font editor's next layout pass,
            // while the other editors apply immediately.
            fontEditorConstraintLayout.post(Runnable {
                processDetailEditorShowAnimation(activity, displayConstraintLayoutId)
                fontEditorConstraintLayout.setTag(R.string.is_visible_tag_key, true)

                //adjust editing belt tag
                adjustMainEditingBeltTagToInvisible(activity)
            })
        }


        /**
         * A common method that can be invoked to notify activity to display the type editor.
         */
        fun notifyViewToShowTypeEditor(activity: Activity) {
            //toggle to set visibility
            val displayConstraintLayoutId: Int = R.layout.activity_editing_type_display
            val typeEditorConstraintLayout: ConstraintLayout = activity.findViewById(R.id.typeEditorConstraintLayout)

            // The type editor opens with the same three steps as the colour editor.
            processDetailEditorShowAnimation(activity, displayConstraintLayoutId)
            typeEditorConstraintLayout.setTag(R.string.is_visible_tag_key, true)

            //adjust editing belt tag
            adjustMainEditingBeltTagToInvisible(activity)
        }


        /**
         * A common method that can be invoked to notify activity to display the photo editor.
         */
        fun notifyViewToShowPhotoEditor(activity: Activity) {
            //toggle to set visibility
            val displayConstraintLayoutId: Int = R.layout.activity_editing_photo_display
            val photoEditorConstraintLayout: ConstraintLayout = activity.findViewById(R.id.photoEditorConstraintLayout)

            // The photo editor opens with the same three steps.
            processDetailEditorShowAnimation(activity, displayConstraintLayoutId)
            photoEditorConstraintLayout.setTag(R.string.is_visible_tag_key, true)

            //adjust editing belt tag
            adjustMainEditingBeltTagToInvisible(activity)
        }


        /**
         * A common method that can be invoked to notify activity to display the photo editor
         * bottom sheet.
         */
        fun notifyViewToShowPhotoEditorBottomSheet(activity: Activity, photoEditorFittedBottomSheetDialogInterface: FittedBottomSheetDialog.FittedBottomSheetDialogInterface) {
            // Shows the photo editor's bottom sheet with the options listed in CommonConstants;
            // choices are reported to the given interface.
            val fittedBottomSheetOptions = CommonConstants.displayPhotoEditorBottomSheetOptions
            val fittedBottomSheetDialog = FittedBottomSheetDialog(activity)

            fittedBottomSheetDialog.show(fittedBottomSheetOptions, null, photoEditorFittedBottomSheetDialogInterface)
        }


        /**
         * A common method that can be invoked to notify activity to display the slide show editor.
         */
        fun notifyViewToShowSlideShowEditor(activity: Activity) {
            //toggle to set visibility
            val displayConstraintLayoutId: Int = R.layout.activity_editing_slide_show_display
            val slideshowEditorConstraintLayout: ConstraintLayout = activity.findViewById(R.id.slideshowEditorConstraintLayout)

            // The slideshow editor opens with the same three steps.
            processDetailEditorShowAnimation(activity, displayConstraintLayoutId)
            slideshowEditorConstraintLayout.setTag(R.string.is_visible_tag_key, true)

            //adjust editing belt tag
            adjustMainEditingBeltTagToInvisible(activity)
        }


        /**
         * A common method that can be invoked to notify activity to display the title editor.
         */
        fun notifyViewToShowTitleEditor(activity: Activity, keyboardHeightPixel: Int) {
            //toggle to set visibility
            val displayConstraintLayoutId: Int = R.layout.activity_editing_title_display
            val titleEditorConstraintLayout: ConstraintLayout = activity.findViewById(R.id.titleEditorConstraintLayout)

            // The title editor uses its own animation so the title belt can be lifted above the
            // keyboard by keyboardHeightPixel.
            processDetailEditorShowAnimationForTitle(activity, displayConstraintLayoutId, keyboardHeightPixel)
            titleEditorConstraintLayout.setTag(R.string.is_visible_tag_key, true)

            //adjust editing belt tag
            adjustMainEditingBeltTagToInvisible(activity)
        }


        /**
         * A common method that can be invoked to notify the activity to retrieve title editor's
         * edit text's text.
         */
        fun notifyViewToGetTitleEditorEditText(activity: Activity) = activity.findViewById<EditText>(R.id.titleEditorEditText).text.toString()


        /**
         * A common method that can be invoked to notify the activity to set the title editor's edit
         * text.
         */
        fun notifyViewToSetTitleEditorEditText(activity: Activity, newTitle: String) {
            val titleEditorEditText = activity.findViewById<EditText>(R.id.titleEditorEditText)

            // setText replaces the whole content, and any text watcher added by
            // setupTitleEditorListeners is notified.
            titleEditorEditText.setText(newTitle)
        }


        /**
         * A common method that can be invoked to notify the activity to set the focus to the
         * title editor edit text.
         */
        fun notifyViewToAllowEditingOfTitleEditor(activity: Activity) {
            val titleEditorEditText = activity.findViewById<EditText>(R.id.titleEditorEditText)

            // Focus is requested before the keyboard is shown so the input method attaches to this
            // edit text; SHOW_IMPLICIT marks the request as not made explicitly by the user.
            titleEditorEditText.requestFocus()
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE)
            if (inputMethodManager is InputMethodManager) {
                inputMethodManager.showSoftInput(titleEditorEditText, InputMethodManager.SHOW_IMPLICIT)
            }

            //shift the cursor towards the end of the previous text
            val existingTitle: Editable = titleEditorEditText.text
            // setSelection with the length puts the cursor after the last character; an empty
            // title needs no move.
            if(existingTitle.length > 0) {
                titleEditorEditText.setSelection(existingTitle.length)
            }
        }


        /**
         * A common method that can be invoked to notify the activity to disallow editing of the
         * title editor's edit text.
         */
        fun notifyViewToDisallowEditingOfTitleEditor(activity: Activity) {
            val titleEditorEditText = activity.findViewById<EditText>(R.id.titleEditorEditText)

            // Focus is cleared and then the keyboard is hidden by this view's window token.
            titleEditorEditText.clearFocus()
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE)
            if (inputMethodManager is InputMethodManager) {
                inputMethodManager.hideSoftInputFromWindow(titleEditorEditText.windowToken, 0)
            }
        }


        /**
         * A common method that can be invoked to notify the activities to set up event listeners
         * for the title editor edit text.
         */
        fun setupTitleEditorListeners(activity: Activity, titleEditorDoneOnClickListener: TextView.OnEditorActionListener, titleEditorKeyImeChangeListener: ExtendedEditText.KeyImeChange, titleEditorTextWatcher: TextWatcher) {
            // Three listeners are attached; addTextChangedListener adds rather than replaces, so
            // calling this twice registers the watcher twice.
            val titleEditorEditText = activity.findViewById<ExtendedEditText>(R.id.titleEditorEditText)

            titleEditorEditText.setOnEditorActionListener(titleEditorDoneOnClickListener)
            titleEditorEditText.setKeyImeChangeListener(titleEditorKeyImeChangeListener)
            titleEditorEditText.addTextChangedListener(titleEditorTextWatcher)

            //if the app type is BIRTHDAY, set the hint accordingly
            if(CommonConstants.appType == CommonConstants.AppType.BIRTHDAY) {
                titleEditorEditText.hint = "Name"
            }
        }


        /**
         * A common method that can be invoked to notify activity to display the music editor.
         */
        fun notifyViewToShowMusicEditor(activity: Activity) {
            //toggle to set visibility
            val displayConstraintLayoutId: Int = R.layout.activity_editing_music_display
            val musicEditorConstraintLayout: ConstraintLayout = activity.findViewById(R.id.musicEditorConstraintLayout)

            processDetailEditorShowAnimation(activity, displayConstraintLayoutId)
            musicEditorConstraintLayout.setTag(R.string.is_visible_tag_key, true)


            //adjust editing belt tag
            adjustMainEditingBeltTagToInvisible(activity)
        }


        /**
         * A common method that can be invoked to notify the activity to set up event listeners
         * for the type editor elements.
         */
        fun setupTypeEditorListeners(activity: Activity,
                                     typeEditorCountOnClickListener: View.OnClickListener,
                                     typeEditorAnniversaryOnClickListener: View.OnClickListener,
                                     typeEditorConfirmViewOnClickListener: View.OnClickListener,
                                     typeEditorCancelViewOnClickListener: View.OnClickListener) {
            // Both type options and the confirm and cancel views are wired; for the birthday app
            // type the two option labels are replaced with fixed text.
            val typeEditorCountConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.typeEditorCountConstraintLayout)
            val typeEditorAnniversaryConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.typeEditorAnniversaryConstraintLayout)
            val typeEditorConfirmView = activity.findViewById<View>(R.id.typeEditorConfirmView)
            val typeEditorCancelView = activity.findViewById<View>(R.id.typeEditorCancelView)

            typeEditorCountConstraintLayout.setOnClickListener(typeEditorCountOnClickListener)
            typeEditorAnniversaryConstraintLayout.setOnClickListener(typeEditorAnniversaryOnClickListener)
            typeEditorConfirmView.setOnClickListener(typeEditorConfirmViewOnClickListener)
            typeEditorCancelView.setOnClickListener(typeEditorCancelViewOnClickListener)

            //if the app type is BIRTHDAY, set the text accordingly
            if(CommonConstants.appType == CommonConstants.AppType.BIRTHDAY) {
                val typeEditorCountTextView = activity.findViewById<TextView>(R.id.typeEditorCountTextView)
                val typeEditorAnniversaryTextView = activity.findViewById<TextView>(R.id.typeEditorAnniversaryTextView)

                typeEditorCountTextView.text = "Age"

                typeEditorAnniversaryTextView.text = "Birthday"
            }
        }


        /**
         * A common method that can be invoked to notify the activity to highlight the type count
         * view.
         */
        fun notifyViewToHighlightTypeCount(activity: Activity) {
            val typeEditorCountConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.typeEditorCountConstraintLayout)
            val typeEditorCountImageView = activity.findViewById<ImageView>(R.id.typeEditorCountImageView)
            val typeEditorCountTextView = activity.findViewById<TextView>(R.id.typeEditorCountTextView)

            // Highlighting swaps in the on icon and green text, and the tag records the selection
            // for notifyViewToGetIsTypeCountSelected.
            typeEditorCountImageView.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_edit_type_countup_on))
            typeEditorCountTextView.setTextColor(activity.resources.getColor(R.color.styleMintGreen))

            //tag
            typeEditorCountConstraintLayout.setTag(R.string.editor_type_count_selected, true)
        }


        /**
         * A common method that can be invoked to notify the activity to retrieve the status if
         * type count is selected or not based on the view tag.
         */
        fun notifyViewToGetIsTypeCountSelected(activity: Activity): Boolean {
            val typeEditorCountConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.typeEditorCountConstraintLayout)

            val isCountSelectedTag = typeEditorCountConstraintLayout.getTag(R.string.editor_type_count_selected)

            // A tag never set reads as false, so neither type counts as selected until a highlight
            // call has run.
            return (isCountSelectedTag as? Boolean ?: false)
        }


        /**
         * A common method that can be invoked to notify the activity to grey out the anniversary
         * view.
         */
        fun notifyViewToGreyOutAnniversary(activity: Activity) {
            val typeEditorAnniversaryConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.typeEditorAnniversaryConstraintLayout)
            val typeEditorAnniversaryImageView = activity.findViewById<ImageView>(R.id.typeEditorAnniversaryImageView)
            val typeEditorAnniversaryTextView = activity.findViewById<TextView>(R.id.typeEditorAnniversaryTextView)

            // Birthday builds show birthday icons in the anniversary slot; the grey text and the
            // false tag are the same for both app types.
            if(CommonConstants.appType == CommonConstants.AppType.BIRTHDAY) {
                typeEditorAnniversaryImageView.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_edit_type_birthday_off))
            } else {
                typeEditorAnniversaryImageView.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_edit_type_anniversary_off))
            }
            typeEditorAnniversaryTextView.setTextColor(activity.resources.getColor(R.color.styleGrey4))

            //tag
            typeEditorAnniversaryConstraintLayout.setTag(R.string.editor_type_anniversary_selected, false)
        }


        /**
         * A common method that can be invoked to notify the activity to highlight the type
         * anniversary view.
         */
        fun notifyViewToHighlightTypeAnniversary(activity: Activity) {
            val typeEditorAnniversaryConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.typeEditorAnniversaryConstraintLayout)
            val typeEditorAnniversaryImageView = activity.findViewById<ImageView>(R.id.typeEditorAnniversaryImageView)
            val typeEditorAnniversaryTextView = activity.findViewById<TextView>(R.id.typeEditorAnniversaryTextView)

            // The highlight uses the same app-type split for its on icon and records true in the
            // tag.
            if(CommonConstants.appType == CommonConstants.AppType.BIRTHDAY) {
                typeEditorAnniversaryImageView.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_edit_type_birthday_on))
            } else {
                typeEditorAnniversaryImageView.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_edit_type_anniversary_on))
            }
            typeEditorAnniversaryTextView.setTextColor(activity.resources.getColor(R.color.styleMintGreen))

            //tag
            typeEditorAnniversaryConstraintLayout.setTag(R.string.editor_type_anniversary_selected, true)
        }


        /**
         * A common method that can be invoked to notify the activity to retrieve the status if
         * type anniversary is selected or not based on the view tag.
         */
        fun notifyViewToGetIsTypeAnniversarySelected(activity: Activity): Boolean {
            val typeEditorAnniversaryConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.typeEditorAnniversaryConstraintLayout)

            val isAnniversarySelectedTag = typeEditorAnniversaryConstraintLayout.getTag(R.string.editor_type_anniversary_selected)

            return (isAnniversarySelectedTag as? Boolean ?: false)
        }


        /**
         * A common method that can be invoked to notify the activity to grey out the type count
         * view.
         */
        fun notifyViewToGreyOutTypeCount(activity: Activity) {
            val typeEditorCountConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.typeEditorCountConstraintLayout)
            val typeEditorCountImageView = activity.findViewById<ImageView>(R.id.typeEditorCountImageView)
            val typeEditorCountTextView = activity.findViewById<TextView>(R.id.typeEditorCountTextView)

            // Greying out swaps in the off icon and grey text and records false, the reverse of
            // notifyViewToHighlightTypeCount.
            typeEditorCountImageView.setImageDrawable(activity.resources.getDrawable(R.drawable.ic_edit_type_countup_off))
            typeEditorCountTextView.setTextColor(activity.resources.getColor(R.color.styleGrey4))

            //tag
            typeEditorCountConstraintLayout.setTag(R.string.editor_type_count_selected, false)
        }


        /**
         * A common method that can be invoked to notify the activity to display type count in the
         * settings belt.
         */
        fun notifyViewToDisplayTypeCountInSettingsBelt(activity: Activity) {
            // VISIBLE and INVISIBLE keep the icon's space in layout, unlike
            // notifyViewToHideTypeEditorInSettingsBelt, which uses GONE and lets neighbours close
            // the gap.
            val typeCountImageView = activity.findViewById<ImageView>(R.id.typeCountImageView)

            typeCountImageView.visibility = View.VISIBLE
        }


        /**
         * A common method that can be invoked to notify the activity to hide type count image view
         * in the settings belt.
         */
        fun notifyViewToHideTypeCountInSettingsBelt(activity: Activity) {
            // INVISIBLE hides the icon but keeps its space.
            val typeCountImageView = activity.findViewById<ImageView>(R.id.typeCountImageView)

            typeCountImageView.visibility = View.INVISIBLE
        }


        /**
         * A common method that can be invoked to notify the activity to display type anniversary in
         * the settings belt.
         */
        fun notifyViewToDisplayTypeAnniversaryInSettingsBelt(activity: Activity) {
            val typeAnniversaryImageView = activity.findViewById<ImageView>(R.id.typeAnniversaryImageView)

            typeAnniversaryImageView.visibility = View.VISIBLE
        }


        /**
         * A common method that can be invoked to notify the activity to hide type anniversary image
         * view in the settings belt.
         */
        fun notifyViewToHideTypeAnniversaryInSettingsBelt(activity: Activity) {
            val typeAnniversaryImageView = activity.findViewById<ImageView>(R.id.typeAnniversaryImageView)

            typeAnniversaryImageView.visibility = View.INVISIBLE
        }


        /**
         * A common method that can be invoked to notify the activity to remove type editor in the
         * settings belt.
         */
        fun notifyViewToHideTypeEditorInSettingsBelt(activity: Activity) {
            val typeCountImageView = activity.findViewById<ImageView>(R.id.typeCountImageView)
            val typeAnniversaryImageView = activity.findViewById<ImageView>(R.id.typeAnniversaryImageView)

            // GONE removes both type icons from layout.
            typeCountImageView.visibility = View.GONE
            typeAnniversaryImageView.visibility = View.GONE
        }


        /**
         * A common method that can be invoked to notify the activity to remove type editor's text
         * view in the settings belt.
         */
        fun notifyViewToHideTypeEditorTextViewInSettingsBelt(activity: Activity) {
            val typeTextView = activity.findViewById<TextView>(R.id.typeTextView)

            typeTextView.visibility = View.GONE
        }


        /**
         * A common method that can be invoked to notify the activity to display the type editor's
         * text view in the settings belt.
         */
        fun notifyViewToDisplayTypeEditorTextViewInSettingsBelt(activity: Activity) {
            val typeTextView = activity.findViewById<TextView>(R.id.typeTextView)

            typeTextView.visibility = View.VISIBLE
        }


        /**
         * A common method that can be invoked to notify the activities to set up event listeners
         * for the photo editor elements.
         */
        fun setupPhotoEditorListeners(activity: Activity, photoEditorAddPhotoButtonOnClickListener: View.OnClickListener, photoEditorConfirmViewOnClickListener: View.OnClickListener) {
            val photoEditorAddPhotoButton = activity.findViewById<Button>(R.id.photoEditorAddPhotoButton)
            val photoEditorConfirmView = activity.findViewById<View>(R.id.photoEditorConfirmView)

            photoEditorAddPhotoButton.setOnClickListener(photoEditorAddPhotoButtonOnClickListener)
            photoEditorConfirmView.setOnClickListener(photoEditorConfirmViewOnClickListener)
        }


        /**
         * A common method that can be invoked to notify the activities to set up the photo
         * editor's recycler view.
         */
        fun setUpPhotoEditorRecyclerView(activity: Activity, photoEditorRecyclerAdapterInterface: PhotoEditorRecyclerAdapter.PhotoRecyclerInterface): PhotoEditorRecyclerAdapter {
            val photoEditorRecyclerView: RecyclerView = activity.findViewById(R.id.photoEditorRecyclerView)
            val photoEditorPhotosListRecyclerViewAdapter = PhotoEditorRecyclerAdapter(photoEditorRecyclerAdapterInterface, activity)
            // The photo list scrolls horizontally; the adapter is returned for later updates.
            val horizontalLinearLayoutManager = LinearLayoutManager(activity.applicationContext, RecyclerView.HORIZONTAL, false)

            photoEditorRecyclerView.adapter = photoEditorPhotosListRecyclerViewAdapter
            photoEditorRecyclerView.layoutManager = horizontalLinearLayoutManager

            return photoEditorPhotosListRecyclerViewAdapter
        }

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
            // The preloader is a scroll listener: as the list scrolls it asks Glide to load up to
            // maxPreload upcoming images ahead of time, using the given model and size providers.
            val recyclerViewPreloader: RecyclerViewPreloader<ImageModel> =
                RecyclerViewPreloader(requestManager, preloadModelProvider, preloadSizeProvider, maxPreload)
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

            // The whole toggle row receives the click rather than the switch itself.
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
                    // An out-of-range style, such as 7 when there are four entries, or any
                    // negative value falls back to entry 0.
                    0
                } else {
                    slideshowStyle.toInt()
                }
            // The clamped index selects the label from displaySlideshowStyleTypes.
            slideshowEditorAnimationButton.setText(CommonConstants.displaySlideshowStyleTypes[intSlideshowStyle])
        }

        fun notifyViewToUpdateSlideshowEditorChangePhotoTimer(activity: Activity, slideshowPhotoTimer: Number) {
            val slideshowEditorChangePhotoButton = activity.findViewById<Button>(R.id.slideshowEditorChangePhotoButton)

            // just in case and in order to avoid program crashing
            val intSlideshowPhotoTimer: Int =
                if (slideshowPhotoTimer.toInt() >= CommonConstants.displaySlideshowChangePhotoTimer.size
                    || slideshowPhotoTimer.toInt() < 0
                ) {
                    // The photo timer uses the same clamp: out-of-range values fall back to entry
                    // 0.
                    0
                } else {
                    slideshowPhotoTimer.toInt()
                }
            slideshowEditorChangePhotoButton.setText(CommonConstants.displaySlideshowChangePhotoTimer[intSlideshowPhotoTimer])
        }

        fun notifyViewOfChangeSlideshowSwitch(activity: Activity, slideshowEnabled: Boolean) {
            val slideshowEditorSwitch = activity.findViewById<Switch>(R.id.slideshowEditorToggleSwitch)
            // setChecked from code changes the switch state without a user tap.
            slideshowEditorSwitch.setChecked(slideshowEnabled)
        }

        fun notifyViewToGetSlideshowToggleSwitchStatus(activity: Activity): Boolean {
            val slideshowEditorSwitch = activity.findViewById<Switch>(R.id.slideshowEditorToggleSwitch)
            return slideshowEditorSwitch.isChecked()
        }

        fun notifyViewToDisableSlideshowEditorButtons(activity: Activity) {
            val slideshowEditorAnimationButton = activity.findViewById<Button>(R.id.slideshowEditorAnimationButton)
            val slideshowEditorChangePhotoButton = activity.findViewById<Button>(R.id.slideshowEditorChangePhotoButton)
            // Disabling blocks clicks; opacity is handled separately by the reduce and reset
            // methods below.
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
            // Alpha 0.4 dims the two option rows; notifyViewToResetSlideshowEditorOpacity restores
            // 1.
            slideshowEditorAnimationButton.alpha = 0.4f
            slideshowEditorChangePhotoButton.alpha = 0.4f
        }

        fun notifyViewToResetSlideshowEditorOpacity(activity: Activity) {
            val slideshowEditorAnimationButton =
                activity.findViewById<ConstraintLayout>(R.id.slideshowEditorAnimationConstraintLayout)
            val slideshowEditorChangePhotoButton =
                activity.findViewById<ConstraintLayout>(R.id.slideshowEditorChangePhotoConstraintLayout)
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

            // Each music editor control gets its own listener; all five views must exist in the
            // activity's layout.
            musicEditorPlayListButton.setOnClickListener(musicEditorPlayListButtonOnClickListener)
            musicEditorPlayButton.setOnClickListener(musicEditorPlayButtonOnClickListener)
            musicEditorStopButton.setOnClickListener(musicEditorStopButtonOnClickListener)
            musicEditorPlayOnStartView.setOnClickListener(musicEditorPlayOnStartSwitchOnClickListener)
            musicEditorConfirmButton.setOnClickListener(musicEditorConfirmViewOnClickListener)
        }

        fun notifyViewToShowMusicTitle(activity: Activity, musicTitle: String) {
            activity.findViewById<Button>(R.id.musicEditorPlayListButton).setText(musicTitle)
        }

        /**
         * Swaps play for stop: the stop view and icon become visible while the play ones turn
         * INVISIBLE and keep their space.
         */
        fun notifyViewToShowMusicStopButton(activity: Activity) {
            val musicEditorPlayButtonView = activity.findViewById<View>(R.id.musicEditorPlayButtonView)
            val musicEditorStopButtonView = activity.findViewById<View>(R.id.musicEditorStopButtonView)
            val musicEditorPlayImageView = activity.findViewById<ImageView>(R.id.musicEditorPlayImageView)
            val musicEditorStopImageView = activity.findViewById<ImageView>(R.id.musicEditorStopImageView)
            musicEditorStopButtonView.visibility = View.VISIBLE
            musicEditorStopImageView.visibility = View.VISIBLE
            musicEditorPlayButtonView.visibility = View.INVISIBLE
            musicEditorPlayImageView.visibility = View.INVISIBLE
        }

        /**
         * The reverse swap, showing play and hiding stop.
         */
        fun notifyViewToShowMusicPlayButton(activity: Activity) {
            val musicEditorPlayButtonView = activity.findViewById<View>(R.id.musicEditorPlayButtonView)
            val musicEditorStopButtonView = activity.findViewById<View>(R.id.musicEditorStopButtonView)
            val musicEditorPlayImageView = activity.findViewById<ImageView>(R.id.musicEditorPlayImageView)
            val musicEditorStopImageView = activity.findViewById<ImageView>(R.id.musicEditorStopImageView)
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

        /**
         * A null player counts as not playing.
         */
        fun isPlayingMusic(mediaPlayer : MediaPlayer?) : Boolean {
            var isPlaying = false
            if (mediaPlayer?.isPlaying ?: false) {
                isPlaying = true
            }
            return isPlaying
        }

        fun notifyViewOfPlayMusic(context: Context, mediaPlayer : MediaPlayer?, musicDataUri: Uri) {
            try
            {
                // MediaPlayer accepts setDataSource only in its idle state, so reset comes first;
                // prepare then loads synchronously before start. Any exception from these steps is
                // caught and not reported.
                mediaPlayer?.reset()
                mediaPlayer?.setDataSource(context, musicDataUri)
                mediaPlayer?.isLooping = true
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            } catch (ex: Exception)
            {

            }
        }

        fun notifyViewOfStopMusic(mediaPlayer : MediaPlayer?) {
            try
            {
                // stop on a player that was never prepared throws IllegalStateException, which the
                // catch absorbs.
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
            // All eight editor containers are looked up; each branch below runs only for a
            // container whose visibility tag is true.
            val typeEditorConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.typeEditorConstraintLayout)
            val fontEditorConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.fontEditorConstraintLayout)
            val colorEditorConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.colorEditorConstraintLayout)
            val unitEditorConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.unitEditorConstraintLayout)
            val photoEditorConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.photoEditorConstraintLayout)
            val slideshowEditorConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.slideshowEditorConstraintLayout)
            val titleEditorConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.titleEditorConstraintLayout)
            val musicEditorConstraintLayout = activity.findViewById<ConstraintLayout>(R.id.musicEditorConstraintLayout)

            // Comparing with true makes a missing tag count as not visible.
            if (fontEditorConstraintLayout.getTag(R.string.is_visible_tag_key) == true) {
                CommonViewUtils.processDetailEditorHideAnimation(activity)
                fontEditorConstraintLayout.setTag(R.string.is_visible_tag_key, false)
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

        /**
         * Clones the constraints of the given layout file and applies them to the editing screen
         * inside a delayed transition, so views fade and move to their editor positions together.
         */
        private fun processDetailEditorShowAnimation(activity: Activity, displayConstraintLayoutId: Int) {
            val transitionSet = TransitionSet()
            transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER)
            transitionSet.addTransition(Fade()).addTransition(ChangeBounds())
            val constraintLayout = activity.findViewById(R.id.activityEditingConstraintLayout) as ConstraintLayout
            val set = ConstraintSet()
            set.clone(activity, displayConstraintLayoutId)
            // beginDelayedTransition must run before applyTo, so the transition records the
            // current layout as its starting state.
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

            val previewTitleHeight = activity.resources.getDimension(R.dimen.editing_title_belt_height)
            // Sets the guideline's distance from the bottom to keyboard height plus belt height;
            // e.g. 800 + 120 puts it 920 pixels up, keeping the title belt just above the
            // keyboard.
            set.setGuidelineEnd(
                R.id.settingsTitleGuideLine,
                keyboardHeightPixel + previewTitleHeight.toInt()
            )

            TransitionManager.beginDelayedTransition(constraintLayout, transitionSet)
            set.applyTo(constraintLayout)
        }

        /**
         * Restores the base activity_editing constraints, then reapplies the preview image width
         * and countdown height, so the preview returns to the sizes set by setupPreviewImageWidth
         * and setupPreviewCountdownHeight.
         */
        fun processDetailEditorHideAnimation(activity: Activity) {
            val transitionSet = TransitionSet()
            transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER)
            transitionSet.addTransition(Fade()).addTransition(ChangeBounds())
            val constraintLayout = activity.findViewById(R.id.activityEditingConstraintLayout) as ConstraintLayout
            val set = ConstraintSet()
            set.clone(activity, R.layout.activity_editing)
            set.constrainWidth(R.id.previewImageView, CommonConstants.DISPLAY_EDITING_PREVIEW_IMAGE_WIDTH)
            set.constrainHeight(R.id.unitAndPhraseConstraintLayout, CommonConstants.DISPLAY_EDITING_PREVIEW_COUNTDOWN_HEIGHT)

            TransitionManager.beginDelayedTransition(constraintLayout, transitionSet)
            set.applyTo(constraintLayout)
        }

        /**
         * Stores whether the main editing belt is visible in its is_visible_tag_key tag
         */
        fun adjustMainEditingBeltTagToInvisible(activity: Activity) {
            activity.findViewById<HorizontalScrollView>(R.id.mainEditingHorizontalScrollView)
                .setTag(R.string.is_visible_tag_key, false)
        }

        fun adjustMainEditingBeltTagToVisible(activity: Activity) {
            activity.findViewById<HorizontalScrollView>(R.id.mainEditingHorizontalScrollView)
                .setTag(R.string.is_visible_tag_key, true)
        }

        /**
         * An untagged belt counts as visible.
         */
        fun isMainEditingBeltTagVisible(activity: Activity): Boolean {
            return activity.findViewById<HorizontalScrollView>(R.id.mainEditingHorizontalScrollView)
                .getTag(R.string.is_visible_tag_key) as? Boolean ?: true
        }

        /**
         * Stock photos load by drawable name; other images load the model through Glide, and if
         * that fails the model's bitmap is loaded instead.
         */
        fun notifyViewToUpdateCountdownModelPreviewImage(activity: Activity, imageModel: ImageModel) {
            val countdownModelPreviewImageView = activity.findViewById<ImageView>(R.id.previewImageView)

            val stockPhotoName = imageModel.stockPhotoName
            // A non-empty name selects the bundled drawable.
            if (stockPhotoName != "") {
                val imageResourceId = activity.resources.getIdentifier(stockPhotoName, "drawable",
                    activity.packageName)
                // The application context ties the Glide request to the app's lifetime rather than
                // the activity's.
                GlideApp.with(activity.applicationContext)
                    .load(imageResourceId)
                    .into(countdownModelPreviewImageView)
            } else {
                GlideApp.with(activity.applicationContext)
                    .load(imageModel)
                    .error(GlideApp.with(activity.applicationContext).load(imageModel.bitmap))
                    .into(countdownModelPreviewImageView)
            }
        }

        /**
         * Lets the host react when the countdown list drawer closes.
         */
        interface CountdownListDrawerInterface {
            fun countdownListDrawerClosed()
        }

        fun setupCountdownListDrawerRecyclerView(
            activity: Activity,
            countdownListRecyclerView: RecyclerView,
            itemTouchHelperCallback: ItemTouchHelper.Callback,
            countdownListRecyclerInterface: CountdownListRecyclerAdapter.CountdownListRecyclerInterface
        ): Triple<CountdownListRecyclerAdapter, LinearLayoutManager, ItemTouchHelper> {
            // The item touch helper is attached so drags and swipes on rows go to the given
            // callback; all three objects are returned for later use.
            val countdownListRecyclerAdapter =
                CountdownListRecyclerAdapter(countdownListRecyclerInterface)
            val linearLayoutManager = LinearLayoutManager(
                /* context = */ activity.applicationContext,
                /* orientation = */ LinearLayoutManager.VERTICAL,
                /* reverseLayout = */ false
            )
            val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
            countdownListRecyclerView.adapter = countdownListRecyclerAdapter
            countdownListRecyclerView.layoutManager = linearLayoutManager
            itemTouchHelper.attachToRecyclerView(countdownListRecyclerView)
            return Triple(
                countdownListRecyclerAdapter,
                linearLayoutManager,
                itemTouchHelper
            )
        }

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

            // Only closing is forwarded; slide, open and state changes are ignored.
            countdownListDrawerLayout.addDrawerListener(
                /* listener = */ object : DrawerLayout.DrawerListener {
                    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    }

                    override fun onDrawerOpened(drawerView: View) {
                    }

                    override fun onDrawerClosed(drawerView: View) {
                        countdownListDrawerInterface.countdownListDrawerClosed()
                    }

                    override fun onDrawerStateChanged(newState: Int) {
                    }
                }
            )

            // The new-countdown button is tinted per app type; the when covers every AppType
            // value, so it needs no else branch.
            countdownListDrawerLayout.findViewById<View>(R.id.newCountdownButtonView)
                .backgroundTintList = ContextCompat.getColorStateList(
                    activity,
                    when (CommonConstants.appType) {
                        CommonConstants.AppType.UNKNOWN -> android.R.color.white
                        CommonConstants.AppType.COUNTDOWN -> R.color.styleWatermelon
                        CommonConstants.AppType.BIRTHDAY -> R.color.styleBirthday
                        CommonConstants.AppType.BABY -> R.color.styleBaby
                        CommonConstants.AppType.WEDDING -> R.color.styleWedding
                    }
                )
        }

        fun notifyViewToShowCountdownListDrawer(activity: Activity) {
            val countdownListDrawerLayout: DrawerLayout = activity
                .findViewById<View>(
                    /* id = */ R.id.countdownListDrawerLayout
                ) as DrawerLayout
            // START gravity opens the drawer from the leading edge, the left edge in left-to-right
            // layouts.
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

        fun notifyViewToShowCountdownListEditMode(
            activity: Activity
        ) {
            val countdownListNavigationViewConstraintLayout =
                activity.findViewById<View>(
                    /* id = */ R.id.countdownListNavigationViewConstraintLayout
                ) as ConstraintLayout
            // Switches the drawer's navigation view to edit-mode constraints with a fade.
            val constraintSet = ConstraintSet()
            constraintSet.clone(
                /* context = */ activity,
                /* constraintLayoutId = */ R.layout.navigation_view_countdown_list_edit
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

        fun notifyViewToHideCountdownListEditMode(activity: Activity) {
            val countdownListNavigationViewConstraintLayout =
                activity.findViewById<View>(
                    /* id = */ R.id.countdownListNavigationViewConstraintLayout
                ) as ConstraintLayout
            // Switches the navigation view back to the standard constraints with a fade.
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
         * Applies edit-mode constraints to one list row, animating only when asked.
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

        /**
         * Applies the standard row constraints, animating only when asked.
         */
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
            // Only rows between the first and last visible positions are changed; both are
            // NO_POSITION when nothing is laid out, and that case is skipped.
            val first = linearLayoutManager.findFirstVisibleItemPosition()
            val last = linearLayoutManager.findLastVisibleItemPosition()
            if (first != RecyclerView.NO_POSITION && last != RecyclerView.NO_POSITION && first <= last) {
                for (index in first..last) {
                    // findViewHolderForAdapterPosition returns null for a position that is not
                    // laid out; the type check skips it.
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
            // Same visible-range walk as the show variant, restoring the standard constraints.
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

        /**
         * Edit mode is read from the edit button: it counts as on when the button is INVISIBLE.
         */
        fun notifyViewToGetEditButtonModeStatus(activity: Activity): Boolean {
            val editCountdownsButton =
                activity.findViewById<View>(
                    /* id = */ R.id.editCountdownsButton
                ) as Button
            return editCountdownsButton.visibility == View.INVISIBLE
        }

        fun notifyViewToGetDrawerStatus(activity: Activity): Boolean {
            // The cast to a nullable DrawerLayout and the comparison with true make a missing
            // drawer read as closed.
            return (activity.findViewById<View>(
                /* id = */ R.id.countdownListDrawerLayout
            ) as DrawerLayout?)?.isDrawerOpen(
                /* drawerGravity = */ GravityCompat.START
            ) == true
        }

        fun notifyViewToUpdatePreviewBackgroundColor(activity: Activity, backgroundColor: Int) {
            // A tint list is used, so the layout's background drawable keeps its shape and only
            // its colour changes.
            activity.findViewById<ConstraintLayout>(R.id.unitAndPhraseConstraintLayout)
                .backgroundTintList = ColorStateList.valueOf(backgroundColor)
        }

        fun notifyViewToUpdatePreviewFontColor(activity: Activity, fontColor: Int) {
            // Every value, unit and phrase view gets the colour, hidden ones included, so
            // switching between single and multiple layouts keeps it.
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

        fun notifyViewToUpdatePreviewFont(activity: Activity, typeface: Typeface?) {
            // Same set of views as the colour update; a null typeface resets them to the default.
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

        // Helpers that fetch fonts, find and update the main countdown list items, and handle
        // drag-and-drop and position queries on those items.

        fun notifyViewToGetFontTypefaceFromOrdinal(context: Context, fontOrdinal: Int): Typeface {
            // Maps a FontName ordinal to its font resource. An unknown ordinal loads the
            // futura_medium font, and a null result from ResourcesCompat.getFont becomes
            // Typeface.DEFAULT through the elvis at the end.
            return when {
                fontOrdinal == CommonConstants.FontName.FUTURA.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.futura_medium)
                }
                fontOrdinal == CommonConstants.FontName.QUICKSAND.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.quicksand_regular)
                }
                fontOrdinal == CommonConstants.FontName.REENIEBEANIE.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.reeniebeanie)
                }
                fontOrdinal == CommonConstants.FontName.ROBOTO.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.roboto_regular)
                }
                fontOrdinal == CommonConstants.FontName.SACRAMENTO.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.sacramento_regular)
                }
                fontOrdinal == CommonConstants.FontName.BAHIANITA.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.bahianita_regular)
                }
                fontOrdinal == CommonConstants.FontName.BALOO.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.baloo_regular)
                }
                fontOrdinal == CommonConstants.FontName.BARRIECITO.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.barriecito_regular)
                }
                fontOrdinal == CommonConstants.FontName.CHARM_BOLD.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.charm_bold)
                }
                fontOrdinal == CommonConstants.FontName.CHARM_REGULAR.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.charm_regular)
                }
                fontOrdinal == CommonConstants.FontName.CORBEL_ITALIC.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.corbel_italic)
                }
                fontOrdinal == CommonConstants.FontName.DANCINGSCRIPT_BOLD.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.dancingscript_bold)
                }
                fontOrdinal == CommonConstants.FontName.DANCINGSCRIPT_REGULAR.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.dancingscript_regular)
                }
                fontOrdinal == CommonConstants.FontName.FRECKLEFACE.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.freckleface_regular)
                }
                fontOrdinal == CommonConstants.FontName.FREDERICKATHEGREAT.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.frederickathegreat_regular)
                }
                fontOrdinal == CommonConstants.FontName.Gill_SANS_MT.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.gill_sans_mt)
                }
                fontOrdinal == CommonConstants.FontName.GILL_SANS_MT_BOLD_ITALIC.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.gill_sans_mt_bold_italic)
                }
                fontOrdinal == CommonConstants.FontName.MALI_BOLD.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.mali_bold)
                }
                fontOrdinal == CommonConstants.FontName.MALI_EXTRALIGHT.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.mali_extralight)
                }
                fontOrdinal == CommonConstants.FontName.MALI_REGULAR.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.mali_regular)
                }
                fontOrdinal == CommonConstants.FontName.MYRIAD_WEB_PRO.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.myriad_web_pro)
                }
                fontOrdinal == CommonConstants.FontName.MYRIAD_WEB_PRO_ITALIC.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.myriad_web_pro_italic)
                }
                fontOrdinal == CommonConstants.FontName.PACIFICO.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.pacifico_regular)
                }
                fontOrdinal == CommonConstants.FontName.PERPETUA.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.perpetua)
                }
                fontOrdinal == CommonConstants.FontName.PERPETUA_BOLD.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.perpetua_bold)
                }
                fontOrdinal == CommonConstants.FontName.PERPETUA_ITALIC.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.perpetua_italic)
                }
                fontOrdinal == CommonConstants.FontName.PETITFORMALSCRIPT.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.petitformalscript_regular)
                }
                fontOrdinal == CommonConstants.FontName.POPPINS_LIGHT.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.poppins_light)
                }
                fontOrdinal == CommonConstants.FontName.POPPINS_REGULAR.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.poppins_regular)
                }
                fontOrdinal == CommonConstants.FontName.POPPINS_THIN.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.poppins_thin)
                }
                fontOrdinal == CommonConstants.FontName.SNELL_ROUNDHAND_BLACK_SCRIPT.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.snell_roundhand_black_script)
                }
                fontOrdinal == CommonConstants.FontName.SNELL_ROUNDHAND_BOLD_SCRIPT.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.snell_roundhand_bold_script)
                }
                fontOrdinal == CommonConstants.FontName.SRIRACHA.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.sriracha_regular)
                }
                fontOrdinal == CommonConstants.FontName.TREBUCHET_MS.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.trebuchet_ms)
                }
                fontOrdinal == CommonConstants.FontName.TREBUCHET_MS_BOLD.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.trebuchet_ms_bold)
                }
                fontOrdinal == CommonConstants.FontName.TREBUCHET_MS_ITALIC.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.trebuchet_ms_italic)
                }
                fontOrdinal == CommonConstants.FontName.VARELA.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.varela_regular)
                }
                else -> {
                    // defaults
                    ResourcesCompat.getFont(context, R.font.futura_medium)
                }
            } ?: Typeface.DEFAULT
        }

        /**
         * Returns every FontName with its typeface at the same index, so the two collections can
         * be read in parallel; Typeface.DEFAULT stands in wherever ResourcesCompat.getFont returns null.
         */
        fun notifyViewToGetFontNameAndTypeface(context: Context): Pair<Array<CommonConstants.FontName>, ArrayList<Typeface>> {
            // values() returns the enum constants in declaration order, so index i holds the
            // constant whose ordinal is i.
            val fontName = CommonConstants.FontName.values()
            val fontList = ArrayList<Typeface>()
            // Each font is loaded synchronously, one after another.
            fontName.forEach {
                fontList.add(notifyViewToGetFontTypefaceFromOrdinal(context, it.ordinal))
            }

            return Pair(fontName, fontList)
        }

        /**
         * Same loading rule as notifyViewToUpdateCountdownModelPreviewImage, taking the image
         * model from a MainImageModel.
         */
        fun notifyViewToUpdatePreviewBackgroundPhoto(activity: Activity, mainImageModel: MainImageModel) {
            val previewImageView = activity.findViewById<ImageView>(R.id.previewImageView)
            val currentImageModel = mainImageModel.imageModel

            //if imageModel is from stockPhoto, load from Resource
            if (currentImageModel.stockPhotoName != "") {
                val resourceId = activity.resources.getIdentifier(currentImageModel.stockPhotoName, "drawable", activity.packageName)

                GlideApp.with(activity.applicationContext)
                    .load(resourceId)
                    .into(previewImageView)
            }
            else { //otherwise load the image model, falling back to its bitmap

                GlideApp.with(activity.applicationContext)
                    .load(currentImageModel)
                    .error(GlideApp.with(activity.applicationContext).load(currentImageModel.bitmap))
                    .into(previewImageView)
            }

        }

        fun notifyViewToGetCurrentRecyclerViewOutterAndInnerItem(mainRecyclerView: RecyclerView,
                                                                 mainLinearLayoutManager: CustomHorizontalLinearLayoutManager,
                                                                 mainRecyclerAdapter: MainRecyclerAdapter
        ) : Pair<MainCountdownModel?, ArrayList<MainBackgroundModel>?> {
            // The current page is the first completely visible item; during a scroll this may be
            // NO_POSITION, -1, in which case getOrNull below yields null and the cast yields null.
            val mainCountdownItemPosition = mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
            val mainCountdownViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(mainCountdownItemPosition) as? MainRecyclerAdapter.ViewHolder?

            val mainCountdownModel : MainCountdownModel? = mainRecyclerAdapter.mainCountdownModelList.getOrNull(mainCountdownItemPosition)
            // The background list comes from the inner adapter of the attached holder, so it is
            // null when that holder is not laid out, even if the model exists.
            val mainBackgroundModelList : ArrayList<MainBackgroundModel>? = mainCountdownViewHolder?.mainInnerRecyclerAdapter?.mainBackgoundModelList

            return Pair(mainCountdownModel, mainBackgroundModelList)
        }


        fun notifyViewOfMainInnerRecyclerAdapterItemRangeChanged(mainLinearLayoutManager : CustomHorizontalLinearLayoutManager,
                                                                 mainRecyclerAdapter: MainRecyclerAdapter,
                                                                 mainRecyclerView: RecyclerView,
                                                                 mainBackgroundModelList : ArrayList<MainBackgroundModel>
        ) {
            // Acts only on a valid current position with an attached holder; otherwise nothing is
            // written.
            val currentMainCountdownItemPosition = mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
            if (currentMainCountdownItemPosition >= 0 && currentMainCountdownItemPosition < mainRecyclerAdapter.mainCountdownModelList.size) {
                val currentMainRecyclerViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(currentMainCountdownItemPosition) as? MainRecyclerAdapter.ViewHolder?
                currentMainRecyclerViewHolder?.let {
                    //update original mainCountdownModel
                    mainRecyclerAdapter.mainCountdownModelList[currentMainCountdownItemPosition].mainBackgroundModelList = mainBackgroundModelList

                    //update mainInnerRecyclerAdapter
                    it.mainInnerRecyclerAdapter.notifyItemRangeChanged(0, mainBackgroundModelList.size)
                }
            }

        }

        // returns widthInPx and heightInPx
        fun notifyViewToGetMainInnerRecyclerImageSize(mainLinearLayoutManager: CustomHorizontalLinearLayoutManager, mainRecyclerAdapter: MainRecyclerAdapter, mainRecyclerView: RecyclerView) : IntArray? {
            // Returns the inner image size in pixels once the inner adapter has it; -1 in the
            // first slot means it is not yet known, and null is returned.
            val currentMainCountdownItemPosition = mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()

            if (currentMainCountdownItemPosition >= 0 && currentMainCountdownItemPosition < mainRecyclerAdapter.mainCountdownModelList.size) {
                val currentMainRecyclerViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(currentMainCountdownItemPosition) as? MainRecyclerAdapter.ViewHolder?

                currentMainRecyclerViewHolder?.let {
                    val widthInPxAndHeightInPxArray = it.mainInnerRecyclerAdapter.imageViewSize

                    if (widthInPxAndHeightInPxArray[0] != -1) {
                        return widthInPxAndHeightInPxArray
                    }
                }
            }

            return null
        }

        fun notifyViewToGetMainInnerRecyclerItemAtPosition(mainLinearLayoutManager: CustomHorizontalLinearLayoutManager, mainRecyclerAdapter: MainRecyclerAdapter, mainRecyclerView: RecyclerView, mainBackgoundModelPosition: Int) : MainBackgroundModel? {
            val currentMainCountdownItemPosition = mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()

            if (currentMainCountdownItemPosition >= 0 && currentMainCountdownItemPosition < mainRecyclerAdapter.mainCountdownModelList.size) {
                val currentMainRecyclerViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(currentMainCountdownItemPosition) as? MainRecyclerAdapter.ViewHolder?

                currentMainRecyclerViewHolder?.let {
                    // Out-of-range inner positions return null through getOrNull.
                    return it.mainInnerRecyclerAdapter.mainBackgoundModelList.getOrNull(mainBackgoundModelPosition)
                }
            }

            return null
        }

        // region main countdown drag and drop

        fun notifyViewToStartMainCountdownDragAndDrop(activity: Activity, mainCountdownPosition: Int, x: Float, y: Float) {
            // Dragging works on the holder at the given adapter position; if it is not attached,
            // nothing happens.
            val mainRecyclerView = activity.findViewById<RecyclerView>(R.id.mainRecyclerView)
            val currentMainRecyclerViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(mainCountdownPosition) as? MainRecyclerAdapter.ViewHolder?

            currentMainRecyclerViewHolder?.let {
                // drag and drop the unit and phrase layout
                processStartDragAndDrop(it.unitAndPhraseConstraintLayout, x, y)
            }
        }

        fun processStartDragAndDrop(unitAndPhraseConstraintLayout: View, x: Float, y: Float) {

            // The view's id, as text, is both the drag label and the payload, so a drop target can
            // tell which view was dragged.
            val viewTag = unitAndPhraseConstraintLayout.id.toString()
            val dragShadowBuilder = object : View.DragShadowBuilder(unitAndPhraseConstraintLayout) {
                override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
                    super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint)
                    // keep the shadow anchored at the touch point
                    outShadowTouchPoint.set(x.toInt(), y.toInt())
                }
            }

            val item = ClipData.Item(viewTag as CharSequence)
            // ClipData needs a MIME type list; plain text matches the string payload.
            val data = ClipData(viewTag as CharSequence, arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN), item)

            // The original view is hidden while its shadow follows the finger;
            // processResetFromDragAndDrop restores alpha 1.
            unitAndPhraseConstraintLayout.alpha = 0.0f

            //start dragging the view
            unitAndPhraseConstraintLayout.startDragAndDrop(data, dragShadowBuilder, null, View.DRAG_FLAG_OPAQUE)
        }

        fun notifyViewToResetMainCountdownFromDragAndDrop(activity: Activity, mainCountdownPosition: Int) {
            val mainRecyclerView = activity.findViewById<RecyclerView>(R.id.mainRecyclerView)
            val currentMainRecyclerViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(mainCountdownPosition) as? MainRecyclerAdapter.ViewHolder?

            currentMainRecyclerViewHolder?.let {
                processResetFromDragAndDrop(it.unitAndPhraseConstraintLayout)
            }
        }

        fun processResetFromDragAndDrop(unitAndPhraseConstraintLayout: View) {
            unitAndPhraseConstraintLayout.alpha = 1.0f
        }

        /**
         * Writes the countdown's x and y in its parent's coordinates, the values
         * notifyViewToGetMainCountdownLocation reads back.
         */
        fun notifyViewToSetMainCountdownLocation(activity: Activity, mainCountdownPosition: Int, xLocation: Float, yLocation: Float) {
            val mainRecyclerView = activity.findViewById<RecyclerView>(R.id.mainRecyclerView)
            val currentMainRecyclerViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(mainCountdownPosition) as? MainRecyclerAdapter.ViewHolder?
            currentMainRecyclerViewHolder?.let {
                it.unitAndPhraseConstraintLayout.x = xLocation
                it.unitAndPhraseConstraintLayout.y = yLocation
            }
        }

        //returns xLocation and yLocation
        fun notifyViewToGetMainCountdownLocation(activity: Activity, mainCountdownPosition: Int) : Pair<Float, Float> {
            // Returns 0, 0 when the holder is not attached.
            var xLocation = 0.0f
            var yLocation = 0.0f

            val mainRecyclerView = activity.findViewById<RecyclerView>(R.id.mainRecyclerView)
            val currentMainRecyclerViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(mainCountdownPosition) as? MainRecyclerAdapter.ViewHolder?
            currentMainRecyclerViewHolder?.let {
                xLocation = it.unitAndPhraseConstraintLayout.x
                yLocation = it.unitAndPhraseConstraintLayout.y
            }

            return Pair(xLocation, yLocation)
        }

        // endregion main countdown drag and drop

        fun notifyViewToGetIsDeviceInLandscapeMode(context: Context) : Boolean {
            // Read from the current configuration, so the answer follows rotation.
            return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }


        // returns widthAndHeight
        fun notifyViewToGetMainCountdownWidthAndHeight(activity: Activity, position: Int) : Pair<Int, Int> {
            // Width and height stay 0 when the holder is missing or not yet measured.
            var mainCountdownWidth = 0
            var mainCountdownHeight = 0

            val mainRecyclerView = activity.findViewById<RecyclerView>(R.id.mainRecyclerView)
            val currentMainRecyclerViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(position) as? MainRecyclerAdapter.ViewHolder?
            currentMainRecyclerViewHolder?.let {
                mainCountdownWidth = it.unitAndPhraseConstraintLayout.width
                mainCountdownHeight = it.unitAndPhraseConstraintLayout.height
            }

            return Pair(mainCountdownWidth, mainCountdownHeight)
        }

        fun notifyViewToGetCurrentVisibleMainCountdownModel(
            mainRecyclerAdapter: MainRecyclerAdapter,
            mainLinearLayoutManager: CustomHorizontalLinearLayoutManager
        ): MainCountdownModel? {
            // -1 when no item is completely visible, which gives null.
            val firstCompletelyVisibleItemPosition: Int = mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
            return mainRecyclerAdapter.mainCountdownModelList.getOrNull(firstCompletelyVisibleItemPosition)
        }


        fun notifyViewToEnablePhotosGalleryDisplayLoadingDim(activity: Activity) {
            val photosGalleryDisplayDimmedLoading = activity.findViewById<ConstraintLayout>(R.id.photosGalleryDisplayDimmedLoading)
            // Skips the fade-in when the activity is finishing or the dim is already visible, so
            // repeated calls do not restart it.
            if (!activity.isFinishing && photosGalleryDisplayDimmedLoading.visibility != View.VISIBLE) {
                // Start and end colours are the same, so the status bar is held at this colour for
                // the animation instead of blended.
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
            // Only a visible dim is faded out; the fade-out's listener then sets it GONE.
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
            // The ad's current visibility is read before cloning, because ConstraintSet stores
            // visibility and applying the cloned layout would reset the ad to the layout file's
            // value.
            val adViewVisibility = activity.findViewById<AdView>(R.id.adView).visibility
            // An invisible ad must not keep its space in the new layout
            val adVisibility = if (adViewVisibility == View.INVISIBLE) View.GONE else adViewVisibility
            val constraintSet = ConstraintSet()
            constraintSet.clone(activity, R.layout.activity_main_bottom_menu_hide)
            // Writes the kept visibility into the new constraints, so applyTo leaves the ad as it
            // was.
            constraintSet.setVisibility(R.id.adView, adVisibility)
            TransitionManager.beginDelayedTransition(mainConstraintLayout, transitionSet)
            constraintSet.applyTo(mainConstraintLayout)
        }

        fun notifyViewToHideMainFollowersView(
            activity: Activity,
            mainRecyclerViewItemConstraintLayout: ConstraintLayout,
            animate: Boolean
        ) {
            // Swaps the item's constraints to the layout without the followers view; with animate
            // false the change is applied at once.
            val constraintSet = ConstraintSet()
            constraintSet.clone(activity, R.layout.recycler_view_main_item_hide_followers)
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
            // Swaps in the layout that shows the followers view, optionally with the default
            // transition.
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
            constraintSet.clone(activity, R.layout.activity_main_bottom_menu_display)
            constraintSet.setVisibility(R.id.adView, adVisibility)
            // When asked, the gradient is hidden in the new constraints; otherwise it takes the
            // layout file's visibility.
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
         * Applies the constraints that put the highlight under the font option, optionally with
         * the default transition.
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

        /**
         * Applies the constraints that put the highlight under the background option.
         */
        fun SetBackgroundHighlightAndAnimateIfNeeded(activity: Activity, animate: Boolean) {
            val colorEditorConstraintLayout: ConstraintLayout = activity.findViewById(R.id.colorEditorConstraintLayout)
            val constraintSet = ConstraintSet()
            constraintSet.clone(activity, R.layout.activity_color_editor_background_highlight)
            if (animate) {
                TransitionManager.beginDelayedTransition(colorEditorConstraintLayout)
            }
            constraintSet.applyTo(colorEditorConstraintLayout)
        }

        fun setupKeyboardHeightProvider(
            activity: Activity,
            onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
        ): KeyboardHeightProvider {
            // The provider is created here, and the global layout listener is attached separately
            // to the editing layout; the listener must be removed with
            // notifyViewToRemoveActivityEditingOnGlobalLayout.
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
            keyboardHeightProvider.setKeyboardHeightObserver(keyboardHeightInterface)
        }

        fun setupPreviewImageWidth(activity: Activity) {
            // Sets the width on the existing params; the new value takes effect at the next layout
            // pass.
            activity.findViewById<AppCompatImageView>(R.id.previewImageView).layoutParams.width =
                CommonConstants.DISPLAY_EDITING_PREVIEW_IMAGE_WIDTH
        }

        fun setupPreviewCountdownHeight(activity: Activity) {
            // Sets the preview countdown height on the existing params, in the same way.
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
            // With the reminder off, the plain reminder label is shown.
            activity.findViewById<TextView>(R.id.reminderTextView).text = activity.getString(R.string.reminder)
        }

        fun notifyViewToDisplayReminderOnIntervalInSettingsBelt(
            activity: Activity,
            reminderType: Number,
            reminderValue: Number
        ) {
            val reminderTextView = activity.findViewById<TextView>(R.id.reminderTextView)
            // Each reminder type maps to a text; any other type leaves the text as it was.
            // MINUTES_BEFORE with a value of 15 gives "15 " followed by the mins_before string.
            if (reminderType == CommonConstants.ReminderTypes.ON_TIME.ordinal) {
                reminderTextView.text = activity.getString(R.string.on_time)
            } else if (reminderType == CommonConstants.ReminderTypes.MINUTES_BEFORE.ordinal) {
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
            activity.findViewById<TextView>(R.id.reminderTextView)
                .setTextColor(activity.resources.getColor(R.color.styleGrey4))
        }

        fun notifyViewToHighlightReminderTextInSettingsBelt(activity: Activity) {
            activity.findViewById<TextView>(R.id.reminderTextView)
                .setTextColor(activity.resources.getColor(R.color.styleMintGreen))
        }

        fun notifyViewToGetFontRecyclerCenterOffsetInPixel(activity: Activity): Int {
            // Offset that centres a font row in the belt: a 300-pixel belt and a 60-pixel row give
            // 150 − 30 = 120.
            return activity.resources.getDimension(R.dimen.editing_font_belt_height).toInt() / 2 -
                    activity.resources.getDimension(R.dimen.recycler_view_font_item_height).toInt() / 2
        }

        /**
         * scrollToPositionWithOffset puts the selected row that many pixels below the top, so the
         * offset above centres it; the cast requires a LinearLayoutManager.
         */
        fun notifyViewToCenterJumpToFontListPosition(activity: Activity, selectedPosition: Int, offset: Int) {
            (activity.findViewById<RecyclerView>(R.id.fontSelectRecyclerView).layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(selectedPosition, offset)
        }

        fun notifyViewOfGetAppWidgetId(intent: Intent?): Int {
            // A null intent or null extras give -1.
            val extras: Bundle? = intent?.extras
            // "appWidgetId" is the value of AppWidgetManager.EXTRA_APPWIDGET_ID, the extra the
            // system sets when it launches widget configuration.
            val appWidgetId: Int? = extras?.getInt("appWidgetId", -1)
            // Falls back to the app's own widget id key when the standard extra is missing
            return if (appWidgetId == null || appWidgetId == -1) {
                extras?.getInt(CommonConstants.APP_WIDGET_ID_INT_KEY, -1) ?: -1
            } else {
                appWidgetId
            }
        }

        fun notifyViewOfGetIsRequestingToViewAd(intent: Intent?): Boolean {
            // True only for intents built by the ad-required branch of getAppWidgetPendingIntent;
            // a missing extra reads as -1.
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
            // Same guarded fade-in as the gallery dim, on the location screen's dim.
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
            // Same guarded fade-out as the gallery dim.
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

        /**
         * Companion helpers that adjust touch areas, scroll to and show countdown items,
         * toggle loading dims and follower views, start activities and services, and set
         * belt icon margins.
         */

        fun notifyViewToIncreaseTouchableAreaOfCloseImageView(activity: Activity, view: View) {
            // Grows the view's touch area by the extra padding through a touch delegate on its parent.
            val extraTouchPadding = activity.resources.getDimension(R.dimen.top_bar_close_imageView_extra_touch_area).toInt()
            // The parent must be a View; the TouchDelegate is set on it, and a parent holds only
            // one touch delegate, so this replaces any previous one.
            val parent = view.parent as View
            processIncreasedTouchDelegate(extraTouchPadding, parent, view)
        }

        fun processIncreasedTouchDelegate(extraTouchPadding: Int, parent: View, child: View) {
            // Posted so the child's hit rectangle is read after layout; before layout it would be
            // empty.
            parent.post {
                val rect = Rect().apply { child.getHitRect(this) }
                // The hit rect is in the parent's coordinates; with padding 24, a 48×48 view
                // becomes a 96×96 touch area.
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

        interface ShowEditorInterface {
            fun editorAnimationComplete()
        }

        /**
         * Initial position: x at the layout margin, and y so the countdown is centred vertically;
         * e.g. a 2000-pixel display and a 400-pixel layout give 1000 − 200 = 800.
         */
        fun notifyViewToGetInitialXYPortrait(context: Context): Pair<Int, Int> =
            Pair(
                context.resources.getDimension(R.dimen.unit_and_phrase_constraint_layout_margin).toInt(),
                (CommonConstants.DISPLAY_HEIGHT / 2 - context.resources.getDimension(R.dimen.unit_and_phrase_constraint_layout_height) / 2).toInt()
            )

        /**
         * Random y: nextFloat() % 0.4 lies in [0, 0.4), so the countdown's centre lands between
         * 30% and 70% of DISPLAY_HEIGHT. With 2000 and a 400-pixel layout, y runs from 400 up to
         * below 1200.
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
            activity.findViewById<RecyclerView>(R.id.mainRecyclerView).let {
                // Positions outside the list are ignored, so an empty list or a stale index never
                // scrolls.
                if (position in (0 until mainCountdownModelList.size))
                    // scrollToPosition jumps without animation; the smooth variant below animates
                    // through the items in between.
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
            // The current page is left alone so its holder is not rebound while on screen; -1
            // means no page is fully visible, and nothing is updated.
            val currentIndex: Int = mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
            if (currentIndex != -1) {
                // The adapter's list is replaced before notifying, so rebinding reads the new
                // models.
                mainRecyclerAdapter.mainCountdownModelList = mainCountdownModelList
                // Worked example with five items and current index 2: items 0–1 are notified as
                // (0, 2), and items 3–4 as (3, 5 − 1 − 2 = 2).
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
            val nullAbleCountdownModel = mainRecyclerAdapter.mainCountdownModelList.getOrNull(previousIndex)
            // A followersCount of -1 skips the change.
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
            // The hide variant applies the same check to the current page.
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
            if (!activity.isFinishing && dimmedConstraintLayout.visibility != View.VISIBLE) {
                // The main dim tweens the status bar between two black values, holding it black.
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
            if (!activity.isFinishing && dimmedConstraintLayout.visibility == View.VISIBLE) {
                // Fades the main dim out only when it is visible and the activity is not
                // finishing.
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
            // On Android 8 and later startForegroundService requires the service to call
            // startForeground within a few seconds; on older versions it acts as startService.
            ContextCompat.startForegroundService(context, Intent(context, countdownServiceClass))
        }

        /****************************************************************/
        /**************** Navigation Related Functions ******************/
        /****************************************************************/

        fun processStartActivity(activity: Activity, intent: Intent) {
            // flattenToString gives package and class as one string, which is compared with the
            // stored name.
            val activityNameFlattenToString = activity.componentName.flattenToString()
            // Blocks double launches: the first call stores the caller's name and starts the
            // activity, and a second call from the same activity is ignored until
            // setWaitingForActivityNameString changes the stored name. A call from a different
            // activity always passes and takes over the slot.
            if (waitingForActivityNameString != activityNameFlattenToString) {
                waitingForActivityNameString = activityNameFlattenToString
                activity.startActivity(intent)
            }
        }

        /**
         * Same guard for launches that expect a result; resultCode is passed as the request code.
         */
        fun processStartActivity(activity: Activity, intent: Intent, resultCode: Int) {
            val activityNameFlattenToString = activity.componentName.flattenToString()
            if (waitingForActivityNameString != activityNameFlattenToString) {
                waitingForActivityNameString = activityNameFlattenToString
                activity.startActivityForResult(intent, resultCode)
            }
        }

        fun processShowDialogFragment(appCompatActivity: AppCompatActivity, dialogFragment: DialogFragment, dialogFragmentTag: String) {
            // Showing a fragment that is already added throws, so both checks prevent a second
            // show.
            if (!dialogFragment.isAdded && !dialogFragment.isVisible) {
                dialogFragment.show(appCompatActivity.supportFragmentManager, dialogFragmentTag)
            }
        }

        /****************************************************************/
        /******************* Other Helper Utilities *********************/
        /****************************************************************/

        fun notifyViewToSetBottomBeltIconsMargin(activity: Activity) {
            // e.g. DISPLAY_WIDTH 1080 and an offset of 80 give (1080 − 80) / 4 = 250 pixels of
            // start margin for each icon.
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
                // The last icon also gets an end margin, so the row ends with the same gap it
                // starts with.
                marginStart = margin
                marginEnd = margin
            }
        }

        /**
         * GONE removes the banner from layout, so the views below it move up.
         */
        fun notifyViewToHideGalbeTraBanner(activity: Activity) {
            activity.findViewById<ImageView>(R.id.editingGalbeTraBannerImageView).visibility = View.GONE
        }

        fun notifyViewToShowGalbeTraBanner(activity: Activity) {
            activity.findViewById<ImageView>(R.id.editingGalbeTraBannerImageView).visibility = View.VISIBLE
        }

        fun notifyVIewToAdjustSettingBeltGuideline(activity: Activity, adShown: Boolean) {
            // The guideline's distance from the bottom sets the belt height; the with-ad dimension
            // is used while an ad is shown.
            activity.findViewById<Guideline>(R.id.settingsBeltGuideLine).apply {
                if (adShown)
                    setGuidelineEnd(activity.resources.getDimension(R.dimen.settings_belt_height_with_ad).toInt())
                else
                    setGuidelineEnd(activity.resources.getDimension(R.dimen.settings_belt_height_without_ad).toInt())
            }
        }

        /**
         * Maps 0–100 progress to 0–255: 50 gives 127.5, truncated to 127.
         */
        fun getColorValueFromSeekBarProgress(progress: Number): Int = (progress.toFloat() / 100f * 255).toInt()
        /**
         * Inverse mapping: 127 gives 49.8, truncated to 49, so a round trip that starts at
         * progress 50 comes back as 49.
         */
        fun getSeekBarProgressFromColorValue(colorValue: Float): Int = (colorValue / 255f * 100).toInt()

    }
}
