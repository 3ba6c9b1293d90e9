/*
 * Every function returns a new bitmap and leaves the input untouched. A null input gives null.
 * Brightness and contrast share one colour-matrix pass.
 */
package com.solvodex.sz.nfcpaperanys.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import com.solvodex.sz.nfcpaperanys.Constants

object BitmapUtils {

    /**
     * A half turn: the size stays, so the result still fits the panel, and two turns undo it.
     */
    @JvmStatic
    fun adjustPhotoRotation(bm: Bitmap?): Bitmap? = rotateBitmap(180, bm)

    /**
     * A half turn, as adjustPhotoRotation; the 3.7" panel takes its image turned so.
     */
    @JvmStatic
    fun adjustPhotoRotation058(bm: Bitmap?): Bitmap? = rotateBitmap(180, bm)

    @JvmStatic
    fun rotateBitmap(degrees: Int, bm: Bitmap?): Bitmap? {
        if (bm == null) return null
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        // Turns about the centre. For angles that are not multiples of 90, the result grows to
        // hold the turned corners.
        return Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, false)
    }

    /**
     * progress 0..100; brightness_def keeps the image, each step away adds or takes 2.55 per channel.
     */
    @JvmStatic
    fun setBrightness(bm: Bitmap?, progress: Int): Bitmap? {
        // For example, brightness_def + 10 adds 25.5 to each of R, G and B, and the colour filter
        // clamps the results to 0..255.
        val d = (progress - Constants.brightness_def) * 2.55f
        return applyMatrix(bm, 1f, d)
    }

    /**
     * progress 0..100; brightness_def keeps the image, 0 halves the contrast and 100 gives 1.5 times.
     */
    @JvmStatic
    fun setContrast(bm: Bitmap?, progress: Int): Bitmap? {
        // scale = 1 + (progress - brightness_def)/100. The offset 128*(1 - scale) keeps 128 fixed;
        // for example, scale 1.5 maps 200 to 236.
        val scale = (progress + 100 - Constants.brightness_def) / 100f
        return applyMatrix(bm, scale, 128 * (1 - scale))
    }

    private fun applyMatrix(bm: Bitmap?, scale: Float, offset: Float): Bitmap? {
        if (bm == null) return null
        // A row-major 4x5 matrix: the same scale and offset on R, G and B, with alpha passed
        // through.
        val cm = ColorMatrix(floatArrayOf(
            scale, 0f, 0f, 0f, offset,
            0f, scale, 0f, 0f, offset,
            0f, 0f, scale, 0f, offset,
            0f, 0f, 0f, 1f, 0f))
        // The output is always ARGB_8888 whatever the source's config, and the source is drawn
        // into it once through the filter.
        val out = Bitmap.createBitmap(bm.width, bm.height, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(cm)
        Canvas(out).drawBitmap(bm, 0f, 0f, paint)
        return out
    }
}
