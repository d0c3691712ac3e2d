/*
 * Drives the Main screen under Robolectric with real activities, the shared store, and simulated
 * time and touch. MainFixture holds the helpers: it empties the persisted store and preferences,
 * seeds countdowns, starts MainActivity, advances the main looper, and synthesizes taps, drags and
 * frame draws. MainScreenTest calls reset in @Before and FreshData.restart in @After, so each test
 * begins with an empty store and new singletons. Each test then reads results back through adapter
 * lists, view holders, shadows and the database to check ticking, paging, dragging, music, the
 * slideshow, store links and the rate dialog.
 */
package com.cg.android.weddingcountdown

import org.junit.After
import com.cg.android.countdownlibrary.FreshData
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.adapters.MainDotRecyclerAdapter
import com.cg.android.countdownlibrary.adapters.MainRecyclerAdapter
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.countdownlibrary.utils.CommonViewUtils
import com.cg.android.weddingcountdown.activities.EditingActivity
import com.cg.android.weddingcountdown.activities.MainActivity
import com.cg.android.weddingcountdown.activities.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.util.Date

/** Shared by the Main-screen and drawer tests: a clean store, the Main screen, its pages. */
internal object MainFixture {
    /**
     * This is a getter, so it is read again on every use. Robolectric builds a new application for
     * each test, and a stored val would keep the previous test's instance.
     */
    val app: StartApp get() = RuntimeEnvironment.getApplication() as StartApp
    val db: DBDataSource get() = DBDataSource.getInstance(app)
    val prefs: LocalDataSource get() = LocalDataSource.getInstance(app)

    /** The library's data singletons outlive Robolectric's per-test application: empty them. */
    fun reset(firstRun: Boolean = false) {
        TestHost.serveCountdownServiceBinding()
        // Deletes every stored countdown by passing the full list back to deleteModel.
        db.deleteModel(db.getAllCountdowns())
        // Uses commit, which is synchronous, so the cleared preferences are written before the
        // next line sets the launch flag again.
        prefs.sharedPreferences.edit().clear().commit()
        // This runs after the clear. With firstRun = true the flag stays false, which is what lets
        // startOpensMain... see the first-run editor open.
        prefs.hasPassedInitialLaunch = !firstRun
        // This static flag survives from test to test. tapOnThePageTogglesTheBottomMenu asserts on
        // it, so it must start false.
        MainActivity.mainBottomMenuIsCurrentlyHidden = false
        CommonViewUtils.setWaitingForActivityNameString("")
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due in
     * that span.
     */
    fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets a real second pass (the countdowns read the wall clock), then runs the ticks due. */
    fun secondPasses() {
        // Sleeps in real time because the shown values follow the wall clock, while idle only
        // moves the looper's clock. The 1100 ms sleep makes sure the displayed second changes, and
        // idle(1000) then runs the tick posted in that span.
        Thread.sleep(1100)
        idle(1000)
    }

    /**
     * setup() runs the full create-to-resume sequence. The idle afterwards lets work posted during
     * startup finish before the caller inspects the screen.
     */
    fun startMain(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }

    /** Stored countdowns made by the app's own generator, one per target (from now), counting seconds only. */
    fun seed(vararg fromNow: Duration): List<String> = fromNow.map { ahead ->
        val model = CommonPresenterUtils.generateInitialDefaultCountdownAndSaveIntoDB(
            app, db, app.packageName, AppConstants.STOCK_PHOTOS, -1, -16777216, -1, -1)
        // Overwrites the date the generator picked. For example, Duration.ofDays(10) gives now +
        // 864,000,000 ms.
        model.countdownDate = Date(System.currentTimeMillis() + ahead.toMillis())
        // unitsSelectedArray is a bit mask indexed by UNIT ordinal, and only the SECOND bit is set
        // here. A test can swap it afterwards, as the week-only test does.
        model.unitsSelectedArray = 1 shl CommonConstants.UNIT.SECOND.ordinal
        // Saves a second time, after the generator's own save, so the stored row holds the new
        // date and units.
        db.saveModel(model)
        model._id
    }

    fun storedIdsByOrder(): List<String> = db.getAllCountdowns().sortedBy { it.countdownOrder.toInt() }.map { it._id }

    /**
     * Returns the ids in adapter order, so tests can compare them with stored ids to check both
     * what the pager shows and in which order.
     */
    fun pagerIds(main: MainActivity): List<String> = main.mainRecyclerAdapter.mainCountdownModelList.map { it.countdownModel._id }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, and casting
     * that null throws. Callers ask only for a visible page, or scroll to it first.
     */
    fun page(main: MainActivity, position: Int) =
        main.mainRecyclerView.findViewHolderForAdapterPosition(position) as MainRecyclerAdapter.ViewHolder

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Draws frames after the click so that drawer slides started by it settle before the test
        // checks anything.
        frames(activity)
    }

