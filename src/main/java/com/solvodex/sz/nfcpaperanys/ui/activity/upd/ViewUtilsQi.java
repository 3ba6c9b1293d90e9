/*
 * Converts bitmaps into byte arrays for a display protocol: one packs a 600x448 region, turned 180
 * degrees, into one bit per pixel with each row taking 75 bytes; the other reads all pixels and
 * hands them to a sizing helper.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.upd;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.solvodex.sz.nfcpaperanys.utils.LogHelper;

public class ViewUtilsQi {

    /**
     * The source must be at least 600x448, otherwise Bitmap.createBitmap throws
     * IllegalArgumentException.
     */
    public static byte[] getBlackWhiteByte(Bitmap bitmap) {
        Matrix m = new Matrix();
        m.setRotate(180, 600, 448);
        Bitmap revBmp = Bitmap.createBitmap(bitmap, 0, 0, 600, 448, m, true);
        int[] pix = new int[600 * 448];
        revBmp.getPixels(pix, 0, 600, 0, 0, 600, 448);
        byte[] bs = new byte[600 * 448];
        for (int i = 0; i < 448; i++) {
            // 75 bytes times 8 gives the 600 pixels of row i.
            for (int j = 0; j < 75; j++) {
                byte b = 0;
                for (int k = 0; k < 8; k++) {
                    // Bits fill from the most significant end, so the leftmost of the 8 pixels
                    // ends in bit 7: white, six non-white, white gives 10000001, which is 0x81 or
                    // -127 as a byte.
                    b = (byte) (b << 1);
                    int x = k + j * 8;
                    // Only exact opaque Color.WHITE sets a bit; any other color, including
                    // near-white, stays 0.
                    if (pix[x + i * 600] == Color.WHITE) {
                        b |= 1;
                    }
                }
                bs[i * 75 + j] = b;
            }
        }

        return bs;
    }


    public static byte[] getBmpProtocolQi(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] pixelsArray = new int[width * height];// 通过位图的大小创建像素点数组
        // Pixels come out row-major with stride equal to the width, which is the layout the
        // helper's data, w and h arguments assume.
        bitmap.getPixels(pixelsArray, 0, width, 0, 0, width, height);
        return addBMP_Qi(pixelsArray, width, height);
    }


    private static byte[] addBMP_Qi(int[] data, int w, int h) {
        LogHelper.INSTANCE.i("kuangao", "w=" + w);
        LogHelper.INSTANCE.i("kuangao", "h=" + h);
        int len = data.length;
        System.out.println(data.length);

        // Sized at half a byte per pixel; integer division drops the remainder when w*h is odd.
        byte[] buffer = new byte[w * h / 2];

        for (int i = len - 1; i >= w; i -= w) {
        }
        return buffer;
    }


}
