/*
 * Runs the photo-source flow end to end under Robolectric with native graphics. It covers the
 * gallery catalogue that the app downloads at start into DBDataSource, the source list activity,
 * the picking grid the list starts for a result, and the device library and camera branches. Most
 * tests open the list with openList, click a row, and build the grid from the intent the list
 * started, using openGrid. They then tap cells, press Done, and pass the grid's result back to the
 * list through finishList. Background network and image work is awaited by idleUntil, which drains
 * the main looper in a polling loop for up to 20 seconds; settle only moves the looper clock 100
 * ms for UI work.
 */
package com.cg.android.countdownlibrary

import org.junit.After
import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.countdownlibrary.activities.PhotosGalleryDisplayActivity
import com.cg.android.countdownlibrary.activities.PhotosGalleryListActivity
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.BaseModel
import com.cg.android.countdownlibrary.models.GalleryModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.AppConstants
import com.cg.android.weddingcountdown.StartApp
import com.cg.android.weddingcountdown.TestHost
import com.galbetra.familyorganizer.Managers.PermissionManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Date

/**
 * Photos (issue 8): the gallery catalogue downloaded at start from the gallery server replacement,
 * the source list, the multi-pick grid (gallery and stock) and the device library / camera sources.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotosTest {
    /** The library singletons outlive each test's application: the next test starts from new ones. */
    @After
    fun resetSingletons() = FreshData.restart()

    /**
     * Getters are read again on each use, so the database and stock names follow the application
     * of the current test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val db get() = DBDataSource.getInstance(app)
    /**
     * Base URL of the test gallery server, read from a JVM system property; the !! fails at once
     * when it is unset. The expected gallery URL is this value plus "galleries/flowers", so the
     * property must end in a slash.
     */
    private val serverUrl get() = System.getProperty("countdown.gallery.url")!!
    /**
     * The stock photo names the app bundles, passed to the list as an extra; stock picks are
     * compared against positions in this list.
     */
    private val stockNames get() = CommonPresenterUtils.getStockPhotosUriStringList(app, AppConstants.STOCK_PHOTOS, app.packageName)

    @Before
    fun serveService() {
        // Each test needs the countdown service binding served before the app's activities start.
        TestHost.serveCountdownServiceBinding()
    }

    @Test
    fun catalogueIsStoredAtStart() {
        // Sorted by name because the stored order is not relied on, which puts Flowers at index 0.
        val galleries = catalogue().sortedBy { it.name }
        assertEquals(listOf("Flowers", "Sunsets"), galleries.map { it.name })
        val flowers = galleries[0]
        assertEquals(serverUrl + "galleries/flowers", flowers.url)
        // count is kept as a string and maxCount as an int, so each is compared in its own type.
        assertEquals("3", flowers.count)
        assertEquals(5, flowers.maxCount)
        // A gallery stores only image document ids; each record is loaded to check its URLs, in
        // list order photo1 to photo3.
        val images = flowers.imageModelDocIdList.map { db.getImageModelWithId(it) }
        assertEquals((1..3).map { flowers.url + "/photo$it.jpg" }, images.map { it.imageUrl })
        assertEquals((1..3).map { flowers.url + "/thumb$it.jpg" }, images.map { it.imageThumbnailUrl })
    }

    @Test
    fun catalogueOlderThanADayIsRefreshedWithoutDuplicates() {
        // As if the last download was a day ago, when Flowers had two photos; the server now has three.
        val flowers = catalogue().first { it.name == "Flowers" }
        // This rewinds Flowers to the older state: count "2" and the third id removed, saved back
        // so the refresh has a photo to add.
        flowers.count = "2"
        flowers.imageModelDocIdList.removeAt(2)
        db.saveModel(flowers)
        repeat(2) { // two later starts, each more than 24 h after the previous download
            // 25 * 3600 * 1000 ms is 25 hours, one more than a day, so every saved gallery counts
            // as due for a refresh.
            val dayAgo = Date(System.currentTimeMillis() - 25 * 3600 * 1000L)
            catalogue().forEach { it.downloadDate = dayAgo; db.saveModel(it) }
            (app as StartApp).startAppPresenter.notifyPresenterOfOnCreate()
            // Done only when every gallery's downloadDate is newer than the one just saved,
            // meaning the refresh has stored both galleries.
            idleUntil("refresh") { catalogue().all { it.downloadDate.after(dayAgo) } }
        }
        // After two refreshes, Flowers must list exactly photo1 to photo3 in order; a refresh that
        // appended rather than replaced would add duplicates and fail this equality.
        val refreshed = catalogue().first { it.name == "Flowers" }
        assertEquals((1..3).map { refreshed.url + "/photo$it.jpg" },
            refreshed.imageModelDocIdList.map { db.getImageModelWithId(it).imageUrl })
    }

    @Test
    fun listShowsGalleriesStockLibraryAndCamera() {
        // Waiting for the catalogue first makes sure the list has both galleries to show.
        val galleries = catalogue()
        val list = openList()
        val rows = list.findViewById<RecyclerView>(R.id.photosGalleryListRecyclerView)
        // Five rows: two galleries, then stock photos, photo library and camera, in the order the
        // position checks below rely on.
        assertEquals(5, rows.adapter!!.itemCount)
        val galleryRows = (0..1).map { item(rows, it) }
        // Compared as sets because the order of the two gallery rows is not fixed here.
        assertEquals(galleries.map { it.description }.toSet(),
            galleryRows.map { it.findViewById<TextView>(R.id.photosGalleryListTextView).text.toString() }.toSet())
        // the title and the two thumbnails come from the server
        idleUntil("gallery row images") {
            galleryRows.all { row ->
                listOf(R.id.photosGalleryListTitleImageView, R.id.photosGalleryListLeftImageView, R.id.photosGalleryListRightImageView)
                    .all { row.findViewById<ImageView>(it).drawable != null }
            }
        }
        // Row 2 is the stock photos row, with its own title view id, separate from the one the
        // library and camera rows share.
        assertEquals(CommonConstants.COUNTDOWN_PHOTOS_TITLE,
            item(rows, 2).findViewById<TextView>(R.id.photosGalleryListStockPhotoTitleTextView).text.toString())
        assertEquals(listOf(CommonConstants.PHOTO_LIBRARY_TITLE, CommonConstants.CAMERA_TITLE),
            (3..4).map { item(rows, it).findViewById<TextView>(R.id.photosGalleryListOtherTitleTextView).text.toString() })
    }

    @Test
    fun pickingTwoGalleryPhotosReturnsTheirIdsWithDownloadedImages() {
        val flowers = catalogue().first { it.name == "Flowers" }
        val list = openList()
        val rows = list.findViewById<RecyclerView>(R.id.photosGalleryListRecyclerView)
        // Finds which of the first two rows shows the Flowers description, since gallery row order
        // is not assumed.
        val position = (0..1).first { item(rows, it).findViewById<TextView>(R.id.photosGalleryListTextView).text == flowers.description }
        item(rows, position).performClick()
        val grid = openGrid(list)
        // Cells 0 and 1 are the gallery's first two photos.
        tap(grid, 0)
        tap(grid, 1)
        grid.findViewById<View>(R.id.photosGalleryDisplayDoneTextView).performClick()
        // Pressing Done downloads the picked photos, and the grid finishes only once they have
        // arrived, so waiting for isFinishing waits for the downloads.
        idleUntil("downloads") { grid.isFinishing }
        val ids = finishList(list, grid).getStringArrayListExtra(CommonConstants.SELECTED_IMAGE_MODEL_ID_LIST_KEY)
        // The returned ids are the first two stored ids, in the same order.
        assertEquals(flowers.imageModelDocIdList.take(2), ids)
        ids!!.forEachIndexed { i, id ->
            val bytes = db.getInputStreamImageAttachment(id, BaseModel.ATTACHMENT_IMAGE_NAME)!!.readBytes()
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            assertEquals(480, bitmap.width)
            assertEquals(640, bitmap.height)
            // the server's photo i is its gallery colour 0xE091B0 darkened by i/10
            val pixel = bitmap.getPixel(240, 320)
            // Worked example for i = 1: red 0xE0 is 224, and 224 * 8 / 10 = 179 with integer
            // division; the tolerance of 6 per channel absorbs JPEG compression error.
            val expected = intArrayOf(0xE0, 0x91, 0xB0).map { it * (9 - i) / 10 }
            val actual = listOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel))
            assertTrue("photo ${i + 1} colour $actual, expected $expected", expected.zip(actual).all { (e, a) -> Math.abs(e - a) <= 6 })
        }
    }

    @Test
    fun failedDownloadShowsErrorAndReturnsNothing() {
        val sunsets = catalogue().first { it.name == "Sunsets" }
        val photo = db.getImageModelWithId(sunsets.imageModelDocIdList[0])
        val url = photo.imageUrl
        // Only this one photo's URL is changed; the finally block restores and saves the old URL
        // whatever the outcome.
        photo.imageUrl = sunsets.url + "/missing.jpg" // the server answers 404
        db.saveModel(photo)
        try {
            val list = openList()
            val rows = list.findViewById<RecyclerView>(R.id.photosGalleryListRecyclerView)
            (0..1).first { item(rows, it).findViewById<TextView>(R.id.photosGalleryListTextView).text == sunsets.description }
                .let { item(rows, it).performClick() }
            val grid = openGrid(list)
            tap(grid, 0)
            grid.findViewById<View>(R.id.photosGalleryDisplayDoneTextView).performClick()
            // Waits for a dialog instead of for the grid to finish, because a failed download
            // leaves the grid open.
            idleUntil("download error") { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertEquals("Failed to download", dialogMessage())
            assertFalse(grid.isFinishing)
            // RESULT_CANCELED is an activity's default result code, so this shows the grid set no
            // result.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(grid).resultCode)
        } finally {
            photo.imageUrl = url
            db.saveModel(photo)
        }
    }

    @Test
    fun pickingStockPhotosReturnsTheirNames() {
        val list = openList()
        // Row 2 is the stock photos source.
        item(list.findViewById(R.id.photosGalleryListRecyclerView), 2).performClick()
        val grid = openGrid(list)
        tap(grid, 0)
        // Positions 0 and 2 are tapped and 1 is skipped, so the result must hold exactly
        // stockNames[0] and stockNames[2], in that order.
        tap(grid, 2)
        grid.findViewById<View>(R.id.photosGalleryDisplayDoneTextView).performClick()
        val names = finishList(list, grid).getStringArrayListExtra(CommonConstants.SELECTED_STOCK_PHOTOS_URI_LIST_KEY)
        assertEquals(listOf(stockNames[0], stockNames[2]), names)
    }

    @Test
    fun gridDoneWithNothingPickedShowsDialogAndPicksStopAtMaxCount() {
        val list = openList()
        item(list.findViewById(R.id.photosGalleryListRecyclerView), 2).performClick()
        val grid = openGrid(list)
        val done = grid.findViewById<View>(R.id.photosGalleryDisplayDoneTextView)
        // Done with nothing picked must show the dialog and leave the grid open with no result.
        done.performClick()
        assertEquals("Please select at least one photo", dialogMessage())
        assertFalse(grid.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(grid).resultCode)
        // stock photos: at most 5; a sixth tap shows the limit and is not picked, a second tap unpicks
        (0..5).forEach { tap(grid, it) }
        assertEquals("Please select up to 5 photos at once", dialogMessage())
        // Tapping 0 again unpicks it, leaving positions 1 to 4 picked, which is
        // stockNames.subList(1, 5) because the end index is exclusive.
        tap(grid, 0)
        done.performClick()
        assertEquals(stockNames.subList(1, 5), shadowOf(grid).resultIntent.getStringArrayListExtra(CommonConstants.SELECTED_STOCK_PHOTOS_URI_LIST_KEY))
    }

    @Test
    fun libraryPickAsksForReadPermissionThenReturnsTheUri() {
        val list = openList()
        // Row 3 is the photo library, which must first ask for READ_MEDIA_IMAGES.
        item(list.findViewById(R.id.photosGalleryListRecyclerView), 3).performClick()
        // Robolectric records a runtime permission request as an activity started with
        // ACTION_REQUEST_PERMISSIONS; the user's answer is delivered by hand below.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(list).nextStartedActivityForResult.intent.action)
        val request = shadowOf(list).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions)
        // The grant is recorded in the shadow application, then onRequestPermissionsResult
        // delivers the answer the system would send, after which the list starts the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val pick = shadowOf(list).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        assertEquals(PermissionManager.REQUEST_CODE_FOR_GALLERY, pick.requestCode)
        val uri = Uri.parse("content://media/external/images/media/42")
        // Hands back the picker's answer as the system would; the list then finishes with that uri
        // as a string extra.
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertTrue(list.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertEquals(uri.toString(), shadowOf(list).resultIntent.getStringExtra(CommonConstants.SELECTED_IMAGE_URI))
    }

    @Test
    fun cameraCapturesIntoTheFileProviderUri() {
        // Both permissions are granted up front, so the first thing the list starts is the capture
        // intent itself.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        // Registering an activity with an ACTION_IMAGE_CAPTURE filter and the default category
        // gives the implicit capture intent something to resolve to.
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        shadowOf(app.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val list = openList()
        item(list.findViewById(R.id.photosGalleryListRecyclerView), 4).performClick()
        val capture = shadowOf(list).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        assertEquals(PermissionManager.REQUEST_CODE_FOR_CAMERA, capture.requestCode)
        // The output uri uses the app's FileProvider authority, the package name plus
        // ".export.provider", and its last segment names a file the list has already created in
        // the external Pictures directory.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals(app.packageName + ".export.provider", output.authority)
        assertTrue(File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!).isFile)
        // The camera returns no data intent; the list answers with the output uri it created
        // itself.
        shadowOf(list).receiveResult(capture.intent, Activity.RESULT_OK, null)
        assertEquals(output.toString(), shadowOf(list).resultIntent.getStringExtra(CommonConstants.SELECTED_IMAGE_URI))
    }

    /** The stored galleries, once the download the app started has arrived. */
    private fun catalogue(): List<GalleryModel> {
        // Two is the number of galleries the test server offers; a different server catalogue
        // would make this wait time out.
        idleUntil("gallery catalogue") { db.getAllGalleryModel().size == 2 }
        return db.getAllGalleryModel()
    }

    /** The photo editor's launch of the source list, with the app's stock photo names. */
    private fun openList(): PhotosGalleryListActivity {
        val intent = Intent(app, PhotosGalleryListActivity::class.java)
            .putExtra(CommonConstants.STOCK_PHOTOS_URI_LIST, stockNames)
        return Robolectric.buildActivity(PhotosGalleryListActivity::class.java, intent).setup().visible().get()
    }

    /** The grid the source list started for a result. */
    private fun openGrid(list: PhotosGalleryListActivity): PhotosGalleryDisplayActivity {
        val started = shadowOf(list).nextStartedActivityForResult
        // The launch must use the gallery request code, so the grid's result can be routed back to
        // the list.
        assertEquals(PhotosGalleryListActivity.PICK_FROM_GALLERY_REQUEST_CODE, started.requestCode)
        return Robolectric.buildActivity(PhotosGalleryDisplayActivity::class.java, started.intent).setup().visible().get()
    }

    /** Hands the grid's result back to the source list and answers what the list returns. */
    private fun finishList(list: PhotosGalleryListActivity, grid: PhotosGalleryDisplayActivity): Intent {
        assertTrue(grid.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(grid).resultCode)
        shadowOf(list).receiveResult(Intent(list, PhotosGalleryDisplayActivity::class.java), shadowOf(grid).resultCode, shadowOf(grid).resultIntent)
        assertTrue(list.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        return shadowOf(list).resultIntent
    }

    /**
     * settle after each tap lets the click's posted work, such as a selection change or a limit
     * dialog, run before the next check.
     */
    private fun tap(grid: PhotosGalleryDisplayActivity, position: Int) {
        item(grid.findViewById(R.id.photosGalleryDisplayRecyclerView), position)
            .findViewById<View>(R.id.photosGalleryDisplayImageView).performClick()
        settle()
    }

    private fun item(rows: RecyclerView, position: Int): View {
        // Scrolling first makes a holder exist for that position; findViewHolderForAdapterPosition
        // returns null for a row that is not laid out, and the !! turns that into a failure.
        rows.scrollToPosition(position)
        settle()
        return rows.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Reads the message of the newest dialog; the cast fails unless it is an AppCompat
     * AlertDialog.
     */
    private fun dialogMessage(): String =
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun settle() {
        // Moves the looper clock forward 100 ms, running the tasks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** Network and Glide work runs on background threads and answers on the main looper. */
    private fun idleUntil(what: String, done: () -> Boolean) {
        // The check throws with the label once 20 seconds have passed; the 20 ms sleep between
        // drains gives background threads time to post their results.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
