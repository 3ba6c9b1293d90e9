/*
 * Gathers app-wide helpers: dp/pixel conversion for views, activity and browser launching, thin
 * wrappers over a shared preferences helper, a permission-gated image picker, and bitmap filters
 * for a display limited to white, black and red. Every filter copies the bitmap into an ARGB int
 * array with getPixels, rewrites that array and builds a new bitmap from it. The two
 * error-diffusion filters share getNearestColor, getPixel, setPixel and clamp. Each pixel is
 * snapped to the nearest of the three colours, and its remainder is pushed onto the right, lower
 * and lower-left neighbours before those are visited, so processing must stay in raster order.
 * Neon reduces a bitmap to per-channel edge strength and hands it to convertToBMW for a final
 * two-tone threshold.
 */
@file:JvmName("ExtKt")

package com.solvodex.sz.nfcpaperanys

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.media.ThumbnailUtils
import android.net.Uri
import android.view.View
import com.solvodex.sz.nfcpaperanys.draw.bean.Pel
import com.solvodex.sz.nfcpaperanys.utils.Glide4Engine
import com.solvodex.sz.nfcpaperanys.utils.PreferencesHelper
import com.solvodex.sz.nfcpaperanys.utils.ToastUtils
import com.yanzhenjie.permission.AndPermission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.listener.OnCheckedListener
import kotlin.math.pow

/**
 * Rounds to the nearest pixel by adding 0.5 before truncating; at density 2.75, 10 dp gives 27.5 +
 * 0.5 = 28.
 */
fun View.dp2px(dp: Int): Int {
    val scale: Float = resources.displayMetrics.density
    return (dp * scale + 0.5f).toInt()
}

/**
 * Reverses dp2px with the same rounding; at density 2.75, 100 px gives 36.36 + 0.5, which
 * truncates to 36.
 */
fun View.px2dp(px: Int): Int {
    val scale: Float = resources.displayMetrics.density
    return (px / scale + 0.5f).toInt()
}

fun myStartActivity(context: Context, activity: Class<*>) {
    context.startActivity(Intent(context, activity))
}

fun Context.openBrowser(url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    startActivity(intent)
}

/**
 * These four wrappers all go through PreferencesHelper.getInstance(); the getters pass "" and
 * false as their fallback values.
 */
fun saveStringData(key: String, info: String) {
    PreferencesHelper.getInstance().putString(key, info)
}

fun getStringData(key: String): String {
    return PreferencesHelper.getInstance().getString(key, "")
}

fun saveBoolean(key: String, value: Boolean) {
    PreferencesHelper.getInstance().putBoolean(key, value)
}

fun getSaveBoolean(key: String): Boolean {
    return PreferencesHelper.getInstance().getBoolean(key, false)
}

/**
 * Unlike the wrappers above, key here names a whole preferences file under App.instance, and every
 * entry in that file is removed; apply() commits the edit in memory at once and writes it to disk
 * asynchronously.
 */
fun clearData(key: String) {
    val sharedPreferences: SharedPreferences =
        App.instance.getSharedPreferences(key, Context.MODE_PRIVATE)
    val editor: SharedPreferences.Editor = sharedPreferences.edit()
    editor.clear()
    editor.apply()
}

/**
 * Storage read and write permissions are requested first. Only on grant does the Matisse picker
 * open, allowing up to selectSize images; on refusal the permission_no string is toasted. The
 * chosen images arrive in the calling Activity's onActivityResult under requestCode, not as a
 * return value here.
 */
fun selectImage(context: Context, selectSize: Int, requestCode: Int = Constant.REQUEST_CODE_CHOOSE) {
    var storagePermissions= arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    // Nothing is requested until start() at the end of the chain runs.
    AndPermission.with(context)
        .runtime()
        .permission(
            storagePermissions,
        )
        .onGranted {
            // `context` must be an Activity, otherwise this cast throws. The result returns to
            // that Activity with `requestCode`.
            Matisse.from(context as Activity)

                .choose(MimeType.ofImage())
                .countable(true)
                .capture(false)
                .captureStrategy(
                    CaptureStrategy(true, "com.solvodex.sz.epaper.fileprovider")
                )
                .maxSelectable(selectSize)
                .gridExpectedSize(
                    App.instance.resources
                        .getDimensionPixelSize(R.dimen.grid_expected_size)
                )
                .theme(R.style.Matisse_Dracula)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(Glide4Engine())
                .setOnSelectedListener { uriList: List<Uri>, pathList: List<String> -> }
                .originalEnable(true)
                .maxOriginalSize(10)
                .setOnCheckedListener(
                    object : OnCheckedListener {
                        override fun onCheck(isChecked: Boolean) {

                        }
                    }
                ).forResult(requestCode)
        }
        .onDenied { permissions: List<String?>? ->
            ToastUtils.show(context.getString(R.string.permission_no))
        }
        .start()
}

