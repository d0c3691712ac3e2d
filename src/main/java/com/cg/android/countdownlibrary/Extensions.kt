/*
 * Small Kotlin extensions used around the library. They cover view inflation, reading and changing
 * Calendar fields, Parcel helpers for optional values and dates, bitmap loading, scaling,
 * drawables and MediaStore saving, dp and pixel conversion, window styling, a bounded random
 * number, and a rate-the-app dialog.
 */
package com.cg.android.countdownlibrary

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.Random

/**
 * Uses this group as the parent for layout params, but by default does not attach the inflated
 * view to it.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}

/**
 * Calendar.MONTH is zero-based, so January reads as 0.
 */
val Calendar.month: Int get() = get(Calendar.MONTH)

val Calendar.day: Int get() = get(Calendar.DATE)

val Calendar.year: Int get() = get(Calendar.YEAR)

val Calendar.hour: Int get() = get(Calendar.HOUR_OF_DAY)

val Calendar.minutes: Int get() = get(Calendar.MINUTE)

/**
 * Builds a fresh Calendar in the default time zone and locale each time it is read.
 */
val Date.calendarInstance: Calendar get() {
    val cal = Calendar.getInstance()
    cal.time = this
    return cal
}

inline fun <reified T : Parcelable> createParcel(
    crossinline createFromParcel: (Parcel) -> T?
): Parcelable.Creator<T> = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T? = createFromParcel(source)

    // Creates an array of the requested size filled with nulls.
    override fun newArray(size: Int): Array<out T?> = arrayOfNulls(size)
}

/**
 * Expects the writer to have put a non-null string marker before the object; a null string means
 * no object follows, and nothing more is read.
 */
fun <T : Parcelable> Parcel.readParcelable(creator: Parcelable.Creator<T>): T? {
    return if (readString() != null) {
        creator.createFromParcel(this)
    } else {
        null
    }
}

/**
 * A null date is written as -1, the marker both readers check for.
 */
fun Parcel.writeDate(date: Date?) {
    writeLong(date?.time ?: -1L)
}

fun Parcel.readNullableDate(): Date? {
    val date = readLong()
    return if (date == -1L) null else Date(date)
}

/**
 * Unlike readNullableDate, a missing date becomes the current time instead of null.
 */
fun Parcel.readDate(): Date {
    val date = readLong()
    return if (date == -1L) Date() else Date(date)
}

@Suppress("DEPRECATION")
@Throws(IOException::class)
fun Uri.getBitmap(context: Context): Bitmap? = try {
    MediaStore.Images.Media.getBitmap(context.contentResolver, this)
} catch (e: OutOfMemoryError) {
    null
}

fun Bitmap.getCircularDrawable(context: Context): Drawable = RoundedBitmapDrawableFactory
    .create(context.resources, this).apply { isCircular = true }

fun Bitmap.getDrawable(context: Context): Drawable = BitmapDrawable(context.resources, this)

/**
 * Rewrites the date fields with their current values and sets only HOUR_OF_DAY and MINUTE; seconds
 * and milliseconds are left as they were.
 */
fun Calendar.setHour(hour: Int) {
    set(year, month, day, hour, minutes)
}

fun Calendar.setMinute(minute: Int) {
    set(year, month, day, hour, minute)
}

fun Calendar.setSeconds(seconds: Int) {
    set(year, month, day, hour, minutes, seconds)
}

/**
 * Calendar.add carries over month and year boundaries, and negative days move backwards.
 */
fun Date.addDays(days: Int): Date {
    val cal = Calendar.getInstance()
    cal.time = this
    cal.add(Calendar.DATE, days)
    return cal.time
}

fun TextView.setBoldFont(context: Context) {
    // If the asset cannot be loaded, the exception is swallowed and the current typeface stays.
    try {
        typeface = Typeface.createFromAsset(context.resources.assets, "fonts/quicksand_bold.ttf")
    } catch (e: Exception) {
    }
}

fun Bitmap.getImageUri(inContext: Context): Uri {
    val bytes = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.JPEG, 100, bytes)
    // Saves the bitmap into the device's image store with the fixed title "Title" and no
    // description.
    val path: String? = MediaStore.Images.Media.insertImage(
        inContext.contentResolver,
        this,
        "Title",
        null
    )
    // insertImage can return null on failure, in which case an empty Uri is returned.
    return if (path != null) Uri.parse(path) else Uri.EMPTY
}

/**
 * Scales by the screen density factor, so 10 dp on a 2.0 density screen gives 20 px.
 */
fun Int.dpToPixels(context: Context): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    this.toFloat(),
    context.resources.displayMetrics
)

fun Int.pixelsToDp(context: Context): Float {
    // Divides by densityDpi/160, so 20 px at 320 dpi gives 10 dp.
    return this.toFloat() / (context.resources.displayMetrics.densityDpi / 160f)
}

/**
 * Scales so the longer side becomes maxSize and keeps the aspect ratio. For example, 400x200 with
 * maxSize 100 gives a ratio of 2 and a result of 100x50. Square or tall images fix the height
 * instead, so 200x400 gives 50x100.
 */
fun Bitmap.getResizedBitmap(maxSize: Int): Bitmap {
    var width = this.width
    var height = this.height
    val bitmapRatio = width.toFloat() / height.toFloat()
    if (bitmapRatio > 1) {
        width = maxSize
        height = (width / bitmapRatio).toInt()
    } else {
        height = maxSize
        width = (height * bitmapRatio).toInt()
    }
    return Bitmap.createScaledBitmap(this, width, height, true)
}

fun AppCompatActivity.changeStatusBarColor(@ColorRes colorResource: Int) {
    // The window must draw the system bar background, and not be translucent, for statusBarColor
    // to take effect.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.statusBarColor = ContextCompat.getColor(this, colorResource)
}

fun Random.rand(from: Int, to: Int): Int {
    // The result includes from and excludes to, so rand(5, 10) returns 5 to 9; nextInt throws
    // unless to is greater than from.
    return nextInt(to - from) + from
}

fun AppCompatActivity.enableFullscreenMode() {
    // Lays content out behind the status bar, and the transparent color lets that content show
    // through.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    window.statusBarColor = Color.TRANSPARENT
}

fun AppCompatActivity.showRateDialog(positiveClosure: (() -> Unit)? = null, negativeClosure: (() -> Unit)? = null) {
    // Posts the dialog to the UI thread, so it can be called from any thread.
    runOnUiThread {
        val builder = AlertDialog.Builder(this, R.style.AlertDialog)
        val dialog = builder.setTitle("Like Our App?")
            .setMessage("Do you mind taking a moment to rate our app? Thanks for your support!")
            .setCancelable(false)
            .setPositiveButton("Rate App") { _, _ -> positiveClosure?.invoke() }
            .setNegativeButton("Not Now") { _, _ ->
                negativeClosure?.invoke()
            }
            .create()
        dialog.show()
    }
}
