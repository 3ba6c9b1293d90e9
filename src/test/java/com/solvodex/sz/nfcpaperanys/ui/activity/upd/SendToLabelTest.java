/*
 * Follows an image from the drawing editor to the label: openSend draws on DrawingMainActivity and
 * sends its canvas to MoreImageUpdateActivity, next opens the prompt to hold a label to the phone,
 * and LabelStandIn.handTag then acts as the label and keeps the image it received. assertShows
 * compares that image with the canvas copy openSend keeps, scaled to the panel size and reduced to
 * black, white and red. setUp clears LabelStandIn and the static CanvasView.pelList; tests that
 * loop over panels call it on every pass so one pass's drawing or label state does not leak into
 * the next. The last test checks the pixel encoders directly, without any screen.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.upd;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvodex.sz.nfcpaperanys.R;
import com.solvodex.sz.nfcpaperanys.Waits;
import com.solvodex.sz.nfcpaperanys.draw.ui.view.CanvasView;
import com.solvodex.sz.nfcpaperanys.draw.ui.view.activity.DrawingMainActivity;
import com.solvodex.sz.nfcpaperanys.manage.BitmapBleBmpManagement;
import com.solvodex.sz.nfcpaperanys.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

import stubnfc.LabelStandIn;

import static com.solvodex.sz.nfcpaperanys.ExtKt.Neon;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's send button, the preview, "next", a label held to the phone, and what it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SendToLabelTest {
    /**
     * Set by openSend before sending; the reference image assertShows compares with what the label
     * got.
     */
    private Bitmap canvas;
    /**
     * Kept so the lifecycle test can pause, stop and restart the send screen.
     */
    private ActivityController<MoreImageUpdateActivity> sendScreen;

    @Before
    public void setUp() {
        LabelStandIn.reset();
        // pelList is a static list, so it would otherwise keep shapes from earlier tests.
        CanvasView.pelList.clear();
    }

    @Test
    public void templateFromEditorShowsOnLabelInBlackAndRed() {
        // Panel type 1 is the 400 x 300 label the check at 501 expects.
        MoreImageUpdateActivity send = openSend(1, true);
        AlertDialog hold = next(send);
        assertEquals(send.getString(R.string.Cell_phone_to_induction), message(hold));
        LabelStandIn.handTag();
        // Success is shown in a MaterialDialog that replaces the hold prompt.
        Waits.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 20000);
        assertEquals(send.getString(R.string.Image_refresh_successfully),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertShows(canvas, 400, 300, Color.RED);
        assertTrue(LabelStandIn.lastPng().isFile());
    }

    @Test
    public void otherPanelsShowTheTemplateUprightAtTheirSize() {
        // Each row is {typeId, label width, label height}.
        int[][] panels = {{2, 240, 416}, {3, 296, 128}};
        for (int[] p : panels) {
            setUp();
            sendAndWait(openSend(p[0], true));
            assertShows(canvas, p[1], p[2], Color.RED);
        }
    }

    @Test
    public void effectChangesPreviewAndWhatTheLabelReceives() {
        MoreImageUpdateActivity send = openSend(3, true);
        send.findViewById(R.id.ll_drawing_to_brush).performClick();
        // effect3 is chosen from the brush panel; the preview it makes has no red at all.
        send.findViewById(R.id.ll_drawing_to_effect3).performClick();
        Bitmap preview = ((BitmapDrawable) ((ImageView) send.findViewById(R.id.iv_Preview)).getDrawable()).getBitmap();
        assertEquals(0, count(preview, Color.RED));
        sendAndWait(send);
        // The label is compared with the preview rather than the canvas, and the rectangle's
        // middle comes out black.
        assertShows(preview, 296, 128, Color.BLACK);
        assertEquals(0, count(LabelStandIn.lastImage(), Color.RED));
    }

    @Test
    public void labelOfAnotherModelGetsNoImage() {
        // The label reports a model other than the one the screen expects, so the transfer stops
        // with that message and the label gets no image.
        LabelStandIn.model = "CUS002";
        MoreImageUpdateActivity send = openSend(1, false);
        AlertDialog hold = next(send);
        LabelStandIn.handTag();
        Waits.idleUntil(() -> message(hold).equals("请选择正确的设备"), 20000);
        assertNull(LabelStandIn.lastImage());
    }

    @Test
    public void tagLostMidTransferShowsFailure() {
        // The label goes away partway through the transfer; the prompt shows Updating_failed and
        // no image arrives.
        LabelStandIn.loseTagAfter(20);
        MoreImageUpdateActivity send = openSend(1, false);
        AlertDialog hold = next(send);
        LabelStandIn.handTag();
        Waits.idleUntil(() -> message(hold).equals(send.getString(R.string.Updating_failed)), 20000);
        assertNull(LabelStandIn.lastImage());
    }

    @Test
    public void labelTakenAwayWhileItRefreshesEndsTheTransfer() throws InterruptedException {
        for (int panel : new int[]{2, 3}) {
            setUp();
            LabelStandIn.loseTagAtRefresh();
            MoreImageUpdateActivity send = openSend(panel, false);
            AlertDialog hold = next(send);
            LabelStandIn.handTag();
            String error = send.getString(R.string.Unable_to_refresh_error);
            Waits.idleUntil(() -> message(hold).equals(error), 20000);
            // held back later, the label is polled no more: the failed transfer stays failed
            LabelStandIn.loseTagAfter(-1);
            // Real time passes and the main looper is then idled, so any pending poll would have
            // run before the dialog is checked again.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(hold, ShadowDialog.getLatestDialog());
            assertEquals(error, message(hold));
        }
    }

    @Test
    public void sendScreenLetsGoOfTheScreenLockWhenItStops() {
        openSend(1, false);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // a label held to the phone pauses and resumes the screen
        sendScreen.pause().resume();
        sendScreen.pause().stop();
        assertFalse(lock.isHeld());
        // the hold runs out after 10 minutes; stopping later still works
        sendScreen.restart().resume();
        // Eleven minutes is past the ten-minute hold, so the lock may already have run out when
        // stop is called.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        sendScreen.pause().stop();
        assertFalse(lock.isHeld());
    }

    @Test
    public void imageConversionsKeepEveryPixel() {
        // neon: a step of 130 between neighbours is a strong edge, white at any threshold below 255
        Bitmap edge = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        edge.eraseColor(Color.BLACK);
        edge.setPixel(1, 0, Color.rgb(130, 130, 130));
        // Pixel (0,0) borders the 130 grey pixel, so at threshold 20 it becomes white.
        assertEquals(Color.WHITE, Neon(edge, 20).getPixel(0, 0));
        // the label's bit plane packs the top row too
        Bitmap white = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        Bitmap blackTop = white.copy(Bitmap.Config.ARGB_8888, true);
        for (int x = 0; x < 8; x++) blackTop.setPixel(x, 0, Color.BLACK);
        assertFalse(Arrays.equals(BitmapBleBmpManagement.getBmpProtocolData(white, false),
                BitmapBleBmpManagement.getBmpProtocolData(blackTop, false)));
        // four-bit codes, two pixels a byte: white 0001, red 0100
        Bitmap pair = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        pair.setPixel(0, 0, Color.WHITE);
        pair.setPixel(1, 0, Color.RED);
        // The white code fills the high nibble and the red code the low one: 0001 0100 is 0x14, so
        // the first pixel goes in the high nibble.
        assertArrayEquals(new byte[]{0x14}, Utils.Companion.getBmpProtocolQi(pair));
        // 600x448 turned a half turn, 75 bytes a row: the last row's last pixel starts the second row
        Bitmap big = Bitmap.createBitmap(600, 448, Bitmap.Config.ARGB_8888);
        big.eraseColor(Color.WHITE);
        big.setPixel(599, 446, Color.BLACK);
        // 600 / 8 = 75 bytes a row over 448 rows; a half turn moves (599,446) to (0,1), the first
        // bit of byte 75.
        byte[] bits = ViewUtilsQi.getBlackWhiteByte(big);
        // Byte 74 ends the first row and is all white, so white is a 1 bit; 0x7f in byte 75 is the
        // one black pixel as a 0 in the top bit.
        assertEquals(-1, bits[74]);
        assertEquals(0x7f, bits[75]);
        assertEquals(-1, bits[448 * 75 - 1]);
    }

    /** Opens the editor as the template home's + button does, draws, and sends the canvas on. */
    private MoreImageUpdateActivity openSend(int typeId, boolean draw) {
        // typeId chooses the panel, and with it the size the label later reports.
        Intent editor = new Intent(RuntimeEnvironment.getApplication(), DrawingMainActivity.class).putExtra("extra_typeId", typeId);
        DrawingMainActivity ed = Robolectric.buildActivity(DrawingMainActivity.class, editor).setup().get();
        if (draw) {
            ed.findViewById(R.id.ll_drawing_to_text).performClick();
            MaterialDialog text = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) text.findViewById(R.id.text_input)).setText("Shelf 7");
            text.getActionButton(DialogAction.POSITIVE).performClick();
            ed.findViewById(R.id.ll_drawing_to_brush).performClick();
            for (int id : new int[]{R.id.iv_shape_square, R.id.iv_brush_red, R.id.iv_shape_filling_true}) {
                ed.findViewById(id).performClick();
            }
            View cv = ed.findViewById(R.id.drawingView);
            float w = cv.getWidth(), h = cv.getHeight();
            long t = SystemClock.uptimeMillis();
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int i = 0; i < 3; i++) {
                // The drag runs from (0.6w, 0.1h) to (0.9w, 0.4h), so the filled square covers
                // (3w/4, h/4), the point assertShows reads: 0.75 lies between 0.6 and 0.9, and
                // 0.25 between 0.1 and 0.4.
                cv.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], w * (i == 0 ? .6f : .9f), h * (i == 0 ? .1f : .4f), 0));
            }
        }
        // An immutable copy taken before sending, so later changes to the saved bitmap cannot
        // alter the reference.
        canvas = CanvasView.getSavedBitmap().copy(Bitmap.Config.ARGB_8888, false);
        ed.findViewById(R.id.btn_nfc_img_send).performClick();
        // The send screen is built from the intent the send button started, with the editor's
        // extras.
        sendScreen = Robolectric.buildActivity(MoreImageUpdateActivity.class, Waits.nextStarted(5000)).setup();
        return sendScreen.get();
    }

    private static AlertDialog next(MoreImageUpdateActivity send) {
        send.findViewById(R.id.btn_retrieve_next).performClick();
        // The latest dialog after "next" is the prompt to hold the label to the phone.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void sendAndWait(MoreImageUpdateActivity send) {
        next(send);
        LabelStandIn.handTag();
        // Waits for the image to reach the label, not for the success dialog.
        Waits.idleUntil(() -> LabelStandIn.lastImage() != null, 20000);
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The label shows the image upright at w x h in black, white and red; the rectangle's middle in rect. */
    private static void assertShows(Bitmap image, int w, int h, int rect) {
        Bitmap label = LabelStandIn.lastImage();
        assertNotNull(label);
        assertEquals(w, label.getWidth());
        assertEquals(h, label.getHeight());
        Bitmap expected = Bitmap.createScaledBitmap(image, w, h, true);
        // Every pixel of the scaled image is reduced to its nearest label colour and compared with
        // the label's pixel.
        int wrong = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (nearest(expected.getPixel(x, y)) != label.getPixel(x, y)) wrong++;
            }
        }
        // Fewer than 2% may differ, allowing for scaling edges: for 400 x 300 that is under 2400
        // of 120000.
        assertTrue(wrong + " pixels differ", wrong < w * h / 50);
        // More than one black pixel in a thousand (120 for 400 x 300), so a blank label fails.
        assertTrue(count(label, Color.BLACK) > w * h / 1000);
        // For 400 x 300 the rectangle's middle is read at (300, 75).
        assertEquals(rect, label.getPixel(w * 3 / 4, h / 4));
    }

    private static int nearest(int c) {
        // Mostly transparent pixels count as white, the colour of empty canvas on the label.
        if (Color.alpha(c) < 128) return Color.WHITE;
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        // Strong red with weak green and blue is red; anything else is split by brightness.
        if (r > 127 && g < 128 && b < 128) return Color.RED;
        // The weights 30/59/11 add up to 100, so 12800 is a brightness of 128: grey 127 gives
        // 12700, black; grey 128 gives 12800, white.
        return r * 30 + g * 59 + b * 11 < 12800 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Counts exact colour matches only, so near-reds or near-blacks are not counted.
     */
    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (b.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }
}