/**
 * 抖动取半算法（仅限于全彩墨水屏白、黑、红三色）
 */
fun convertGreyImgByFloyd(img: Bitmap,amount: Int = 24): Bitmap {
    // amount divides the weights 7, 5 and 3 that spread each pixel's error, so with the default 24
    // only 15/24 of the error is passed on; a smaller amount gives stronger dithering.
    val width = img.width // 获取位图的宽
    val height = img.height // 获取位图的高
    var pix = IntArray(width * height) // 通过位图的大小创建像素点数组
    img.getPixels(pix, 0, width, 0, 0, width, height)

    val COLOR_WHITE = Color.rgb(255, 255, 255)
    val COLOR_BLACK = Color.rgb(0, 0, 0)
    val COLOR_RED   = Color.rgb(255, 0, 0)
    var offset = 0

    // Raster order matters because each pixel is read after earlier pixels have already added
    // their error to it, so pix holds adjusted colours rather than the originals.
    for (pixel in 0 until pix.size) {

        var row = pixel / width
        var col = pixel % width

        offset = width * row + col// 表示当前处理的像素点坐标

        var original = pix[offset]
        // Alpha is dropped here, and every colour written back is opaque.
        var oldColor = intArrayOf(original shr 16 and 0xff, original shr 8 and 0xff, original and 0xff)
        var error = intArrayOf(0, 0, 0, 0)
        /**
         *  TODO 判断最接近的颜色
         */
        var nearestColor = getNearestColor(oldColor[0].toDouble(), oldColor[1].toDouble(),  (oldColor[2].toDouble()))

        // error is the old colour minus the chosen one per channel; (200,200,200) snaps to white
        // and gives (-55,-55,-55), which darkens the neighbours. The fourth slot is never read.
        if(nearestColor == 0){ //黑色
            pix[offset] = COLOR_BLACK
            error[0] = oldColor[0]
            error[1] = oldColor[1]
            error[2] = oldColor[2]
        }else if(nearestColor == 1){ // 白色
            pix[offset] = COLOR_WHITE
            error[0] = oldColor[0] - 255
            error[1] = oldColor[1] - 255
            error[2] = oldColor[2] - 255
        }else{ // 红色
            pix[offset] = COLOR_RED
            error[0] = oldColor[0] - 255
            error[1] = oldColor[1]
            error[2] = oldColor[2]
        }
        //乘 不能用右移

        var right = getPixel(pix, width, height, row, col + 1, (7f / amount), error)
        var down = getPixel(pix, width, height, row+1, col, (5f / amount), error)
        var downLeft = getPixel(pix, width, height, row+1, col-1, (3f / amount), error)
        setPixel(pix, width, height, row, col + 1, right)
        setPixel(pix, width, height, row+1, col, down)
        setPixel(pix, width, height, row+1, col-1, downLeft)
    }

    var newbitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    newbitmap.setPixels(pix, 0, width, 0, 0, width, height)
    return newbitmap
}


/**
 * Compares squared Euclidean distances to black, white and pure red and returns 0, 1 or 2 in that
 * order. Only a strict winner is taken, so ties go to red: (255,100,155) is 34025 from both white
 * and red and returns 2.
 */
private fun getNearestColor(r:Double,g:Double,b:Double): Int {
    var dist2Black: Int
    var dist2White: Int
    var dist2Red: Int
    var diffR: Double
    var diffG: Double
    var diffB: Double
    dist2Black = (r.pow(2.0) + g.pow(2.0) + b.pow(2.0)).toInt()
    diffR = 255 - r
    diffG = 255 - g
    diffB = 255 - b
    dist2White = (diffR.pow(2.0) + diffG.pow(2.0) + diffB.pow(2.0)).toInt()
    diffR = 255 - r
    diffG = g
    diffB = b
    dist2Red = (diffR.pow(2.0) + diffG.pow(2.0) + diffB.pow(2.0)).toInt()
    return if ((dist2Black < dist2White) && (dist2Black < dist2Red)) 0 else if (dist2White < dist2Red && dist2White < dist2Black) 1 else  2
}


/**
 * Returns the neighbour's colour with error × rate added per channel, truncated toward zero and
 * clamped; a channel of 250 with error 55 at rate 7/24 becomes 266, then 255. Outside the image it
 * returns white, which setPixel then discards under the same bounds check.
 */
