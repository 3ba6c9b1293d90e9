/*
 * A null array gives an empty string. hexStr2Str reads length / 2 pairs, dropping an odd last
 * digit, decodes the bytes as UTF-8, and throws on a pair that is not hex.
 */
package com.solvodex.sz.nfcpaperanys.utils

object ByteUtils {

    /**
     * Two upper-case hex digits per byte, separated by commas, e.g. "AA,0F,42".
     */
    @JvmStatic
    fun byteArrayToHexString(bytes: ByteArray?): String =
        bytes?.joinToString(",") { String.format("%02X", it.toInt() and 0xFF) } ?: ""

    /**
     * Hex digits to the text they encode, e.g. "5030" gives "P0".
     */
    @JvmStatic
    fun hexStr2Str(hexStr: String): String =
        String(ByteArray(hexStr.length / 2) { hexStr.substring(2 * it, 2 * it + 2).toInt(16).toByte() })
}
