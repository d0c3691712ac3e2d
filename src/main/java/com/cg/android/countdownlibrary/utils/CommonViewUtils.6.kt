package com.cg.android.countdownlibrary.utils

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.adapters.FontRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.UnitsRecyclerAdapter

/**
 * All colour editor state (the on flags plus the stored red, green, blue and alpha for font and
 * background) is kept as keyed tags on one view, colorEditorFontBackgroundHighlightView, so it
 * lasts only as long as that view does.
 */
class CommonViewUtils {

    companion object {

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

            // The on flag is stored before any highlight or seek bar change, so the getters report
            // the new state even while the highlight runs.
            activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)
                .setTag(R.string.is_font_visible_tag_key, isOn)

            // When the option is off, only the label is greyed; the seek bars and stored tag
            // values stay as they were.
            if (isOn) {
                setFontHighlightAndAnimateIfNeeded(activity, animate)

                activity.findViewById<TextView>(R.id.colorEditorFontTextView).setTextColor(
                    ContextCompat.getColor(
                        activity.applicationContext,
                        R.color.styleMintGreen
                    )
                )
                // Setting progress here only moves the seek bars; the stored font tags are written
                // separately by notifyViewToSetColorEditorFontOptionColorEditorValues.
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
         * Saves the given channel values into the font tags without touching the seek bars, so a
         * later load can restore them.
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
         * Returns 0 when no red font value has been stored yet.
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
         * Unlike the variant that takes values, this one always animates the highlight and reads
         * the seek bar values back from the stored font tags.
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

                // Stored font values that were never set, or hold a non-Int tag, fall back to 0,
                // so the seek bars drop to zero rather than keep the previous option's values.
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
         * Background counterpart of the font loader: it sets the background flag, always animates,
         * and restores the seek bars from the background tags.
         */
        fun notifyViewToSetColorEditorBgOptionIsOnAndLoadSeekBarValues(
            activity: Activity,
            isOn: Boolean
        ) {
            val backgroundHighlightView =
                activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)

            backgroundHighlightView.setTag(R.string.is_background_visible_tag_key, isOn)

            if (isOn) {
                SetBackgroundHighlightAndAnimateIfNeeded(activity, true)
                activity.findViewById<TextView>(R.id.colorEditorBgTextView).setTextColor(
                    ContextCompat.getColor(
                        activity.applicationContext,
                        R.color.styleMintGreen
                    )
                )

                // Background values live on the same highlight view as the font values but under
                // separate tag keys, so switching options never overwrites the other option's
                // saved colour.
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
         * Unlike the loader, this takes the channel values directly and leaves animation to the
         * caller.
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
                // Only the seek bars are updated; the background tags keep their old values until
                // notifyViewToSetColorEditorBgOptionColorEditorValues is called.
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
         * Writes all four background channels to their tags in one go, with no effect on the
         * visible seek bars.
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
         * Returns false until a font on flag has been stored, so a fresh view reports the font
         * option as off.
         */
        fun notifyViewToGetColorEditorFontOptionIsOn(activity: Activity): Boolean {
            return activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)
                .getTag(R.string.is_font_visible_tag_key) as? Boolean ?: false
        }

        /**
         * Returns false until a background on flag has been stored.
         */
        fun notifyViewToGetColorEditorBgOptionIsOn(activity: Activity): Boolean {
            return activity.findViewById<View>(R.id.colorEditorFontBackgroundHighlightView)
                .getTag(R.string.is_background_visible_tag_key) as? Boolean ?: false
        }

        /**
         * Reads the live seek bar position, which may differ from the stored tag values if the
         * user has moved it since the last save.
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
         * The position must be a valid index into EDITING_PRESET_COLOR_LIST, or the list lookup
         * throws.
         */
        fun notifyViewToGetColorEditorOnClickPresetColor(activity: Activity, position: Int): Int {
            return ContextCompat.getColor(
                activity.applicationContext,
                CommonConstants.EDITING_PRESET_COLOR_LIST[position]
            )
        }

        fun notifyViewToGetDefaultCountdownBackgroundColor(activity: Activity): Int {
            return ContextCompat.getColor(
                activity.applicationContext,
                R.color.editorPresetBlackWithAlpha
            )
        }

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
            // A horizontal, non-reversed list, so units scroll sideways in adapter order.
            val layoutManager =
                LinearLayoutManager(
                    activity.applicationContext,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            // Fixed size tells RecyclerView that item changes won't resize the list itself,
            // letting it skip relayout of the container.
            unitsRecyclerView.setHasFixedSize(true)
            unitsRecyclerView.adapter = customAdapter
            unitsRecyclerView.layoutManager = layoutManager

            return customAdapter
        }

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
            // Vertical, non-reversed list, so fonts appear top to bottom in adapter order.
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
         * The parameter order is confirm then cancel, the reverse of setupUnitsEditorListeners, so
         * check the argument order when calling.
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

        interface CountDownTimerInterface {
            fun onTick(millisUntilFinished: Long)
            fun onFinish()
        }

        interface SlideshowCountDownTimerInterface {
            fun onTick(millisUntilFinished: Long)
            fun onFinish()
        }

        /**
         * Cancelling a null timer does nothing; cancelling an already finished one has no effect.
         */
        fun notifyViewToStopCountDownTimer(oldCountDownTimer: CountDownTimer?) {
            oldCountDownTimer?.cancel()
        }

        fun notifyViewToStartNewCountDownTimer(
            oldCountDownTimer: CountDownTimer?,
            newCountDownTime: Long,
            newInterval: Long,
            countDownTimerInterface: CountDownTimerInterface
        ): CountDownTimer {

            // Cancel the previous timer before building the new one, so two timers never tick into
            // the same callback; a null old timer is simply skipped.
            oldCountDownTimer?.cancel()
            // CountDownTimer calls onTick every newInterval ms and onFinish once when
            // newCountDownTime has elapsed, e.g. 10000 and 1000 give about ten ticks then one
            // finish.
            val newCountDownTimer = object : CountDownTimer(newCountDownTime, newInterval) {

                override fun onTick(millisUntilFinished: Long) {
                    countDownTimerInterface.onTick(millisUntilFinished)
                }

                override fun onFinish() {
                    countDownTimerInterface.onFinish()
                }
            }
            // The timer is started here, so callers get a running timer back and must keep the
            // returned reference to cancel it later.
            newCountDownTimer.start()
            return newCountDownTimer
        }

        fun notifyViewToStopSlideshowCountDownTimer(oldCountDownTimer: CountDownTimer?) {
            oldCountDownTimer?.cancel()
        }

        fun notifyViewToStartNewSlideShowCountDownTimer(
            oldCountDownTimer: CountDownTimer?,
            newCountDownTime: Long,
            newInterval: Long,
            slideshowCountDownTimerInterface: SlideshowCountDownTimerInterface
        ): CountDownTimer {

            // Cancel the previous slideshow timer first so only the returned timer keeps firing;
            // passing null starts a fresh timer with nothing to stop.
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
    }
}
