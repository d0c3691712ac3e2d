/*
 * Drives the reminder feature end to end under Robolectric. Countdowns are written straight into
 * the database, the editing screen's reminder dialog is worked through its own views, and the
 * resulting alarms are read back from the shadow AlarmManager. Each test builds countdowns with
 * countdown(), opens the dialog with openReminderDialog(), turns the type wheel with
 * typeWheelTo(), confirms, and idles the main looper before asserting. One test follows a fired
 * alarm's notification through the splash into the main screen. Another checks that starting the
 * splash re-arms only reminders whose time is still ahead.
 */
package com.cg.android.weddingcountdown

import org.junit.After
import com.cg.android.countdownlibrary.FreshData
import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.adapters.MainRecyclerAdapter
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.activities.EditingActivity
import com.cg.android.weddingcountdown.activities.MainActivity
import com.cg.android.weddingcountdown.activities.StartActivity
import com.cg.android.weddingcountdown.receivers.ReminderNotificationBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    /** The library singletons outlive each test's application: the next test starts from new ones. */
    @After
    fun resetSingletons() = FreshData.restart()

    /**
     * A fresh JUnit instance is made for each test method, so these fields are read again from
     * that test's application.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private val db = DBDataSource.getInstance(app)
    /**
     * Posted main-thread work runs only when this looper is idled, so every click below is
     * followed by idle() before the next step looks at the result.
     */
    private val main = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() = MainFixture.reset()
    /**
     * Its scheduledAlarms list holds what the app has set, each with the PendingIntent the alarm
     * would send.
     */
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 86_400_000L

    /**
     * Saves a countdown dated inDays from now and returns it, since apply yields the receiver. A
     * negative inDays dates it in the past: −3 gives three days ago.
     */
    private fun countdown(phrase: String, inDays: Long, order: Int = 0, type: CommonConstants.ReminderTypes? = null, value: Int = 0) =
        db.createNewCountdownModel().apply {
            this.phrase = phrase
            // For inDays = 10 the date is now + 864,000,000 ms.
            countdownDate = Date(System.currentTimeMillis() + inDays * day)
            countdownOrder = order
            // The reminder is stored as the enum's ordinal. With no type, both reminder fields
            // keep what createNewCountdownModel gave them.
            if (type != null) { reminderType = type.ordinal; reminderValue = value }
            db.saveModel(this)
        }

    /**
     * Only alarms aimed at the reminder receiver count, so any other alarm the app sets cannot
     * break the single() checks.
     */
    private fun reminderAlarms(): List<ShadowAlarmManager.ScheduledAlarm> = alarms.scheduledAlarms.filter {
        // The shadow PendingIntent keeps the Intent it was built from, which names the receiver
        // class.
        shadowOf(it.operation).savedIntent.component?.className == ReminderNotificationBroadcastReceiver::class.java.name
    }

    /** Editing opened on that countdown, its reminder item tapped: the reminder dialog. */
    private fun openReminderDialog(countdownId: String): Dialog {
        // The countdown id travels as the COUNTDOWN_MODEL_ID_KEY extra. visible() attaches the
        // window so that performClick reaches the views.
        val editing = Robolectric.buildActivity(EditingActivity::class.java, Intent(app, EditingActivity::class.java)
            .putExtra(CommonConstants.COUNTDOWN_MODEL_ID_KEY, countdownId)).setup().visible().get()
        // Lets the screen finish its posted loading before the reminder item is tapped.
        main.idle()
        editing.findViewById<View>(R.id.reminderTextView).performClick()
        main.idle()
        // The dialog fragment is found by its tag. The !! fails the test if the fragment has not
        // built its dialog.
        return (editing.supportFragmentManager.findFragmentByTag("fragment_dialog_reminder") as DialogFragment).dialog!!
    }

    /** What a scroll or a typed entry in the type wheel does: one value change, told to the listener. */
    private fun typeWheelTo(dialog: Dialog, type: CommonConstants.ReminderTypes) {
        // NumberPicker's public setValue does not notify its OnValueChangeListener, so the private
        // setValueInternal(value, true) is called through reflection. The wheel index is the enum
        // ordinal.
        ReflectionHelpers.callInstanceMethod<Any>(dialog.findViewById<NumberPicker>(R.id.numberPickerRight), "setValueInternal",
            ClassParameter.from(Int::class.java, type.ordinal), ClassParameter.from(Boolean::class.java, true))
    }

    @Test
    fun reminderSetInEditingFiresANotificationWhoseTapOpensThatCountdown() {
        // Posting notifications needs this runtime permission on recent Android levels.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Order 0 puts this countdown ahead of the wedding, so the final check shows the tap jumps
        // to the wedding and is not just the first page.
        countdown("Honeymoon", 20, order = 0)
        val wedding = countdown("Our wedding", 10, order = 1)

        // Editing: reminder -> "days before", 2 -> confirm.
        val dialog = openReminderDialog(wedding._id)
        typeWheelTo(dialog, CommonConstants.ReminderTypes.DAYS_BEFORE)
        // With the type on days, the left wheel holds the count: 2 days.
        dialog.findViewById<NumberPicker>(R.id.numberPickerLeft).value = 2
        dialog.findViewById<View>(R.id.confirmImageButton).performClick()
        main.idle()

        val alarm = reminderAlarms().single()
        // The trigger should be the stored date less 2 × 86,400,000 ms. For a date ten days out,
        // that is eight days from now.
        assertEquals(db.getCountdownWithId(wedding._id).countdownDate.time - 2 * day, alarm.triggerAtTime)

        // The alarm fires: a notification titled with the phrase, on the channel the app created.
        alarms.fireAlarm(alarm)
        // Lets the receiver's posted work finish before the notification is looked up.
        main.idle()
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(notifications).allNotifications.single()
        assertEquals("Our wedding", notification.extras.getString(Notification.EXTRA_TITLE))
        // A channel id that was never created would return null here.
        assertNotNull(notifications.getNotificationChannel(notification.channelId))

        // Its tap opens the splash, which hands the countdown to Main, which shows it.
        val tap = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(StartActivity::class.java.name, tap.component?.className)
        // The splash is built from the tap's own intent, so it gets the extras the notification
        // put there.
        val start = Robolectric.buildActivity(StartActivity::class.java, tap).setup().get()
        // Moves the main looper's clock five seconds forward, so work the splash posts with a
        // delay runs and it starts its next screen.
        main.idleFor(Duration.ofSeconds(5))
        // Robolectric only records the started intent, so MainActivity is built from it by hand.
        val mainActivity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(start).nextStartedActivity).setup().visible().get()
        main.idleFor(Duration.ofSeconds(3))
        val pager = mainActivity.findViewById<RecyclerView>(R.id.mainRecyclerView)
        val shown = (pager.adapter as MainRecyclerAdapter).mainCountdownModelList
        // The first fully visible item is the countdown the pager is showing.
        val position = (pager.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        assertNotEquals(wedding._id, shown[0].countdownModel._id)
        assertEquals(wedding._id, shown[position].countdownModel._id)
    }

    /** Native graphics: the wheel keeps its labels in the real NumberPicker, as on a device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun reminderJumpFromOffStraightToHoursShowsTheHoursWheelAndArmsThatAlarm() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Starting from OFF checks the direct jump to hours, skipping any steps in between.
        val wedding = countdown("Our wedding", 10, type = CommonConstants.ReminderTypes.OFF)
        val dialog = openReminderDialog(wedding._id)
        typeWheelTo(dialog, CommonConstants.ReminderTypes.HOURS_BEFORE)
        val hours = dialog.findViewById<NumberPicker>(R.id.numberPickerLeft)
        // The hours wheel runs 1 to 24 and shows plain numbers, since displayedValues is null.
        assertEquals(listOf(1, 24, null), listOf(hours.minValue, hours.maxValue, hours.displayedValues))
        hours.value = 3
        dialog.findViewById<View>(R.id.confirmImageButton).performClick()
        main.idle()

        assertEquals(CommonConstants.ReminderTypes.HOURS_BEFORE.ordinal, db.getCountdownWithId(wedding._id).reminderType.toInt())
        // Three hours is 3 × 3,600,000 = 10,800,000 ms before the stored date.
        assertEquals(db.getCountdownWithId(wedding._id).countdownDate.time - 3 * 3_600_000L, reminderAlarms().single().triggerAtTime)
    }

    /** Native graphics, as above: from the wide days wheel back to Off in one value change. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun reminderJumpFromDaysBackToOffShowsTheBlankWheelAndArmsNoAlarm() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Starts on the days wheel with value 2, so the change to OFF must shrink a wide wheel.
        val wedding = countdown("Our wedding", 10, type = CommonConstants.ReminderTypes.DAYS_BEFORE, value = 2)
        val dialog = openReminderDialog(wedding._id)
        typeWheelTo(dialog, CommonConstants.ReminderTypes.OFF)
        val left = dialog.findViewById<NumberPicker>(R.id.numberPickerLeft)
        // OFF leaves a single position, 0 to 0, labelled "--".
        assertEquals(listOf(0, 0, "--"), listOf(left.minValue, left.maxValue, left.displayedValues[left.value]))
        dialog.findViewById<View>(R.id.confirmImageButton).performClick()
        main.idle()

        assertEquals(CommonConstants.ReminderTypes.OFF.ordinal, db.getCountdownWithId(wedding._id).reminderType.toInt())
        // Confirming with OFF stores the type and leaves no reminder alarm set.
        assertEquals(emptyList<Any>(), reminderAlarms())
    }

    @Test
    fun splashReArmsOnlyRemindersStillAhead() {
        // Five hours before a date ten days away is still ahead.
        val ahead = countdown("Our wedding", 10, type = CommonConstants.ReminderTypes.HOURS_BEFORE, value = 5)
        // One week before a date one day away fell six days ago.
        countdown("Reminder time passed", 1, type = CommonConstants.ReminderTypes.WEEKS_BEFORE, value = 1)
        countdown("Already over", -3, type = CommonConstants.ReminderTypes.ON_TIME)
        countdown("No reminder", 5)

        // The splash is started with no intent, as from the launcher.
        Robolectric.buildActivity(StartActivity::class.java).setup()
        val running = CommonPresenterUtils.getClearAndSetRemindersAtomicBoolean()
        // Waits while the flag reads true: at most 100 × 50 ms, about five seconds. Once it reads
        // false, the remaining rounds do nothing.
        repeat(100) { if (running.get()) Thread.sleep(50) }
        // Runs whatever the re-arming posted back to the main thread.
        main.idle()

        val alarm = reminderAlarms().single()
        // Only the hours reminder stays armed, at the stored date less 5 × 3,600,000 ms.
        assertEquals(db.getCountdownWithId(ahead._id).countdownDate.time - 5 * 3_600_000L, alarm.triggerAtTime)
    }
}