private fun getPixel(
    pixels:IntArray,
    width: Int,
    height:Int,
    row:Int,
    column:Int,
    rate:Float,
    error: IntArray
): Int {
    var result: Int
    if (row < 0 || row >= height || column < 0 || column >= width) {
        result = Color.rgb(255, 255, 255)
    } else {
        var offset = width * row + column
        var red = (pixels[offset] shr 16) and 0xFF
        var green = (pixels[offset] shr 8) and 0xFF
        var blue = pixels[offset] and 0xFF
        var errorRed = error[0]
        var errorGreen = error[1]
        var errorBlue = error[2]
        red = clamp(red + (errorRed * rate).toInt())
        green = clamp(green + (errorGreen * rate).toInt())
        blue = clamp(blue + (errorBlue * rate).toInt())
        result = Color.rgb(red, green, blue)
    }
    return result
}

/**
 * Coordinates outside the image are ignored; the colour is written back as opaque RGB.
 */
private fun setPixel(pixels:IntArray,width: Int, height: Int, row:Int, column:Int, value:Int) {
    if (row < 0 || row >= height || column < 0 || column >= width) {
        return
    }
    var red = (value shr 16) and 0xFF
    var green = (value shr 8) and 0xFF
    var blue = value and 0xFF
    pixels[width*row+column] = Color.rgb(red, green, blue)
}

/**
 * Keeps a channel within 0..255 so it cannot spill into the neighbouring byte when repacked; Neon
 * relies on it too.
 */
fun clamp(value: Int): Int {
    var clamped = value
    if (clamped > 255) {
        clamped = 255
    }
    if (clamped < 0) {
        clamped = 0
    }

    return clamped
}
/**
 *  TODO 抖动取半算法（仅用于制作二值图片（黑白））
 *  @param img
 *  @return Bitmap
 */
fun convertGreyImgByFloydSendImg(img: Bitmap, pelList: List<Pel>): Bitmap {
    // pelList picks the mode. If empty, each pixel is thresholded to white, red or black.
    // Otherwise only pixels inside a Pel's bounds, widened by 20 px left and top and 30 px right
    // and bottom, are dithered as in convertGreyImgByFloyd, with weights divided by that Pel's
    // image_effect_size; other pixels keep their colours.
    var width = img.width // 获取位图的宽
    var height = img.height // 获取位图的高
    var pix = IntArray(width * height) // 通过位图的大小创建像素点数组
    img.getPixels(pix, 0, width, 0, 0, width, height)


    val COLOR_WHITE = Color.rgb(255, 255, 255)
    val COLOR_BLACK = Color.rgb(0, 0, 0)
    val COLOR_RED = Color.rgb(255, 0, 0)

    var COLOR_DIFF = 128
    var offset = 0
    // grayPix holds the green channel, copied before any pixel changes, and is read only by the
    // threshold branch.
    val grayPix = IntArray(width * height)
    // 进行黑白处理
    for (i in 0 until height) {
        for (j in 0 until width) {
            offset = width * i + j
            grayPix[offset] = Color.green(pix[offset])
        }
    }
    // 循环处理每个像素点
    for (row in 0 until height) {
        for (col in 0 until width) {
            offset = width * row + col
            val grayValue = grayPix[offset]
            val redValue = Color.red(pix[offset])
            val greenValue = Color.green(pix[offset])
            val blueValue = Color.blue(pix[offset])

            if (pelList.size != 0) {
                for (i in 0 until pelList.size) {
                    var pel = pelList[i]
                    //判断选择的点的坐标是否处于表情框内,如果处于,则对该点使用抖动算法计算
                    if (pel.region.bounds.left - 20 <= col && col <= pel.region.bounds.right + 30
                        && pel.region.bounds.top - 20 <= row && row <= pel.region.bounds.bottom + 30
                    ) {
                        // A pixel covered by several boxes is processed once per box, but after
                        // the first pass it already equals a palette colour, so later passes
                        // compute zero error and change nothing.
                        offset = width * row + col // 表示当前处理的像素点坐标
                        //计算的像素点信息
                        val original = pix[offset]
                        //提取RGB值
                        val oldColor = intArrayOf(
                            original shr 16 and 0xff,
                            original shr 8 and 0xff,
                            original and 0xff
                        )
                        val error = intArrayOf(0, 0, 0, 0)
                        /**
                         *  TODO 判断最接近的颜色
                         */
                        val nearestColor = getNearestColor(
                            oldColor[0].toDouble(),
                            oldColor[1].toDouble(),
                            oldColor[2].toDouble()
                        )

                        if (nearestColor == 0) { //黑色
                            pix[offset] = COLOR_BLACK
                            error[0] = oldColor[0]
                            error[1] = oldColor[1]
                            error[2] = oldColor[2]
                        } else if (nearestColor == 1) { // 白色
                            pix[offset] = COLOR_WHITE
                            error[0] = oldColor[0] - 255
                            error[1] = oldColor[1] - 255
                            error[2] = oldColor[2] - 255
                        } else { // 红色
                            pix[offset] = COLOR_RED
                            error[0] = oldColor[0] - 255
                            error[1] = oldColor[1]
                            error[2] = oldColor[2]
                        }
                        // Neighbours receive error even when they lie outside every box; such a
                        // pixel is never snapped itself and keeps its shifted colour.
                        val right = getPixel(
                            pix,
                            width,
                            height,
                            row,
                            col + 1,
                            7 / pel.image_effect_size.toFloat(),
                            error
                        )
                        val down = getPixel(
                            pix,
                            width,
                            height,
                            row + 1,
                            col,
                            5 / pel.image_effect_size.toFloat(),
                            error
                        )
                        val downLeft = getPixel(
                            pix,
                            width,
                            height,
                            row + 1,
                            col - 1,
                            3 / pel.image_effect_size.toFloat(),
                            error
                        )
                        setPixel(pix, width, height, row, col + 1, right)
                        setPixel(pix, width, height, row + 1, col, down)
                        setPixel(pix, width, height, row + 1, col - 1, downLeft)
                    }
                }
            } else {
                //产生黑白图片
                if (grayValue >= COLOR_DIFF) {
                    // Green ≥ 128 is tested first, so red is only checked when green is below 128:
                    // (200,50,40) differs by 150 and 160 and turns red, while (255,200,0) turns
                    // white. These literals carry no alpha byte; the RGB_565 result has no alpha
                    // channel.
                    pix[offset] = 0xFFFFFF
                } else if ((redValue - greenValue) > 128 && (redValue - blueValue) > 128) {
                    pix[offset] = 0xFF0000
                } else {
                    pix[offset] = 0x000000
                }
            }
        }
    }
    // RGB_565 keeps white, black and pure red exactly, but unsnapped pixels outside the boxes are
    // reduced to 5/6/5 bits.
    val bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
    bm.setPixels(pix, 0, width, 0, 0, width, height)
    return bm
}

