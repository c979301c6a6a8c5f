package com.dravelin.com.wzsb.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.FileOutputStream

object ImageCompressUtil {

    private const val MAX_SIDE = 1280
    private const val QUALITY = 80

    /**
     * Writes a JPEG of the picture at srcPath to destPath, scaled down by powers of two until its
     * longer side is at most MAX_SIDE. Nothing is written when the picture cannot be read.
     */
    fun compressImage(srcPath: String, destPath: String) {
        val options = BitmapFactory.Options()
        // Reads only the size; no pixels are decoded.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(srcPath, options)
        var sampleSize = 1
        // A 4000x3000 picture gives 4 and decodes at 1000x750. An unreadable file reports -1 sides
        // and stays at 1.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        // The null case: the file could not be decoded.
        val bitmap = BitmapFactory.decodeFile(srcPath, options) ?: return
        // use closes the stream even when compress throws.
        FileOutputStream(destPath).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)
        }
        // Frees the pixels at once rather than waiting for the collector.
        bitmap.recycle()
    }
}
