/*
 * Converts sizes between dp and px using a per-device factor, turns bitmaps into black-and-white
 * or fixed-palette images, and packs palette images into four bits per pixel. dp2px and px2dp read
 * the shared App.BLE_TYPE, so their results depend on that value being set before the call.
 * sevenColors, sevenColors2 and threeColors each build a palette and pass it to
 * convertGreyImgByFloyd, which picks the nearest palette colour per pixel and spreads the
 * remaining error to neighbours through getPixel and clamp. getBmpProtocolQi then reads such an
 * image and addBMP_Qi maps each palette colour to a 4-bit code, two pixels per byte.
 */
package com.solvodex.sz.nfcpaperanys.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.solvodex.sz.nfcpaperanys.App
import com.solvodex.sz.nfcpaperanys.model.bean.TemplateSizeType
import com.solvodex.sz.nfcpaperanys.utils.app.AppUtils
import java.util.Arrays
import java.util.Locale

/**
 * Holds only a companion object, so every member is called as Utils.name without an instance.
 */
class Utils {
    companion object {

        /**
         * Convert dp unit to px (pixel)
         *
         * @param context
         * @param dpValue
         * @return
         */
        fun dp2px(context: Context, dpValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 before toInt rounds to nearest for non-negative values, e.g. 10 dp at
            // density 2.75 gives 27.5 + 0.5 = 28 px.
            var pxValue = (dpValue * scale + 0.5f).toInt()
            // Scales the rounded value by a factor chosen by App.BLE_TYPE, truncating again; with
            // B029, 28 px becomes (28 * 1.227).toInt() = 34. Types not listed keep the value
            // unchanged.
            when (App.BLE_TYPE) {
                TemplateSizeType.B029 -> pxValue = (pxValue * 1.227).toInt()
                TemplateSizeType.B015 -> pxValue = (pxValue * 1.788).toInt()
                TemplateSizeType.B075 -> pxValue = (pxValue / 2.6).toInt()
                TemplateSizeType.B075B -> pxValue = (pxValue / 2.41).toInt()
                TemplateSizeType.B021 -> pxValue = (pxValue * 1.458).toInt()
                TemplateSizeType.B037 -> pxValue = (pxValue / 1.8).toInt()
                TemplateSizeType.B042 -> pxValue = (pxValue / 1.1).toInt()
                TemplateSizeType.B058 -> pxValue = (pxValue / 1.94).toInt()
                else -> pxValue
            }
            return pxValue
        }

        /**
         * Convert px (pixel) to dp
         *
         * @param context
         * @param pxValue
         * @return
         */
        fun px2dp(context: Context, pxValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            // Applies the inverse factors of dp2px, but both functions truncate, so a round trip
            // need not return the start value: 34 px at density 2.75 gives 12 dp, and with B029 12
            // / 1.227 truncates to 9, not 10.
            var dpValue = (pxValue / scale + 0.5f).toInt()
            when (App.BLE_TYPE) {
                TemplateSizeType.B029 -> dpValue = (dpValue / 1.227).toInt()
                TemplateSizeType.B015 -> dpValue = (dpValue / 1.788).toInt()
                TemplateSizeType.B021 -> dpValue = (dpValue / 1.458).toInt()
                TemplateSizeType.B075 -> dpValue = (dpValue * 2.6).toInt()
                TemplateSizeType.B075B -> dpValue = (dpValue * 2.41).toInt()
                TemplateSizeType.B037 -> dpValue = (dpValue * 1.8).toInt()
                TemplateSizeType.B042 -> dpValue = (dpValue * 1.1).toInt()
                TemplateSizeType.B058 -> dpValue = (dpValue * 1.94).toInt()
                else -> dpValue
            }
            return dpValue
        }

        /**
         * Thresholds on the weighted brightness 0.3R + 0.59G + 0.11B. A value of 95 or less
         * becomes black, anything else white; pure red (76) turns black, pure green (150) turns
         * white. The result is an RGB_565 copy, so the input bitmap is left unchanged.
         */
        fun getBinaryzationBitmap(bm: Bitmap): Bitmap {
            // Get image width and height
            val width = bm.width
            val height = bm.height
            // Work on a mutable copy of the image
            val bitmap = bm.copy(Bitmap.Config.RGB_565, true)

            for (i in 0 until width) {
                for (j in 0 until height) {
                    // Obtain color image
                    val color = bitmap!!.getPixel(i, j)

                    // Keep the original alpha
                    val alpha = color and 0xFFFFFF.inv()

                    val red = ((color  and 0x00FF0000) shr 16).toFloat()
                    val green = ((color  and 0x0000FF00) shr 8).toFloat()
                    val blue = (color  and 0x000000FF).toFloat()

                    var value = 255
                    if ((red.toDouble() * (0.3) + green.toDouble() * (0.59) + blue.toDouble() * (0.11)).toInt() <= 95) {
                        value = 0
                    }
                    // Black or white pixel
                    bitmap.setPixel(i, j, (value shl 16) or alpha or (value shl 8) or value)
                }
            }
            return bitmap
        }

        /**
         * Writes each byte as two uppercase hex digits followed by a comma inside brackets. Bytes
         * 10 and -1 give "[0A,FF,]", and an empty array gives "[]".
         */
        fun bytesToHexString(bytes: ByteArray): String {
            val stringBuilder = StringBuffer(bytes.size)
            stringBuilder.append("[")
            for (b in bytes) {
                // Masking with 0xFF makes negative bytes 128..255 instead of sign-extended ints,
                // so -1 prints as FF.
                var hex = Integer.toHexString(b.toInt() and 0xFF)
                if (hex.length < 2) {
                    // Pads single-digit values with a leading zero so every byte takes exactly two
                    // characters.
                    stringBuilder.append(0)
                }
                hex = hex.uppercase(Locale.getDefault())
                stringBuilder.append(hex).append(",")
            }
            stringBuilder.append("]")
            return stringBuilder.toString()
        }

        /**
         * Seven-color image
         *
         * @return
         */
        fun sevenColors(img: Bitmap, amount: Int): Bitmap {
            // Every entry matches an RGB value that addBMP_Qi encodes. Palette order matters
            // because ties in distance go to the earliest entry.
            val colors = IntArray(7)
            colors[0] = Color.rgb(255, 255, 255)
            colors[1] = Color.rgb(255, 0, 0)
            colors[2] = Color.rgb(0, 0, 0)
            colors[3] = Color.rgb(0, 128, 255)
            colors[4] = Color.rgb(255, 128, 0)
            colors[5] = Color.rgb(255, 255, 0)
            colors[6] = Color.rgb(0, 255, 0)
            return convertGreyImgByFloyd(img, amount, colors)
        }

        /**
         * Seven-color image
         *
         * @return
         */
        fun sevenColors2(img: Bitmap, amount: Int): Bitmap {
            // Black and white here are encoded by addBMP_Qi's first colour chain, and the other
            // five entries by its second chain.
            val colors = IntArray(7)
            colors[0] = Color.rgb(0, 0, 0)
            colors[1] = Color.rgb(255, 255, 255)
            colors[2] = Color.rgb(70, 150, 60)
            colors[3] = Color.rgb(60, 60, 100)
            colors[4] = Color.rgb(154, 80, 76)
            colors[5] = Color.rgb(185, 175, 0)
            colors[6] = Color.rgb(185, 150, 50)
            return convertGreyImgByFloyd(img, amount, colors)
        }

        /**
         * Three-color image
         *
         * @return
         */
        fun threeColors(img: Bitmap, amount: Int): Bitmap {
            val colors = IntArray(3)
            colors[0] = Color.rgb(255, 255, 255)
            colors[1] = Color.rgb(255, 0, 0)
            colors[2] = Color.rgb(0, 0, 0)
            return convertGreyImgByFloyd(img, amount, colors)
        }

        /**
         * Reduce the image to the given colors with Floyd-Steinberg style error diffusion
         *
         * @param img
         * @return
         */
        private fun convertGreyImgByFloyd(img: Bitmap, amount: Int, colors: IntArray): Bitmap {
            // Pixels are handled in row-major order and modified in place, so error pushed right
            // or down is already included when those pixels are later matched. Only the right
            // (7/amount), below (5/amount) and below-left (3/amount) neighbours receive error. The
            // result is a new ARGB_8888 bitmap, and the input is not written to.
            val width = img.width // Get image width
            val height = img.height // Get image height
            val pixels = IntArray(width * height) // Get the image's RGB pixels
            img.getPixels(pixels, 0, width, 0, 0, width, height)
            // Reused for every pixel to hold the squared RGB distance to each palette entry,
            // indexed like colors. All entries are rewritten before each sort, so the reordering
            // left over from the previous pixel does no harm.
            val newPixels = IntArray(colors.size)
            var nearestPixels = intArrayOf(0, 0, 0)

            // Each pixel is compared to the given colors to find the nearest one
            for (i in pixels.indices) {
                // Get individual pixel
                val row = i / width // Get row
                val col = i % width // Get column
                // Rebuilds the same index as i from row and col. row and col are still needed to
                // locate the neighbours.
                val pixelsIndex = width * row + col
                val oldPixel = pixels[pixelsIndex]
                // 与给定颜色比较
                for (j in colors.indices) {
                    val colorPixel = colors[j]
                    val r1 = (colorPixel shr 16) and 0xff
                    val g1 = (colorPixel shr 8) and 0xff
                    val b1 = colorPixel and 0xff
                    val r2 = (oldPixel shr 16) and 0xff
                    val g2 = (oldPixel shr 8) and 0xff
                    val b2 = oldPixel and 0xff
                    // Squared distance
                    newPixels[j] = (
                        ((r1 - r2) * (r1 - r2)).toDouble() +
                            ((g1 - g2) * (g1 - g2)).toDouble() +
                            ((b1 - b2) * (b1 - b2)).toDouble()
                        ).toInt()
                }

                // Find the nearest colour, put it in place and compute the difference
                val newPixelsTemp = newPixels.copyOf(newPixels.size)
                // After sorting a copy, newPixels[0] is the smallest distance. indexOf on the
                // unsorted copy returns the first palette index with that distance, so ties go to
                // the earlier colour.
                Arrays.sort(newPixels)
                for (temp in newPixelsTemp) {
                    if (newPixels[0] == temp) {
                        pixels[pixelsIndex] = colors[Arrays.asList(*newPixelsTemp.toTypedArray()).indexOf(temp)]
                        val nr = (pixels[pixelsIndex] shr 16) and 0xff
                        val ng = (pixels[pixelsIndex] shr 8) and 0xff
                        val nb = pixels[pixelsIndex] and 0xff
                        // Error is the old channel minus the chosen channel. For (128,0,0) with
                        // threeColors, red is nearest (distance 16129 versus 16384 for black), so
                        // the error is (-127,0,0). With amount 16 the right neighbour's red then
                        // drops by (-127 * 7/16).toInt() = -55.
                        nearestPixels = intArrayOf(
                            ((oldPixel shr 16) and 0xff) - nr, ((oldPixel shr 8) and 0xff) - ng,
                            (oldPixel and 0xff) - nb
                        )
                        break
                    }
                }
                // 周围像素进行颜色补偿
                if (row >= 0 && row < height && col >= 0 && col < width) {
                    // Compensate for the right side
                    getPixel(
                        pixels, width, height, row, col + 1, 7 / amount.toFloat(),
                        nearestPixels
                    )
                    // Compensate for the bottom
                    getPixel(
                        pixels, width, height, row + 1, col, 5 / amount.toFloat(),
                        nearestPixels
                    )
                    // Compensate for the bottom left
                    getPixel(
                        pixels, width, height, row + 1, col - 1, 3 / amount.toFloat(),
                        nearestPixels
                    )
                } else {
                    pixels[pixelsIndex] = Color.rgb(255, 255, 255)
                }
            }
            // Palette colours come from Color.rgb and so are opaque, which means every output
            // pixel has full alpha.
            val newImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            newImg.setPixels(pixels, 0, width, 0, 0, width, height)
            return newImg
        }

        /**
         * Compensation of color
         *
         * @param pixels    Pixel Object
         * @param width  image width
         * @param height image height
         * @param row    row of the pixel to correct
         * @param col    column of the pixel to correct
         * @param rate   补偿比例
         * @param newColor 需要补偿的颜色值
         */
        private fun getPixel(
            pixels: IntArray,
            width: Int,
            height: Int,
            row: Int,
            col: Int,
            rate: Float,
            newColor: IntArray
        ) {
            // Error aimed past the right, bottom or left edge is dropped, because the neighbour is
            // only updated when it lies inside the image.
            if (row >= 0 && row < height && col >= 0 && col < width) {
                val pixelsIndex = width * row + col
                val r1 = pixels[pixelsIndex] shr 16 and 0xff
                val g1 = pixels[pixelsIndex] shr 8 and 0xff
                val b1 = pixels[pixelsIndex] and 0xff
                // The scaled error is truncated toward zero, added per channel and clamped. The
                // rewritten pixel is fully opaque whatever its old alpha was.
                pixels[pixelsIndex] = Color.rgb(
                    clamp(r1 + (newColor[0] * rate).toInt()),
                    clamp(g1 + (newColor[1] * rate).toInt()),
                    clamp(b1 + (newColor[2] * rate).toInt())
                )
            }
        }

        /**
         * Limits a channel to 0..255, so 300 becomes 255 and -20 becomes 0.
         */
        fun clamp(value: Int): Int {
            return if (value > 255) {
                255
            } else if (value < 0) {
                0
            } else {
                value
            }
        }

        fun getBmpProtocolQi(bitmap: Bitmap): ByteArray{
            val width = bitmap.width
            val height = bitmap.height
            // Image data
            val pix = IntArray(width * height)
            // Reads the bitmap into a row-major int array, which decides the pixel order of the
            // packed bytes.
            bitmap.getPixels(pix, 0, width, 0, 0, width, height)
            return addBMP_Qi(pix, width, height)
        }

        /**
         * Encodes black 0000, white 0001, green 0010, blue 0011, red 0100, yellow 0101 and orange
         * 0110, ignoring alpha. The earlier pixel of each pair ends up first in the bit string, so
         * white then red gives "00010100". A colour that matches neither chain adds no code, and
         * its pair's byte is then built from a shorter string.
         */
        private fun addBMP_Qi(pix: IntArray, w: Int, h: Int): ByteArray {
            // Original image data length
            val length = pix.size
            // 4Bit
            val len = pix.size

            // Prints the pixel count to standard output.
            println(len)
            val b = ByteArray(w * h / 2)
            val buffer = StringBuffer()
            // Index of the next byte in b, advanced once for every two pixels.
            var batch = 0
            // Walk the processed image data
            for (i in pix.indices) {
                val data = pix[i]
                val r = (data shr 16) and 0xFF
                val g = (data shr 8) and 0xFF
                val bl = (data) and 0xFF
                if (r == 255 && g == 255 && bl == 255) {
                    //white
                    buffer.append("0001")
                } else if (r == 255 && g == 0 && bl == 0) {
                    //red
                    buffer.append("0100")
                } else if (r == 0 && g == 0 && bl == 0) {
                    //black
                    buffer.append("0000")
                } else if (r == 0 && g == 128 && bl == 255) {
                    //blue
                    buffer.append("0011")
                } else if (r == 255 && g == 128 && bl == 0) {
                    //orange
                    buffer.append("0110")
                } else if (r == 255 && g == 255 && bl == 0) {
                    //yellow
                    buffer.append("0101")
                } else if (r == 0 && g == 255 && bl == 0) {
                    //green
                    buffer.append("0010")
                }
                // A separate if rather than else-if, but no colour appears in both chains, so each
                // pixel appends at most one code.
                if (r == 70 && g == 150 && bl == 60) {
                    //绿
                    buffer.append("0010")
                } else if (r == 60 && g == 60 && bl == 100) {
                    //蓝
                    buffer.append("0011")
                } else if (r == 154 && g == 80 && bl == 76) {
                    //红
                    buffer.append("0100")
                } else if (r == 185 && g == 175 && bl == 0) {
                    //黄
                    buffer.append("0101")
                } else if (r == 185 && g == 150 && bl == 50) {
                    //橙
                    buffer.append("0110")
                }
                // Pack the collected bit string into a byte
                if (i % 2 == 1) {
                    // The bit string collected so far, two pixels' codes, is converted to one byte
                    // and the buffer is cleared, which happens on every odd index.
                    b[batch] = AppUtils.BitToByte(buffer.toString())
                    // Returns once the last of the w*h/2 bytes is written. With an odd pixel count
                    // the final unpaired pixel is never encoded, e.g. 3 pixels give 1 byte.
                    if (batch == w * h / 2 - 1) {
                        return b
                    }
                    batch++
                    buffer.delete(0, buffer.length)
                }
            }
            // Reached only when the image has fewer than two pixels, since otherwise the return
            // inside the loop fires first.
            return ByteArray(0)
        }
    }
}
