/*
 * Stateless helpers shared by screens. bitmapToBase64Tep and base64ToBitmap round-trip a template
 * thumbnail through text, and the other helpers each stand alone. The mapping helpers give an
 * empty string for input they do not know.
 */
package com.solvodex.sz.nfcpaperanys.utils.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.os.Build
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

object AppUtils {
    /**
     * A SimpleDateFormat pattern on a 24-hour clock, meant for getCurrentDate.
     */
    const val dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss"

    /**
     * "cn" for Chinese, otherwise the locale's language code such as "en".
     */
    @JvmStatic
    fun getLocaleLanguage(): String {
        val language = Locale.getDefault().language
        // Only the language is compared, so a Chinese locale of any region gives cn.
        return if (language == "zh") "cn" else language
    }

    @JvmStatic
    fun getPhoneModel(): String = Build.MODEL

    /**
     * length characters from a-z, A-Z and 0-9
     */
    @JvmStatic
    fun getRandomString(length: Int): String {
        val chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val random = Random()
        // Each character is drawn independently, so repeats can occur, and length 0 gives an empty
        // string.
        return String(CharArray(length) { chars[random.nextInt(chars.length)] })
    }

    /**
     * A new formatter per call, using the default locale and time zone.
     */
    @JvmStatic
    fun getCurrentDate(format: String): String = SimpleDateFormat(format, Locale.getDefault()).format(Date())

    /**
     * The bitmap as a Base64 PNG (a template's thumbnail).
     */
    @JvmStatic
    fun bitmapToBase64Tep(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        // PNG is lossless, so the quality value is ignored and transparency is kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)
    }

    @JvmStatic
    fun base64ToBitmap(base64: String?): Bitmap? {
        // Null or empty returns null without decoding. DEFAULT also accepts the line breaks that
        // bitmapToBase64Tep writes.
        if (base64.isNullOrEmpty()) return null
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        // Gives null when BitmapFactory cannot read the bytes as an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * The file's bytes as one line of Base64.
     */
    @JvmStatic
    fun imageToBase64(path: String): String = Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    @JvmStatic
    fun xmlToString(input: InputStream): String = input.bufferedReader().use { it.readText() }

    @JvmStatic
    fun zoomImg(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val matrix = Matrix()
        // Each axis is scaled on its own, so the aspect ratio can change. For example, 200x100 to
        // 100x100 halves only the width.
        matrix.postScale(newWidth.toFloat() / bm.width, newHeight.toFloat() / bm.height)
        // Filtering smooths the scaled pixels.
        return Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
    }

    /**
     * True where a pixel belongs to the red plane of a black/white/red panel.
     */
    @JvmStatic
    fun colorToRGBA(color: Int): Boolean =
        Color.red(color) >= 128 && Color.green(color) < 128 && Color.blue(color) < 128

    /**
     * Only ASCII letters count. Null or empty gives false.
     */
    @JvmStatic
    fun isContainsLetter(str: String?): Boolean = str?.any { it in 'a'..'z' || it in 'A'..'Z' } == true

    /**
     * A template type id as its panel size: 1 = 4.2", 2 = 3.7", 3 = 2.9", 4 = 7.5".
     */
    @JvmStatic
    fun typeIdToTypeName(typeId: String?): String = when (typeId) {
        "1" -> "4.2"
        "2" -> "3.7"
        "3" -> "2.9"
        "4" -> "7.5"
        else -> ""
    }

    /**
     * A MAC address as a label id: its hex digits in upper case, e.g. "a1:b2:..." gives "A1B2...".
     */
    @JvmStatic
    fun eslIdMacStr(mac: String?): String = mac?.replace(":", "")?.uppercase(Locale.ROOT) ?: ""

    /**
     * A string of up to eight "0"/"1" digits as a byte, e.g. "0001" gives 1; an empty one gives 0.
     */
    @JvmStatic
    fun BitToByte(bits: String): Byte = if (bits.isEmpty()) 0 else bits.toInt(2).toByte()
}
