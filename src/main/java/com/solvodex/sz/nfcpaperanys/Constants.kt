/*
 * Central constants read from both Kotlin and Java: the server address, the session keys, canvas
 * sizes per panel, paint text sizes, stroke widths, barcode and QR bitmap sizes and
 * image-adjustment defaults. Members marked @JvmField or const become static fields, so Java reads
 * them as Constants.X. The getProperty default keeps URL non-null, so its !! never throws.
 */
package com.solvodex.sz.nfcpaperanys

/**
 * des:常量池 (read by Java and Kotlin)
 */
object Constants {
    /**
     * Server base URL, ending in "/": the avatar paths the server hands back are relative to it.
     * The "nfcpaperanys.server" system property points it at another host.
     */
    @JvmField
    val URL: String = System.getProperty("nfcpaperanys.server", "http://127.0.0.1:8080/")!!

    // The keys LoginActivity saves the session under.
    @JvmField
    val TOKEN = Constant.TOKEN
    @JvmField
    val UID = Constant.UID

    // Canvas sizes in px per panel
    const val W_042 = 400
    const val H_042 = 300
    const val W_037 = 240
    const val H_037 = 416
    const val W_029 = 296
    const val H_029 = 128
    const val W_075B = 880
    const val H_075B = 528

    /**
     * Text sizes in panel pixels, ten apart; CanvasView measures newly placed text at the 55 size.
     */
    const val PAINT_DEFAULT_TEXT_SIZE_45 = 45
    const val PAINT_DEFAULT_TEXT_SIZE_55 = 55
    const val PAINT_DEFAULT_TEXT_SIZE_65 = 65
    const val PAINT_DEFAULT_TEXT_SIZE_75 = 75
    const val PAINT_DEFAULT_TEXT_SIZE_85 = 85

    const val PAINT_WIDTH_S = 3
    const val PAINT_WIDTH_M = 6
    const val PAINT_WIDTH_L = 10

    // Barcode and QR code bitmap sizes; both fit the smallest canvas (296x128).
    const val BAR_W = 200
    const val BAR_H = 60
    const val QR_W = 120
    const val QR_H = 120

    /**
     * Dither divisor, as BasePel.image_effect_size
     */
    const val image_effect_size = 16

    /**
     * Brightness and contrast slider default; BitmapUtils leaves an image unchanged at it.
     */
    const val brightness_def = 50
}
