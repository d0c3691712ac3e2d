/*
 * Wraps Android runtime permission checks and requests for camera, image or storage access, audio,
 * calendar and notifications, choosing permission names by SDK level. Each check returns true only
 * when every permission it tests is granted. Each request goes through one private helper that
 * asks through an Activity if one is given, and through a Fragment otherwise. Callers supply the
 * request code, except for the notification request, which uses its own constant, so the caller's
 * result handler must compare against the code that was actually sent. Two properties report
 * external storage state straight from Environment.
 */
package com.galbetra.familyorganizer.Managers

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionManager {
    /**
     * Integer codes that keep permission and activity results apart; only the three declared const
     * are compile-time constants.
     */
    const val REQUEST_CODE_FOR_CAMERA = 795
    val REQUEST_CODE_FOR_CAMERA_VIDEO = 796
    const val REQUEST_CODE_FOR_GALLERY = 797
    val PERMISSION_REQUEST_CODE_CAMERA = 1234
    val PERMISSION_REQUEST_CODE_READ_GALLERY = 2345
    val PERMISSION_REQUEST_CODE_WRITE_GALLERY = 9876
    val PERMISSION_REQUEST_CODE_CAMERA_VIDEO = 3456
    val PERMISSION_REQUEST_CODE_POST_NOTIFICATIONS = 4567
    val REQUEST_CODE_FOR_CALENDAR = 2
    val MUSIC_PERMISSION_RESULT_CODE = 3

    //Permissions
    internal val PERMISSION_CAMERA = Manifest.permission.CAMERA
    internal val PERMISSION_READ_DATA = Manifest.permission.READ_EXTERNAL_STORAGE
    internal val PERMISSION_WRITE_DATA = Manifest.permission.WRITE_EXTERNAL_STORAGE
    internal val PERMISSION_READ_CALENDAR = Manifest.permission.READ_CALENDAR
    internal val PERMISSION_WRITE_CALENDAR = Manifest.permission.WRITE_CALENDAR
    internal val PERMISSION_POST_NOTIFICATIONS = Manifest.permission.POST_NOTIFICATIONS

    //Permission methods
    private fun checkPermission(context: Context, permission: String): Boolean {
        // checkSelfPermission returns either GRANTED or DENIED, so any answer other than GRANTED
        // counts as not held.
        val result = ContextCompat.checkSelfPermission(context, permission)
        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The Activity wins if both are given; if both are null, nothing is requested and no result
     * callback follows.
     */
    private fun requestPermission(activity: Activity?, fragment: Fragment?, permissionArray: Array<String>, requestCode: Int) {
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, permissionArray, requestCode)
        } else if (fragment != null) {
            // Results for this path are delivered to the fragment's own
            // onRequestPermissionsResult, not to its host activity's.
            fragment.requestPermissions(permissionArray, requestCode)
        }
    }

    //Music Permission
    fun checkMusicPermission(context: Context): Boolean {
        // On Android 13 (TIRAMISU) and above, audio access is READ_MEDIA_AUDIO; below it, audio
        // access falls back to the legacy external storage read permission.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPermission(context, Manifest.permission.READ_MEDIA_AUDIO)
        } else checkPermission(context, PERMISSION_READ_DATA)
    }

    fun requestMusicPermission(activity: Activity, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermission(activity, null, arrayOf(Manifest.permission.READ_MEDIA_AUDIO), requestCode)
        } else {
            requestPermission(activity, null, arrayOf(PERMISSION_READ_DATA), requestCode)
        }
    }

    //Camera Permission
    fun checkCameraPermission(context: Context): Boolean {
        // On Android 13 and above, both camera and READ_MEDIA_IMAGES (via checkReadDataPermission)
        // must be granted; below, camera plus legacy read and write storage must all be granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPermission(context, PERMISSION_CAMERA) && checkReadDataPermission(context)
        } else {
            checkPermission(context, PERMISSION_CAMERA) && checkReadDataPermission(context) && checkWriteDataPermission(context)
        }
    }

    fun requestCameraPermission(activity: Activity, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The permissions requested match what checkCameraPermission tests in each SDK branch,
            // so granting them all makes that check pass.
            requestPermission(activity, null, arrayOf(PERMISSION_CAMERA, Manifest.permission.READ_MEDIA_IMAGES), requestCode)
        } else {
            requestPermission(activity, null, arrayOf(PERMISSION_CAMERA, PERMISSION_WRITE_DATA, PERMISSION_READ_DATA), requestCode)
        }
    }

    /**
     * Asks for the legacy write and read storage permissions on every SDK level, with no Android
     * 13 branch.
     */
    fun requesExportPermission(activity: Activity, requestCode: Int) {
        requestPermission(activity, null, arrayOf(PERMISSION_WRITE_DATA, PERMISSION_READ_DATA), requestCode)
    }

    /**
     * Like the activity overload, this requests media images on Android 13 and above and the
     * legacy storage permissions below.
     */
    fun requestCameraPermission(fragment: Fragment, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermission(null, fragment, arrayOf(PERMISSION_CAMERA, Manifest.permission.READ_MEDIA_IMAGES), requestCode)
        } else {
            requestPermission(null, fragment, arrayOf(PERMISSION_CAMERA, PERMISSION_WRITE_DATA, PERMISSION_READ_DATA), requestCode)
        }
    }

    //Calendar Permission
    fun checkCalendarPermission(context: Context): Boolean {
        // Returns true only when both read and write calendar access are granted; one alone gives
        // false.
        return checkPermission(context, PERMISSION_READ_CALENDAR) && checkPermission(context, PERMISSION_WRITE_CALENDAR)
    }

    fun requestCalendarPermission(activity: Activity, requestCode: Int) {
        requestPermission(activity, null, arrayOf(PERMISSION_READ_CALENDAR, PERMISSION_WRITE_CALENDAR), requestCode)
    }

    //Read Data Permission
    fun checkReadDataPermission(context: Context): Boolean {
        // On Android 13 and above, read access here means READ_MEDIA_IMAGES only, so it says
        // nothing about audio or video.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPermission(context, Manifest.permission.READ_MEDIA_IMAGES)
        } else checkPermission(context, PERMISSION_READ_DATA)
    }

    fun requestReadDataPermission(activity: Activity, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermission(activity, null, arrayOf(Manifest.permission.READ_MEDIA_IMAGES), requestCode)
        } else {
            requestPermission(activity, null, arrayOf(PERMISSION_READ_DATA), requestCode)
        }
    }

    /**
     * Asks for media images on Android 13 and above, matching checkReadDataPermission, and the
     * legacy storage read permission below.
     */
    fun requestReadDataPermission(fragment: Fragment, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermission(null, fragment, arrayOf(Manifest.permission.READ_MEDIA_IMAGES), requestCode)
        } else {
            requestPermission(null, fragment, arrayOf(PERMISSION_READ_DATA), requestCode)
        }
    }

    // Write Data Permission
    fun checkWriteDataPermission(context: Context): Boolean {
        // Not branched by SDK level, unlike the read check.
        return checkPermission(context, PERMISSION_WRITE_DATA)
    }

    fun requestWriteDataPermission(activity: Activity, requestCode: Int) {
        requestPermission(activity, null, arrayOf(PERMISSION_WRITE_DATA), requestCode)
    }

    fun requestWriteDataPermission(fragment: Fragment, requestCode: Int) {
        requestPermission(null, fragment, arrayOf(PERMISSION_WRITE_DATA), requestCode)
    }

    /**
     * True only when external storage is mounted read-write.
     */
    val isExternalStorageWritable: Boolean
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    val isExternalStorageReadable: Boolean
        get() {
            val state = Environment.getExternalStorageState()
            // Readable also covers a read-only mount, so this can be true while
            // isExternalStorageWritable is false.
            return Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state
        }

    //Notification Permission
    fun checkPostNotificationPermission(context: Context): Boolean {
        // Tests POST_NOTIFICATIONS with no SDK-level branch, unlike the media checks.
        return checkPermission(context, PERMISSION_POST_NOTIFICATIONS)
    }

    fun requestPostNotificationPermission(activity: Activity) {
        // Always sends PERMISSION_REQUEST_CODE_POST_NOTIFICATIONS (4567), so the result handler
        // must match on that value.
        requestPermission(activity, null, arrayOf(PERMISSION_POST_NOTIFICATIONS), PERMISSION_REQUEST_CODE_POST_NOTIFICATIONS)
    }
}
