package com.cg.android.countdownlibrary.utils

import android.text.StaticLayout
import android.text.TextPaint
import android.widget.TextView

class TextResize {
    companion object {
        /**
         * Returns the largest size of sizesPx (in px, ascending) at which text, laid out with
         * tv's paint, fits in width x height without wrapping more than its own lines. When no
         * size fits, the smallest one is returned; an empty array returns tv's current size.
         */
        fun findLargestTextSizeWhichFits(tv: TextView, text: String, sizesPx: Array<Int>, width: Int, height: Int): Int {
            if (sizesPx.isEmpty()) return tv.textSize.toInt()
            val paint = TextPaint(tv.paint)
            val lineCount = text.split('\n').size
            var low = 0
            var high = sizesPx.size - 1
            var best = sizesPx[0]
            while (low <= high) {
                val mid = (low + high) / 2
                paint.textSize = sizesPx[mid].toFloat()
                val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, width.coerceAtLeast(0))
                    .setIncludePad(tv.includeFontPadding)
                    .setLineSpacing(tv.lineSpacingExtra, tv.lineSpacingMultiplier)
                    .build()
                if (layout.lineCount <= lineCount && layout.height <= height) {
                    best = sizesPx[mid]
                    low = mid + 1
                } else {
                    high = mid - 1
                }
            }
            return best
        }
    }
}