/**
 *  TODO 抖动算法（仅用于制作二值图片（黑白））
 *  @param bitmap   抖动位图
 *  @param pixelsSize 黑白界限
 *  @return Bitmap
 */
fun convertGreyImgByFloydSend(bitmap: Bitmap, pixelsSize: Int = 0): Bitmap {
    // Applies the same rule as the empty-pelList branch of convertGreyImgByFloydSendImg, without
    // dithering. pixelsSize is the margin by which red must exceed both green and blue, while the
    // white cut stays at green ≥ 128. With the default 0, (100,60,50) becomes red, but grey
    // (50,50,50) becomes black because 0 > 0 fails.
    var width = bitmap.width // 获取位图的宽
    var height = bitmap.height // 获取位图的高
    var pix = IntArray(width * height) // 通过位图的大小创建像素点数组
    bitmap.getPixels(pix, 0, width, 0, 0, width, height)


    // These colours have no alpha byte; they are stored into an RGB_565 bitmap, which has none.
    val COLOR_WHITE = 0xFFFFFF
    val COLOR_BLACK = 0x000000
    val COLOR_RED = 0xFF0000

    var COLOR_DIFF = 128
    var offset = 0
    val grayPix = IntArray(width * height)
    // 进行黑白处理
    for (i in 0 until height) {
        for (j in 0 until width) {
            offset = width * i + j
            grayPix[offset] = Color.green(pix[offset])
        }
    }
    // 循环处理每个像素点
    for (row in 0 until height) {
        for (col in 0 until width) {
            offset = width * row + col
            val grayValue = grayPix[offset]
            val redValue = Color.red(pix[offset])
            val greenValue = Color.green(pix[offset])
            val blueValue = Color.blue(pix[offset])
            //产生黑白图片
            if (grayValue >= COLOR_DIFF) {
                pix[offset] = COLOR_WHITE
            } else if ((redValue - greenValue) > pixelsSize && (redValue - blueValue) > pixelsSize) {
                pix[offset] = COLOR_RED
            } else {
                pix[offset] = COLOR_BLACK
            }
        }
    }
    val bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
    bm.setPixels(pix, 0, width, 0, 0, width, height)
    return bm
}

