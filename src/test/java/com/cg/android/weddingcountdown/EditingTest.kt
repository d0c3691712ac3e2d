/*
 * Each test reaches EditingActivity either through the real Start, Main and edit-button path in
 * openFromMain or by building it straight from an intent. The test then taps the editor's controls
 * and checks the preview on screen, the record in DBDataSource and, after closeToMain, what Main
 * holds and draws. Screens started for a result are answered by hand through answer, and dialogs
 * are found by their fragment tags. Where Robolectric gives no real input, private fields of
 * NumberPicker and KeyboardHeightProvider are reached by reflection. Paid state is written to
 * LocalDataSource and removed again in finally blocks.
 */
package com.cg.android.weddingcountdown

import org.junit.After
import com.cg.android.countdownlibrary.FreshData
import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.CommonConstants.UNIT
import com.cg.android.countdownlibrary.Dialog.FittedBottomSheetDialog
import com.cg.android.countdownlibrary.activities.PhotosGalleryListActivity
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models.PurchaseModel
import com.cg.android.countdownlibrary.utils.KeyboardHeightProvider
import com.cg.android.weddingcountdown.activities.EditingActivity
import com.cg.android.weddingcountdown.activities.MainActivity
import com.cg.android.weddingcountdown.activities.StartActivity
import com.cg.android.weddingcountdown.receivers.ReminderNotificationBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar
import java.util.Date

/**
 * The Editing screen, opened from Main's edit button (or by its intent), one test per editor job.
 * The database outlives a test, so each test sets what it relies on through `given` or the screen.
 */
@RunWith(RobolectricTestRunner::class)
class EditingTest {
    /** The library singletons outlive each test's application: the next test starts from new ones. */
    @After
    fun resetSingletons() = FreshData.restart()

    /**
     * The getter asks Robolectric on every access, so it always returns the application of the
     * running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = DBDataSource.getInstance(app)
    /**
     * openFromMain sets this field. Tests that open the editor with open alone must not call
     * closeToMain or mainModel.
     */
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var editing: ActivityController<EditingActivity>
    /**
     * This is the intent Main started the editor with; receiveResult is given the same intent so
     * the result matches Main's pending request.
     */
    private lateinit var toEditing: Intent
    /**
     * A getter, so after open or recreate it returns the newest editor activity.
     */
    private val screen get() = editing.get()

    /**
     * This advances the main looper's clock by ms, running posted and delayed work that falls due
     * in that span.
     */
    private fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * performClick returns true only when a click listener ran, so the assertion also fails on a
     * tap that did nothing.
     */
    private fun click(id: Int, on: View = screen.window.decorView) {
        assertTrue(on.findViewById<View>(id).performClick())
        idle()
    }
    /**
     * The record is read fresh from the database each time, so it shows what was saved, not what
     * the screen holds.
     */
    private fun stored(): CountdownModel = db.getCountdownWithId(screen.currentCountdownModel._id)
    /**
     * Editors report whether they are open through a view tag rather than View visibility. Only
     * Boolean true counts, so a missing tag reads as closed.
     */
    private fun shown(editorId: Int) = screen.findViewById<View>(editorId).getTag(R.string.is_visible_tag_key) == true
    private fun previewPhrase() = screen.findViewById<TextView>(R.id.phraseTextView)

