/*
 * Runs the screen that edits one countdown: it inflates the layout, wires the top bar, the bottom
 * editing belt and each sub-editor (date and time, type, color, units, font, photos, slideshow,
 * title, music, reminder), and hands every tap, text change, picker result and lifecycle event to
 * the matching presenter. Presenters answer through the public notifyView methods, most of which
 * pass the activity to CommonViewUtils to change views, so control runs from view event to
 * presenter to notifyView method to helper. onCreate must build every presenter before onResume
 * notifies them all. Dialog fragments are looked up by tag and reused, and picker, gallery and
 * permission results come back through onActivityResult and onRequestPermissionsResult.
 */
package com.cg.android.weddingcountdown.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.signature.MediaStoreSignature
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.Dialog.FittedBottomSheetDialog
import com.cg.android.countdownlibrary.activities.PhotosGalleryListActivity
import com.cg.android.countdownlibrary.adapters.ColorRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.FontRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.PhotoEditorRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.UnitsRecyclerAdapter
import com.cg.android.countdownlibrary.custom_views.ExtendedEditText
import com.cg.android.countdownlibrary.fragments.PremiumDialogFragment
import com.cg.android.countdownlibrary.fragments.ReminderDialogFragment
import com.cg.android.countdownlibrary.fragments.SlideshowPhotoTimerDialogFragment
import com.cg.android.countdownlibrary.fragments.SlideshowStyleDialogFragment
import com.cg.android.countdownlibrary.fragments.UnitHeartbeatsDialogFragment
import com.cg.android.countdownlibrary.fragments.UnitKissesDialogFragment
import com.cg.android.countdownlibrary.glide.GlideApp
import com.cg.android.countdownlibrary.glide.GlideRequests
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models2.FontModel
import com.cg.android.countdownlibrary.models2.MainCountdownModel
import com.cg.android.countdownlibrary.models2.MainImageModel
import com.cg.android.countdownlibrary.models2.UnitModel
import com.cg.android.countdownlibrary.utils.CommonAdsViewUtils
import com.cg.android.countdownlibrary.utils.CommonViewUtils
import com.cg.android.countdownlibrary.utils.KeyboardHeightProvider
import com.cg.android.weddingcountdown.R
import com.cg.android.weddingcountdown.StartApp
import com.cg.android.weddingcountdown.presenters.ColorEditorPresenter
import com.cg.android.weddingcountdown.presenters.DateTimeEditorPresenter
import com.cg.android.weddingcountdown.presenters.EditingPresenter
import com.cg.android.weddingcountdown.presenters.FontEditorPresenter
import com.cg.android.weddingcountdown.presenters.MusicEditorPresenter
import com.cg.android.weddingcountdown.presenters.PhotoEditorPresenter
import com.cg.android.weddingcountdown.presenters.ReminderDialogPresenter
import com.cg.android.weddingcountdown.presenters.SlideshowEditorPresenter
import com.cg.android.weddingcountdown.presenters.TitleEditorPresenter
import com.cg.android.weddingcountdown.presenters.TypeEditorPresenter
import com.cg.android.weddingcountdown.presenters.UnitsEditorPresenter
import com.galbetra.familyorganizer.Managers.PermissionManager

import java.util.ArrayList

/**
 * Every listener property below is initialized when the activity object is constructed, before
 * onCreate runs, so the setup methods can pass them on even though they are declared further down.
 * Their bodies touch the lateinit presenters only when invoked, by which time onCreate has
 * assigned them.
 */
class EditingActivity : AppCompatActivity() {

    //Presenters
    lateinit var editingPresenter: EditingPresenter
    /**
     * Like every presenter field here, this is assigned by its setup method during onCreate.
     * onResume notifies all of them, so every setup call in onCreate must stay, or the first read
     * throws UninitializedPropertyAccessException.
     */
    lateinit var dateTimeEditorPresenter: DateTimeEditorPresenter
    lateinit var typeEditorPresenter: TypeEditorPresenter
    lateinit var colorEditorPresenter: ColorEditorPresenter
    lateinit var unitsEditorPresenter: UnitsEditorPresenter
    lateinit var fontEditorPresenter: FontEditorPresenter
    lateinit var photoEditorPresenter: PhotoEditorPresenter
    lateinit var slideshowEditorPresenter: SlideshowEditorPresenter
    lateinit var titleEditorPresenter: TitleEditorPresenter
    lateinit var musicEditorPresenter: MusicEditorPresenter
    /**
     * Built by setupReminderDialog, which does nothing else; the reminder dialog's listener
     * forwards every event to it.
     */
    lateinit var reminderDialogPresenter: ReminderDialogPresenter

    //Countdown models
    var currentCountdownModelId = ""
    /**
     * Starts as an empty model and stays that way until something assigns a loaded one.
     */
    var currentCountdownModel = CountdownModel()
    /**
     * The initializer runs once at construction and wraps the CountdownModel instance held at that
     * moment. Assigning a new object to currentCountdownModel later does not change what this
     * wrapper holds, so both must be replaced together.
     */
    var mainCountdownModel = MainCountdownModel(currentCountdownModel)
    /**
     * Defaults to false; nothing in this class sets it.
     */
    var isNewCountdown = false
    var photoEditorImageModelIdToDeleteList = ArrayList<String>() //Removed from display, still to be deleted

    //Received from PhotosGalleryListActivity
    var gallerySelectedImageModelIdList = ArrayList<String>() //Selected from the gallery list
    var gallerySelectedStockPhotoUriList = ArrayList<String>() //Selected images from stock photos
    var gallerySelectedLibraryOrCameraPhotoUriList = ArrayList<String>() //Selected images return from System library or Camera

    //Sent to PhotosGalleryListActivity
    var stockPhotosUriStringList = ArrayList<String>() //Stock photos

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so anything posted to it runs on the UI thread.
     */
    val handler = Handler()

    //Set when the date, time or unit was changed
    var dateTimeOrUnitWasAdjusted = false

    /**
     * Assigned in the last setup step of onCreate; notifyViewToProcessKeyboardHeight and the set
     * and remove interface methods below read it, so none may be called before onCreate finishes.
     */
    lateinit var keyboardHeightProvider: KeyboardHeightProvider

    /**
     * The three request codes must stay distinct: onActivityResult tells the music picker (0)
     * apart from the gallery list (2) only by this value, and onRequestPermissionsResult reacts
     * only to 1.
     */
    companion object {
        val MUSIC_PICKER_REQUEST_CODE = 0
        val MUSIC_PERMISSION_RESULT_CODE = 1
        val GALLERY_LIST_SELECT_REQUEST_CODE = 2
        /**
         * Passed to the photo editor's Glide preloader setup together with the two preload
         * providers in setupGlide.
         */
        val MAX_GLIDE_PRELOAD_IMAGES = 5
    }

    /**
     * Created by setupPhotoEditor; the image size lookup and every photo data-set method below
     * read or replace its mainImageModelList.
     */
    lateinit var photoEditorRecyclerAdapter: PhotoEditorRecyclerAdapter

    /**
     * Each tag is used both to look up and to show its dialog fragment, so one constant per
     * fragment type keeps the lookup and the show in step; two types sharing a tag would make the
     * safe casts in the getters return null.
     */
    private val unitHeartbeatsDialogFragmentTag = "fragment_dialog_unit_heartbeats"
    private val unitKissesDialogFragmentTag = "fragment_dialog_unit_kissess"
    private val reminderDialogFragmentTag = "fragment_dialog_reminder"
    private val slideshowStyleDialogFragmentTag = "fragment_dialog_slideshow_style"
    private val slideshowPhotoTimerDialogFragmentTag = "fragment_dialog_slideshow_photo_timer"
    private val premiumDialogFragmentTag = "fragment_dialog_premium"

    //Keyboard height change interface
    private val keyboardHeightInterface =
        object : KeyboardHeightProvider.KeyboardHeightInterface {
            // Called by the keyboard height provider only while this object is installed through
            // notifyViewToSetKeyboardHeightProvider; after
            // notifyViewToRemoveKeyboardHeightProvider sets the interface to null, height changes
            // no longer reach the presenter.
            override fun onKeyboardHeightChanged(keyboardHeightPixel: Int, orientation: Int) {
                editingPresenter.notifyPresenterOfKeyboardHeightChanged(
                    keyboardHeightPixel,
                    orientation
                )
            }
        }

