package com.cg.android.countdownlibrary.utils

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.Dialog.FittedBottomSheetDialog
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.adapters.PhotoEditorRecyclerAdapter
import com.cg.android.countdownlibrary.custom_views.ExtendedEditText

class CommonViewUtils {
    companion object {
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
            // Starts empty so the method never returns null. This value is what the caller sees
            // both when no large widgets exist and when the lookup throws.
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
            // Starts empty so the method never returns null, whether no regular widgets exist or
            // the lookup fails.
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
            // The view is looked up before the animation runs. If the current layout lacks this
            // id, the non-null declaration fails here and nothing is animated.
            val colorEditorConstraintLayout: ConstraintLayout = activity.findViewById(R.id.colorEditorConstraintLayout)

            processDetailEditorShowAnimation(activity, displayConstraintLayoutId)
            // The visible tag is set right after the show animation starts, not when it finishes.
            // Readers of this tag see true while the editor is still animating in.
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

            // Posting defers the show animation and both tag updates to the view's message queue,
            // so they run after any pending layout pass, not at call time. Callers that read the
            // visible tag right after this method returns will still see the old value.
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
            val fittedBottomSheetOptions = CommonConstants.displayPhotoEditorBottomSheetOptions
            val fittedBottomSheetDialog = FittedBottomSheetDialog(activity)

            // A new dialog instance is created on every call, and nothing here keeps a reference
            // to it. Repeated calls can therefore stack more than one sheet. The second argument
            // is passed as null.
            fittedBottomSheetDialog.show(fittedBottomSheetOptions, null, photoEditorFittedBottomSheetDialogInterface)
        }


        /**
         * A common method that can be invoked to notify activity to display the slide show editor.
         */
        fun notifyViewToShowSlideShowEditor(activity: Activity) {
            //toggle to set visibility
            val displayConstraintLayoutId: Int = R.layout.activity_editing_slide_show_display
            val slideshowEditorConstraintLayout: ConstraintLayout = activity.findViewById(R.id.slideshowEditorConstraintLayout)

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

            // The title editor uses a separate animation routine that takes the keyboard height.
            // That lets it position the editor above the soft keyboard, unlike the other editors.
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

            titleEditorEditText.setText(newTitle)
        }


        /**
         * A common method that can be invoked to notify the activity to set the focus to the
         * title editor edit text.
         */
        fun notifyViewToAllowEditingOfTitleEditor(activity: Activity) {
            val titleEditorEditText = activity.findViewById<EditText>(R.id.titleEditorEditText)

            // Focus is requested before the keyboard is asked for, because showSoftInput targets
            // the view that currently holds input focus.
            titleEditorEditText.requestFocus()
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE)
            // The system service is fetched untyped, and the soft keyboard is shown only when the
            // cast succeeds. If it fails, focus is still taken but no keyboard appears.
            if (inputMethodManager is InputMethodManager) {
                inputMethodManager.showSoftInput(titleEditorEditText, InputMethodManager.SHOW_IMPLICIT)
            }

            //shift the cursor towards the end of the previous text
            val existingTitle: Editable = titleEditorEditText.text
            // The selection is moved only for non-empty text. This places the cursor after the
            // last character, so typing appends to the existing title instead of starting at index
            // zero.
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

            titleEditorEditText.clearFocus()
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE)
            // Flags of zero hide the keyboard unconditionally. The window token comes from the
            // edit text, so it must still be attached to a window for the hide to take effect.
            if (inputMethodManager is InputMethodManager) {
                inputMethodManager.hideSoftInputFromWindow(titleEditorEditText.windowToken, 0)
            }
        }


        /**
         * A common method that can be invoked to notify the activities to set up event listeners
         * for the title editor edit text.
         */
        fun setupTitleEditorListeners(activity: Activity, titleEditorDoneOnClickListener: TextView.OnEditorActionListener, titleEditorKeyImeChangeListener: ExtendedEditText.KeyImeChange, titleEditorTextWatcher: TextWatcher) {
            val titleEditorEditText = activity.findViewById<ExtendedEditText>(R.id.titleEditorEditText)

            // The three listeners are attached to the same view looked up as ExtendedEditText. The
            // key IME listener is only available on that subtype, so the layout view must really
            // be one.
            titleEditorEditText.setOnEditorActionListener(titleEditorDoneOnClickListener)
            titleEditorEditText.setKeyImeChangeListener(titleEditorKeyImeChangeListener)
            // addTextChangedListener appends rather than replaces. Calling this setup twice on the
            // same view registers the watcher twice, while the two set-style listeners are simply
            // replaced.
            titleEditorEditText.addTextChangedListener(titleEditorTextWatcher)

            //if the app type is BIRTHDAY, set the hint accordingly
            if(CommonConstants.appType == CommonConstants.AppType.BIRTHDAY) {
                // The hint is overridden only for the birthday app type. Every other type keeps
                // the hint defined in the layout.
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

                // For the birthday app type, both option labels are replaced in code. Other types
                // keep the layout's own text.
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

            // A missing tag, or one holding a non-Boolean, reads as false. So the count option
            // counts as unselected until the highlight method has tagged it true at least once.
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

            // The drawable is chosen by app type, so the anniversary slot shows the birthday icon
            // set when the app type is birthday.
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

            // This mirrors the grey-out method: same icon choice by app type, but the "on"
            // variants and the highlight colour.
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

            // A missing or non-Boolean tag reads as false, so anniversary is unselected until the
            // highlight method runs. Only the highlight and grey-out methods write this tag.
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
            val typeCountImageView = activity.findViewById<ImageView>(R.id.typeCountImageView)

            typeCountImageView.visibility = View.VISIBLE
        }


        /**
         * A common method that can be invoked to notify the activity to hide type count image view
         * in the settings belt.
         */
        fun notifyViewToHideTypeCountInSettingsBelt(activity: Activity) {
            val typeCountImageView = activity.findViewById<ImageView>(R.id.typeCountImageView)

            // INVISIBLE keeps the icon's space in the settings belt, so the layout does not shift.
            // The hide-editor method instead uses GONE, which removes that space.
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

            // GONE removes both icons from layout entirely, unlike the single hide methods, which
            // keep their space reserved.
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
            // The application context is used for the layout manager, while the adapter receives
            // the activity itself. The layout is horizontal and not reversed.
            val horizontalLinearLayoutManager = LinearLayoutManager(activity.applicationContext, RecyclerView.HORIZONTAL, false)

            // Both the adapter and the horizontal layout manager are attached here. A recycler
            // view with no layout manager lays out no items, so both assignments are needed.
            photoEditorRecyclerView.adapter = photoEditorPhotosListRecyclerViewAdapter
            photoEditorRecyclerView.layoutManager = horizontalLinearLayoutManager

            // The adapter is returned so the caller can feed it data. This method attaches it but
            // does not populate it.
            return photoEditorPhotosListRecyclerViewAdapter
        }

    }
}