    /** Start → Main; `given` changes the countdown Main shows; then Main's edit button opens Editing. */
    private fun openFromMain(given: (CountdownModel) -> Unit = {}): EditingActivity {
        TestHost.serveCountdownServiceBinding()
        LocalDataSource.getInstance(app).hasPassedInitialLaunch = true // no automatic first edit
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Five seconds lets Start's delayed work run before its next started activity is read.
        idle(5000)
        // Main is built from the intent Start fired, so it receives whatever extras Start put in
        // it.
        main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(start).nextStartedActivity).setup().visible()
        idle(3000)
        // The current countdown is changed by given and saved before the edit button is tapped, so
        // the editor loads the changed record.
        db.getCountdownWithId(main.get().notifyViewToGetCurrentRecyclerViewItem()!!.countdownModel._id).let {
            given(it)
            db.saveModel(it)
        }
        main.get().findViewById<View>(R.id.mainEditingButton).performClick()
        val started = shadowOf(main.get()).nextStartedActivityForResult
        assertEquals(EditingActivity::class.java.name, started.intent.component!!.className)
        assertEquals(CommonConstants.EDITING_ACTIVITY_REQUEST_CODE, started.requestCode)
        // Main is paused and stopped, as it would be behind the editor; closeToMain restarts it.
        main.pause().stop()
        toEditing = started.intent
        return open(started.intent)
    }

    private fun open(intent: Intent): EditingActivity {
        // setup runs the create-to-resume lifecycle, and visible attaches the window so views lay
        // out and accept clicks.
        editing = Robolectric.buildActivity(EditingActivity::class.java, intent).setup().visible()
        idle()
        return screen
    }

    /** The close button finishes with RESULT_OK; Main gets the result and comes back to the front. */
    private fun closeToMain(): Intent {
        click(R.id.topBarCloseImageView)
        // Close must finish the editor with RESULT_OK.
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        // The editor stops before Main restarts, and the result is delivered between Main's
        // restart and resume, the same order as a real return.
        editing.pause().stop()
        main.restart()
        shadowOf(main.get()).receiveResult(toEditing, Activity.RESULT_OK, result)
        main.resume()
        idle(2000)
        return result
    }

    /** What Main now holds and draws for the edited countdown. */
    private fun mainModel(): CountdownModel =
        main.get().mainRecyclerAdapter.mainCountdownModelList.first { it.countdownModel._id == screen.currentCountdownModel._id }.countdownModel
    /**
     * This finds Main's page for the edited id and returns its phrase view. It throws if that page
     * is not laid out.
     */
    private fun mainPhraseView(): TextView {
        val m = main.get()
        val position = m.mainRecyclerAdapter.mainCountdownModelList.indexOfFirst { it.countdownModel._id == screen.currentCountdownModel._id }
        return m.mainRecyclerView.layoutManager!!.findViewByPosition(position)!!.findViewById(R.id.phraseTextView)
    }

    /** Another screen started for a result answers: the editor pauses, gets the result, resumes. */
    private fun answer(request: ShadowActivity.IntentForResult, resultCode: Int, data: Intent?) {
        // The editor goes through stop and restart before receiveResult and resumes after, as when
        // a real screen started for a result returns.
        editing.pause().stop().restart()
        shadowOf(screen).receiveResult(request.intent, resultCode, data)
        editing.resume()
        idle()
    }

    /**
     * Scrolling first makes sure the row has a bound holder. childId picks a view inside the row,
     * long chooses a long press, and the assertion requires a listener to take the event.
     */
    private fun clickRow(recyclerId: Int, position: Int, childId: Int? = null, long: Boolean = false, on: View = screen.window.decorView) {
        val list = on.findViewById<RecyclerView>(recyclerId)
        list.scrollToPosition(position)
        idle()
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val target = if (childId == null) row else row.findViewById(childId)
        assertTrue(if (long) target.performLongClick() else target.performClick())
        idle()
    }

    private inline fun <reified T : DialogFragment> dialog(tag: String): T {
        // The cast throws if no fragment has that tag, so a missing dialog fails here rather than
        // later.
        val fragment = screen.supportFragmentManager.findFragmentByTag(tag) as T
        assertTrue(fragment.dialog!!.isShowing)
        return fragment
    }

    /** A scroll of the wheel: the value moves and the picker's listener hears it. */
    private fun NumberPicker.scrollTo(newValue: Int) {
        val old = value
        value = newValue
        // Setting value does not notify the listener, so the private mOnValueChangeListener field
        // is read and called with the old and new values.
        val field = NumberPicker::class.java.getDeclaredField("mOnValueChangeListener").apply { isAccessible = true }
        (field.get(this) as NumberPicker.OnValueChangeListener?)?.onValueChange(this, old, newValue)
    }

    /**
     * month is a zero-based Calendar constant. Each picker is taken as the latest dialog, so the
     * time picker is read only after the date's positive button has opened it.
     */
    private fun pickDateTime(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        click(R.id.dateTimeImageView)
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        datePicker.updateDate(year, month, day)
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val timePicker = ShadowDialog.getLatestDialog() as TimePickerDialog
        timePicker.updateTime(hour, minute)
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Photo editor → add → the gallery list answers with one stock photo; returns the new image id. */
    private fun addStockPhotoThroughGallery(): String {
        click(R.id.photosImageView)
        // toList snapshots the ids, so the comparison below sees the list as it was before the
        // add.
        val before = stored().imageObjectIDs.toList()
        click(R.id.photoEditorAddPhotoButton)
        val toGallery = shadowOf(screen).nextStartedActivityForResult
        assertEquals(PhotosGalleryListActivity::class.java.name, toGallery.intent.component!!.className)
        assertEquals(EditingActivity.GALLERY_LIST_SELECT_REQUEST_CODE, toGallery.requestCode)
        // The gallery request carries the stock photo list, one entry per
        // AppConstants.STOCK_PHOTOS.
        val stock = toGallery.intent.getStringArrayListExtra(CommonConstants.STOCK_PHOTOS_URI_LIST)!!
        assertEquals(AppConstants.STOCK_PHOTOS.size, stock.size)
        // The answer copies the request intent and selects stock entry 4, so at least five stock
        // photos must exist.
        answer(toGallery, Activity.RESULT_OK,
            Intent(toGallery.intent).putStringArrayListExtra(CommonConstants.SELECTED_STOCK_PHOTOS_URI_LIST_KEY, arrayListOf(stock[4])))
        val after = stored().imageObjectIDs
        // The new image id is appended at the end, and earlier ids stay in place.
        assertEquals(before + after.last(), after)
        assertEquals(stock[4], db.getImageModelWithId(after.last()).stockPhotoName)
        return after.last()
    }

    @Test
    fun titleEditor_typedPhraseIsPreviewedSavedOnDoneAndShownOnMainAfterClose() {
        // The nanoTime suffix makes the phrase unlikely to equal one a previous test stored, which
        // the not-equal check below needs, since the database outlives a test.
        val phrase = "our big day " + System.nanoTime() % 1000
        val e = openFromMain()
        click(R.id.phraseImageView)
        val edit = e.findViewById<EditText>(R.id.titleEditorEditText)
        assertTrue(edit.hasFocus())
        // The title editor is asserted as shown only after the keyboard height report.
        keyboardAppears(e, 700)
        assertTrue(shown(R.id.titleEditorConstraintLayout))
        edit.setText(phrase)
        // Typing updates the preview at once, but nothing is stored until Done.
        assertTrue(previewPhrase().text.contains(phrase))
        assertNotEquals(phrase, stored().phrase)
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        assertEquals(phrase, stored().phrase)
        assertFalse(shown(R.id.titleEditorConstraintLayout))

        val result = closeToMain()
        // A plain edit returns an empty jump id, and the changed flag is read with a true default,
        // so the assertion also fails if the flag is missing.
        assertEquals("", result.getStringExtra(CommonConstants.JUMP_TO_COUNTDOWN_ID_KEY))
        assertFalse(result.getBooleanExtra(CommonConstants.EDITING_ACTIVITY_DATE_TIME_UNIT_CHANGED_BOOLEAN_KEY, true))
        assertTrue(mainPhraseView().text.contains(phrase))
    }

    /** Robolectric has no soft keyboard: the height report the provider would send goes to its observer. */
    private fun keyboardAppears(e: EditingActivity, height: Int) {
        // The private observer field is read by reflection and sent a 700-pixel portrait height.
        val observer = KeyboardHeightProvider::class.java.getDeclaredField("keyboardHeightObserver").apply { isAccessible = true }
        (observer.get(e.keyboardHeightProvider) as KeyboardHeightProvider.KeyboardHeightInterface)
            .onKeyboardHeightChanged(height, Configuration.ORIENTATION_PORTRAIT)
        idle()
    }

    @Test
    fun titleEditor_backKeyOrBlankDoneKeepTheStoredPhrase() {
        val e = openFromMain { it.phrase = "kept phrase" }
        val edit = e.findViewById<EditText>(R.id.titleEditorEditText)
        click(R.id.phraseImageView)
        keyboardAppears(e, 700)
        edit.setText("not saved")
        // Back is sent before the IME, as a down and an up event, and must restore the stored
        // phrase in both the field and the preview.
        edit.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        edit.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        assertEquals("kept phrase", edit.text.toString())
        assertTrue(previewPhrase().text.contains("kept phrase"))

        click(R.id.phraseImageView)
        // A phrase of only spaces is not saved on Done, and the field returns to the stored
        // phrase.
        edit.setText("  ")
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        assertEquals("kept phrase", stored().phrase)
        assertEquals("kept phrase", edit.text.toString())
    }

    @Test
    fun dateTimeAndTypeEditors_pastDateIsSavedThenAnniversaryChosenAndMainToldOfTheChange() {
        // The countdown starts as typeCountdown = true, so choosing anniversary is a visible
        // change.
        val e = openFromMain { it.typeCountdown = true }
        pickDateTime(2020, Calendar.JUNE, 15, 18, 30)
        // clear() zeroes the seconds and milliseconds, because the stored date must equal this
        // exactly.
        val picked = Calendar.getInstance().apply { clear(); set(2020, Calendar.JUNE, 15, 18, 30) }.time
        assertEquals(picked, stored().countdownDate)
        assertTrue(e.findViewById<TextView>(R.id.topBarDateTextView).text.contains("2020"))
        // only a past date offers the type editor
        assertEquals(View.VISIBLE, e.findViewById<View>(R.id.typeTextView).visibility)
        click(R.id.typeTextView)
        assertTrue(shown(R.id.typeEditorConstraintLayout))
        click(R.id.typeEditorAnniversaryConstraintLayout)
        assertFalse(stored().typeCountdown) // saved at once
        click(R.id.typeEditorConfirmView)
        assertFalse(stored().typeCountdown)
        assertEquals(View.VISIBLE, e.findViewById<View>(R.id.typeAnniversaryImageView).visibility)

        val result = closeToMain()
        // Changing the date or type sets the changed flag in the close result.
        assertTrue(result.getBooleanExtra(CommonConstants.EDITING_ACTIVITY_DATE_TIME_UNIT_CHANGED_BOOLEAN_KEY, false))
        assertEquals(picked, mainModel().countdownDate)
        assertFalse(mainModel().typeCountdown)
    }

    @Test
    fun unitsEditor_heartbeatsAndKissesDialogsSetTheirCountAndACheckedUnitIsSavedOnConfirm() {
        openFromMain()
        click(R.id.unitsImageView)
        assertTrue(shown(R.id.unitEditorConstraintLayout))
        // Ticking heartbeat opens its count dialog rather than selecting at once.
        clickRow(R.id.unitSelectRecyclerView, AppConstants.UNIT_LIST.indexOf(UNIT.HEARTBEAT), R.id.unitCheckbox)
        val heartbeats = dialog<DialogFragment>("fragment_dialog_unit_heartbeats").dialog!!
        heartbeats.findViewById<NumberPicker>(R.id.fragmentDialogUnitHeartbeatsNumberPicker).value = 120
        click(R.id.fragmentDialogUnitHeartbeatsConfirmView, heartbeats.window!!.decorView)
        click(R.id.editorUnitConfirmView)
        // unitsSelectedArray is a bit mask with one bit at each unit's ordinal, so heartbeat alone
        // gives 1 shl its ordinal.
        assertEquals(1 shl UNIT.HEARTBEAT.ordinal, stored().unitsSelectedArray.toInt())
        assertEquals(120, stored().unitValue.toInt())

        click(R.id.unitsImageView)
        clickRow(R.id.unitSelectRecyclerView, AppConstants.UNIT_LIST.indexOf(UNIT.KISSES), R.id.unitCheckbox)
        val kisses = dialog<DialogFragment>("fragment_dialog_unit_kissess").dialog!!
        // The kisses dialog uses the heartbeat dialog's picker and confirm ids.
        val kissesPicker = kisses.findViewById<NumberPicker>(R.id.fragmentDialogUnitHeartbeatsNumberPicker)
        assertEquals(2, kissesPicker.value) // 120 is no kisses count: the dialog's default
        kissesPicker.value = 7
        click(R.id.fragmentDialogUnitHeartbeatsConfirmView, kisses.window!!.decorView)
        click(R.id.editorUnitConfirmView)
        assertEquals(1 shl UNIT.KISSES.ordinal, stored().unitsSelectedArray.toInt())
        assertEquals(7, stored().unitValue.toInt())

        click(R.id.unitsImageView)
        clickRow(R.id.unitSelectRecyclerView, AppConstants.UNIT_LIST.indexOf(UNIT.YEAR), R.id.unitCheckbox)
        clickRow(R.id.unitSelectRecyclerView, AppConstants.UNIT_LIST.indexOf(UNIT.DAY), R.id.unitCheckbox)
        click(R.id.editorUnitConfirmView)
        // Two ticked units OR their bits together; ordinals 0 and 3, for instance, would give 1 +
        // 8 = 9.
        assertEquals((1 shl UNIT.YEAR.ordinal) or (1 shl UNIT.DAY.ordinal), stored().unitsSelectedArray.toInt())

        val result = closeToMain()
        assertTrue(result.getBooleanExtra(CommonConstants.EDITING_ACTIVITY_DATE_TIME_UNIT_CHANGED_BOOLEAN_KEY, false))
        assertEquals((1 shl UNIT.YEAR.ordinal) or (1 shl UNIT.DAY.ordinal), mainModel().unitsSelectedArray.toInt())
    }

    @Test
    fun fontAndColourEditors_choicesArePreviewedSavedOnConfirmAndShownOnMain() {
        // White text on a blue background makes the black and white picks below differ from what
        // is stored.
        val e = openFromMain { it.fontColor = Color.WHITE; it.backgroundColor = Color.BLUE }
        val fonts = CommonConstants.FontName.values().size
        // This takes the next font and wraps around: stored 3 of 5 gives 4, and stored 4 of 5
        // gives 0.
        val font = (stored().fontFamily.toInt() + 1) % fonts
        click(R.id.fontImageView)
        assertTrue(shown(R.id.fontEditorConstraintLayout))
        clickRow(R.id.fontSelectRecyclerView, font, R.id.fontNameTextView)
        val chosenTypeface = e.notifyViewToGetFontModelList()[font].typeface
        assertEquals(chosenTypeface, previewPhrase().typeface)
        click(R.id.fontEditorConfirmView)
        assertEquals(font, stored().fontFamily.toInt())

        click(R.id.colorImageView)
        assertTrue(shown(R.id.colorEditorConstraintLayout))
        clickRow(R.id.colorSelectRecyclerView, 0) // black, for the font
        assertEquals(Color.BLACK, previewPhrase().currentTextColor)
        // The background tab switches the colour list, so the next row tap sets the background
        // colour.
        click(R.id.colorEditorBgTextView)
        clickRow(R.id.colorSelectRecyclerView, 1) // white, for the background
        click(R.id.colorEditorConfirmView)
        assertEquals(Color.BLACK, stored().fontColor.toInt())
        assertEquals(Color.WHITE, stored().backgroundColor.toInt())

        closeToMain()
        assertEquals(font, mainModel().fontFamily.toInt())
        assertEquals(Color.BLACK, mainPhraseView().currentTextColor)
    }

    @Test
    fun photoEditor_galleryHandOffAddsTheReturnedPhotoAndTheTappedPhotoIsSavedAsSelected() {
        val e = openFromMain()
        val first = addStockPhotoThroughGallery()
        val added = addStockPhotoThroughGallery() // a second hand-off from the same screen is not dropped
        val list = e.findViewById<RecyclerView>(R.id.photoEditorRecyclerView)
        assertTrue(shown(R.id.photoEditorConstraintLayout))
        assertEquals(stored().imageObjectIDs.size, list.adapter!!.itemCount)
        // Tapping the last row selects the newest photo. After confirm it is both the selected
        // image and first in the image list.
        clickRow(R.id.photoEditorRecyclerView, list.adapter!!.itemCount - 1)
        click(R.id.photoEditorConfirmView)
        assertEquals(added, stored().selectedImageObjectID)
        assertEquals(added, stored().imageObjectIDs.first())

        // a long press offers "Remove Photo", which takes the photo off the countdown at once
        click(R.id.photosImageView)
        // The long press targets the first photo by its current index, since the confirm above
        // moved the selected photo to the front.
        clickRow(R.id.photoEditorRecyclerView, stored().imageObjectIDs.indexOf(first), long = true)
        val sheet = ShadowDialog.getLatestDialog() as FittedBottomSheetDialog
        clickRow(R.id.fittedBottomSheetRecyclerView, 0, R.id.fittedBottomSheetRecyclerItemConstraintLayout, on = sheet.window!!.decorView)
        assertFalse(stored().imageObjectIDs.contains(first))
        click(R.id.photoEditorConfirmView)

        closeToMain()
        assertEquals(added, mainModel().selectedImageObjectID)
    }

    @Test
    fun slideshowEditor_unpaidOpensThePremiumDialogAndPaidSavesStyleTimerAndToggle() {
        val local = LocalDataSource.getInstance(app)
        local.sharedPreferences.edit().remove(CommonConstants.PURCHASE_MODEL).commit() // unpaid
        val e = openFromMain()
        assertEquals(View.VISIBLE, e.findViewById<View>(R.id.adView).visibility) // unpaid: the banner shows
        click(R.id.slideShowImageView)
        // Unpaid, the slideshow tap opens the premium dialog instead of the slideshow editor.
        val premium = dialog<DialogFragment>("fragment_dialog_premium")
        assertFalse(shown(R.id.slideshowEditorConstraintLayout))
        click(R.id.fragmentDialogPremiumUpgradePremiumButton, premium.dialog!!.window!!.decorView)
        idle(3000)
        assertTrue(local.mustShowAds()) // billing answers unpaid here
        assertFalse(shown(R.id.slideshowEditorConstraintLayout))

        // A purchase model with a date counts as paid. The finally block removes it so later tests
        // start unpaid.
        local.setPurchaseModelObject(PurchaseModel().apply { purchaseDate = Date() })
        try {
            addStockPhotoThroughGallery()
            click(R.id.photoEditorConfirmView)
            val enabled = stored().isSlideShowEnabled
            click(R.id.slideShowImageView)
            assertTrue(shown(R.id.slideshowEditorConstraintLayout))
            // The toggle flips the switch at once, but the stored flag changes only on the confirm
            // further down.
            click(R.id.slideshowEditorToggleConstraintLayout)
            assertEquals(!enabled, screen.findViewById<Switch>(R.id.slideshowEditorToggleSwitch).isChecked)

            click(R.id.slideshowEditorAnimationButton)
            val style = dialog<DialogFragment>("fragment_dialog_slideshow_style").dialog!!
            val stylePicker = style.findViewById<NumberPicker>(R.id.fragmentDialogSlideshowStyleNumberPicker)
            // This picks the next style with wraparound: value 2 with maxValue 2 gives 0. The
            // timer below works the same way.
            val newStyle = (stylePicker.value + 1) % (stylePicker.maxValue + 1)
            stylePicker.value = newStyle
            click(R.id.fragmentDialogSlideshowStyleConfirmView, style.window!!.decorView)
            assertEquals(newStyle, stored().slideshowStyle.toInt()) // saved at once

            click(R.id.slideshowEditorChangePhotoButton)
            val timer = dialog<DialogFragment>("fragment_dialog_slideshow_photo_timer").dialog!!
            val timerPicker = timer.findViewById<NumberPicker>(R.id.fragmentDialogSlideshowPhotoTimerNumberPicker)
            val newTimer = (timerPicker.value + 1) % (timerPicker.maxValue + 1)
            timerPicker.value = newTimer
            click(R.id.fragmentDialogSlideshowPhotoTimerConfirmView, timer.window!!.decorView)
            assertEquals(newTimer, stored().transitionSpeed.toInt())

            assertEquals(enabled, stored().isSlideShowEnabled)
            click(R.id.slideshowEditorConfirmView)
            assertEquals(!enabled, stored().isSlideShowEnabled)
            assertEquals(View.GONE, e.findViewById<View>(R.id.adView).visibility) // paid: no banner
            assertEquals(View.GONE, e.findViewById<View>(R.id.editingGalbeTraBannerImageView).visibility)
        } finally {
            local.sharedPreferences.edit().remove(CommonConstants.PURCHASE_MODEL).commit()
        }
    }

    /** The device's media store, answering for the one track the picker returns. */
    class MediaStoreWithOneTrack : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query, whatever its arguments, returns one row with id 42 and the title the test
         * expects to be stored.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST))
                .apply { addRow(arrayOf<Any>(42L, "First Dance", "The Band")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun musicEditor_opensTheSystemPickerAfterThePermissionAndStoresThePickedTrack() {
        // The provider is registered under the authority "media", the authority of MediaStore's
        // content URIs, so the editor's queries reach it.
        Robolectric.buildContentProvider(MediaStoreWithOneTrack::class.java).create("media")
        val pick = Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
        // A resolve entry gives the pick intent an activity to start.
        shadowOf(app.packageManager).addResolveInfoForIntent(pick, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.music"; name = "MusicPicker" }
        })
        val e = openFromMain { it.musicUri = ""; it.musicTitle = ""; it.shouldAutoPlay = false }
        click(R.id.musicImageView)
        val request = shadowOf(e).lastRequestedPermission
        // Only READ_MEDIA_AUDIO is requested.
        assertEquals(listOf(Manifest.permission.READ_MEDIA_AUDIO), request.requestedPermissions.toList())
        assertEquals(request.requestCode, shadowOf(e).nextStartedActivityForResult.requestCode) // the request, no picker yet
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        // The grant is made first, then the permission result is handed to the activity directly.
        e.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        val toPicker: ShadowActivity.IntentForResult = shadowOf(e).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, toPicker.intent.action)
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, toPicker.intent.data)
        // The returned URI ends in 42, the id of the provider's only row.
        answer(toPicker, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/audio/media/42")))
        assertEquals("First Dance", stored().musicTitle)
        assertEquals("content://media/external/audio/media/42", stored().musicUri)
        // A newly picked track is set to auto-play; the play-on-start tap below turns it off on
        // confirm.
        assertTrue(stored().shouldAutoPlay)
        assertTrue(shown(R.id.musicEditorConstraintLayout))
        assertEquals("First Dance", e.findViewById<TextView>(R.id.musicEditorPlayListButton).text.toString())

        click(R.id.musicEditorPlayOnStartView)
        click(R.id.musicEditorConfirmView)
        assertFalse(stored().shouldAutoPlay)
    }

    @Test
    fun reminderDialog_chosenReminderIsSavedAndItsAlarmScheduled() {
        val e = openFromMain { it.typeCountdown = false }
        val nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1
        // The date is March 10 next year at 10:00, always in the future, so the countdown type
        // switches to counting down.
        pickDateTime(nextYear, Calendar.MARCH, 10, 10, 0)
        assertTrue(stored().typeCountdown) // a future date counts down
        click(R.id.reminderTextView) // notifications not allowed yet: the app asks first
        assertTrue(ShadowDialog.getLatestDialog() is AlertDialog && ShadowDialog.getLatestDialog().isShowing)
        assertTrue(screen.supportFragmentManager.findFragmentByTag("fragment_dialog_reminder") == null)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        click(R.id.reminderTextView)
        val reminder = dialog<DialogFragment>("fragment_dialog_reminder").dialog!!
        // scrollTo makes the picker's listener hear the type change; the left picker's count needs
        // only its value.
        reminder.findViewById<NumberPicker>(R.id.numberPickerRight).scrollTo(CommonConstants.ReminderTypes.DAYS_BEFORE.ordinal)
        reminder.findViewById<NumberPicker>(R.id.numberPickerLeft).value = 2
        click(R.id.confirmImageButton, reminder.window!!.decorView)

        assertEquals(CommonConstants.ReminderTypes.DAYS_BEFORE.ordinal, stored().reminderType.toInt())
        assertEquals(2, stored().reminderValue.toInt())
        assertEquals(View.VISIBLE, e.findViewById<View>(R.id.reminderOnImageView).visibility)
        // single() requires exactly one scheduled alarm.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        // Two days before March 10 at 10:00 gives March 8 at 10:00, the expected trigger time.
        val due = Calendar.getInstance().apply { clear(); set(nextYear, Calendar.MARCH, 8, 10, 0) }.timeInMillis
        assertEquals(due, alarm.triggerAtMs)
        assertEquals(ReminderNotificationBroadcastReceiver::class.java.name,
            shadowOf(alarm.operation).savedIntent.component!!.className)
    }

    /**
     * The device turns with a dialog open: the screen is built anew and the dialog is gone, so the
     * next tap builds a new one with its listener.
     */
    private fun recreateWithDialog(tag: String) {
        // The dialog must be showing before the recreate for the test to mean anything.
        dialog<DialogFragment>(tag)
        editing.recreate()
        idle()
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag(tag))
    }

    @Test
    fun pickerDialogs_closeWhenTheScreenIsRecreatedWithThemOpen() {
        // Notifications are granted up front, so the reminder tap opens its dialog directly.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val local = LocalDataSource.getInstance(app)
        // Paid state lets the slideshow editor open instead of the premium dialog.
        local.setPurchaseModelObject(PurchaseModel().apply { purchaseDate = Date() })
        try {
            // 30 × 86,400,000 ms puts the date 30 days ahead.
            openFromMain { it.countdownDate = Date(System.currentTimeMillis() + 30 * 86_400_000L) }
            click(R.id.reminderTextView)
            recreateWithDialog("fragment_dialog_reminder")
            addStockPhotoThroughGallery()
            click(R.id.photoEditorConfirmView)
            // The slideshow editor is opened again after each recreate before its next button is
            // tapped.
            click(R.id.slideShowImageView)
            click(R.id.slideshowEditorAnimationButton)
            recreateWithDialog("fragment_dialog_slideshow_style")
            click(R.id.slideShowImageView)
            click(R.id.slideshowEditorChangePhotoButton)
            recreateWithDialog("fragment_dialog_slideshow_photo_timer")
            click(R.id.unitsImageView)
            clickRow(R.id.unitSelectRecyclerView, AppConstants.UNIT_LIST.indexOf(UNIT.HEARTBEAT), R.id.unitCheckbox)
            recreateWithDialog("fragment_dialog_unit_heartbeats")
        } finally {
            local.sharedPreferences.edit().remove(CommonConstants.PURCHASE_MODEL).commit()
        }
    }

    @Test
    fun close_byBackOfANewCountdownReturnsItsIdToJumpTo() {
        // The countdown is saved straight to the database, bypassing Main.
        val newId = db.saveModel(CountdownModel().apply {
            phrase = "new one"
            countdownDate = Date(System.currentTimeMillis() + 86_400_000L)
            unitsSelectedArray = 1 shl UNIT.DAY.ordinal
        })
        try {
            TestHost.serveCountdownServiceBinding()
            // The editor is opened directly with the creation flag, so main is unset and
            // closeToMain cannot be used.
            open(Intent(app, EditingActivity::class.java)
                .putExtra(CommonConstants.COUNTDOWN_MODEL_ID_KEY, newId)
                .putExtra(CommonConstants.NEW_COUNTDOWN_CREATION_KEY, true))
            // Back on a new countdown finishes with RESULT_OK and that countdown's id to jump to.
            screen.onBackPressed()
            idle()
            assertTrue(screen.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
            assertEquals(newId, shadowOf(screen).resultIntent.getStringExtra(CommonConstants.JUMP_TO_COUNTDOWN_ID_KEY))
        } finally {
            // The finally block deletes the record, since the database outlives the test.
            db.deleteModel(db.getCountdownWithId(newId))
        }
    }

    @Test
    fun delete_lastCountdownIsRefusedAndAnotherIsDeletedAfterConfirmWithoutAResult() {
        // given deletes every other countdown, leaving only the one being edited.
        openFromMain { kept -> db.getAllCountdowns().filter { it._id != kept._id }.forEach { db.deleteModel(it) } }
        click(R.id.deleteImageView)
        assertEquals(app.getString(R.string.minimum_countdown_error_message), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertEquals(1, db.getAllCountdowns().size)

        val other = db.getCountdownWithId(screen.currentCountdownModel._id).apply { _id = ""; phrase = "to delete" }
        // A copy of the kept record is saved, and the editor is opened below for the id saveModel
        // returns.
        val otherId = db.saveModel(other)
        open(Intent(app, EditingActivity::class.java).putExtra(CommonConstants.COUNTDOWN_MODEL_ID_KEY, otherId))
        click(R.id.deleteImageView)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(db.getAllCountdowns().any { it._id == otherId })
        assertTrue(screen.isFinishing)
        // A confirmed delete finishes the editor with RESULT_CANCELED rather than a result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }
}