    /** Draws frames while time passes: the drawer's slide only settles in draw (computeScroll), which Robolectric never runs itself. */
    fun frames(activity: Activity, ms: Long = 1000) {
        val root = activity.window.decorView
        // Each side is at least 1 px because createBitmap rejects a zero width or height, which an
        // unmeasured decor view would give.
        val canvas = Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        // With the default 1000 ms this draws 62 frames (1000 / 16), each followed by 16 ms of
        // looper time.
        repeat((ms / 16).toInt()) {
            root.draw(canvas)
            idle(16)
        }
    }

    /** Drags the page's text block with real touches from the window down: dy straight up or down, then dx sideways. */
    fun dragTextBlock(main: MainActivity, position: Int, dx: Float, dy: Float) {
        val block = page(main, position).unitAndPhraseConstraintLayout
        // The events go to the decor view in window coordinates, so the block's screen location
        // plus half its size gives its centre.
        val at = IntArray(2).also { block.getLocationOnScreen(it) }
        val x = at[0] + block.width / 2f
        val y = at[1] + block.height / 2f
        val root = main.window.decorView
        touch(root, MotionEvent.ACTION_DOWN, x, y)
        // Moves vertically first, then sideways in a second MOVE. With dx -12 and dy -20, the
        // draggingTheTextBlock test expects x - 12 and y - 20.
        touch(root, MotionEvent.ACTION_MOVE, x, y + dy)
        touch(root, MotionEvent.ACTION_MOVE, x + dx, y + dy)
        touch(root, MotionEvent.ACTION_UP, x + dx, y + dy)
        // Lets the drop's handling run before the test reads positions or the database.
        idle()
    }

