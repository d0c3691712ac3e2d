/*
 * Tests the sync account screens and Couchbase Lite replication against a server whose URL comes
 * from a system property, with real Firebase Auth sign-up and sign-in. The create screen validates
 * its form before signing up. signUpAndVerify fills a good form with a random email, follows the
 * started intent to the verify screen and presses Verify; after that, local documents carry the
 * user's uid as their channel. A second database in a temp directory acts as another device
 * through the one-shot pushOnce and pullOnce replications, and tests poll it for up to 20 seconds.
 * Before and after each test, the library singletons are restarted and Firebase signs out, so
 * accounts and sync state do not carry over.
 */
package com.cg.android.countdownlibrary

import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cg.android.countdownlibrary.activities.SyncCreateActivity
import com.cg.android.countdownlibrary.activities.SyncForgotPasswordActivity
import com.cg.android.countdownlibrary.activities.SyncVerifyEmailActivity
import com.cg.android.countdownlibrary.auth.AuthSource
import com.cg.android.countdownlibrary.data_source.db.CouchbaseManager
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.weddingcountdown.TestHost
import com.couchbase.lite.Database
import com.couchbase.lite.DatabaseOptions
import com.couchbase.lite.Manager
import com.couchbase.lite.replicator.Replication
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.net.URL
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val db get() = DBDataSource.getInstance(app)

    @Before
    fun fresh() {
        // restartAfterStart rebuilds the singletons for this application before any screen opens,
        // and signOut drops any user left signed in earlier.
        FreshData.restartAfterStart(app)
        FirebaseAuth.getInstance().signOut()
        TestHost.serveCountdownServiceBinding()
    }

    @After
    fun done() {
        FreshData.restart()
        FirebaseAuth.getInstance().signOut()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : AppCompatActivity> open(c: Class<T>): T =
        Robolectric.buildActivity(c, Intent(app, c)).setup().get()

    private fun lastDialogTitle(): String? {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() ?: return null
        // Returns the title only while the newest dialog is still showing, so a dismissed dialog
        // from an earlier submit reads as null.
        return shadowOf(dialog).title?.toString().takeIf { dialog.isShowing }
    }

    @Test
    fun createFormRejectsBadEmailShortPasswordAndUnequalPasswords() {
        val create = open(SyncCreateActivity::class.java)
        fun submit(email: String, password: String, confirm: String): String? {
            // The previous dialog is dismissed so lastDialogTitle sees only the one this submit
            // shows.
            ShadowAlertDialog.getLatestAlertDialog()?.dismiss()
            create.findViewById<EditText>(R.id.emailSignUpEditText).setText(email)
            create.findViewById<EditText>(R.id.passwordSignUpEditText).setText(password)
            create.findViewById<EditText>(R.id.passwordConfirmSignUpEditText).setText(confirm)
            create.findViewById<Button>(R.id.syncCreateButton).performClick()
            idle()
            return lastDialogTitle()
        }
        // The two email cases fail for no @ and for no dot after the @, the 5-character password
        // fails the length rule, and secret1 against secret2 fails as unequal under the general
        // Oops title.
        assertEquals(create.getString(R.string.invalid_email_message), submit("bride.example.com", "secret1", "secret1"))
        assertEquals(create.getString(R.string.invalid_email_message), submit("bride@examplecom", "secret1", "secret1"))
        assertEquals(create.getString(R.string.invalid_password_length_message), submit("bride@example.com", "12345", "12345"))
        assertEquals(create.getString(R.string.oops_title), submit("bride@example.com", "secret1", "secret2"))
        // No started screen and no signed-in user show that every invalid submit stopped before
        // sign-up.
        assertNull("an invalid form went on to verify", shadowOf(create).nextStartedActivity)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    /** Create screen with a good form, then Verify on the verify screen; returns both screens (still started). */
    private fun signUpAndVerify(): List<ActivityController<out AppCompatActivity>> {
        // A random address makes each run create a new account with the auth service.
        val email = "couple-${UUID.randomUUID()}@example.com"
        val createController = Robolectric.buildActivity(SyncCreateActivity::class.java, Intent(app, SyncCreateActivity::class.java)).setup()
        val create = createController.get()
        create.findViewById<EditText>(R.id.emailSignUpEditText).setText(email)
        create.findViewById<EditText>(R.id.passwordSignUpEditText).setText("secret1")
        create.findViewById<EditText>(R.id.passwordConfirmSignUpEditText).setText("secret1")
        create.findViewById<Button>(R.id.syncCreateButton).performClick()
        idle()
        // A valid form signs up and starts the verify screen, which receives the email and shows
        // it.
        val next = shadowOf(create).nextStartedActivity
        assertEquals(SyncVerifyEmailActivity::class.java.name, next?.component?.className)
        assertEquals(email, FirebaseAuth.getInstance().currentUser?.email)

        val verifyController = Robolectric.buildActivity(SyncVerifyEmailActivity::class.java, next).setup()
        val verify = verifyController.get()
        assertEquals(email, verify.findViewById<TextView>(R.id.emailAddressTextView).text.toString())
        verify.findViewById<Button>(R.id.syncVerifyButton).performClick()
        idle()
        // Controllers are returned, not activities, so a caller can drive their lifecycle, as the
        // background test does.
        return listOf(createController, verifyController)
    }

    @Test
    fun signUpThenVerifyStampsChannelAndSyncsToAnotherDevice() {
        // Saved while signed out, to show that verification also stamps documents that already
        // existed.
        val before = db.createNewCountdownModel().apply { phrase = "saved before sign-up" }
        val beforeId = db.saveModel(before)

        signUpAndVerify()

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // After verify, AuthSource reports the uid as the only channel.
        assertEquals(listOf(uid), AuthSource.getInstance().getCblChannel())
        val rows = CouchbaseManager.getInstance(app).createAllDocumentsQuery().run()
        var count = 0
        while (rows.hasNext()) {
            assertEquals(listOf(uid), rows.next().document.getProperty("cblChannel"))
            count++
        }
        // Every local document must carry exactly the uid as cblChannel; the count check stops an
        // empty database from passing.
        assertTrue(count >= 1)
        val afterId = db.saveModel(db.createNewCountdownModel().apply { phrase = "saved after verify" })

        // a second device: its own database, pulling the user's channel from the same server
        val other = otherDevice()
        // One pull every 300 ms for up to 20 seconds, until both documents have reached the other
        // device.
        val deadline = System.currentTimeMillis() + 20_000
        while (!(has(other, beforeId) && has(other, afterId)) && System.currentTimeMillis() < deadline) {
            pullOnce(other, uid)
            Thread.sleep(300)
        }
        assertEquals("saved before sign-up", other.getExistingDocument(beforeId)?.getProperty("phrase"))
        assertEquals("saved after verify", other.getExistingDocument(afterId)?.getProperty("phrase"))
    }

    @Test
    fun lastStoppedScreenStopsThePullAndFirstStartedScreenStartsTheSync() {
        val screens = signUpAndVerify()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val appDb = CouchbaseManager.getInstance(app)
        fun onPhone(id: String): Boolean {
            val rows = appDb.createAllDocumentsQuery().run()
            while (rows.hasNext()) if (rows.next().documentId == id) return true
            return false
        }
        // Pausing and stopping both screens leaves no started activity, and the 1.5-second sleep
        // lets the background stop take effect.
        screens.forEach { it.pause().stop() }
        Thread.sleep(1500)

        // background: a document the other device pushes does not arrive
        val other = otherDevice()
        val fromOther = other.createDocument().also { d ->
            d.createRevision().apply { properties = mapOf("phrase" to "from the other device", "cblChannel" to listOf(uid)) }.save()
        }.id
        pushOnce(other)
        // Four seconds is long enough for a running pull to fetch it, so its absence shows the
        // pull had stopped.
        Thread.sleep(4000)
        assertFalse(onPhone(fromOther))

        // foreground again: the pull brings it, and a countdown saved now reaches the server
        Robolectric.buildActivity(SyncForgotPasswordActivity::class.java, Intent(app, SyncForgotPasswordActivity::class.java)).setup()
        val savedId = db.saveModel(db.createNewCountdownModel().apply { phrase = "saved in foreground" })
        val deadline = System.currentTimeMillis() + 20_000
        // Both directions must work again: the phone gets the other device's document, and the
        // other device pulls the countdown saved just now.
        while (!(onPhone(fromOther) && has(other, savedId)) && System.currentTimeMillis() < deadline) {
            pullOnce(other, uid)
            Thread.sleep(300)
        }
        assertTrue(onPhone(fromOther))
        assertEquals("saved in foreground", other.getExistingDocument(savedId)?.getProperty("phrase"))
    }

    private fun otherDevice(): Database {
        // A new temp directory gives its own Manager and database file under the same name,
        // sharing nothing with the app's local store.
        val otherDir = Files.createTempDirectory("device2").toFile()
        return Manager(com.couchbase.lite.Context { otherDir }, Manager.DEFAULT_OPTIONS)
            .openDatabase(CouchbaseManager.DATABASE_NAME, DatabaseOptions().apply { setCreate(true) })
    }

    private fun pushOnce(d: Database) {
        // The push has no filter, so it sends every document in this database.
        val push = d.createPushReplication(URL(System.getProperty("countdown.sync.url")))
        val stopped = CountDownLatch(1)
        // Replications here are one-shot, so they end in REPLICATION_STOPPED; the latch waits up
        // to 10 seconds and asserts that the end came.
        push.addChangeListener { if (it.status == Replication.ReplicationStatus.REPLICATION_STOPPED) stopped.countDown() }
        push.start()
        assertTrue(stopped.await(10, TimeUnit.SECONDS))
    }

    private fun has(d: Database, id: String) = d.getExistingDocument(id) != null

    private fun pullOnce(d: Database, channel: String) {
        val pull = d.createPullReplication(URL(System.getProperty("countdown.sync.url")))
        // Limiting the pull to the user's channel fetches only documents stamped with that uid.
        pull.channels = listOf(channel)
        val stopped = CountDownLatch(1)
        pull.addChangeListener { if (it.status == Replication.ReplicationStatus.REPLICATION_STOPPED) stopped.countDown() }
        pull.start()
        assertTrue(stopped.await(10, TimeUnit.SECONDS))
    }

    @Test
    fun forgotPasswordWithUnknownEmailShowsOops() {
        val forgot = open(SyncForgotPasswordActivity::class.java)
        // A random unknown address, so the reset request fails and the screen shows the Oops
        // dialog.
        forgot.findViewById<EditText>(R.id.emailForgotEditText).setText("nobody-${UUID.randomUUID()}@example.com")
        forgot.findViewById<Button>(R.id.syncForgotButton).performClick()
        idle()
        val dialog: AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
        assertNotNull(dialog)
        assertEquals(forgot.getString(R.string.oops_title), shadowOf(dialog).title.toString())
    }
}
