/*
 * Checks that an old database moves into the library store once and then shows on Main.
 * writeOldDatabase builds the old CountDown.db through its ORMLite helper: two countdowns, one
 * with a resource image. The test drives StartActivity to MigrationActivity, answers its
 * read-permission request by hand, and checks the converted rows: phrases, unit bit masks, the
 * heartbeat value and the stock photo. It then checks what Main renders, and that a second start
 * goes straight to Main without adding rows. setUp prepares FreshData and the service binding, and
 * done restarts FreshData so the next test starts clean.
 */
package com.cg.android.weddingcountdown

import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cg.android.countdownlibrary.CommonConstants.UNIT
import com.cg.android.countdownlibrary.FreshData
import com.cg.android.countdownlibrary.adapters.MainRecyclerAdapter
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.activities.MainActivity
import com.cg.android.weddingcountdown.activities.MigrationActivity
import com.cg.android.weddingcountdown.activities.StartActivity
import com.cg.android.weddingcountdown.cg.db.DataBaseHelper
import com.cg.android.weddingcountdown.cg.models.CountdownEntity
import com.cg.android.weddingcountdown.cg.models.ImageEntity
import com.galbetra.familyorganizer.Managers.PermissionManager
import org.junit.After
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MigrationTest {
    /**
     * JUnit makes a new instance for each test, so this holds the current test's application.
     */
    private val app = RuntimeEnvironment.getApplication() as StartApp
    private val db get() = DBDataSource.getInstance(app)

    @Before
    fun setUp() {
        FreshData.ensureForThisApp(app)
        TestHost.serveCountdownServiceBinding()
    }

    @After
    fun done() = FreshData.restart()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The old app's CountDown.db, written through its own ORMLite helper and entities. */
    private fun writeOldDatabase() {
        val helper = DataBaseHelper(app)
        val wedding = CountdownEntity().apply {
            // Epoch milliseconds. The honeymoon comes 10,000,000,000 ms (about 116 days) later.
            countdownDate = 1_900_000_000_000L
            countdownOrder = 0
            phrase = "Our big day"
            setIsTypeCountdown(true); setIsAnimation(true)
            setIsDay(true); setIsHour(true)
            fontFamily = 14
        }
        helper.countdownDao.create(wedding)
        // Only the wedding gets an image row. The honeymoon has none.
        helper.imageDao.create(ImageEntity(wedding, ImageEntity.IMAGE_TYPE_RESOURCE, AppConstants.DEFAULT_PORTRAIT_02, true))
        val honeymoon = CountdownEntity().apply {
            countdownDate = 1_910_000_000_000L
            countdownOrder = 1
            phrase = "Honeymoon"
            setIsTypeCountdown(true)
            // Heartbeat with 80 bpm is expected to become the HEARTBEAT unit alone, with unitValue
            // 80.
            setIsHeartBeat(true); heartBpm = 80
        }
        helper.countdownDao.create(honeymoon)
        // Closes the helper so the old database is no longer held open when migration reads it.
        helper.close()
    }

    @Test
    fun oldDatabaseIsMigratedOnceThenMainShowsBoth() {
        writeOldDatabase()
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        idle(3000)
        val toMigration = shadowOf(start).nextStartedActivity
        assertEquals(MigrationActivity::class.java.name, toMigration?.component?.className)

        // as on a device: the first resume asks for the permission, the grant comes back, it resumes again
        val controller = Robolectric.buildActivity(MigrationActivity::class.java, toMigration).setup()
        val migration = controller.get()
        // This is the request MigrationActivity made on its first resume. It must exist before
        // anything is granted.
        val permission = shadowOf(migration).lastRequestedPermission
        assertNotNull("no read permission asked", permission)
        // Grants in the shadow application first, so later permission checks also pass.
        shadowOf(app).grantPermissions(*permission.requestedPermissions)
        // Pause, result, then resume follows the order a device uses when a permission dialog
        // returns.
        controller.pause()
        migration.onRequestPermissionsResult(PermissionManager.PERMISSION_REQUEST_CODE_READ_GALLERY,
            permission.requestedPermissions, IntArray(permission.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        controller.resume()
        idle(500)
        val toMain = shadowOf(migration).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain?.component?.className)

        // Sorts by countdownOrder, so the assertions do not depend on query order.
        val stored = db.getAllCountdowns().sortedBy { it.countdownOrder.toInt() }
        assertEquals(listOf("Our big day", "Honeymoon"), stored.map { it.phrase })
        val wedding = stored[0]
        // The old per-unit booleans become bits of unitsSelectedArray: day and hour are set, and
        // year is not.
        assertTrue(CommonPresenterUtils.isUnitSelected(wedding, UNIT.DAY) && CommonPresenterUtils.isUnitSelected(wedding, UNIT.HOUR))
        assertFalse(CommonPresenterUtils.isUnitSelected(wedding, UNIT.YEAR))
        assertEquals(1 shl UNIT.HEARTBEAT.ordinal, stored[1].unitsSelectedArray.toInt())
        assertEquals(80, stored[1].unitValue.toInt())
        val photo = db.getImageModelWithId(wedding.selectedImageObjectID)
        // The resource image becomes a stock photo image model, and it is the only entry in
        // imageObjectIDs.
        assertEquals("default_portrait_02", photo.stockPhotoName)
        assertEquals(listOf(wedding.selectedImageObjectID), wedding.imageObjectIDs)

        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        idle(500)
        assertEquals(stored.map { it._id }, main.mainRecyclerAdapter.mainCountdownModelList.map { it.countdownModel._id })
        val first = page(main, 0)
        // Expects only days and hours, then the phrase. The counts may contain comma grouping.
        assertTrue(texts(first), texts(first).matches(Regex("""[\d,]+\|days\|\d+\|hours\|until Our big day\|""")))
        val background = first.mainInnerRecyclerView.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<ImageView>(R.id.mainBackgroundImageView)
        // Waits up to 50 rounds of 100 ms real sleep plus 100 ms looper time, about 5 s, for the
        // stock photo's drawable to appear.
        var waited = 0
        while (background.drawable == null && waited++ < 50) { Thread.sleep(100); idle(100) }
        assertNotNull("the stock photo was not shown", background.drawable)
        // Scrolls first, because page() throws for a page that is not laid out.
        main.mainRecyclerView.scrollToPosition(1)
        idle(500)
        // The heartbeat page shows a count with the unit name beats, then its phrase.
        assertTrue(texts(page(main, 1)), texts(page(main, 1)).matches(Regex("""[\d,]+\|beats\|until Honeymoon\|""")))

        // a later start goes straight to Main and migrates nothing again
        val again = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        idle(3000)
        // A later start goes straight to Main, and the store still holds 2 countdowns, so nothing
        // was migrated twice.
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity?.component?.className)
        assertEquals(2, db.getAllCountdowns().size)
    }

    private fun page(main: MainActivity, position: Int) =
        main.mainRecyclerView.findViewHolderForAdapterPosition(position) as MainRecyclerAdapter.ViewHolder

    /** The shown texts of a page's unit-and-phrase block (values, unit names, phrase). */
    private fun texts(page: MainRecyclerAdapter.ViewHolder): String {
        val out = StringBuilder()
        fun walk(v: View) {
            // This walker stops at any view that is not visible, so text inside hidden groups is
            // left out.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView) out.append(v.text).append('|')
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(page.unitAndPhraseConstraintLayout)
        return out.toString()
    }
}
