/*
 * Robolectric tests for the countdown list drawer of MainActivity: opening it, live rows, jumping
 * to a page, adding, sorting, reordering and deleting countdowns. Each test seeds countdowns
 * through the shared fixture, starts Main and opens the drawer with the menu button. It then
 * checks that the drawer adapter's list, the pager's ids and the order stored in the database
 * agree. The fixture's reset before each test and the restart of the library singletons after it
 * bracket every test.
 */
package com.cg.android.weddingcountdown

import org.junit.After
import com.cg.android.countdownlibrary.FreshData
import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.adapters.CountdownListRecyclerAdapter
import com.cg.android.weddingcountdown.activities.EditingActivity
import com.cg.android.weddingcountdown.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    /** The library singletons outlive each test's application: the next test starts from new ones. */
    @After
    fun resetSingletons() = FreshData.restart()

    /**
     * MainFixture is one object shared by every test in this class, and setUp calls its reset
     * before each test.
     */
    private val fx = MainFixture

    @Before
    fun setUp() = fx.reset()

    /**
     * The cast fails if no holder is bound at that position, for example when the list has not
     * laid out yet, so call this only after the drawer is open.
     */
    private fun row(main: MainActivity, position: Int) =
        main.countdownListRecyclerView.findViewHolderForAdapterPosition(position) as CountdownListRecyclerAdapter.CountdownListViewHolder

    /**
     * These are ids in the drawer adapter's order, compared below with the ids seed returns, the
     * pager ids and the stored order.
     */
    private fun drawerIds(main: MainActivity) = main.countdownListRecyclerAdapter.drawerCountdownModelList.map { it.countdownModel._id }

    /**
     * GravityCompat.START names the start-edge drawer, so the check holds in both layout
     * directions.
     */
    private fun isDrawerOpen(main: MainActivity) =
        main.findViewById<DrawerLayout>(R.id.countdownListDrawerLayout).isDrawerOpen(GravityCompat.START)

    /**
     * The drawer is opened by the menu button, as a user would, and the test fails here at once if
     * it stays shut, so later failures are not caused by a closed drawer.
     */
    private fun openDrawer(main: MainActivity) {
        fx.click(main, R.id.menuListImageView)
        assertTrue(isDrawerOpen(main))
    }

    @Test
    fun drawerOpensWithTickingRowsAndARowTapJumpsToItsPage() {
        // The first countdown is only 50 seconds away, so its summary must visibly change after
        // one second. The second, 20 days away, is the page the row tap jumps to.
        val ids = fx.seed(Duration.ofSeconds(50), Duration.ofDays(20))
        val main = fx.startMain().get()
        openDrawer(main)
        assertEquals(ids, drawerIds(main))
        val summary = row(main, 0).summaryTextView
        val before = summary.text.toString()
        // A changed summary after a second shows that the drawer rows keep ticking rather than
        // showing a snapshot.
        fx.secondPasses()
        assertNotEquals(before, summary.text.toString())

        // Tapping row 1 must close the drawer and bring page 1 to be the first fully visible page.
        // fx.frames lets queued frames run before the check.
        row(main, 1).itemView.performClick()
        fx.frames(main)
        assertFalse(isDrawerOpen(main))
        assertEquals(1, main.mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition())
    }

    @Test
    fun newCountdownAddsAPageAndOpensItInTheEditor() {
        val controller = fx.startMain()
        val main = controller.get()
        // single() fails unless Start left exactly one countdown, and its id tells the added one
        // apart below.
        val first = fx.db.getAllCountdowns().single()._id
        openDrawer(main)
        // One tap must store a second countdown, close the drawer and start EditingActivity for a
        // result with the new id and the creation flag set.
        fx.click(main, R.id.newCountdownButtonView)

        val stored = fx.db.getAllCountdowns().map { it._id }
        assertEquals(2, stored.size)
        val added = stored.single { it != first }
        assertFalse(isDrawerOpen(main))
        val editing = shadowOf(main).nextStartedActivityForResult
        assertEquals(EditingActivity::class.java.name, editing.intent.component?.className)
        assertEquals(CommonConstants.EDITING_ACTIVITY_REQUEST_CODE, editing.requestCode)
        assertEquals(added, editing.intent.getStringExtra(CommonConstants.COUNTDOWN_MODEL_ID_KEY))
        assertTrue(editing.intent.getBooleanExtra(CommonConstants.NEW_COUNTDOWN_CREATION_KEY, false))

        // Back from the editor, the new page is there and shown.
        controller.pause().stop()
        // Main is paused and stopped before the result arrives and restarted after, the order
        // Android uses when a started activity returns. The result names the new countdown to jump
        // to.
        shadowOf(main).receiveResult(editing.intent, Activity.RESULT_OK,
            Intent().putExtra(CommonConstants.JUMP_TO_COUNTDOWN_ID_KEY, added))
        controller.restart().resume()
        fx.idle(1000)
        // The new page follows the first, and Main reports it as the current page.
        assertEquals(listOf(first, added), fx.pagerIds(main))
        assertEquals(added, main.notifyViewToGetCurrentRecyclerViewItem()?.countdownModel?._id)
    }

    @Test
    fun sortByDateStoresAndShowsTheDateOrder() {
        // The countdowns are seeded 30, 10 and 20 days ahead, so date order is index 1, 2, 0,
        // while the drawer at first keeps the seed order.
        val ids = fx.seed(Duration.ofDays(30), Duration.ofDays(10), Duration.ofDays(20))
        val main = fx.startMain().get()
        openDrawer(main)
        assertEquals(ids, drawerIds(main))

        // Sorting must reorder the stored records and the pager as well as the drawer.
        fx.click(main, R.id.sortCountdownButtonView)
        val byDate = listOf(ids[1], ids[2], ids[0])
        assertEquals(byDate, fx.storedIdsByOrder())
        assertEquals(byDate, drawerIds(main))
        assertEquals(byDate, fx.pagerIds(main))
    }

    /** In edit mode, drags the first row by its handle one place down. */
    private fun moveFirstRowDown(main: MainActivity) {
        // Edit mode shows each row's drag handle, which the visibility assertion checks.
        fx.click(main, R.id.editCountdownsButton)
        val list = main.countdownListRecyclerView
        val first = row(main, 0)
        val handle = first.dragHandlerImageView
        assertEquals(View.VISIBLE, handle.visibility)
        // The touch point is the handle's centre in the list's coordinates: the row's offset in
        // the list plus the handle's offset in its parent.
        val x = first.itemView.left + handle.left + handle.width / 2f
        val y = first.itemView.top + handle.top + handle.height / 2f
        // Each step is a fifth of a row. Seven steps move the finger 1.4 rows, so a 100-pixel row
        // gives 20-pixel steps and 140 pixels in all, and the tests expect this to move the row
        // exactly one place.
        val step = first.itemView.height * 0.2f
        fx.touch(list, MotionEvent.ACTION_DOWN, x, y)
        for (i in 1..7) {
            fx.touch(list, MotionEvent.ACTION_MOVE, x, y + i * step)
            // Idling 50 ms between moves lets the list handle each move before the next one
            // arrives.
            fx.idle(50)
        }
        fx.touch(list, MotionEvent.ACTION_UP, x, y + 7 * step)
        // The long idle lets the drop and whatever it posts finish before the caller asserts.
        fx.idle(1000)
    }

    @Test
    fun reorderInEditModeIsSavedAndKept() {
        val ids = fx.seed(Duration.ofDays(10), Duration.ofDays(20), Duration.ofDays(30))
        val controller = fx.startMain()
        val main = controller.get()
        openDrawer(main)
        moveFirstRowDown(main)

        // The first two countdowns change places; the pager and the stored order must follow the
        // drawer.
        val moved = listOf(ids[1], ids[0], ids[2])
        assertEquals(moved, drawerIds(main))
        assertEquals(moved, fx.pagerIds(main))
        assertEquals(moved, fx.storedIdsByOrder())

        // Done leaves edit mode, which hides the drag handles again.
        fx.click(main, R.id.doneCountdownsButton)
        assertEquals(View.GONE, row(main, 0).dragHandlerImageView.visibility)

        // A full stop and restart checks that the new order survives the activity leaving the
        // foreground.
        controller.pause().stop().restart().resume()
        fx.idle()
        assertEquals(moved, drawerIds(main))
        assertEquals(moved, fx.pagerIds(main))
    }

    @Test
    fun movingTheTextAfterAReorderKeepsTheNewOrder() {
        val ids = fx.seed(Duration.ofDays(10), Duration.ofDays(20))
        val main = fx.startMain().get()
        openDrawer(main)
        moveFirstRowDown(main)
        // Back closes the drawer, so the drag below reaches the page under it.
        main.onBackPressed()
        fx.frames(main)
        assertFalse(isDrawerOpen(main))

        // Dragging the text on the current page saves that page. The stored order must stay the
        // reordered one, and the order values must stay exactly 0 and 1, with no duplicate or gap.
        fx.dragTextBlock(main, main.notifyViewToGetCurrentRecyclerViewPosition(), -12f, -20f)
        assertEquals(listOf(ids[1], ids[0]), fx.storedIdsByOrder())
        assertEquals(listOf(0, 1), fx.db.getAllCountdowns().map { it.countdownOrder.toInt() }.sorted())
    }

    @Test
    fun deleteRemovesACountdownButNeverTheLastOne() {
        val ids = fx.seed(Duration.ofDays(10), Duration.ofDays(20))
        val main = fx.startMain().get()
        openDrawer(main)
        fx.click(main, R.id.editCountdownsButton)

        // In edit mode each row shows a delete icon. Deleting the first of two removes it from the
        // database, the drawer and the pager.
        val delete = row(main, 0).deleteIconImageView
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        fx.idle(1000)
        assertEquals(listOf(ids[1]), fx.db.getAllCountdowns().map { it._id })
        assertEquals(listOf(ids[1]), drawerIds(main))
        assertEquals(listOf(ids[1]), fx.pagerIds(main))

        // With one countdown left, delete is refused: the record stays and the minimum-count toast
        // is the latest toast.
        row(main, 0).deleteIconImageView.performClick()
        fx.idle()
        assertEquals(listOf(ids[1]), fx.db.getAllCountdowns().map { it._id })
        assertEquals(main.getString(R.string.minimum_countdown_error_message), ShadowToast.getTextOfLatestToast())
    }
}
