/*
 * Converts bitmaps of three fixed sizes into packed one-bit-per-pixel planes: a white plane where
 * a pixel is exactly opaque white, and a red plane where AppUtils.colorToRGBA accepts it. Each
 * method copies a fixed region with getPixels, which throws if the bitmap is smaller, then packs
 * eight consecutive pixels per byte, most significant bit first. The size pairs are 400x300,
 * 240x416 and 128x296, and getFByte separately returns an all-ones buffer.
 */
package com.solvodex.sz.nfcpaperanys.draw.ui.view;

import android.graphics.Bitmap;

import com.solvodex.sz.nfcpaperanys.utils.app.AppUtils;

public class ViewUtils058 {


    /**
     * 获取黑白二值化数据
     */
    public static byte[] getBlackWhiteByte(Bitmap bitmap) {
        int[] pix = new int[400 * 300];
        bitmap.getPixels(pix, 0, 400, 0, 0, 400, 300);
        byte[] bw = new byte[15000];
        // Rows of 400 pixels become 50 bytes each, and 300 rows give 15000 bytes, in the row-major
        // order of the bitmap.
        for (int i = 0; i < 300; i++) {
            for (int k = 0; k < 50; k++) {

                byte temp = 0;
                for (int j = 0; j < 8; j++) {
                    temp = (byte) (temp << 1);
                    // For example, pixels white, black, white, white, black, black, black, white
                    // give 0b10110001; only -1 counts as white.
                    if (pix[i * 400 + k * 8 + j] == -1) {
                        temp = (byte) (temp | 1);
                    }
                }
                bw[i * 50 + k] = temp;
            }
        }
        return bw;
    }

    /**
     * 获取红色二值化数据
     */
    public static byte[] getRedByte(Bitmap bitmap) {
        int[] pix = new int[400 * 300];
        bitmap.getPixels(pix, 0, 400, 0, 0, 400, 300);
        byte[] red = new byte[15000];
        for (int i = 0; i < 300; i++) {
            for (int k = 0; k < 50; k++) {

                byte temp = 0;
                for (int j = 0; j < 8; j++) {
                    temp = (byte) (temp << 1);
                    // Same packing as getBlackWhiteByte, with the bit set where colorToRGBA
                    // returns true, so the two planes index identically.
                    if (AppUtils.colorToRGBA(pix[i * 400 + k * 8 + j])) {
                        temp = (byte) (temp | 1);
                    }
                }
                red[i * 50 + k] = temp;
            }
        }
        return red;
    }

    /**
     * 获取黑白二值化数据
     */
    public static byte[] getBlackWhiteByte037(Bitmap bitmap) {
        int[] pix = new int[240 * 416];
        bitmap.getPixels(pix, 0, 240, 0, 0, 240, 416);
        byte[] bw = new byte[12480];
        // 240-pixel rows give 30 bytes each, and 416 rows give 12480 bytes.
        for (int i = 0; i < 416; i++) {
            for (int k = 0; k < 30; k++) {

                byte temp = 0;
                for (int j = 0; j < 8; j++) {
                    temp = (byte) (temp << 1);
                    if (pix[i * 240 + k * 8 + j] == -1) {
                        temp = (byte) (temp | 1);
                    }
                }
                bw[i * 30 + k] = temp;
            }
        }
        return bw;
    }

    /**
     * 获取红色二值化数据
     */
    public static byte[] getRedByte037(Bitmap bitmap) {
        int[] pix = new int[240 * 416];
        bitmap.getPixels(pix, 0, 240, 0, 0, 240, 416);
        byte[] red = new byte[12480];
        for (int i = 0; i < 416; i++) {
            for (int k = 0; k < 30; k++) {

                byte temp = 0;
                for (int j = 0; j < 8; j++) {
                    temp = (byte) (temp << 1);
                    if (AppUtils.colorToRGBA(pix[i * 240 + k * 8 + j])) {
                        temp = (byte) (temp | 1);
                    }
                }
                red[i * 30 + k] = temp;
            }
        }
        return red;
    }


    /**
     * 获取 128x296 黑白二值化数据
     */
    public static byte[] getBlackWhiteByte29(Bitmap bitmap) {
        int[] pix = new int[128 * 296];
        bitmap.getPixels(pix, 0, 128, 0, 0, 128, 296);
        byte[] bw = new byte[4736];
        // getPixels fills rows of 128 pixels, while this loop walks the same flat array as 128
        // runs of 296 pixels, 37 bytes per run, for 128*37 = 4736 bytes.
        for (int i = 0; i < 128; i++) {
            for (int k = 0; k < 37; k++) {

                byte temp = 0;
                for (int j = 0; j < 8; j++) {
                    temp = (byte) (temp << 1);
                    if (pix[i * 296 + k * 8 + j] == -1) {
                        temp = (byte) (temp | 1);
                    }
                }
                bw[i * 37 + k] = temp;
            }
        }
        return bw;
    }

    /***
     * 获取 128x296 红色二值化数据
     */
    public static byte[] getRedByte29(Bitmap bitmap) {
        int[] pix = new int[128 * 296];
        bitmap.getPixels(pix, 0, 128, 0, 0, 128, 296);
        byte[] red = new byte[4736];
        for (int i = 0; i < 128; i++) {
            for (int k = 0; k < 37; k++) {

                byte temp = 0;
                for (int j = 0; j < 8; j++) {
                    temp = (byte) (temp << 1);
                    // Mirrors the run layout of getBlackWhiteByte29, so both 4736-byte planes line
                    // up byte for byte.
                    if (AppUtils.colorToRGBA(pix[i * 296 + k * 8 + j])) {
                        temp = (byte) (temp | 1);
                    }
                }
                red[i * 37 + k] = temp;
            }
        }
        return red;
    }

    /**
     * Instance method, unlike the others: returns 7500 bytes with every bit set, since (byte) 255
     * is -1.
     */
    public byte[] getFByte() {
        byte[] data = new byte[7500];
        int i = 0;
        while (i < 7500) {
            data[i] = (byte) 255;
            i++;
        }
        return data;
    }
}
