/*
 * Packs a fixed 880x528 bitmap region into one-bit-per-pixel planes, one marking exact white
 * pixels and one marking pixels AppUtils.colorToRGBA accepts, and formats colors as #rrggbb text.
 */
package com.solvodex.sz.nfcpaperanys.draw.ui.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.solvodex.sz.nfcpaperanys.utils.app.AppUtils;

public class ViewUtils {


    /**
     * 获取黑白二值化数据
     */
    public static byte[] getBlackWhiteByte075(Bitmap bitmap) {
        int[] pix = new int[880 * 528];
        bitmap.getPixels(pix, 0, 880, 0, 0, 880, 528);
        byte[] bw = new byte[58080];
        // The flat array is walked as 880 runs of 528 pixels, 66 bytes per run, giving 880*66 =
        // 58080 bytes; a bitmap smaller than 880x528 makes getPixels throw.
        for (int i = 0; i < 880; i++) {
            for (int k = 0; k < 66; k++) {

                byte temp = 0;
                for (int j = 0; j < 8; j++) {
                    temp = (byte) (temp << 1);
                    // Only exact opaque white (-1) sets a bit; bits shift in from the right, so
                    // each run's first pixel lands in bit 7.
                    if (pix[i * 528 + k * 8 + j] == -1) {
                        temp = (byte) (temp | 1);
                    }
                }
                bw[i * 66 + k] = temp;
            }
        }
        return bw;
    }

    /**
     * 获取红色二值化数据
     */
    public static byte[] getRedByte075(Bitmap bitmap) {
        int[] pix = new int[880 * 528];
        bitmap.getPixels(pix, 0, 880, 0, 0, 880, 528);
        byte[] red = new byte[58080];
        for (int i = 0; i < 880; i++) {
            for (int k = 0; k < 66; k++) {

                byte temp = 0;
                for (int j = 0; j < 8; j++) {
                    temp = (byte) (temp << 1);
                    // Same layout as the white plane, with the bit set where colorToRGBA returns
                    // true.
                    if (AppUtils.colorToRGBA(pix[i * 528 + k * 8 + j])) {
                        temp = (byte) (temp | 1);
                    }
                }
                red[i * 66 + k] = temp;
            }
        }
        return red;
    }

    /**
     * Drops alpha and zero-pads each channel to two lowercase hex digits, e.g. red 10, green 255,
     * blue 0 gives #0aff00.
     */
    public static String colorToHex(int color) {
        StringBuffer colorStringBuffer = new StringBuffer();
        String strHexRed = Integer.toHexString(Color.red(color));
        String strHexGreen = Integer.toHexString(Color.green(color));
        String strHexBlue = Integer.toHexString(Color.blue(color));
        if (strHexRed.length() == 1) {
            strHexRed = "0" + strHexRed;
        }
        if (strHexGreen.length() == 1) {
            strHexGreen = "0" + strHexGreen;
        }
        if (strHexBlue.length() == 1) {
            strHexBlue = "0" + strHexBlue;
        }
        colorStringBuffer.append("#").append(strHexRed).append(strHexGreen).append(strHexBlue);
        return colorStringBuffer.toString();
    }
}
