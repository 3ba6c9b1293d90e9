/*
 * Each pixel is classified once and written at the same index of three arrays, so the three planes
 * always line up. The source bitmap is only read and never changed.
 */
package com.solvodex.sz.nfcpaperanys.draw.ui.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.solvodex.sz.nfcpaperanys.model.bean.TemplateSizeType;

/**
 * Splits an image into what a black/white/red panel shows. Each pixel takes the nearest of black,
 * white and red (a mostly transparent pixel counts as white). redBitmap is that three-colour
 * preview; black_White_Bitmap is the black/white plane, exact white (-1) where the panel is white
 * or red and black where it is black; red_Bitmap is the red plane, pure red where the panel is red
 * and white elsewhere.
 */
public class PicAlgorithm {
    /**
     * All three have the source's width and height and are set only in the constructor, so another
     * image needs a new instance.
     */
    public final Bitmap redBitmap, black_White_Bitmap, red_Bitmap;

    public PicAlgorithm(Bitmap bitmap, TemplateSizeType sizeType) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pix = new int[w * h], three = new int[w * h], bw = new int[w * h], red = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int i = 0; i < pix.length; i++) {
            int c = pix[i];
            // Below half opacity, the pixel is replaced by white before any distance is measured.
            // From 128 up, alpha is ignored and the RGB is used as it is.
            if (Color.alpha(c) < 128) c = Color.WHITE;
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            // These are squared RGB distances, at most 3*255*255 = 195075, so an int cannot
            // overflow. For example, (200,60,60) gives black 47200, white 79075 and red 10225, so
            // it turns red.
            int toBlack = r * r + g * g + b * b;
            int toWhite = (255 - r) * (255 - r) + (255 - g) * (255 - g) + (255 - b) * (255 - b);
            int toRed = (255 - r) * (255 - r) + g * g + b * b;
            // The comparisons are strict. A tie with black or white never picks red, and a
            // black/white tie gives white.
            if (toRed < toBlack && toRed < toWhite) {
                three[i] = Color.RED;
                bw[i] = Color.WHITE;
                red[i] = Color.RED;
            } else {
                three[i] = toBlack < toWhite ? Color.BLACK : Color.WHITE;
                bw[i] = three[i];
                red[i] = Color.WHITE;
            }
        }
        redBitmap = Bitmap.createBitmap(three, w, h, Bitmap.Config.ARGB_8888);
        black_White_Bitmap = Bitmap.createBitmap(bw, w, h, Bitmap.Config.ARGB_8888);
        red_Bitmap = Bitmap.createBitmap(red, w, h, Bitmap.Config.ARGB_8888);
    }
}
