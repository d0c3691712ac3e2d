/*
 * Launches the splash screen, follows the intent it starts into the main screen, and writes a PNG
 * of each window after its work has run.
 */
package com.cg.android.weddingcountdown

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.cg.android.weddingcountdown.activities.MainActivity
import com.cg.android.weddingcountdown.activities.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command: StartApp and the launcher StartActivity, then the screen it opens,
 * each saved as a PNG under target/screens/ (not a test of its own: surefire runs it only by name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRun {
    @Test
    fun start() {
        // Set up before any activity starts, so that a bind from the screens receives
        // CountdownService's binder.
        TestHost.serveCountdownServiceBinding()
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().visible().get()
        save(start, "1-start")
        // Five seconds of looper time let the splash's delayed work run and start its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // error() stops the run with a message when the splash started nothing.
        val next: Intent = shadowOf(start).nextStartedActivity ?: error("StartActivity opened nothing")
        println("StartActivity opened ${next.component?.className}")
        // Robolectric only records the started intent, so the main screen is built from it here.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        save(main, "2-main")
    }

    private fun save(activity: AppCompatActivity, name: String) {
        val root = activity.window.decorView
        // createBitmap throws on a zero width or height, which a window not yet laid out can
        // report, so each side is kept at least 1.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // Draws the whole view tree into the bitmap. Native graphics mode is what gives it real
        // pixels.
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory of the run.
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality of 100 has no effect. use closes the stream even if
        // compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }
}
