/*
 * Checks how PicAlgorithm turns each pixel into white, black or red, and which bitmaps it fills:
 * the preview in redBitmap, the black/white plane and the red plane. It then checks that
 * ViewUtils058's packers turn those planes into one bit per pixel for three frame sizes. Both
 * tests build the algorithm with TemplateSizeType.B042 and read its bitmap fields directly.
 */
package com.solvodex.sz.nfcpaperanys.draw.ui.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.solvodex.sz.nfcpaperanys.model.bean.TemplateSizeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Function;

import static org.junit.Assert.assertEquals;

/** The planes PicAlgorithm splits an image into, and how ViewUtils058 packs them for the frames. */
@RunWith(RobolectricTestRunner.class)
public class PicAlgorithmTest {
    private static final int W = Color.WHITE, K = Color.BLACK, R = Color.RED;

    @Test
    public void eachPixelTakesTheNearestPanelColourAndSplitsIntoPlanes() {
        int[] in = {W, K, R, Color.rgb(150, 30, 30), Color.rgb(255, 180, 180), Color.rgb(100, 100, 100),
                Color.rgb(170, 170, 170), Color.TRANSPARENT};
        // The colour each input pixel should show, in order: dark red rgb(150,30,30) shows red,
        // pale pink and light grey show white, mid grey shows black, and a transparent pixel shows
        // white.
        int[] shows = {W, K, R, R, W, K, W, W};
        PicAlgorithm a = new PicAlgorithm(Bitmap.createBitmap(in, in.length, 1, Bitmap.Config.ARGB_8888), TemplateSizeType.B042);
        for (int i = 0; i < in.length; i++) {
            assertEquals("preview " + i, shows[i], a.redBitmap.getPixel(i, 0));
            // The black/white plane is black only where the preview is black; -1 is the int for
            // opaque white 0xFFFFFFFF.
            assertEquals("black/white " + i, shows[i] == K ? K : -1, a.black_White_Bitmap.getPixel(i, 0));
            // The red plane keeps only the red pixels and is white everywhere else.
            assertEquals("red " + i, shows[i] == R ? R : W, a.red_Bitmap.getPixel(i, 0));
        }
    }

    @Test
    public void planesPackABitAPixelRowByRowLeftmostFirst() {
        // Each frame size has its own pair of packers, and each pair is checked at its own width
        // and height.
        pack(400, 300, ViewUtils058::getBlackWhiteByte, ViewUtils058::getRedByte);
        pack(240, 416, ViewUtils058::getBlackWhiteByte037, ViewUtils058::getRedByte037);
        pack(128, 296, ViewUtils058::getBlackWhiteByte29, ViewUtils058::getRedByte29);
    }

    /** White with black at (9, 2) and red in the last pixel; a near white first pixel counts as black. */
    private static void pack(int w, int h, Function<Bitmap, byte[]> bw, Function<Bitmap, byte[]> red) {
        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        image.eraseColor(W);
        image.setPixel(9, 2, K);
        image.setPixel(w - 1, h - 1, R);
        PicAlgorithm a = new PicAlgorithm(image, TemplateSizeType.B042);
        Bitmap plane = a.black_White_Bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // An almost white first pixel, 0xfffefefe, goes into a copy of the plane; byte 0 must then
        // be 0x7f, so only pure white packs as a 1 bit.
        plane.setPixel(0, 0, 0xfffefefe);
        byte[] bwBytes = bw.apply(plane), redBytes = red.apply(a.red_Bitmap);
        // One bit per pixel: 400x300 gives 15000 bytes, and 128x296 gives 4736.
        assertEquals(w * h / 8, bwBytes.length);
        assertEquals(w * h / 8, redBytes.length);
        // Row-major index of the black pixel at (9, 2): for w = 400 that is 809, so byte 101 and
        // bit 7 - 1 = 6.
        int black = 2 * w + 9;
        for (int i = 0; i < bwBytes.length; i++) {
            // A black/white 1 bit is white and the leftmost pixel sits in the high bit, so black
            // 809 gives 0xff ^ 0x40 = 0xbf. In the red plane a 1 bit is red, and only the last
            // pixel, the low bit of the last byte, is set.
            int expected = i == 0 ? 0x7f : i == black / 8 ? 0xff ^ 1 << 7 - black % 8 : 0xff;
            assertEquals(w + "x" + h + " black/white byte " + i, expected, bwBytes[i] & 0xff);
            assertEquals(w + "x" + h + " red byte " + i, i == redBytes.length - 1 ? 1 : 0, redBytes[i] & 0xff);
        }
    }
}
