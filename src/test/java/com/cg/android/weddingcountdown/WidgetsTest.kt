/*
 * Exercises the home-screen widgets and boot handling. Widgets are placed through the shadow
 * AppWidgetManager, linked to countdowns through the library's setup activities, and drawn by
 * CountdownService. The test collects the service's start requests and runs them by hand with
 * runStartedService(), then reads the drawn result back with face(). Removal goes through
 * remove(), which drops the id before the provider hears of it. The last test initialises
 * WorkManager, sends BOOT_COMPLETED and polls until both workers have finished.
 */
package com.cg.android.weddingcountdown

import org.junit.After
import com.cg.android.countdownlibrary.FreshData
import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.countdownlibrary.activities.LargeAppWidgetSetupActivity
import com.cg.android.countdownlibrary.activities.RegularAppWidgetSetupActivity
import com.cg.android.countdownlibrary.adapters.AppWidgetSetupRecyclerAdapter
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.weddingcountdown.activities.StartActivity
import com.cg.android.weddingcountdown.service.CountdownService
import com.cg.android.weddingcountdown.widget.CountdownLargeAppWidgetProvider
import com.cg.android.weddingcountdown.widget.CountdownRegularAppWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.util.ReflectionHelpers
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import android.app.AlarmManager
import android.content.Context
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.weddingcountdown.receivers.ReminderNotificationBroadcastReceiver
import com.cg.android.weddingcountdown.workers.NotificationWorker
import com.cg.android.weddingcountdown.workers.ServiceWorker
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    /** The library singletons outlive each test's application: the next test starts from new ones. */
    @After
    fun resetSingletons() = FreshData.restart()

    private val app: Application = RuntimeEnvironment.getApplication()
    private val db = DBDataSource.getInstance(app)
    /**
     * The shadow creates widgets, stores each widget's current drawn view and holds the private
     * map that remove() edits.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * Posted main-thread work runs only when this is idled.
     */
    private val main = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() = MainFixture.reset()

    /**
     * Saves a countdown with a colour, dated days from now. The Long factor keeps the product from
     * overflowing: 30 days is 2,592,000,000 ms, above Int's 2,147,483,647.
     */
    private fun countdown(phrase: String, color: Int, days: Int): CountdownModel = db.createNewCountdownModel().apply {
        this.phrase = phrase
        // An ARGB int: 0xFFAA3366 is a Long literal in Kotlin, so toInt() is needed, and the
        // result is negative because the alpha byte sets the sign bit.
        backgroundColor = color
        countdownDate = Date(System.currentTimeMillis() + days * 86_400_000L)
        db.saveModel(this)
    }

    /** The launcher places a widget of this provider and reports its size in dp. */
    private fun place(provider: Class<out android.appwidget.AppWidgetProvider>, layout: Int, heightDp: Int): Int {
        // Returns the new widget id, inflated from the given layout.
        val id = widgets.createWidget(provider, layout)
        // Min width stays 250 dp, and min height picks the drawing: 110 gives the regular face,
        // while 181 and 250 give the large one in the tests below.
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp)
        })
        return id
    }

    /** The launcher removes a widget: its id is gone before the provider hears APPWIDGET_DELETED. */
    private fun remove(id: Int, provider: android.appwidget.AppWidgetProvider) {
        // Reaches into the shadow's private widgetInfos map so the manager no longer knows the id
        // by the time the provider runs.
        ReflectionHelpers.getField<MutableMap<Int, Any>>(widgets, "widgetInfos").remove(id)
        // AppWidgetProvider.onReceive turns this broadcast into onDeleted with a one-element id
        // array.
        provider.onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
    }

    /** The system runs the start request the app last sent to CountdownService; its thread draws the widgets. */
    private fun runStartedService(controller: ServiceController<CountdownService>? = null): ServiceController<CountdownService> {
        // Takes the start request, fails if none went to CountdownService, then clears the rest so
        // the next call sees only new requests.
        val started = shadowOf(app).nextStartedService
        assertEquals(CountdownService::class.java.name, started?.component?.className)
        shadowOf(app).clearStartedServices()
        // Passing a controller keeps the same service instance, with whatever state it kept from
        // earlier calls. Otherwise a new service is created from the request.
        val service = controller ?: Robolectric.buildService(CountdownService::class.java, started).create()
        // Start flags are 0 and the start id is 1.
        service.withIntent(started).startCommand(0, 1)
        // The drawing runs on the service's own looper, which is drained here before any face is
        // read.
        shadowOf(service.get().serviceLooper).idle()
        return service
    }

    private fun clickRow(activity: Activity, countdown: CountdownModel) {
        // The setup screens come from the library module, so the library's R is used.
        val list = activity.findViewById<RecyclerView>(com.cg.android.countdownlibrary.R.id.selectCountdownRecyclerView)
        val adapter = list.adapter as AppWidgetSetupRecyclerAdapter
        // indexOfFirst gives −1 for a countdown not listed. The view-holder lookup then returns
        // null and the !! fails the test.
        val position = adapter.widgetSetupCountdownModelList.indexOfFirst { it.countdownModel._id == countdown._id }
        // A view holder exists only for rows that have been laid out, which visible() in
        // configure() brings about.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        main.idle()
    }

    /**
     * Opens a setup screen the way a launcher does, with CONFIGURE and the widget id, and lets its
     * loading finish.
     */
    private fun configure(activity: Class<out Activity>, id: Int) = Robolectric.buildActivity(activity,
        Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().visible()
        .also { main.idle() }

    /**
     * Finds a view in the widget's currently drawn face.
     */
    private fun face(id: Int, viewId: Int): View = widgets.getViewFor(id).findViewById(viewId)

    @Test
    fun regularWidgetIsLinkedInItsSetupDrawnByTheServiceAndUnlinkedWhenDeleted() {
        // A second countdown in the list means the row click has to pick the wedding.
        countdown("Honeymoon", 0xFF3366AA.toInt(), 60)
        val wedding = countdown("Our wedding", 0xFFAA3366.toInt(), 30)

        // Placing the widget starts the service, which draws the "set up" face for a widget with no countdown.
        val id = place(CountdownRegularAppWidgetProvider::class.java, R.layout.appwidget_regular_countdown, 110)
        val service = runStartedService()
        // The delete layout showing is the face of a widget with no linked countdown.
        assertEquals(View.VISIBLE, face(id, R.id.regularCountdownDeleteLinearLayout).visibility)

        val setup = configure(RegularAppWidgetSetupActivity::class.java, id)
        clickRow(setup.get(), wedding)
        // The result is OK and carries the same widget id.
        assertEquals(Activity.RESULT_OK, shadowOf(setup.get()).resultCode)
        assertEquals(id, shadowOf(setup.get()).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        // The link is stored on the countdown as its appWidgetId.
        assertEquals(id, db.getCountdownWithId(wedding._id).appWidgetId.toInt())

        // The setup screen closes, the app unbinds (the system calls onUnbind), and the service restarts to draw it.
        setup.pause().stop().destroy()
        // Robolectric does not call onUnbind when the activity goes, so the test calls it.
        service.get().onUnbind(Intent(app, CountdownService::class.java))
        // The same service instance handles the new start request.
        runStartedService(service)
        assertEquals(View.GONE, face(id, R.id.regularCountdownDeleteLinearLayout).visibility)
        // The face takes the wedding's background colour, not the honeymoon's.
        assertEquals(0xFFAA3366.toInt(), (face(id, R.id.regularCountdownDisplayLinearLayout).background as ColorDrawable).color)
        assertNotNull(((face(id, R.id.regularCountdownDisplayImageView) as ImageView).drawable as BitmapDrawable).bitmap)
        face(id, R.id.regularCountdownRelativeLayout).performClick()
        // The tap fires the face's PendingIntent, and Robolectric records the activity it starts.
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(StartActivity::class.java.name, tap.component?.className)
        assertEquals(id, tap.getIntExtra(CommonConstants.APP_WIDGET_ID_INT_KEY, -1))

        remove(id, CountdownRegularAppWidgetProvider())
        // Deletion unlinks the countdown, leaving −1.
        assertEquals(-1, db.getCountdownWithId(wedding._id).appWidgetId.toInt())
        // Deleting the last widget stops the service.
        assertEquals(CountdownService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
    }

    @Test
    fun largeWidgetUnpaidShowsAdRequiredUntilTheAdRewardsIt() {
        val wedding = countdown("Our wedding", 0xFFAA3366.toInt(), 30)
        // A min height of 250 dp draws the large face.
        val id = place(CountdownLargeAppWidgetProvider::class.java, R.layout.appwidget_large_countdown, 250)

        // Configured without an ad request: unpaid, so the widget is painted "ad required" and the setup ends.
        val first = configure(LargeAppWidgetSetupActivity::class.java, id)
        // The setup ends with OK even though the widget is unpaid.
        assertEquals(Activity.RESULT_OK, shadowOf(first.get()).resultCode)
        assertEquals(View.VISIBLE, face(id, R.id.largeCountdownAdRequiredLinearLayout).visibility)
        first.pause().stop().destroy()
        // The service redraws with the ad-required face, since no reward exists for this id.
        runStartedService()
        assertEquals(View.VISIBLE, face(id, R.id.largeCountdownAdRequiredLinearLayout).visibility)
        assertEquals(View.GONE, face(id, R.id.largeCountdownDisplayLinearLayout).visibility)

        // A tap on it offers the ad; watching it (the stand-in closes at once) rewards this widget and lists the countdowns.
        face(id, R.id.largeCountdownRelativeLayout).performClick()
        // The tap reopens the large setup screen, built here from the recorded intent.
        val offer = Robolectric.buildActivity(LargeAppWidgetSetupActivity::class.java, shadowOf(app).nextStartedActivity).setup().visible()
        main.idle()
        // The premium dialog is found by its tag.
        val dialog = offer.get().supportFragmentManager.findFragmentByTag("fragment_dialog_widget_premium") as DialogFragment
        dialog.dialog!!.findViewById<View>(R.id.fragmentDialogPremiumWatchRewardedVideoAdButton).performClick()
        main.idle()
        // Rewards are kept as widget ids in string form.
        assertTrue(LocalDataSource.getInstance(app).rewardedAppWidgetIdList.contains(id.toString()))
        clickRow(offer.get(), wedding)
        assertEquals(Activity.RESULT_OK, shadowOf(offer.get()).resultCode)
        assertEquals(id, db.getCountdownWithId(wedding._id).appWidgetId.toInt())

        // A new service with no intent, started once, redraws every widget. It now paints the
        // rewarded widget's display face.
        Robolectric.buildService(CountdownService::class.java).create().startCommand(0, 1).also { shadowOf(it.get().serviceLooper).idle() }
        assertEquals(View.GONE, face(id, R.id.largeCountdownAdRequiredLinearLayout).visibility)
        assertEquals(View.VISIBLE, face(id, R.id.largeCountdownDisplayLinearLayout).visibility)

        // Deleting it unlinks the countdown and drops the reward, so a widget reusing the id is not rewarded.
        remove(id, CountdownLargeAppWidgetProvider())
        assertEquals(-1, db.getCountdownWithId(wedding._id).appWidgetId.toInt())
        // The reward for this id is dropped along with the link.
        assertFalse(LocalDataSource.getInstance(app).rewardedAppWidgetIdList.contains(id.toString()))
    }

    @Test
    fun regularWidgetResizedToLargeHeightIsDrawnAsALargeOneWhichUnpaidNeedsTheAd() {
        val wedding = countdown("Our wedding", 0xFFAA3366.toInt(), 30)
        val id = place(CountdownRegularAppWidgetProvider::class.java, R.layout.appwidget_regular_countdown, 110)
        // Linked straight in the database, so no setup screen is involved.
        wedding.appWidgetId = id
        db.saveModel(wedding)
        val service = runStartedService()
        // The linked regular face hides the delete layout.
        assertEquals(View.GONE, face(id, R.id.regularCountdownDeleteLinearLayout).visibility)

        // Only the min height changes, to 181 dp.
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, Bundle().apply { putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 181) })
        // The same service redraws the widget with the new size.
        runStartedService(service)
        // The large layout's ad-required view appears on a regular widget, which was never
        // rewarded.
        assertEquals(View.VISIBLE, face(id, R.id.largeCountdownAdRequiredLinearLayout).visibility)
    }

    @Test
    fun bootCompletedEnqueuesBothWorkersAndTheyRun() {
        // At process start the system names the app's process and creates the manifest's androidx.startup provider,
        // whose WorkManagerInitializer meta-data initialises WorkManager; Robolectric leaves both out.
        app.applicationInfo.processName = app.packageName
        // Creating the provider runs its initializers, WorkManager among them.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val wedding = countdown("Our wedding", 0xFFAA3366.toInt(), 30)
        // A two-day reminder gives NotificationWorker something to re-arm.
        wedding.reminderType = CommonConstants.ReminderTypes.DAYS_BEFORE.ordinal
        wedding.reminderValue = 2
        // A placed, linked widget gives ServiceWorker a reason to start the service.
        wedding.appWidgetId = place(CountdownRegularAppWidgetProvider::class.java, R.layout.appwidget_regular_countdown, 110)
        db.saveModel(wedding)
        // Clears any earlier requests so the later check sees only a start caused by the boot.
        shadowOf(app).clearStartedServices()

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        val work = WorkManager.getInstance(app)
        // Each worker is looked up by its class name as tag. singleOrNull gives null when none or
        // more than one is found.
        fun states() = listOf(ServiceWorker::class.java, NotificationWorker::class.java)
            .map { work.getWorkInfosByTag(it.name).get().singleOrNull()?.state }
        // Up to 200 rounds of idling the main looper and sleeping 50 ms while any state is missing
        // or unfinished, about ten seconds at most.
        repeat(200) { main.idle(); if (states().any { it == null || !it.isFinished }) Thread.sleep(50) }
        assertEquals(listOf(WorkInfo.State.SUCCEEDED, WorkInfo.State.SUCCEEDED), states())

        // ServiceWorker started the service for the widget; NotificationWorker re-armed the reminder.
        assertEquals(CountdownService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
        // single fails if no reminder alarm or more than one was armed.
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single {
            shadowOf(it.operation).savedIntent.component?.className == ReminderNotificationBroadcastReceiver::class.java.name
        }
        // Two days is 172,800,000 ms before the stored date.
        assertEquals(db.getCountdownWithId(wedding._id).countdownDate.time - 2 * 86_400_000L, alarm.triggerAtTime)
    }
}
