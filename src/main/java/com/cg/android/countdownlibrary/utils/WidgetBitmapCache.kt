package com.cg.android.countdownlibrary.utils

import android.graphics.Bitmap
import android.util.LruCache

/**
 * In-memory cache of scaled widget background bitmaps, keyed by ImageModel _id and bounded to
 * an eighth of the app's maximum memory (sizes in KiB).
 */
object WidgetBitmapCache {

    private val cache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }

    fun getBitmap(id: String): Bitmap? = cache.get(id)

    fun putBitmap(id: String, bitmap: Bitmap) {
        cache.put(id, bitmap)
    }
}