    /** A store app that can open this link is installed. */
    fun storeCanOpen(uri: String) = shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } })

    fun touch(view: View, action: Int, x: Float, y: Float) {
        // Uses the same time for downTime and eventTime, with metaState 0. Under Robolectric,
        // uptimeMillis follows the looper clock that idle moves.
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }
}

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /** The library singletons outlive each test's application: the next test starts from new ones. */
    @After
    fun resetSingletons() = FreshData.restart()

    private val fx = MainFixture

    @Before
    fun setUp() = fx.reset()

    /**
     * Collects the text of each visible TextView, depth first, each followed by '|'. It still
     * descends into groups that are not visible.
     */
    private fun texts(page: MainRecyclerAdapter.ViewHolder): String {
        val block = page.unitAndPhraseConstraintLayout
        val out = StringBuilder()
        fun walk(v: View) {
            if (v is TextView && v.visibility == View.VISIBLE) out.append(v.text).append('|')
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(block)
        return out.toString()
    }

    @Test
    fun startOpensMainWithTheDefaultCountdownTicking() {
        // Resets again with firstRun = true, on top of @Before, so the launch flag is false and
        // StartActivity treats this as a first launch.
        fx.reset(firstRun = true)
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Three seconds of looper time lets StartActivity's hand-off to Main run.
        fx.idle(3000)
        val next = shadowOf(start).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(start.isFinishing)

        // Starts Main with the exact intent StartActivity built, so it gets the same extras.
        val main = fx.startMain(next).get()
        val stored = fx.db.getAllCountdowns()
        // On a first run with an empty store, exactly one default countdown is created.
        assertEquals(1, stored.size)
        assertEquals(listOf(stored[0]._id), fx.pagerIds(main))
        val before = texts(fx.page(main, 0))
        // The text itself is the failure message, so a failure shows what was drawn.
        assertTrue(before, before.contains("our wedding"))
        fx.secondPasses()
        assertNotEquals(before, texts(fx.page(main, 0)))

        // First run: the sample countdown opens in the editor by itself.
        fx.idle(1500)
        // The editor is started for a result and carries the id of the stored sample countdown.
        val editing = shadowOf(main).nextStartedActivityForResult
        assertEquals(EditingActivity::class.java.name, editing.intent.component?.className)
        assertEquals(stored[0]._id, editing.intent.getStringExtra(CommonConstants.COUNTDOWN_MODEL_ID_KEY))
    }

    @Test
    fun weekOnlyCountdownWithUnderSevenDaysLeftShowsOneWeek() {
        // 6 days 12 hours is 156 hours, under one week. With only weeks selected, the test expects
        // 1 week shown and no day value, not 0 weeks.
        val id = fx.seed(Duration.ofDays(6).plusHours(12)).single()
        // Replaces the seconds-only mask that seed wrote with the WEEK bit alone.
        fx.db.saveModel(fx.db.getCountdownWithId(id).apply { unitsSelectedArray = 1 shl CommonConstants.UNIT.WEEK.ordinal })
        val shown = fx.startMain().get().mainRecyclerAdapter.mainCountdownModelList.single()
        assertEquals(listOf(1, null), listOf(shown.weekDisplayValue, shown.dayDisplayValue))
    }

    @Test
    fun tapOnThePageTogglesTheBottomMenu() {
        val main = fx.startMain().get()
        val editButton = main.findViewById<View>(R.id.mainEditingButton)
        fun tap() {
            // The tap lands on the background image of the inner list's first child. The 1000 ms
            // idle lets the menu's hide or show run.
            fx.page(main, 0).mainInnerRecyclerView.getChildAt(0).findViewById<View>(R.id.mainBackgroundImageView).performClick()
            fx.idle(1000)
        }
        assertEquals(View.VISIBLE, editButton.visibility)
        tap()
        // The button becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, editButton.visibility)
        assertTrue(MainActivity.mainBottomMenuIsCurrentlyHidden)
        tap()
        assertEquals(View.VISIBLE, editButton.visibility)
        assertFalse(MainActivity.mainBottomMenuIsCurrentlyHidden)
    }

    @Test
    fun draggingTheTextBlockSavesItsPosition() {
        val main = fx.startMain().get()
        val block = fx.page(main, 0).unitAndPhraseConstraintLayout
        val x0 = block.x
        val y0 = block.y
        fx.dragTextBlock(main, 0, -12f, -20f)

        // Uses a 0.5 px tolerance for float positions.
        assertEquals(x0 - 12, block.x, 0.5f)
        assertEquals(y0 - 20, block.y, 0.5f)
        val stored = fx.db.getAllCountdowns().single()
        // The drop is expected to save the new place into the portrait coordinates.
        assertEquals(block.x, stored.x_Portrait.toFloat(), 0.5f)
        assertEquals(block.y, stored.y_Portrait.toFloat(), 0.5f)
    }

    @Test
    fun swipeTurnsThePageMovesTheDotAndFollowsThePageMusic() {
        // Seeds two pages, 10 and 20 days ahead.
        val ids = fx.seed(Duration.ofDays(10), Duration.ofDays(20))
        val song = Uri.parse("file:///sdcard/Music/first.mp3")
        // ShadowMediaPlayer needs media info registered for a data source before it can play it:
        // here a 60,000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fx.app, song), ShadowMediaPlayer.MediaInfo(60_000, 0))
        // Only the first page has music, set to play automatically.
        fx.db.saveModel(fx.db.getCountdownWithId(ids[0]).apply {
            musicUri = song.toString(); shouldAutoPlay = true; musicPlayStatus = true
        })
        val controller = fx.startMain()
        val main = controller.get()
        // Reads each dot's alpha: 1 for the current page, 0.5 for the other.
        fun dots() = (0..1).map { (main.mainDotRecyclerView.findViewHolderForAdapterPosition(it) as MainDotRecyclerAdapter.MainDotViewHolder).dotIndicator.alpha }
        assertEquals(listOf(1f, 0.5f), dots())
        assertTrue(fx.app.mediaPlayer.isPlaying)

        val pager = main.mainRecyclerView
        val y = 20f
        // Swipes from 20 px inside the right edge to 20 px inside the left in ten moves, 10 ms
        // apart. With a width of 320, each step is 28 px, from 300 down to 20.
        fx.touch(pager, MotionEvent.ACTION_DOWN, pager.width - 20f, y)
        for (i in 1..10) {
            fx.idle(10)
            fx.touch(pager, MotionEvent.ACTION_MOVE, pager.width - 20f - i * (pager.width - 40f) / 10, y)
        }
        fx.touch(pager, MotionEvent.ACTION_UP, 20f, y)
        fx.idle(1000)
        // The pager has settled with page 1 fully visible.
        assertEquals(1, main.mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition())
        assertEquals(listOf(0.5f, 1f), dots())
        // Leaving the music page stops the player, since page 1 has no music.
        assertFalse(fx.app.mediaPlayer.isPlaying)

        // The page last seen is where the Main screen opens next time.
        controller.pause().stop().destroy()
        // The first controller is destroyed before a new Main opens, and the new one is expected
        // to restore page 1.
        assertEquals(1, fx.startMain().get().notifyViewToGetCurrentRecyclerViewPosition())
    }

    @Test
    fun foregroundBindsTheServiceAndPlaysMusicBackgroundUndoesBoth() {
        val song = Uri.parse("file:///sdcard/Music/song.mp3")
        // The music comes from the app preference here, not from a countdown.
        fx.prefs.selectedMusicUri = song
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fx.app, song), ShadowMediaPlayer.MediaInfo(60_000, 0))

        val start = Robolectric.buildActivity(StartActivity::class.java).setup()
        fx.idle(200)
        assertTrue(fx.app.isCountdownServiceBound)
        assertNotNull(fx.app.countdownService)
        assertTrue(fx.app.mediaPlayer.isPlaying)

        start.pause().stop()
        fx.idle(200)
        assertFalse(fx.app.mediaPlayer.isPlaying)
        // Pausing and stopping StartActivity leaves exactly one recorded unbind.
        assertEquals(1, shadowOf(fx.app).unboundServiceConnections.size)
    }

    @Test
    fun slideshowMovesTheVisibleBackgroundToTheNextImageOnlyWhenOn() {
        val id = fx.seed(Duration.ofDays(10)).single()
        val stored = fx.db.getCountdownWithId(id)
        // The second image reuses the first image's stock photo name, so both images have a photo
        // to show.
        val second = fx.db.saveModel(fx.db.createNewImageModel().apply {
            stockPhotoName = fx.db.getImageModelWithId(stored.imageObjectIDs[0]).stockPhotoName
        })
        fx.db.saveModel(stored.apply {
            imageObjectIDs.add(second)
            // The three-second speed matches the idle(3000) in shownBeforeAndAfter.
            transitionSpeed = CommonConstants.SlideshowSpeed.EVERY_THREE_SECONDS.ordinal
        })
        /** The visible page's first background image before and after one transition time. */
        fun shownBeforeAndAfter(on: Boolean): List<String?> {
            // Each run stores the flag and then starts its own Main.
            fx.db.saveModel(fx.db.getCountdownWithId(id).apply { isSlideShowEnabled = on })
            val controller = fx.startMain()
            fun current() = fx.page(controller.get(), 0).mainInnerRecyclerAdapter.mainBackgoundModelList[0].currentImageModel?._id
            val before = current()
            fx.idle(3000)
            // The controller is destroyed so the second run's Main does not overlap the first.
            return listOf(before, current()).also { controller.pause().stop().destroy() }
        }
        val off = shownBeforeAndAfter(false)
        assertEquals(off[0], off[1])
        val on = shownBeforeAndAfter(true)
        assertNotEquals(on[0], on[1])
        // With the slideshow on, the visible image changed and is one of the countdown's two
        // images.
        assertTrue(on[1] in listOf(stored.imageObjectIDs[0], second))
    }

    @Test
    fun weddingPlannerLinkOpensTheStoreOnlyWhenOneIsThere() {
        val main = fx.startMain().get()
        fx.click(main, R.id.menuLocationImageView)
        // With nothing able to resolve the link, no activity is started.
        assertNull(shadowOf(main).nextStartedActivity)

        fx.storeCanOpen(CommonConstants.WEDDING_PLANNER_PLAYSTORE_URI)
        fx.click(main, R.id.menuLocationImageView)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("market://details?id=com.galbetra.weddingplanner", opened.dataString)
    }

    @Test
    fun rateDialogAfterTheSixthMainScreenOpensTheStoreOnce() {
        // Preset to 4, so the first start below is expected to be the fifth open, with no dialog,
        // and the second the sixth.
        fx.prefs.mainActivityCreateCount = 4
        fx.startMain()
        fx.idle(1500)
        assertNull(ShadowDialog.getLatestDialog())

        val main = fx.startMain().get()
        fx.idle(1500)
        // The store is registered before the positive button is clicked, so the click can resolve
        // its link.
        fx.storeCanOpen(fx.app.getString(R.string.play_store_uri))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        fx.idle()
        assertEquals(fx.app.getString(R.string.play_store_uri), shadowOf(main).nextStartedActivity.dataString)
        // After the store opens, promptRateMessage is true, and the third start below shows no
        // dialog.
        assertTrue(fx.prefs.promptRateMessage)

        // Clears the latest dialog, so the null check below sees only a dialog shown after this
        // point.
        ShadowDialog.reset()
        fx.startMain()
        fx.idle(1500)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
