/*
 * Encodes text with ZXing into a bit matrix and paints set modules black and the rest white in an
 * ARGB_8888 bitmap. The barcode form can add a text line under the bars.
 */
package com.solvodex.sz.nfcpaperanys.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix

object ZXingUtils {

    /**
     * A Code 128 barcode of width x height; with displayCode the contents are written under it.
     */
    @JvmStatic
    fun creatBarcode(context: Context, contents: String, width: Int, height: Int, displayCode: Boolean): Bitmap {
        // A quarter of the height is reserved for text. For example, height 200 leaves 150 for the
        // bars and gives a 50 px text size.
        val textSize = if (displayCode) height / 4 else 0
        // Encoding failures surface as ZXing's WriterException, which Kotlin lets callers leave
        // undeclared.
        val bars = toBitmap(MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, width, height - textSize))
        if (!displayCode) return bars
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(bars, 0f, 0f, null)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = textSize.toFloat()
        paint.textAlign = Paint.Align.CENTER
        // The text is centred, with its descent ending at the bottom edge.
        canvas.drawText(contents, width / 2f, height - paint.descent(), paint)
        return bitmap
    }

    /**
     * UTF-8 so that non-ASCII text encodes, with a quiet zone of one module.
     */
    @JvmStatic
    fun createQRImage(contents: String, width: Int, height: Int): Bitmap = toBitmap(
        MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, width, height,
            mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)))

    private fun toBitmap(matrix: BitMatrix): Bitmap {
        val w = matrix.width
        val h = matrix.height
        // Index i maps to column i % w and row i / w, giving the row-major order createBitmap
        // expects.
        val pixels = IntArray(w * h) { if (matrix.get(it % w, it / w)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }
}