/**
 * Channels are compared with a strict >, so a channel equal to threshold counts as dark, and any
 * threshold of 255 or more turns every pixel black.
 */
fun convertToBMW(bmp:Bitmap, threshold:Int):Bitmap {
    var width = bmp.width // 获取位图的宽
    var height = bmp.height // 获取位图的高
    var pix = IntArray(width * height)
    bmp.getPixels(pix, 0, width, 0, 0, width, height)

    //循环图片每  一个点
    for (i in 0 until height) {
        for (j in 0 until width) {
            var index = width * i + j
            // 获取ARGB
            var alpha = pix[index] and -0x1000000 shr 24
            var red = pix[index] and 0x00FF0000 shr 16
            var green = pix[index] and 0x0000FF00 shr 8
            var blue = pix[index] and 0x000000FF

            red = if (red > threshold) 255 else 0
            blue = if (blue > threshold) 255 else 0
            green = if (green > threshold) 255 else 0

            pix[index] = (alpha shl 24) or (red shl 16) or (green shl 8) or blue

            // Only a fully opaque pixel whose three channels all exceed `threshold` equals -1 and
            // stays white. Everything else becomes opaque black. For example, with `threshold` 100,
            // (120, 130, 110) is white and (120, 90, 200) is black.
            if (pix[index] == -0x1) {
                pix[index] = -0x1
            } else {
                pix[index] = -0x1000000
            }
        }
    }

    val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bm.setPixels(pix, 0, width, 0, 0, width, height)
    // extractThumbnail is asked for the bitmap's own width and height.
    return ThumbnailUtils.extractThumbnail(bm, width, height)
}

// TODO 霓虹灯效果
fun Neon(bitmap: Bitmap,threshold:Int):Bitmap{
    // Each pixel becomes twice its per-channel distance to the right and lower neighbours, so flat
    // areas go to 0 and edges brighten. convertToBMW then makes a pixel white only when all three
    // doubled gradients exceed threshold, so an edge that changes only the red channel stays
    // black.
    val width = bitmap.width
    val height = bitmap.height
    // RGB_565 stores 5/6/5 bits, so the gradient values convertToBMW reads back are coarser than
    // those computed here.
    val outputBitmap = Bitmap.createBitmap(
        width,
        height, Bitmap.Config.RGB_565
    )
    val inputPixels = IntArray(width * height)
    val outputPixels = IntArray(width * height)
    bitmap.getPixels(inputPixels, 0, width, 0, 0, width, height)

    // 最后一行和最后一列没有右侧/下方像素，不处理
    for ( y in 0 until height - 1) {
        for (x in 0 until width - 1) {
            val index = y * width + x
            val r = (inputPixels[index] shr 16) and 0xFF
            val g = (inputPixels[index] shr 8) and 0xFF
            val b = (inputPixels[index] shr 0) and 0xFF

            val rightPixel = inputPixels[(x + 1) + y * width]
            val bottomPixel = inputPixels[x + (y + 1) * width]

            val rightR = (rightPixel shr 16) and 0xFF
            val rightG = (rightPixel shr 8) and 0xFF
            val rightB = (rightPixel shr 0) and 0xFF

            val bottomR = (bottomPixel shr 16) and 0xFF
            val bottomG = (bottomPixel shr 8) and 0xFF
            val bottomB = (bottomPixel shr 0) and 0xFF

            // This is the per-channel difference against the right and lower neighbours. For
            // example, r = 100, rightR = 90 and bottomR = 100 give 10, which is doubled to 20;
            // a doubled value past 255 is clamped, so it stays in its own channel.
            val graR = Math.sqrt((((r - rightR) * (r - rightR)).toDouble()) + ((r - bottomR) *(r - bottomR)).toDouble())
            val graG = Math.sqrt((((g - rightG) * (g - rightG)).toDouble()) + ((g - bottomG) *(g - bottomG)).toDouble())
            val graB = Math.sqrt((((b - rightB) * (b - rightB)).toDouble()) + ((b - bottomB) *(b - bottomB)).toDouble())

            val a = 0xFF

            outputPixels[index] = (a shl 24) or
                    (clamp((graR * 2).toInt()) shl 16) or
                    (clamp((graG * 2).toInt()) shl 8) or
                    clamp((graB * 2).toInt())
        }
    }

    // The last row and column stay 0, so `convertToBMW` turns them black for any `threshold` ≥ 0.
    outputBitmap.setPixels(outputPixels, 0, width, 0, 0, width, height)
return convertToBMW(outputBitmap,threshold)
}
