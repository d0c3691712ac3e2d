/*
 * Helpers for getting photos into the app. They start a camera capture into a new temporary JPEG
 * exposed through a FileProvider Uri, start a gallery pick, shrink a bitmap to fit the display's
 * shorter side, and decode a Uri into a bitmap turned upright from its EXIF orientation. The
 * capture and pick methods only start activities; the picture arrives later in the calling
 * activity's result for the given request code. For a capture, the returned Uri is where the
 * camera writes the picture.
 */
package com.cg.android.countdownlibrary.managers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface

import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.getBitmap
import com.cg.android.countdownlibrary.utils.CommonViewUtils

import java.io.File
import java.io.IOException

object PhotoMgr {
  fun takePictureWithCamera(activity: Activity, requestCode: Int, authority: String): Uri? {
    var imageUri: Uri? = null
    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

    // When no activity can handle the capture intent, this block is skipped and null is returned.
    takePictureIntent.resolveActivity(activity.packageManager)?.also {
      // Any failure while creating the file yields null, so no camera is started and the method
      // returns null.
      val photoFile: File? = try {
        createImageFile(activity.applicationContext)
      } catch (ex: Exception) {
        // Error occurred while creating the File
        null
      }

      if (photoFile != null) {
        imageUri = FileProvider.getUriForFile(
          activity.applicationContext,
          authority,
          photoFile
        )

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        ActivityCompat.startActivityForResult(activity, takePictureIntent, requestCode, null)
      }
    }

    return imageUri
  }

  @Throws(IOException::class)
  private fun createImageFile(context: Context): File {
    val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    // createTempFile inserts a unique part between the prefix and the suffix. If the external
    // pictures directory is unavailable and storageDir is null, Java falls back to its default
    // temporary directory.
    val imageFile = File.createTempFile(
      CommonConstants.TEMP_PIC_PREFIX,
      ".jpg",
      storageDir
    )

    return imageFile
  }

  fun selectPhotoFromGallery(activity: Activity, requestCode: Int) {
    val photoPickerIntent = Intent(Intent.ACTION_PICK)
    photoPickerIntent.type = activity.applicationContext.getString(R.string.intent_type_select_image)
    CommonViewUtils.processStartActivity(activity, photoPickerIntent, requestCode)
  }

  fun scaleImage(bitmap: Bitmap?): Bitmap? {
    var scaledBitmap: Bitmap? = null

    if (bitmap != null) {
      // The shorter display side bounds both dimensions, and taking the smaller ratio keeps the
      // aspect ratio. For example, a 1080x1920 display and a 3000x4000 bitmap give scale min(0.36,
      // 0.27) = 0.27 and a result of 810x1080. A 500x500 bitmap gets scale 2.16 and is enlarged to
      // 1080x1080.
      val minDim = Math.min(CommonConstants.DISPLAY_WIDTH, CommonConstants.DISPLAY_HEIGHT).toFloat()
      val scale = Math.min(
        minDim / bitmap.width,
        minDim / bitmap.height
      )

      scaledBitmap = Bitmap.createScaledBitmap(
        bitmap,
        Math.round(bitmap.width * scale),
        Math.round(bitmap.height * scale),
        false
      )
    }

    return scaledBitmap
  }

  /*
   * Rotates the image according to its EXIF orientation.
   */
  fun rotateImage(context: Context, imageUri: Uri?): Bitmap? {
    var rotatedImage: Bitmap? = null

    if (imageUri != null) {
      try {
        // The stream is read only for EXIF and closed once read; the bitmap is decoded from the Uri
        // separately.
        val inputStream = context.contentResolver.openInputStream(imageUri)
        var exifInterface: ExifInterface? = null

        if (inputStream != null) {
          exifInterface = inputStream.use { ExifInterface(it) }
        }

        val orientationInt = exifInterface?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        // Stays 0 when there is no EXIF data or when the orientation is anything other than the
        // three rotations, such as normal or a mirrored value.
        var rotationAngle = 0f

        when (orientationInt) {
          ExifInterface.ORIENTATION_ROTATE_90 -> {
            rotationAngle = 90f
          }
          ExifInterface.ORIENTATION_ROTATE_180 -> {
            rotationAngle = 180f
          }
          ExifInterface.ORIENTATION_ROTATE_270 -> {
            rotationAngle = 270f
          }
        }

        val bitmap = imageUri.getBitmap(context)

        if (bitmap != null) {
          val matrix = Matrix()

          matrix.postRotate(rotationAngle)
          // With an angle of 0 the matrix is identity, so the decoded bitmap comes back unrotated.
          // The filter flag smooths pixels when a rotation is applied.
          rotatedImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
      } catch (e: OutOfMemoryError) {

      } catch(e: Exception) {

      }
    }

    // Null when the Uri is null, when the bitmap cannot be decoded, or when an exception or
    // out-of-memory error occurs while reading or rotating.
    return rotatedImage
  }
}