    //Activity editing activity on global layout listener
    private val activityEditingOnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // A global layout listener fires after every layout pass of the view tree, so this can be
        // called many times. It stays attached until
        // notifyViewToRemoveActivityEditingOnGlobalLayout removes the same instance, which is why
        // it is kept in a field rather than created inline.
        editingPresenter.notifyPresenterOfActivityEditingOnGlobalLayout()
    }

    /**
     * The setup order matters: the editing presenter is created and told of onCreate first,
     * device-specific sizes are applied before the editors are built, the photo editor's adapter
     * and presenter exist before Glide preloading is wired to them, and the keyboard provider
     * comes last. The closing overridePendingTransition plays the slide-up enter animation while
     * the previous screen holds still.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editing)

        // Created first because the keyboard, layout, back-press and belt listeners all forward to
        // this presenter.
        editingPresenter = EditingPresenter(this)
        editingPresenter.notifyPresenterOfOnCreate()
        // Preview image width and preview countdown height are fixed before any editor is set up.
        setupDeviceSpecificLayoutValues()
        setupTopBar()
        setupBottomEditingBelt()

        //Date Time editor
        setupDateTimeEditor()

        //Type editor
        setupTypeEditor()

        //Color editor
        setupColorEditor()

        //Units Editor
        setupUnitsEditor()

        //Font editor
        setupFontEditor()

        //Photo editor
        setupPhotoEditor()
        // Must follow setupPhotoEditor: the preload providers built here call
        // photoEditorPresenter, and the size lookup they use reads photoEditorRecyclerAdapter.
        setupGlide()

        //Slideshow editor
        setupSlideshowEditor()

        //Title editor
        setupTitleEditor()

        //Music editor
        setupMusicEditor()

        //Reminder dialog
        setupReminderDialog()

        //Keyboard listener
        setupKeyboardHeightProvider()

        //Setup activity transition
        overridePendingTransition(R.anim.animator_slide_up_ease_out, R.anim.animator_hold)
    }

    /**
     * Both values are computed from the current activity and device, so this runs after
     * setContentView has inflated the layout.
     */
    private fun setupDeviceSpecificLayoutValues() {
        CommonViewUtils.setupPreviewImageWidth(this)
        CommonViewUtils.setupPreviewCountdownHeight(this)
    }

    /**
     * The helper receives the global layout listener field and returns the provider; the same
     * listener instance is later passed to the remove call.
     */
    private fun setupKeyboardHeightProvider() {
        keyboardHeightProvider =
            CommonViewUtils.setupKeyboardHeightProvider(
                this,
                activityEditingOnGlobalLayoutListener
            )
    }

    /**
     * Every sub-editor presenter gets its own resume call after the editing presenter, so each
     * editor can refresh its views whenever the screen comes back, for example after the music
     * picker or gallery list returns.
     */
    override fun onResume() {
        super.onResume()
        editingPresenter.notifyPresenterOfOnResume()
        dateTimeEditorPresenter.notifyPresenterOfOnResume()
        colorEditorPresenter.notifyPresenterOfOnResume()
        unitsEditorPresenter.notifyPresenterOfEditingActivityOnResume()
        fontEditorPresenter.notifyPresenterOfEditingActivityOnResume()
        typeEditorPresenter.notifyPresenterOfTypeEditorOnResume()
        photoEditorPresenter.notifyPresenterOfPhotoEditorOnResume()
        slideshowEditorPresenter.notifyPresenterOfSlideshowEditorOnResume()
        titleEditorPresenter.notifyPresenterOfTitleEditorOnResume()
        musicEditorPresenter.notifyPresenterOfMusicEditorOnResume()
        reminderDialogPresenter.notifyPresenterOfOnResume()
    }

    /**
     * Only the editing presenter is told of the pause; the sub-editor presenters get no pause
     * call.
     */
    override fun onPause() {
        super.onPause()
        editingPresenter.notifyPresenterOfOnPauseComplete()
    }

    /**
     * The transition is overridden after super.finish() so the exit plays as a slide down while
     * the screen underneath holds, mirroring the enter animation set in onCreate.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.animator_hold, R.anim.animator_slide_down_ease_in)
    }

    /**
     * super is not called, so the default back handling that would finish the activity does not
     * run here; the presenter decides whether to close an editor, show a dialog or finish.
     */
    override fun onBackPressed() {
        editingPresenter.notifyPresenterOfOnBackPressed()
    }

    /**
     * Wires the close button and the date and time section of the top bar to the editing
     * presenter.
     */
    fun setupTopBar() {
        //Start on click listeners
        val topBarCloseImageView: View = findViewById(R.id.topBarCloseImageView)
        // The touch area of the close icon is enlarged before its click listener is set.
        CommonViewUtils.notifyViewToIncreaseTouchableAreaOfCloseImageView(this, topBarCloseImageView)
        topBarCloseImageView.setOnClickListener {
            editingPresenter.notifyPresenterOfTopBarCloseImageViewOnClick()
        }

        // Tapping the date and time section has its own presenter entry point, separate from the
        // belt's date and time item.
        findViewById<ConstraintLayout>(R.id.topBarTimeSectionConstraintLayout).setOnClickListener {
            editingPresenter.notifyPresenterOfTopBarDateTimeSelectionOnClick()
        }
    }

    /**
     * Each belt item has an icon and a label, and both are wired to the same presenter call, so a
     * tap on either behaves the same. Type and reminder have two icons each (count and
     * anniversary, off and on), all mapped to one call per item.
     */
    private fun setupBottomEditingBelt() {
        //Set on click listeners
        findViewById<ImageView>(R.id.dateTimeImageView).setOnClickListener {
            editingPresenter.notifyPresenterOfDateTimeEditorOnClick()
        }
        findViewById<TextView>(R.id.dateTimeTextView).setOnClickListener {
            editingPresenter.notifyPresenterOfDateTimeEditorOnClick()
        }
        findViewById<ImageView>(R.id.typeCountImageView).setOnClickListener {
            editingPresenter.notifyPresenterOfTypeEditorOnClick()
        }
        findViewById<ImageView>(R.id.typeAnniversaryImageView).setOnClickListener {
            editingPresenter.notifyPresenterOfTypeEditorOnClick()
        }
        findViewById<TextView>(R.id.typeTextView).setOnClickListener {
            editingPresenter.notifyPresenterOfTypeEditorOnClick()
        }
        findViewById<ImageView>(R.id.fontImageView).setOnClickListener {
            editingPresenter.notifyPresenterOfFontEditorOnClick()
        }
        findViewById<TextView>(R.id.fontTextView).setOnClickListener {
            editingPresenter.notifyPresenterOfFontEditorOnClick()
        }
        findViewById<ImageView>(R.id.colorImageView).setOnClickListener {
            editingPresenter.notifyPresenterOfColorEditorOnClick()
        }
        findViewById<TextView>(R.id.colorTextView).setOnClickListener {
            editingPresenter.notifyPresenterOfColorEditorOnClick()
        }
        findViewById<ImageView>(R.id.unitsImageView).setOnClickListener {
            editingPresenter.notifyPresenterOfUnitsEditorOnClick()
        }
        findViewById<TextView>(R.id.unitsTextView).setOnClickListener {
            editingPresenter.notifyPresenterOfUnitsEditorOnClick()
        }
        findViewById<ImageView>(R.id.photosImageView).setOnClickListener {
            editingPresenter.notifyPresenterOfPhotoEditorOnClick()
        }
        findViewById<TextView>(R.id.photosTextView).setOnClickListener {
            editingPresenter.notifyPresenterOfPhotoEditorOnClick()
        }
        findViewById<ImageView>(R.id.slideShowImageView).setOnClickListener {
            editingPresenter.notifyPresenterOfSlideShowEditorOnClick()
        }
        findViewById<TextView>(R.id.slideShowTextView).setOnClickListener {
            editingPresenter.notifyPresenterOfSlideShowEditorOnClick()
        }
        findViewById<ImageView>(R.id.phraseImageView).setOnClickListener {
            editingPresenter.notifyPresenterOfTitleEditorOnClick()
        }
        findViewById<TextView>(R.id.phraseTextView).setOnClickListener {
            editingPresenter.notifyPresenterOfTitleEditorOnClick()
        }
        findViewById<ImageView>(R.id.musicImageView).setOnClickListener {
            editingPresenter.notifyPresenterOfMusicImageViewOnClick()
        }
        findViewById<TextView>(R.id.musicTextView).setOnClickListener {
            editingPresenter.notifyPresenterOfMusicImageViewOnClick()
        }
        findViewById<ImageView>(R.id.reminderOffImageView).setOnClickListener {
            editingPresenter.notifyPresenterOfReminderDialogOnClick()
        }
        findViewById<ImageView>(R.id.reminderOnImageView).setOnClickListener {
            editingPresenter.notifyPresenterOfReminderDialogOnClick()
        }
        findViewById<TextView>(R.id.reminderTextView).setOnClickListener {
            editingPresenter.notifyPresenterOfReminderDialogOnClick()
        }
        findViewById<ImageView>(R.id.deleteImageView).setOnClickListener {
            editingPresenter.notifyPresenterOfDeleteImageViewOnClick()
        }
        findViewById<TextView>(R.id.deleteTextView).setOnClickListener {
            editingPresenter.notifyPresenterOfDeleteImageViewOnClick()
        }

        //Set icon margins
        CommonViewUtils.notifyViewToSetBottomBeltIconsMargin(this)
    }

    /**
     * Lets a presenter refresh the preview image from one ImageModel.
     */
    fun notifyViewToUpdateCountdownModelPreviewImage(imageModel: ImageModel) {
        CommonViewUtils.notifyViewToUpdateCountdownModelPreviewImage(this, imageModel)
    }

    //Date Time Editor

    fun setupDateTimeEditor() {
        //Presenter
        dateTimeEditorPresenter = DateTimeEditorPresenter(this)
    }

    var datePickerDialog: DatePickerDialog? = null

    /**
     * A new dialog is built only when none exists or the last one is no longer showing, so a
     * double tap cannot stack two date pickers. The month is passed through unchanged, and
     * Android's DatePickerDialog counts months from 0.
     */
    fun notifyViewToStartDatePickerDialog(year: Int, month: Int, day: Int) {
        if (datePickerDialog == null || !datePickerDialog!!.isShowing) {
            datePickerDialog = DatePickerDialog(this, datePickerListener, year, month, day)
            datePickerDialog!!.show()
        }
    }

    /**
     * Passes the chosen year, month and day straight to the date-time presenter; the time picker
     * is opened from there, not from here.
     */
    val datePickerListener = object: DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, day: Int) {
            dateTimeEditorPresenter.notifyPresenterOfDatePickerOnDateSet(year, month, day)
        }
    }

    var timePickerDialog: TimePickerDialog? = null

    /**
     * Opens a 12-hour time picker (the last argument false turns off the 24-hour view) with the
     * same guard as the date picker against opening a second dialog.
     */
    fun notifyViewToStartTimePickerDialog(
        year: Int,
        month: Int,
        day: Int,
        hour: Int,
        minute: Int
    ) {
        // Reuses the check of the date picker: a still-visible dialog is left alone and the call
        // does nothing.
        if (timePickerDialog == null || !timePickerDialog!!.isShowing) {
            timePickerDialog = TimePickerDialog(this,
                getTimePickerListener(year, month, day),
                hour,
                minute,
                false
            )
            timePickerDialog!!.show()
        }
    }

    /**
     * The returned listener captures the year, month and day given to it, so the presenter
     * receives the full date plus the chosen time; after picking 14 and 30 it gets the captured
     * date with hour 14 and minute 30.
     */
    fun getTimePickerListener(
        year: Int,
        month: Int,
        day: Int
    ) = TimePickerDialog.OnTimeSetListener { _: TimePicker, hour: Int, minute: Int ->
        dateTimeEditorPresenter.notifyPresenterOfTimePickerOnTimeSet(
            year,
            month,
            day,
            hour,
            minute
        )
    }

    /**
     * The top bar shows the date and time as two separate strings prepared by the presenter.
     */
    fun notifyViewToUpdateTopBarDateAndTime(topBarDateText: String, topBarTimeText: String) {
        CommonViewUtils.notifyViewToUpdateTarBarDateAndTime(
            this,
            topBarDateText,
            topBarTimeText
        )
    }

    //Color Editor
    private lateinit var colorRecyclerView: RecyclerView

    /**
     * The presenter is created before the RecyclerView and listeners are wired, because their
     * callbacks forward to it.
     */
    private fun setupColorEditor() {
        //Create the presenter
        colorEditorPresenter = ColorEditorPresenter(this)

        //Setup the RecyclerView
        colorRecyclerView = findViewById(R.id.colorSelectRecyclerView)
        CommonViewUtils.setupColorEditorRecyclerView(
            this,
            colorRecyclerView,
            colorEditorRecyclerAdapterInterface
        )

        //Setup the listeners
        CommonViewUtils.setupColorEditorListeners(
            this,
            colorCancelOnClickListener,
            colorConfirmOnClickListener,
            colorEditorFontOptionOnClickListener,
            colorEditorBgOptionOnClickListener,
            colorEditorSeekBarChangeListener
        )
    }

    //Color Editor Recycler Adapter Interface
    private val colorEditorRecyclerAdapterInterface =
        object : ColorRecyclerAdapter.ColorRecyclerInterface {
            // The adapter reports only the tapped position; the presenter turns it into a color
            // through notifyViewToGetColorEditorOnClickPresetColor.
            override fun notifyPresenterOfOnClickPresetColorAtPosition(position: Int) {
                colorEditorPresenter.notifyPresenterOfOnClickPresetColorAtPosition(position)
            }
        }

    //Color Editor Cancel and Confirm OnClickListener
    private val colorCancelOnClickListener = View.OnClickListener {
        // Cancel and confirm of the color editor each have their own presenter call.
        colorEditorPresenter.notifyPresenterOfCancelViewOnClick()
    }

    private val colorConfirmOnClickListener = View.OnClickListener {
        colorEditorPresenter.notifyPresenterOfColorConfirmViewOnClick()
    }

    //Color Editor Font and Bg TextView
    private val colorEditorFontOptionOnClickListener = View.OnClickListener {
        // Switches the editor between font color and background color; both share one set of
        // sliders.
        colorEditorPresenter.notifyPresenterOfFontTextViewClicked()
    }

    private val colorEditorBgOptionOnClickListener = View.OnClickListener {
        colorEditorPresenter.notifyPresenterOfBgTextViewClicked()
    }

    //Color Editor SeekBar Change Listener
    private val colorEditorSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        // fromUser is ignored, so progress set by code, such as the load and set methods below,
        // reaches the presenter just like a drag does.
        override fun onProgressChanged(seek: SeekBar?, progress: Int, fromUser: Boolean) {
            colorEditorPresenter.notifyPresenterOfSeekBarOnProgressChanged()
        }
        override fun onStartTrackingTouch(seek: SeekBar?) {}
        override fun onStopTrackingTouch(seek: SeekBar?) {}
    }

    //Type Editor
    private fun setupTypeEditor() {
        // The presenter is created before the count, anniversary, confirm and cancel listeners are
        // handed to the helper.
        typeEditorPresenter = TypeEditorPresenter(this)

        //Setup the listeners
        CommonViewUtils.setupTypeEditorListeners(
            this,
            typeEditorCountOnClickListener,
            typeEditorAnniversaryOnClickListener,
            typeEditorConfirmViewOnClickListener,
            typeEditorCancelViewOnClickListener
        )
    }

    //Type Editor - Listeners
    private val typeEditorCountOnClickListener = View.OnClickListener {
        // Count and anniversary are two separate choices with separate presenter calls;
        // highlighting and greying out are done by the notifyView type methods further down.
        typeEditorPresenter.notifyPresenterOfCountSelected()
    }

    private val typeEditorAnniversaryOnClickListener = View.OnClickListener {
        typeEditorPresenter.notifyPresenterOfAnniversarySelected()
    }

    private val typeEditorConfirmViewOnClickListener = View.OnClickListener {
        typeEditorPresenter.notifyPresenterOfTypeEditorConfirmViewOnClick()
    }

    private val typeEditorCancelViewOnClickListener = View.OnClickListener {
        typeEditorPresenter.notifyPresenterOfTypeEditorCancelViewOnClick()
    }

    //Photo Editor
    private fun setupPhotoEditor() {
        //Create the presenter
        photoEditorPresenter = PhotoEditorPresenter(this)

        //Create the photoEditorRecyclerAdapter
        photoEditorRecyclerAdapter = CommonViewUtils.setUpPhotoEditorRecyclerView(
            this,
            photoEditorRecyclerAdapterInterface
        )

        //Setup the listeners
        CommonViewUtils.setupPhotoEditorListeners(
            this,
            photoEditorAddPhotoButtonOnClickListener,
            photoEditorConfirmViewOnClickListener
        )
    }

    private val photoEditorAddPhotoButtonOnClickListener = View.OnClickListener {
        photoEditorPresenter.notifyPresenterOfAddPhotoButtonOnClicked()
    }

    private val photoEditorConfirmViewOnClickListener = View.OnClickListener {
        photoEditorPresenter.notifyPresenterOfPhotoEditorConfirmViewOnClick()
    }

    private val photoEditorCancelViewOnClickListener = View.OnClickListener {
        photoEditorPresenter.notifyPresenterOfPhotoEditorCancelViewOnClick()
    }

    //Photo Editor
    private fun getPhotoEditorFittedBottomSheetDialogInterface(photoEditorItemToDeletePosition: Int) =
        object : FittedBottomSheetDialog.FittedBottomSheetDialogInterface {
            // Only the first entry of the bottom sheet (position 0) removes a photo; any other
            // position does nothing. The index of the photo to remove is captured when the sheet
            // is built, not read from the tapped entry.
            override fun onClick(position: Int) {
                if (position == 0) {
                    //Remove photo
                    photoEditorPresenter.notifyPresenterOfRemovePhotoOnClick(
                        photoEditorItemToDeletePosition
                    )
                }
            }
        }

    /**
     * A fresh interface object is built for each sheet so the captured index always matches the
     * photo that was long-pressed.
     */
    fun notifyViewToShowPhotoEditorBottomSheet(photoEditorItemToDeletePosition: Int) {
        CommonViewUtils.notifyViewToShowPhotoEditorBottomSheet(
            this,
            getPhotoEditorFittedBottomSheetDialogInterface(photoEditorItemToDeletePosition)
        )
    }

    //Photo Editor Recycler Adapter Interface
    private val photoEditorRecyclerAdapterInterface =
        object : PhotoEditorRecyclerAdapter.PhotoRecyclerInterface {
            // A tap reports a position; a long press is handled separately and leads to the remove
            // sheet.
            override fun notifyPresenterOfOnClickPhotoAtPosition(position: Int) {
                photoEditorPresenter.notifyPresenterOfOnClickPresetPhotoAtPosition(position)
            }

            override fun notifyPresenterOfLongClickPhotoAtPosition(position: Int) {
                photoEditorPresenter.notifyPresenterOfLongClickPhotoAtPosition(position)
            }
        }

    //Glide Setup
    private fun setupGlide() {
        //Setup Glide
        val requests: GlideRequests = GlideApp.with(this)

        //Preload size for each image model
        val preloadSizeProvider =
            object : ListPreloader.PreloadSizeProvider<ImageModel> {
                // Glide calls this per item while preloading. It returns the presenter's answer,
                // and a null size tells Glide it cannot preload that item yet.
                override fun getPreloadSize(
                    imageModel: ImageModel,
                    adapterPosition: Int,
                    perItemPosition: Int
                ): IntArray? {
                    // The answer depends on notifyViewToGetPhotoEditorImageSize, which is null
                    // until the adapter knows its image view size.
                    return photoEditorPresenter.notifyPresenterToPreloadSizeForImageModel(imageModel)
                }
            }

        //Preload items and their request builders
        val preloadModelProvider = object: ListPreloader.PreloadModelProvider<ImageModel> {
            // Returns the models Glide should preload for one adapter position, as chosen by the
            // presenter.
            override fun getPreloadItems(position: Int): List<ImageModel> {
                return photoEditorPresenter.notifyPresenterToGetPreloadItemsForPosition(position)
            }

            // The presenter supplies the request, which should match the one built by
            // notifyViewToGetPhotoEditorPreloadRequestBuilder so the preloaded result is found in
            // the cache when the row binds.
            override fun getPreloadRequestBuilder(imageModel: ImageModel): RequestBuilder<*>? {
                return photoEditorPresenter.notifyPresenterOfGetPreloadRequestBuilderForImageModel(imageModel)
            }
        }

        // The activity, the request manager, both providers and the preload limit are handed to
        // the helper that attaches the preloader to the photo editor list.
        CommonViewUtils.setupPhotoEditorRecyclerViewPreloader(
            this,
            requests,
            preloadModelProvider,
            preloadSizeProvider,
            MAX_GLIDE_PRELOAD_IMAGES
        )
    }

    /**
     * The adapter uses -1 in the first slot to mark a size not measured yet. With a width of -1
     * this returns null, so preloading is skipped; with a measured width, for example 300, the
     * whole array is returned.
     */
    fun notifyViewToGetPhotoEditorImageSize(): IntArray? {
        val imageViewSize = photoEditorRecyclerAdapter.imageViewSize
        if (imageViewSize[0] != -1) {
            return imageViewSize
        }
        return null
    }

    fun notifyViewToGetPhotoEditorPreloadRequestBuilder(imageModel: ImageModel): RequestBuilder<*> {
        // MediaStoreSignature keys Glide's cache on mime type, modification date and orientation,
        // so an edited or rotated photo gets a new cache entry instead of a stale image.
        val signature = MediaStoreSignature(
            imageModel.mimeType,
            imageModel.dateModified,
            imageModel.orientation
        )

        // centerCrop and the signature must stay the same as those used when the row loads its
        // image, otherwise the preloaded result is a different cache entry and goes unused.
        return GlideApp.with(this)
            .load(imageModel)
            .signature(signature)
            .centerCrop()
    }

    //Slideshow Editor
    private fun setupSlideshowEditor() {
        // The presenter is created before the toggle, animation, change-photo, confirm and cancel
        // listeners are handed to the helper.
        slideshowEditorPresenter = SlideshowEditorPresenter(this)

        //Setup the listeners
        CommonViewUtils.setupSlideshowEditorListeners(
            this,
            slideshowEditorToggleSwitchOnClickListener,
            slideshowEditorAnimationButtonOnClickListener,
            slideshowEditorChangePhotoButtonOnClickListener,
            slideshowEditorConfirmViewOnClickListener,
            slideshowEditorCancelViewOnClickListener
        )
    }

    //Slideshow Editor - Listeners
    private val slideshowEditorToggleSwitchOnClickListener = View.OnClickListener {
        // The toggle, animation style and photo timer buttons each have one presenter call; the
        // animation and timer buttons lead to the number picker dialogs further down.
        slideshowEditorPresenter.notifyPresenterOfSlideshowEditorToggleSwitchOnClick()
    }

    private val slideshowEditorAnimationButtonOnClickListener = View.OnClickListener {
        slideshowEditorPresenter.notifyPresenterOfSlideshowEditorAnimationButtonOnClick()
    }

    private val slideshowEditorChangePhotoButtonOnClickListener = View.OnClickListener {
        slideshowEditorPresenter.notifyPresenterOfSlideshowEditorChangePhotoButtonOnClick()
    }

    private val slideshowEditorConfirmViewOnClickListener = View.OnClickListener {
        slideshowEditorPresenter.notifyPresenterOfSlideshowEditorConfirmViewOnClick()
    }

    private val slideshowEditorCancelViewOnClickListener = View.OnClickListener {
        slideshowEditorPresenter.notifyPresenterOfSlideshowEditorCancelViewOnClick()
    }

    /**
     * Takes a Number so any numeric style value from the model can be shown without conversion
     * here.
     */
    fun notifyViewToUpdateSlideshowEditorAnimationStyle(slideshowStyle: Number) {
        CommonViewUtils.notifyViewToUpdateSlideshowEditorAnimationStyle(
            this,
            slideshowStyle
        )
    }

    /**
     * Sets the switch to the given state; reading it back is done by
     * notifyViewToGetSlideshowToggleSwitchStatus.
     */
    fun notifyViewOfChangeSlideshowSwitch(slideshowEnabled: Boolean) {
        CommonViewUtils.notifyViewOfChangeSlideshowSwitch(this, slideshowEnabled)
    }

    fun notifyViewToGetSlideshowToggleSwitchStatus(): Boolean {
        return CommonViewUtils.notifyViewToGetSlideshowToggleSwitchStatus(this)
    }

    /**
     * Disable and enable come in pairs with the opacity methods below, so the editor looks
     * inactive while its buttons cannot be used.
     */
    fun notifyViewToDisableSlideshowEditorButtons() {
        CommonViewUtils.notifyViewToDisableSlideshowEditorButtons(this)
    }

    fun notifyViewToEnableSlideshowEditorButtons() {
        CommonViewUtils.notifyViewToEnableSlideshowEditorButtons(this)
    }

    fun notifyViewToReduceSlideshowEditorOpacity() {
        CommonViewUtils.notifyViewToReduceSlideshowEditorOpacity(this)
    }

    fun notifyViewToResetSlideshowEditorOpacity() {
        CommonViewUtils.notifyViewToResetSlideshowEditorOpacity(this)
    }

    //Title Editor
    private fun setupTitleEditor() {
        // The presenter is created before the done, back-key and text listeners are handed to the
        // helper.
        titleEditorPresenter = TitleEditorPresenter(this)

        //Setup the listeners
        CommonViewUtils.setupTitleEditorListeners(
            this,
            titleEditorEditTextDoneListener,
            titleEditorKeyImeChangeListener,
            titleEditorTextWatcher
        )
    }

    //Title Editor - Listeners
    private val titleEditorKeyImeChangeListener = object : ExtendedEditText.KeyImeChange {
        // The KeyImeChange callback receives keys before the input method handles them; only the
        // back key is acted on, read from the event rather than from the keyCode parameter.
        override fun onKeyIme(keyCode: Int, event: KeyEvent) {
            if (KeyEvent.KEYCODE_BACK == event.keyCode) {
                //The edit text back button was clicked
                titleEditorPresenter.notifyPresenterOfTitleEditTextBackClicked()
            }
        }
    }

    /**
     * Returning true for Done marks the action as handled so the default action does not also run;
     * any other action returns false and keeps its default behavior.
     */
    private val titleEditorEditTextDoneListener = TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            titleEditorPresenter.notifyPresenterOfEditTextDoneClicked()
            true
        } else {
            false
        }
    }

    private val titleEditorTextWatcher = object : TextWatcher {
        // Runs after every change to the text, including text set by code, so the presenter sees
        // each change after it is applied.
        override fun afterTextChanged(editable: Editable) {
            titleEditorPresenter.notifyPresenterOfTitleEditTextChanged()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    //Music Editor
    private fun setupMusicEditor() {
        // The presenter is created before the play list, play, stop, play-on-start and confirm
        // listeners are handed to the helper.
        musicEditorPresenter = MusicEditorPresenter(this)

        //Setup the listeners
        CommonViewUtils.setupMusicEditorListeners(
            this,
            musicEditorPlayListButtonOnClickListener,
            musicEditorPlayButtonOnClickListener,
            musicEditorStopButtonOnClickListener,
            musicEditorPlayOnStartSwitchOnClickListener,
            musicEditorConfirmViewOnClickListener
        )
    }

    /**
     * Asks the presenter to pick music; the picker itself is opened through
     * notifyViewOfOpenMusicPicker.
     */
    private val musicEditorPlayListButtonOnClickListener = View.OnClickListener {
        musicEditorPresenter.notifyPresenterOfMusicPlayListButtonClicked()
    }

    private val musicEditorPlayButtonOnClickListener = View.OnClickListener {
        musicEditorPresenter.notifyPresenterOfMusicPlayButtonClicked()
    }

    private val musicEditorStopButtonOnClickListener = View.OnClickListener {
        musicEditorPresenter.notifyPresenterOfMusicStopButtonClicked()
    }

    /**
     * The play-on-start switch reports only the click; its state is read with
     * notifyViewOfPlayOnStartSwitchStatus.
     */
    private val musicEditorPlayOnStartSwitchOnClickListener = View.OnClickListener {
        musicEditorPresenter.notifyPresenterOfMusicPlayOnStartClicked()
    }

    private val musicEditorConfirmViewOnClickListener = View.OnClickListener {
        musicEditorPresenter.notifyPresenterOfMusicEditorConfirmViewOnClick()
    }

    private val musicEditorCancelViewOnClickListener = View.OnClickListener {
        musicEditorPresenter.notifyPresenterOfMusicEditorCancelViewOnClick()
    }

    //Main view controls
    fun notifyViewToSetColorEditorFontOptionIsOnAndColorEditorValues(
        isOn: Boolean,
        progressRed: Int,
        progressGreen: Int,
        progressBlue: Int,
        progressAlpha: Int,
        animate: Boolean = false
    ) {
        // Sets the font option on or off and loads the four channel values, animating only when
        // asked; animate defaults to false and is passed only to this first call.
        CommonViewUtils.notifyViewToSetColorEditorFontOptionIsOnAndColorEditorValues(
            this,
            isOn,
            progressRed,
            progressGreen,
            progressBlue,
            progressAlpha,
            animate
        )

        //Update the seekbar values
        CommonViewUtils.notifyViewToSetColorEditorFontOptionColorEditorValues(
            this,
            progressRed,
            progressGreen,
            progressBlue,
            progressAlpha
        )
    }

    /**
     * Only updates the font option's four slider values, without touching whether the option is
     * on.
     */
    fun notifyViewToSetColorEditorFontOptionColorEditorValues(
        progressRed: Int,
        progressGreen: Int,
        progressBlue: Int,
        progressAlpha: Int
        ) {
        CommonViewUtils.notifyViewToSetColorEditorFontOptionColorEditorValues(
            this,
            progressRed,
            progressGreen,
            progressBlue,
            progressAlpha
        )
    }

    /**
     * The four getters read the font option's stored red, green, blue and alpha values one channel
     * at a time.
     */
    fun notifyViewToGetColorEditorFontOptionRedValues(): Int {
        return CommonViewUtils.notifyViewToGetColorEditorFontOptionRedValues(this)
    }

    fun notifyViewToGetColorEditorFontOptionGreenValues(): Int {
        return CommonViewUtils.notifyViewToGetColorEditorFontOptionGreenValues(this)
    }

    fun notifyViewToGSetColorEditorFontOptionBlueValues(): Int {
        return CommonViewUtils.notifyViewToGSetColorEditorFontOptionBlueValues(this)
    }

    fun notifyViewToGetColorEditorFontOptionAlphaValues(): Int {
        return CommonViewUtils.notifyViewToGetColorEditorFontOptionAlphaValues(this)
    }

    /**
     * Turns the font option on or off and loads its stored values into the sliders; because the
     * seek bar listener ignores fromUser, this loading also triggers the presenter's progress
     * callback.
     */
    fun notifyViewToSetColorEditorFontOptionIsOnAndLoadSeekBarValues(isOn: Boolean) {
        CommonViewUtils.notifyViewToSetColorEditorFontOptionIsOnAndLoadSeekBarValues(
            this,
            isOn
        )
    }

    /**
     * Background counterpart of the font option method above: switches the option and loads its
     * stored values into the sliders.
     */
    fun notifyViewToSetColorEditorBgOptionIsOnAndLoadSeekBarValues(isOn: Boolean) {
        CommonViewUtils.notifyViewToSetColorEditorBgOptionIsOnAndLoadSeekBarValues(
            this,
            isOn
        )
    }

    /**
     * Background counterpart of the font option setter: sets the option state and all four values,
     * then the slider values, with animate again defaulting to false.
     */
    fun notifyViewToSetColorEditorBgOptionIsOnAndColorEditorValues(
        isOn: Boolean,
        progressRed: Int,
        progressGreen: Int,
        progressBlue: Int,
        progressAlpha: Int,
        animate: Boolean = false
    ) {
        CommonViewUtils.notifyViewToSetColorEditorBgOptionIsOnAndColorEditorValues(
            this,
            isOn,
            progressRed,
            progressGreen,
            progressBlue,
            progressAlpha,
            animate
        )

        //Update the seekbar values
        CommonViewUtils.notifyViewToSetColorEditorBgOptionColorEditorValues(
            this,
            progressRed,
            progressGreen,
            progressBlue,
            progressAlpha
        )
    }

    /**
     * Updates only the background option's slider values, without changing whether the option is
     * on.
     */
    fun notifyViewToSetColorEditorBgOptionColorEditorValues(
        progressRed: Int,
        progressGreen: Int,
        progressBlue: Int,
        progressAlpha: Int
    ) {
        CommonViewUtils.notifyViewToSetColorEditorBgOptionColorEditorValues(
            this,
            progressRed,
            progressGreen,
            progressBlue,
            progressAlpha
        )
    }

    /**
     * The four getters read the background option's stored channels, mirroring the font option
     * getters.
     */
    fun notifyViewToGetColorEditorBgOptionRedValues(): Int {
        return CommonViewUtils.notifyViewToGetColorEditorBgOptionRedValues(this)
    }

    fun notifyViewToGetColorEditorBgOptionGreenValues(): Int {
        return CommonViewUtils.notifyViewToGetColorEditorBgOptionGreenValues(this)
    }

    fun notifyViewToGSetColorEditorBgOptionBlueValues(): Int {
        return CommonViewUtils.notifyViewToGSetColorEditorBgOptionBlueValues(this)
    }

    fun notifyViewToGetColorEditorBgOptionAlphaValues(): Int {
        return CommonViewUtils.notifyViewToGetColorEditorBgOptionAlphaValues(this)
    }

    /**
     * Whichever option reports true is the one the shared sliders are editing.
     */
    fun notifyViewToGetColorEditorFontOptionIsOn(): Boolean {
        return CommonViewUtils.notifyViewToGetColorEditorFontOptionIsOn(this)
    }

    fun notifyViewToGetColorEditorBgOptionIsOn(): Boolean {
        return CommonViewUtils.notifyViewToGetColorEditorBgOptionIsOn(this)
    }

    /**
     * Read the live slider values, as opposed to the values stored for the font or background
     * option.
     */
    fun notifyViewOfGetColorEditorRedValue(): Int {
        return CommonViewUtils.notifyViewOfGetColorEditorRedValue(this)
    }

    fun notifyViewOfGetColorEditorGreenValue(): Int {
        return CommonViewUtils.notifyViewOfGetColorEditorGreenValue(this)
    }

    fun notifyViewOfGetColorEditorBlueValue(): Int {
        return CommonViewUtils.notifyViewOfGetColorEditorBlueValue(this)
    }

    fun notifyViewOfGetColorEditorAlphaValue(): Int {
        return CommonViewUtils.notifyViewOfGetColorEditorAlphaValue(this)
    }

    /**
     * Maps a tapped preset position to its color as an Int.
     */
    fun notifyViewToGetColorEditorOnClickPresetColor(position: Int): Int {
        return CommonViewUtils.notifyViewToGetColorEditorOnClickPresetColor(
            this,
            position
        )
    }

    /**
     * The type editor methods below show it, highlight or grey out count and anniversary, and
     * report which one is selected.
     */
    fun notifyViewToShowTypeEditor() {
        CommonViewUtils.notifyViewToShowTypeEditor(this)
    }

    fun notifyViewToHighlightTypeCount() {
        CommonViewUtils.notifyViewToHighlightTypeCount(this)
    }

    /**
     * Selection is read back from the views themselves, so it reflects what was last highlighted.
     */
    fun notifyViewToGetIsTypeCountSelected(): Boolean {
        return CommonViewUtils.notifyViewToGetIsTypeCountSelected(this)
    }

    fun notifyViewToGreyOutTypeAnniversary() {
        CommonViewUtils.notifyViewToGreyOutAnniversary(this)
    }

    fun notifyViewToHighlightTypeAnniversary() {
        CommonViewUtils.notifyViewToHighlightTypeAnniversary(this)
    }

    fun notifyViewToGetIsTypeAnniversarySelected(): Boolean {
        return CommonViewUtils.notifyViewToGetIsTypeAnniversarySelected(this)
    }

    fun notifyViewToGreyOutTypeCount() {
        CommonViewUtils.notifyViewToGreyOutTypeCount(this)
    }

    //Units Editor
    private lateinit var unitsRecyclerView: RecyclerView

    private lateinit var unitsRecyclerAdapter: UnitsRecyclerAdapter

    private fun setupUnitsEditor() {
        // The presenter is created before the adapter, whose click interface forwards to it.
        unitsEditorPresenter = UnitsEditorPresenter(this)

        //Setup the RecyclerView
        unitsRecyclerView = findViewById(R.id.unitSelectRecyclerView)
        unitsRecyclerAdapter = CommonViewUtils.setupUnitsEditorRecyclerView(
            this,
            unitsRecyclerView,
            unitsEditorRecyclerAdapterInterface
        )

        //Setup the listeners
        CommonViewUtils.setupUnitsEditorListeners(
            this,
            cancelUnitsOnClickListener,
            confirmUnitsOnClickListener
        )
    }

    /**
     * Replaces the list and redraws every row; use this when the number of units may change.
     */
    fun notifyViewToUpdateUnitsAdapterDataSet(unitModelList: List<UnitModel>) {
        unitsRecyclerAdapter.unitModelList = unitModelList
        unitsRecyclerAdapter.notifyDataSetChanged()
    }

    /**
     * Hands the presenter the adapter's current unit list.
     */
    fun notifyViewToGetUnitModelList(): List<UnitModel> {
        return unitsRecyclerAdapter.unitModelList
    }

    /**
     * Indexes the list directly, so a position outside it throws, unlike the photo lookup further
     * down which returns null.
     */
    fun notifyViewToGetUnitModelAtPosition(position: Int): UnitModel {
        return unitsRecyclerAdapter.unitModelList[position]
    }

    /**
     * Redraws one row after its model has changed in place.
     */
    fun notifyViewToReloadUnitsRecyclerViewAtPosition(position: Int) {
        unitsRecyclerAdapter.notifyItemChanged(position)
    }

    /**
     * Replaces the list but signals only a change of rows 0 to size-1, so the new list must have
     * the same length as the old one; a different length leaves the RecyclerView out of step with
     * its data.
     */
    fun notifyViewToNotifyUnitsAdapaterDataSetItemRangeChanged(unitModelList: List<UnitModel>) {
        unitsRecyclerAdapter.unitModelList = unitModelList
        unitsRecyclerAdapter.notifyItemRangeChanged(0, unitModelList.size)
    }

    private val unitsEditorRecyclerAdapterInterface =
        object : UnitsRecyclerAdapter.UnitsRecyclerInterface {
            // Passes the tapped position and the new checked state; for some units the presenter
            // opens a heartbeats or kisses dialog with the same two values.
            override fun notifyPresenterOfOnClickUnitAtPosition(position: Int, isChecked: Boolean) {
                unitsEditorPresenter.notifyPresenterOfOnClickUnitAtPosition(position, isChecked)
            }
        }

    private val cancelUnitsOnClickListener = View.OnClickListener {
        unitsEditorPresenter.notifyPresenterOfUnitCancelViewOnClick()
    }

    private val confirmUnitsOnClickListener = View.OnClickListener {
        unitsEditorPresenter.notifyPresenterOfConfirmUnitViewOnClick()
    }

    /**
     * A safe cast returns null when no fragment carries the tag or it has another type, so callers
     * treat both as no dialog shown.
     */
    private fun getUnitHeartbeatsDialogFragment(): UnitHeartbeatsDialogFragment? {
        return supportFragmentManager.findFragmentByTag(unitHeartbeatsDialogFragmentTag) as? UnitHeartbeatsDialogFragment?
    }

    /**
     * The listener captures the unit's position and checked state so confirm can apply them, and
     * supplies the application context to the dialog.
     */
    private fun getUnitHeartbeatsDialogListenerInterface(
        position: Int,
        isChecked: Boolean
    ) = object : UnitHeartbeatsDialogFragment.UnitHeartbeatsDialogListener {
        override fun getContext(): Context {
            return applicationContext
        }

        override fun notifyPresenterOfOnCreateDialog() {
            unitsEditorPresenter.notifyPresenterOfUnitHeartbeatsDialogOnCreate()
        }

        override fun notifyPresenterOfUnitHeartbeatsConfirmClick() {
            unitsEditorPresenter.notifyPresenterOfUnitHeartbeatsConfirmClick(
                position,
                isChecked
            )
        }

        override fun notifyPresenterOfUnitHeartbeatsCancelClick() {
            unitsEditorPresenter.notifyPresenterOfunitHeartbeatsCancelClick()
        }
    }

    /**
     * A new fragment and listener are built only when none is found under the tag; a found
     * fragment is passed on as it is. The helper then shows it under the same tag, so later
     * lookups find it.
     */
    fun notifyViewToShowUnitHeartbeatsDialog(position: Int, isChecked: Boolean) {
        var unitHeartbeatsDialogFragment = getUnitHeartbeatsDialogFragment()
        if (unitHeartbeatsDialogFragment == null) {
            unitHeartbeatsDialogFragment = UnitHeartbeatsDialogFragment.newInstance(getUnitHeartbeatsDialogListenerInterface(position, isChecked))
        }

        CommonViewUtils.processShowDialogFragment(
            this,
            unitHeartbeatsDialogFragment,
            unitHeartbeatsDialogFragmentTag
        )
    }

    /**
     * Does nothing when the dialog is not present.
     */
    fun notifyViewToDismissUnitHeartbeatsDialog() {
        getUnitHeartbeatsDialogFragment()?.notifyViewToDismiss()
    }

    /**
     * Returns -1 when the dialog is not present, which callers can tell apart from any picker
     * value; otherwise the fragment's current picker value.
     */
    fun notifyViewToGetUnitHeartbeatsNumberPickerValue(): Int {
        return if (getUnitHeartbeatsDialogFragment() != null) {
            getUnitHeartbeatsDialogFragment()!!.notifyViewToGetUnitHeartbeatsNumberPickerValue()
        } else {
            -1
        }
    }

    /**
     * Silently does nothing when the dialog is not present.
     */
    fun notifyViewToSetUnitHeartbeatsNumberPickerValue(currentBpmInt: Int) {
        if (getUnitHeartbeatsDialogFragment() != null) {
            getUnitHeartbeatsDialogFragment()!!.notifyViewToSetUnitHeartbeatsNumberPickerValue(currentBpmInt)
        }
    }

    /**
     * Same lookup by tag and safe cast as for the heartbeats dialog.
     */
    private fun getUnitKissesDialogFragment(): UnitKissesDialogFragment? {
        return supportFragmentManager.findFragmentByTag(unitKissesDialogFragmentTag) as? UnitKissesDialogFragment?
    }

    /**
     * Same shape as the heartbeats listener: position and checked state are captured for the
     * confirm call.
     */
    private fun getUnitKissesDialogListenerInterface(
        position: Int,
        isChecked: Boolean
    ) = object: UnitKissesDialogFragment.UnitKissesDialogListener {
        override fun getContext(): Context {
            return applicationContext
        }

        override fun notifyPresenterOfOnCreateDialog() {
            unitsEditorPresenter.notifyPresenterOfUnitKissesDialogOnCreate()
        }

        override fun notifyPresenterOfUnitKissesConfirmClick() {
            unitsEditorPresenter.notifyPresenterOfUnitKissesConfirmClick(
                position,
                isChecked
            )
        }

        override fun notifyPresenterOfUnitKissesCancelClick() {
            unitsEditorPresenter.notifyPresenterOfunitKissesCancelClick()
        }
    }

    /**
     * Reuses a fragment found under the tag and builds a new one with a fresh listener only when
     * none exists.
     */
    fun notifyViewToShowUnitKissesDialog(position: Int, isChecked: Boolean) {
        var unitKissesDialogFragment = getUnitKissesDialogFragment()
        if (unitKissesDialogFragment == null) {
            unitKissesDialogFragment = UnitKissesDialogFragment.newInstance(getUnitKissesDialogListenerInterface(position, isChecked))
        }

        CommonViewUtils.processShowDialogFragment(
            this,
            unitKissesDialogFragment,
            unitKissesDialogFragmentTag
        )
    }

    fun notifyViewToDismissUnitKissesDialog() {
        getUnitKissesDialogFragment()?.notifyViewToDismiss()
    }

    /**
     * Returns -1 when the kisses dialog is not present, like the heartbeats getter.
     */
    fun notifyViewToGetUnitKissesNumberPickerValue(): Int {
        return if (getUnitKissesDialogFragment() != null) {
            getUnitKissesDialogFragment()!!.notifyViewToGetUnitKissesNumberPickerValue()
        } else {
            -1
        }
    }

    /**
     * The parameter name is shared with the heartbeats setter; it is passed unchanged to the
     * kisses picker.
     */
    fun notifyViewToSetUnitKissesNumberPickerValue(currentBpmInt: Int) {
        if (getUnitKissesDialogFragment() != null) {
            getUnitKissesDialogFragment()!!.notifyViewToSetUnitKissesNumberPickerValue(currentBpmInt)
        }
    }

    //Fonts Editor
    private lateinit var fontRecyclerView: RecyclerView
    private lateinit var fontRecyclerAdapter: FontRecyclerAdapter

    /**
     * The presenter is created before the adapter and the confirm and cancel listeners, which
     * forward to it.
     */
    private fun setupFontEditor() {
        fontEditorPresenter = FontEditorPresenter(this)

        //Setup the RecyclerView
        fontRecyclerView = findViewById(R.id.fontSelectRecyclerView)
        fontRecyclerAdapter = CommonViewUtils.setupFontEditorRecyclerView(
            this,
            fontRecyclerView,
            fontEditorRecyclerAdapterInterface
        )

        //Setup the listeners
        CommonViewUtils.setUpFontEditorListeners(
            this,
            fontEditorConfirmViewOnClickListener,
            fontEditorCancelViewOnClickListener
        )
    }

    /**
     * Hands the presenter the adapter's current font list.
     */
    fun notifyViewToGetFontModelList(): List<FontModel> {
        return fontRecyclerAdapter.fontModelList
    }

    /**
     * Returns the font names together with the loaded typefaces as one Pair, built with the
     * application context.
     */
    fun notifyViewToGetFontNameAndTypeface(): Pair<Array<CommonConstants.FontName>, ArrayList<Typeface>> {
        return CommonViewUtils.notifyViewToGetFontNameAndTypeface(applicationContext)
    }

    /**
     * Looks up a typeface by its position in the font list.
     */
    fun notifyViewToGetFontTypefaceFromOrdinal(fontOrdinal: Int): Typeface {
        return CommonViewUtils.notifyViewToGetFontTypefaceFromOrdinal(
            applicationContext,
            fontOrdinal
        )
    }

    /**
     * getDimension returns pixels scaled for the screen density, so a size of 16dp on a 2.0
     * density screen comes back as 32f.
     */
    fun notifyViewToGetFontDefaultSize(): Float {
        return resources.getDimension(R.dimen.font_editor_default_size)
    }

    private val fontEditorRecyclerAdapterInterface =
        object : FontRecyclerAdapter.FontRecyclerInterface {
            // A tap on a font row is reported to the font presenter through its
            // notifyPresenterOfOnClickUnitAtPosition call.
            override fun notifyPresenterOfOnClickPresetFontAtPosition(position: Int) {
                fontEditorPresenter.notifyPresenterOfOnClickUnitAtPosition(position)
            }
        }

    private val fontEditorConfirmViewOnClickListener = View.OnClickListener {
        fontEditorPresenter.notifyPresenterOfFontEditorConfirmViewOnClick()
    }

    private val fontEditorCancelViewOnClickListener = View.OnClickListener {
        fontEditorPresenter.notifyPresenterOfFontEditorCancelViewOnClick()
    }

    /**
     * Replaces the font list and redraws every row.
     */
    fun notifyViewToUpdateFontAdapterDataSet(fontModelList: List<FontModel>) {
        fontRecyclerAdapter.fontModelList = fontModelList.toMutableList()
        fontRecyclerAdapter.notifyDataSetChanged()
    }

    //Editor view managers
    fun notifyViewToShowFontEditor() {
        CommonViewUtils.notifyViewToShowFontEditor(this)
    }

    fun notifyViewToShowColorEditor() {
        CommonViewUtils.notifyViewToShowColorEditor(this)
    }

    fun notifyViewToShowUnitsEditor() {
        CommonViewUtils.notifyViewToShowUnitsEditor(this)
    }

    fun notifyViewToShowPhotoEditor() {
        CommonViewUtils.notifyViewToShowPhotoEditor(this)
    }

    fun notifyViewToShowSlideShowEditor() {
        CommonViewUtils.notifyViewToShowSlideShowEditor(this)
    }

    //Photo Editor
    fun notifyViewOfUpdatePhotoEditorAdapterDataSet(mainImageModelList: ArrayList<MainImageModel>) {
        // Replaces the list and redraws every row; safe for any change in length.
        photoEditorRecyclerAdapter.mainImageModelList = mainImageModelList
        photoEditorRecyclerAdapter.notifyDataSetChanged()
    }

    /**
     * The list passed in must already lack the removed item, and position is its index in the old
     * list, so the RecyclerView can animate the removal of exactly that row.
     */
    fun notifyViewOfPhotoEditorAdapterDataSetDeleteAtPosition(
        position: Int,
        mainImageModelList: ArrayList<MainImageModel>
    ) {
        photoEditorRecyclerAdapter.mainImageModelList = mainImageModelList
        photoEditorRecyclerAdapter.notifyItemRemoved(position)
    }

    /**
     * Like the units version, this signals only changes in rows 0 to size-1, so the list length
     * must not differ from the one the adapter held before.
     */
    fun notifyViewOfPhotoEditorAdapterDataSetItemRangedChanged(mainImageModelList: ArrayList<MainImageModel>) {
        photoEditorRecyclerAdapter.mainImageModelList = mainImageModelList
        photoEditorRecyclerAdapter.notifyItemRangeChanged(0, mainImageModelList.size)
    }

    /**
     * Returns the adapter's current photo list.
     */
    fun notifyViewToGetPhotoEditorDataSet(): ArrayList<MainImageModel> {
        return photoEditorRecyclerAdapter.mainImageModelList
    }

    /**
     * getOrNull returns null for any position outside the list, for example 5 in a list of 3,
     * instead of throwing.
     */
    fun notifyViewToGetPhotoEditorItemAtPosition(position: Int): MainImageModel? {
        return photoEditorRecyclerAdapter.mainImageModelList.getOrNull(position)
    }

    /**
     * The keyboard height is passed so the helper can place the title editor above the keyboard.
     */
    fun notifyViewToShowTitleEditor(keyboardHeightPixel: Int) {
        CommonViewUtils.notifyViewToShowTitleEditor(this, keyboardHeightPixel)
    }

    /**
     * Reads the title as currently typed.
     */
    fun notifyViewToGetTitleEditorEditText(): String {
        return CommonViewUtils.notifyViewToGetTitleEditorEditText(this)
    }

    fun notifyViewToSetTitleEditorEditText(newTitle: String) {
        CommonViewUtils.notifyViewToSetTitleEditorEditText(this, newTitle)
    }

    /**
     * Allow and disallow switch whether the title field accepts editing.
     */
    fun notifyViewToAllowEditingOfTitleEditor() {
        CommonViewUtils.notifyViewToAllowEditingOfTitleEditor(this)
    }

    fun notifyViewToDisallowEditingOfTitleEditor() {
        CommonViewUtils.notifyViewToDisallowEditingOfTitleEditor(this)
    }

    /**
     * Closing the title editor goes through the editing presenter, which cancels the current
     * editor without the cancel and confirm bar.
     */
    fun notifyViewOfHideTitleEditor() {
        editingPresenter.notifyPresenterOfCancelCurrentEditorWithoutCancelConfirmBar()
    }

    fun notifyViewToShowMusicEditor() {
        CommonViewUtils.notifyViewToShowMusicEditor(this)
    }

    /**
     * resolveActivity returns null when no installed app can handle the intent; the picker is then
     * not opened and the user sees nothing.
     */
    fun notifyViewOfOpenMusicPicker(intent: Intent) {
        if (intent.resolveActivity(this.packageManager) != null) {
            CommonViewUtils.processStartActivity(
                this,
                intent,
                MUSIC_PICKER_REQUEST_CODE
            )
        }
    }

    /**
     * Routes the start of the music editor through the editing presenter rather than showing it
     * directly.
     */
    fun notifyViewOfStartMusicEditor() {
        editingPresenter.notifyPresenterOfStartMusicEditor()
    }

    /**
     * Shows the chosen track title in the music editor.
     */
    fun notifyViewToShowMusicTitle(musicTitle: String) {
        CommonViewUtils.notifyViewToShowMusicTitle(this, musicTitle)
    }

    /**
     * Stop and play buttons are shown one at a time, following whether music is playing.
     */
    fun notifyViewToShowMusicStopButton() {
        CommonViewUtils.notifyViewToShowMusicStopButton(this)
    }

    fun notifyViewToShowMusicPlayButton() {
        CommonViewUtils.notifyViewToShowMusicPlayButton(this)
    }

    /**
     * Sets the switch; notifyViewOfPlayOnStartSwitchStatus reads it back.
     */
    fun notifyViewOfChangePlayOnStartSwitch(switchStatus: Boolean) {
        CommonViewUtils.notifyViewOfChangePlayOnStartSwitch(this, switchStatus)
    }

    fun notifyViewOfPlayOnStartSwitchStatus(): Boolean {
        return CommonViewUtils.notifyViewOfPlayOnStartSwitchStatus(this)
    }

    fun notifyViewOfPlayMusic(musicDataUri: Uri) {
        // The player is a property of the application object, so this activity does not own it. If
        // the application is not StartApp the safe cast gives null and the helper receives a null
        // player.
        val player = (this.application as? StartApp)?.mediaPlayer
        CommonViewUtils.notifyViewOfPlayMusic(this, player, musicDataUri)
    }

    /**
     * Stops the same application-wide player that notifyViewOfPlayMusic started.
     */
    fun notifyViewOfStopMusic() {
        val player = (this.application as? StartApp)?.mediaPlayer
        CommonViewUtils.notifyViewOfStopMusic(player)
    }

    /**
     * Reads the playing state from the application-wide player.
     */
    fun isPlayingMusic(): Boolean {
        val player = (this.application as? StartApp)?.mediaPlayer
        return CommonViewUtils.isPlayingMusic(player)
    }

    //Setting Bar
    fun notifyViewToDisplayTypeCountInSettingsBelt() {
        // The belt shows the count or the anniversary icon and label as the presenter chooses,
        // through these display and hide pairs.
        CommonViewUtils.notifyViewToDisplayTypeCountInSettingsBelt(this)
    }

    fun notifyViewToHideTypeCountInSettingsBelt() {
        CommonViewUtils.notifyViewToHideTypeCountInSettingsBelt(this)
    }

    fun notifyViewToDisplayTypeAnniversaryInSettingsBelt() {
        CommonViewUtils.notifyViewToDisplayTypeAnniversaryInSettingsBelt(this)
    }

    fun notifyViewToHideTypeAnniversaryInSettingsBelt() {
        CommonViewUtils.notifyViewToHideTypeAnniversaryInSettingsBelt(this)
    }

    fun notifyViewToHideTypeEditorInSettingsBelt() {
        CommonViewUtils.notifyViewToHideTypeEditorInSettingsBelt(this)
    }

    fun notifyViewToDisplayTypeEditorTextViewInSettingsBelt() {
        CommonViewUtils.notifyViewToDisplayTypeEditorTextViewInSettingsBelt(this)
    }

    fun notifyViewToHideTypeEditorTextViewInSettingsBelt() {
        CommonViewUtils.notifyViewToHideTypeEditorTextViewInSettingsBelt(this)
    }

    //View management
    fun notifyViewToHideActiveEditor() {
        // All countdowns are refreshed from the field mainCountdownModel with true as the flag,
        // the value notifyViewToUpdateCountdownValueAndUnitAndPhrase passes when the main editing
        // belt is visible, and only then is the detail editor hidden.
        CommonViewUtils.notifyViewToUpdateAllCountdowns(this, mainCountdownModel, true)
        CommonViewUtils.notifyViewToHideDetailEditor(this)
    }

    //Slideshow style dialog fragment
    private fun getSlideshowStyleDialogFragment(): SlideshowStyleDialogFragment? {
        // Lookup by tag with a safe cast, as for the unit dialogs.
        return supportFragmentManager.findFragmentByTag(slideshowStyleDialogFragmentTag) as? SlideshowStyleDialogFragment?
    }

    /**
     * Unlike the unit dialogs, this listener captures nothing, so one instance stored in a field
     * serves every showing.
     */
    private val slideshowStyleDialogListenerInterface =
     object : SlideshowStyleDialogFragment.SlideshowStyleDialogListener {
        override fun getContext(): Context {
            return applicationContext
        }

        override fun notifyPresenterOfOnCreateDialog() {
            slideshowEditorPresenter.notifyPresenterOfSlideshowStyleDialogOnCreate()
        }

        override fun notifyPresenterOfSlideshowStyleConfirmClick() {
            slideshowEditorPresenter.notifyPresenterOfSlideshowStyleConfirmClick()
        }

        override fun notifyPresenterOfSlideshowStyleCancelClick() {
            slideshowEditorPresenter.notifyPresenterOfSlideshowStyleCancelClick()
        }
     }

    /**
     * Reuses a fragment found by tag and builds a new one only when none exists, then shows it
     * under the same tag.
     */
    fun notifyViewToShowSlideshowStyleDialog() {
        var slideshowStyleDialogFragment: SlideshowStyleDialogFragment? = getSlideshowStyleDialogFragment()
        if (slideshowStyleDialogFragment == null) {
            slideshowStyleDialogFragment = SlideshowStyleDialogFragment.newInstance(slideshowStyleDialogListenerInterface)
        }
        CommonViewUtils.processShowDialogFragment(
            this,
            slideshowStyleDialogFragment,
            slideshowStyleDialogFragmentTag
        )
    }

    fun notifyViewToDismissSlideshowStyleDialog() {
        getSlideshowStyleDialogFragment()?.notifyViewToDismiss()
    }

    /**
     * Returns 0 when the dialog is not present, unlike the unit dialog getters, which return -1.
     */
    fun notifyViewToGetSlideshowStyleNumberPickerValue(): Int {
        return if (getSlideshowStyleDialogFragment() != null) {
            getSlideshowStyleDialogFragment()!!.notifyViewToGetSlideshowStyleNumberPickerValue()
        } else {
            0
        }
    }

    /**
     * Does nothing when the dialog is not present.
     */
    fun notifyViewToSetSlideshowStyleNumberPickerValue(slideshowStyle: Int) {
        if (getSlideshowStyleDialogFragment() != null) {
            getSlideshowStyleDialogFragment()!!.notifyViewToSetSlideshowStyleNumberPickerValue(
                slideshowStyle
            )
        }
    }

    //Slideshow photo timer dialog fragment
    private fun getSlideshowPhotoTimerDialogFragment(): SlideshowPhotoTimerDialogFragment? {
        // Same lookup pattern as the slideshow style dialog.
        return supportFragmentManager.findFragmentByTag(slideshowPhotoTimerDialogFragmentTag) as? SlideshowPhotoTimerDialogFragment?
    }

    /**
     * A single stored listener, like the style dialog's, forwarding create, confirm and cancel to
     * the slideshow presenter.
     */
    private val slideshowPhotoTimerDialogListenerInterface =
        object : SlideshowPhotoTimerDialogFragment.SlideshowPhotoTimerDialogListener {
            override fun getContext(): Context {
                return applicationContext
            }

            override fun notifyPresenterOfOnCreateDialog() {
                slideshowEditorPresenter.notifyPresenterOfSlideshowPhotoTimerDialogOnCreate()
            }

            override fun notifyPresenterOfSlideshowPhotoTimerConfirmClick() {
                slideshowEditorPresenter.notifyPresenterOfSlideshowPhotoTimerConfirmClick()
            }

            override fun notifyPresenterOfSlideshowPhotoTimerCancelClick() {
                slideshowEditorPresenter.notifyPresenterOfSlideshowPhotoTimerCancelClick()
            }
        }

    /**
     * Reuses a fragment found by tag or builds one with the stored listener, then shows it.
     */
    fun notifyViewToShowSlideshowPhotoTimerDialog() {
        var slideshowPhotoTimerDialogFragment = getSlideshowPhotoTimerDialogFragment()
        if (slideshowPhotoTimerDialogFragment == null) {
            slideshowPhotoTimerDialogFragment = SlideshowPhotoTimerDialogFragment.newInstance(slideshowPhotoTimerDialogListenerInterface)
        }
        CommonViewUtils.processShowDialogFragment(
            this,
            slideshowPhotoTimerDialogFragment,
            slideshowPhotoTimerDialogFragmentTag
        )
    }

    fun notifyViewToDismissSlideshowPhotoTimerDialog() {
        getSlideshowPhotoTimerDialogFragment()?.notifyViewToDismiss()
    }

    /**
     * Returns 0 when the dialog is not present.
     */
    fun notifyViewToGetSlideshowPhotoTimerNumberPickerValue(): Int {
        return if (getSlideshowPhotoTimerDialogFragment() != null) {
            getSlideshowPhotoTimerDialogFragment()!!.notifyViewToGetSlideshowPhotoTimerNumberPickerValue()
        } else {
            0
        }
    }

    fun notifyViewToSetSlideshowPhotoTimerNumberPickerValue(slideshowPhotoTimer: Int) {
        if (getSlideshowPhotoTimerDialogFragment() != null) {
            getSlideshowPhotoTimerDialogFragment()!!.notifyViewToSetSlideshowPhotoTimerNumberPickerValue(
                slideshowPhotoTimer
            )
        }
    }

    /**
     * Takes a Number and shows the timer value on the slideshow editor.
     */
    fun notifyViewToUpdateSlideshowEditorChangePhotoTimer(slideshowPhotoTimer: Number) {
        CommonViewUtils.notifyViewToUpdateSlideshowEditorChangePhotoTimer(
            this,
            slideshowPhotoTimer
        )
    }

    //Reminder dialog
    private fun setupReminderDialog() {
        // Only creates the presenter; the dialog fragment itself is made on demand in
        // notifyViewToShowReminderDialog.
        reminderDialogPresenter = ReminderDialogPresenter(this)
    }

    /**
     * Returns null when no reminder dialog is present; every reminder method below then does
     * nothing or returns a fallback.
     */
    private fun getReminderDialogFragment(): ReminderDialogFragment? {
        return supportFragmentManager.findFragmentByTag(reminderDialogFragmentTag) as? ReminderDialogFragment?
    }

    /**
     * The listener captures nothing, so one stored instance serves every showing of the reminder
     * dialog.
     */
    private val reminderDialogListenerInterface =
        object : ReminderDialogFragment.ReminderDialogListener {
            override fun getContext(): Context {
                return applicationContext
            }

            override fun notifyPresenterOfOnCreateDialog() {
                reminderDialogPresenter.notifyPresenterOfOnCreateDialog()
            }

            override fun notifyPresenterOfReminderCancelClick() {
                reminderDialogPresenter.notifyPresenterOfCancelClick()
            }

            // Passes the reminder type chosen in the dialog, as an Int, to the presenter.
            override fun notifyPresenterOfReminderValueChanged(reminderType: Int) {
                reminderDialogPresenter.notifyPresenterOfValueChanged(reminderType)
            }

            override fun notifyPresenterOfReminderConfirmClick() {
                reminderDialogPresenter.notifyPresenterOfReminderDialogConfirmClick()
            }
    }

    /**
     * Safe calls make the dismiss and the picker updaters below no-ops when the dialog is absent.
     */
    fun notifyViewToDismissReminderDialog() {
        getReminderDialogFragment()?.notifyViewToDismiss()
    }

    /**
     * Both picker getters return 0 when the dialog is absent.
     */
    fun notifyViewToGetLeftPickerValue(): Int {
        return getReminderDialogFragment()?.notifyViewToGetLeftPickerValue() ?: 0
    }

    fun notifyViewToGetRightPickerValue(): Int {
        return getReminderDialogFragment()?.notifyViewToGetRightPickerValue() ?: 0
    }

    fun notifyViewToSetRightPickerValue(newValue: Int) {
        getReminderDialogFragment()?.notifyViewToSetRightPickerValue(newValue)
    }

    /**
     * Returns an empty array when the dialog is absent, so callers must not index into it without
     * checking its size.
     */
    fun notifyViewToGetIntervalArray(): Array<String> {
        return getReminderDialogFragment()?.notifyViewToGetIntervalArray() ?: arrayOf()
    }

    /**
     * The presenter calls one of these updaters to set the picker for off, at time, or minutes,
     * hours, days or weeks before.
     */
    fun notifyViewToUpdateNumberPickerOff() {
        getReminderDialogFragment()?.notifyViewToUpdateNumberPickerOff()
    }

    fun notifyViewToUpdateNumberPickerOnTime(value: Int) {
        getReminderDialogFragment()?.notifyViewToUpdateNumberPickerOnTime(value)
    }

    fun notifyViewToUpdateNumberPickerMinutesBefore(value: Int) {
        getReminderDialogFragment()?.notifyViewToUpdateNumberPickerMinutesBefore(value)
    }

    fun notifyViewToUpdateNumberPickerHoursBefore(value: Int) {
        getReminderDialogFragment()?.notifyViewToUpdateNumberPickerHoursBefore(value)
    }

    fun notifyViewToUpdateNumberPickerDaysBefore(value: Int) {
        getReminderDialogFragment()?.notifyViewToUpdateNumberPickerDaysBefore(value)
    }

    fun notifyViewToUpdateNumberPickerWeeksBefore(value: Int) {
        getReminderDialogFragment()?.notifyViewToUpdateNumberPickerWeeksBefore(value)
    }

    /**
     * Opens the reminder dialog unless notification permission is missing on newer platforms.
     */
    fun notifyViewToShowReminderDialog() {
        // From API level 33 posting notifications needs a runtime permission. Without it an
        // explanation dialog is shown whose OK button requests the permission, and the method
        // returns, so the user must tap reminder again after granting it.
        if (Build.VERSION.SDK_INT >= 33) {
            if (!PermissionManager.checkPostNotificationPermission(this)) {
                AlertDialog.Builder(this)
                    .setTitle("Enable Notifications")
                    .setMessage("Please enable notifications")
                    .setPositiveButton("OK") { _, _ ->
                        PermissionManager.requestPostNotificationPermission(this)
                    }
                    .show()
                return
            }
        }
        // Reuses a fragment found by tag or builds a new one with the stored listener, then shows
        // it under the reminder tag.
        var reminderDialogFragment = getReminderDialogFragment()
        if (reminderDialogFragment == null) {
            reminderDialogFragment = ReminderDialogFragment.newInstance(reminderDialogListenerInterface)
        }
        CommonViewUtils.processShowDialogFragment(
            this,
            reminderDialogFragment,
            reminderDialogFragmentTag
        )
    }

    /**
     * Off and on states of the reminder belt item are shown and hidden in pairs by the presenter.
     */
    fun notifyViewToHideReminderOffInSettingsBelt() {
        CommonViewUtils.notifyViewToHideReminderOffInSettingsBelt(this)
    }

    fun notifyViewToDisplayReminderOffInSettingsBelt() {
        CommonViewUtils.notifyViewToDisplayReminderOffInSettingsBelt(this)
    }

    fun notifyViewToHideReminderOnInSettingsBelt() {
        CommonViewUtils.notifyViewToHideReminderOnInSettingsBelt(this)
    }

    fun notifyViewToDisplayReminderOnInSettingsBelt() {
        CommonViewUtils.notifyViewToDisplayReminderOnInSettingsBelt(this)
    }

    fun notifyViewToDisplayReminderOffIntervalInSettingsBelt() {
        CommonViewUtils.notifyViewToDisplayReminderOffIntervalInSettingsBelt(this)
    }

    /**
     * Both values are taken as Number and passed to the helper, which shows the chosen interval on
     * the belt.
     */
    fun notifyViewToDisplayReminderOnIntervalInSettingsBelt(
        reminderType: Number,
        reminderValue: Number
    ) {
        CommonViewUtils.notifyViewToDisplayReminderOnIntervalInSettingsBelt(
            this,
            reminderType,
            reminderValue
        )
    }

    /**
     * Grey out and highlight switch the reminder label's look.
     */
    fun notifyViewToGreyOutReminderTextInSettingsBelt() {
        CommonViewUtils.notifyViewToGreyOutReminderTextInSettingsBelt(this)
    }

    fun notifyViewToHighlightReminderTextInSettingsBelt() {
        CommonViewUtils.notifyViewToHighlightReminderTextInSettingsBelt(this)
    }

    //Activity result
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // super is called first so fragments receive their own permission results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the music permission code is handled here; other request codes are passed to super
        // only.
        if (requestCode == MUSIC_PERMISSION_RESULT_CODE) {
            // grantResults can be empty when the request was interrupted, so it is checked before
            // its first element is read; a denial leads to no call at all.
            if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                editingPresenter.notifyPresenterOfMusicPermissionGranted()
            }
        }
    }

    /**
     * super is called first so fragments that started activities receive their results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any outcome other than OK with a non-null data Uri, including the user backing out, is
        // reported to the presenter as a cancel.
        if (requestCode == MUSIC_PICKER_REQUEST_CODE) {
            when {
                resultCode == Activity.RESULT_OK && data != null && data.data != null -> {
                    editingPresenter.notifyPresenterOfMusicSelection(data.data!!)
                }
                else -> {
                    editingPresenter.notifyPresenterOfMusicCancel()
                }
            }
        }

        // A result other than OK, or OK with no data, is ignored: no presenter call is made.
        if (requestCode == GALLERY_LIST_SELECT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val receivedIntent = data
                    // The three extras are all read, but only the first one present is used, in
                    // this order: image model ids, then stock photo Uris, then one library or
                    // camera Uri. If both ids and stock Uris are present, only the ids reach the
                    // presenter.
                    val selectedImageModelIdStringArrayList: ArrayList<String>? =
                        receivedIntent.getStringArrayListExtra(CommonConstants.SELECTED_IMAGE_MODEL_ID_LIST_KEY)
                    val selectedStockPhotoUrisStringArrayList: ArrayList<String>? =
                        receivedIntent.getStringArrayListExtra(CommonConstants.SELECTED_STOCK_PHOTOS_URI_LIST_KEY)
                    val selectedLibraryOrCameraPhotoUriString: String? =
                        receivedIntent.getStringExtra(CommonConstants.SELECTED_IMAGE_URI)
                    if (selectedImageModelIdStringArrayList != null) { //User selected image model Ids
                        photoEditorPresenter.notifyPresenterOfGalleryListSelectedImageModelIds(
                            selectedImageModelIdStringArrayList
                        )
                    } else if (selectedStockPhotoUrisStringArrayList != null) { //User selected a stock photo Uri
                        photoEditorPresenter.notifyPresenterOfGalleryListSelectedStockPhotoUris(
                            selectedStockPhotoUrisStringArrayList
                        )
                    } else if (selectedLibraryOrCameraPhotoUriString != null) { //User selected a photo from the library or camera
                        photoEditorPresenter.notifyPresenterOfSelectedLibraryOrCameraPhotoUri(
                            selectedLibraryOrCameraPhotoUriString
                        )
                    }
                }
            }
        }
    }

    //Photo Gallery List Activity
    fun notifyViewOfStartPhotoGalleryListActivity() {
        // Starts the gallery list for a result under the gallery request code, so the pick returns
        // through onActivityResult.
        val intent = Intent(this, PhotosGalleryListActivity::class.java)
        // The current stock photo list goes along so the gallery list can offer those photos.
        intent.putExtra(CommonConstants.STOCK_PHOTOS_URI_LIST, stockPhotosUriStringList)
        CommonViewUtils.processStartActivity(
            this,
            intent,
            GALLERY_LIST_SELECT_REQUEST_CODE
        )
    }

    //Main view controls
    fun notifyViewToUpdatePreviewBackgroundColor(backgroundColor: Int) {
        // These four methods apply a background color, font color, typeface or background photo to
        // the preview.
        CommonViewUtils.notifyViewToUpdatePreviewBackgroundColor(this, backgroundColor)
    }

    fun notifyViewToUpdatePreviewFontColor(fontColor: Int) {
        CommonViewUtils.notifyViewToUpdatePreviewFontColor(this, fontColor)
    }

    fun notifyViewToUpdatePreviewFont(typeface: Typeface?) {
        CommonViewUtils.notifyViewToUpdatePreviewFont(this, typeface)
    }

    fun notifyViewToUpdatePreviewBackgroundPhoto(mainImageModel: MainImageModel) {
        CommonViewUtils.notifyViewToUpdatePreviewBackgroundPhoto(this, mainImageModel)
    }

    //Countdown Timers
    var countDownTimer: CountDownTimer? = null

    /**
     * The previous timer is passed to the helper together with the new duration and interval, and
     * the timer it returns replaces the field.
     */
    fun notifyViewToStartNewCountDownTimer(
        maxCountDownTime: Long,
        interval: Long
    ) {
        // Both callbacks only notify the editing presenter; onTick does not pass on the remaining
        // time, so the presenter must work out the remaining time itself.
        countDownTimer = CommonViewUtils.notifyViewToStartNewCountDownTimer(
            countDownTimer,
            maxCountDownTime,
            interval,
            object : CommonViewUtils.Companion.CountDownTimerInterface {
                override fun onFinish() {
                    editingPresenter.notifyPresenterOfCountDownTimerOnFinish()
                }

                override fun onTick(millisUntilFinished: Long) {
                    editingPresenter.notifyPresenterOfCountDownTimerOnTick()
                }
            }
        )
    }

    //Countdown Timers
    fun notifyViewToStopCountDownTimer() {
        // Cancels the timer but keeps the reference, so the next start still receives it.
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
    }

    /**
     * The parameter shadows the field of the same name, so the countdowns shown come from the
     * model passed in, not from the field.
     */
    fun notifyViewToUpdateCountdownValueAndUnitAndPhrase(mainCountdownModel: MainCountdownModel) {
        //Check whether the main editing belt is visible
        val mainEditingBeltTagVisible: Boolean =
            CommonViewUtils.isMainEditingBeltTagVisible(this)

        // Whether the main editing belt is visible is read from the views and passed as the third
        // argument, whereas notifyViewToHideActiveEditor always passes true.
        CommonViewUtils.notifyViewToUpdateAllCountdowns(
            this,
            mainCountdownModel,
            mainEditingBeltTagVisible
        )
    }

    /**
     * A long toast built from a string resource with the application context, so it does not
     * depend on this activity's lifetime.
     */
    fun notifyViewToDisplayMinimumPhotoCountError() {
        Toast.makeText(
            applicationContext,
            resources.getString(R.string.minimum_photo_count_error_message),
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Starts the keyboard height provider; height changes reach the presenter only after
     * notifyViewToSetKeyboardHeightProvider has installed the interface.
     */
    fun notifyViewToProcessKeyboardHeight() {
        keyboardHeightProvider.start()
    }

    /**
     * Removes the same listener instance that setupKeyboardHeightProvider registered, which is why
     * it is kept in a field.
     */
    fun notifyViewToRemoveActivityEditingOnGlobalLayout() {
        CommonViewUtils.notifyViewToRemoveActivityEditingOnGlobalLayout(
            this,
            activityEditingOnGlobalLayoutListener
        )
    }

    /**
     * Setting the interface to null stops height reports without discarding the provider, so
     * notifyViewToSetKeyboardHeightProvider can reinstall the stored interface.
     */
    fun notifyViewToRemoveKeyboardHeightProvider() {
        CommonViewUtils.notifyViewToSetKeyboardHeightInterface(
            keyboardHeightProvider,
            null
        )
    }

    fun notifyViewToSetKeyboardHeightProvider() {
        CommonViewUtils.notifyViewToSetKeyboardHeightInterface(
            keyboardHeightProvider,
            keyboardHeightInterface
        )
    }

    /**
     * The offset returned here is what notifyViewToCenterJumpToFontListPosition needs to bring the
     * selected font into the middle of the list.
     */
    fun notifyViewToGetFontRecyclerCenterOffsetInPixel(): Int {
        return CommonViewUtils.notifyViewToGetFontRecyclerCenterOffsetInPixel(this)
    }

    /**
     * Jumps the font list to a position shifted by the offset so the selected row appears
     * centered.
     */
    fun notifyViewToCenterJumpToFontListPosition(selectedPosition: Int, offset: Int) {
        CommonViewUtils.notifyViewToCenterJumpToFontListPosition(
            this,
            selectedPosition,
            offset
        )
    }

    /**
     * Tells the user that the slideshow needs more than one photo.
     */
    fun notifyViewToShowEnableSlideshowDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("You need more than one photo to enable slide show")
        // Not cancelable, so the dialog closes only through OK, which always notifies the
        // presenter before dismissing.
        builder.setCancelable(false)

        builder.setPositiveButton(
            "OK") { dialog, _ ->
            slideshowEditorPresenter.notifyPresenterOfEnableSlideshowDialogOKOnClick()
            dialog.dismiss()
        }

        val alert = builder.create()
        // The dialog is shown only while the activity is not finishing, so no window is attached
        // to an activity that is closing.
        if(!this.isFinishing) {
            alert.show()
        }
    }

    /**
     * Extras are added to the activity's own launching intent, which is then returned as the
     * result, so the caller gets back its original extras plus the countdown id to jump to and
     * whether date, time or unit changed.
     */
    fun notifyViewToFinishActivityWithExtras(countdownId: String) {
        intent.putExtra(CommonConstants.JUMP_TO_COUNTDOWN_ID_KEY, countdownId)
        intent.putExtra(CommonConstants.EDITING_ACTIVITY_DATE_TIME_UNIT_CHANGED_BOOLEAN_KEY, dateTimeOrUnitWasAdjusted)
        // The result must be set before finish() for the caller to receive it.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Lookup by tag with a safe cast, as for the other dialogs.
     */
    private fun getPremiumDialogFragment(): PremiumDialogFragment? {
        return supportFragmentManager.findFragmentByTag(premiumDialogFragmentTag) as? PremiumDialogFragment?
    }

    /**
     * Unlike the other dialog listeners, this one supplies no context and has no confirm or cancel
     * calls, only creation and upgrade.
     */
    private val premiumDialogListenerInterface =
        object : PremiumDialogFragment.PremiumDialogListener {
            override fun notifyPresenterOfOnCreateDialog() {
                editingPresenter.notifyPresenterOfPremiumDialogOnCreate()
            }

            override fun notifyPresenterOfUpgradeToPremiumOnClick() {
                editingPresenter.notifyPresenterOfPremiumDialogUpgradePremiumOnClick()
            }
        }

    /**
     * Reuses a fragment found by tag or builds one with the stored listener, then shows it under
     * the premium tag.
     */
    fun notifyViewToShowUpgradePremiumDialog() {
        var premiumDialogFragment = getPremiumDialogFragment()
        if (premiumDialogFragment == null) {
            premiumDialogFragment = PremiumDialogFragment.newInstance(premiumDialogListenerInterface)
        }
        CommonViewUtils.processShowDialogFragment(
            this,
            premiumDialogFragment,
            premiumDialogFragmentTag
        )
    }

    /**
     * Does nothing when the premium dialog is absent.
     */
    fun notifyViewToDismissPremiumDialog() {
        getPremiumDialogFragment()?.notifyViewToDismiss()
    }

    /**
     * A short toast shown when the presenter refuses to delete the countdown.
     */
    fun notifyViewToDisplayDeleteCountdownError() {
        Toast.makeText(
            applicationContext,
            resources.getString(R.string.minimum_countdown_error_message),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Goes through the overridden finish(), so the slide-down exit animation plays and no result
     * extras are added.
     */
    fun notifyViewToFinishActivity() {
        finish()
    }

    /**
     * Delete notifies the presenter and then dismisses; Cancel only dismisses.
     */
    fun notifyViewToDisplayDeleteCountdownConfirmDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Delete Countdown?")
        builder.setMessage("Are you sure you want to delete this countdown?")
        builder.setPositiveButton(
            "Delete"
        ) { dialog, _ ->
            editingPresenter.notifyPresenterOfDeleteCountdownDialogDeleteOnClick()
            dialog.dismiss()
        }

        builder.setNegativeButton(
            "Cancel"
        ) { dialog, _ ->
            dialog.dismiss()
        }

        val alert = builder.create()
        // As with the slideshow dialog, nothing is shown once the activity is finishing.
        if(!this.isFinishing) {
            alert.show()
        }
    }

    /**
     * Hiding, showing and loading the next banner ad are handed to CommonAdsViewUtils.
     */
    fun notifyViewToHideBannerAd() {
        CommonAdsViewUtils.notifyViewToHideBannerAd(this)
    }

    fun notifyViewToShowBannerAd() {
        CommonAdsViewUtils.notifyViewToShowBannerAd(this)
    }

    fun notifyViewToLoadNextBannerAd() {
        CommonAdsViewUtils.notifyViewToLoadNextBannerAd(this)
    }

    fun notifyViewToShowGalbeTraBanner() {
        CommonViewUtils.notifyViewToShowGalbeTraBanner(this)
    }

    fun notifyViewToHideGalbeTraBanner() {
        CommonViewUtils.notifyViewToHideGalbeTraBanner(this)
    }

    /**
     * Reads the same visibility check that notifyViewToUpdateCountdownValueAndUnitAndPhrase uses.
     */
    fun notifyViewToCheckIfMainSettingBeltVisible(): Boolean {
        return CommonViewUtils.isMainEditingBeltTagVisible(this)
    }

    /**
     * Moves the setting belt's guideline depending on whether an ad is shown.
     */
    fun notifyViewToAdjustSettingBeltGuideline(adShown: Boolean) {
        CommonViewUtils.notifyVIewToAdjustSettingBeltGuideline(this, adShown)
    }
}
