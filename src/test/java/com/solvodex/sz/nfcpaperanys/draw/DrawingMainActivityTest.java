/*
 * Runs the editor under Robolectric on a 360 by 640 dp xxhdpi screen by clicking its views and
 * dispatching touches, then checks CanvasView's static pelList and saved bitmap. emptyTemplates
 * runs before and after every test, so template rows never carry over. After each click, drag or
 * dialog confirm, the helpers idle the main looper so posted work has run before the next
 * assertion; Waits covers work done on other threads. idle, drag, md and positive are
 * package-level so CanvasViewTest can share them.
 */
package com.solvodex.sz.nfcpaperanys.draw;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.solvodex.sz.nfcpaperanys.Gallery;
import com.solvodex.sz.nfcpaperanys.R;
import com.solvodex.sz.nfcpaperanys.Waits;
import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;
import com.solvodex.sz.nfcpaperanys.draw.touch.TransformTouch;
import com.solvodex.sz.nfcpaperanys.draw.ui.view.CanvasView;
import com.solvodex.sz.nfcpaperanys.draw.ui.view.activity.DrawingMainActivity;
import com.solvodex.sz.nfcpaperanys.model.bean.TemplateBean;
import com.solvodex.sz.nfcpaperanys.model.db.LocalDataSource;
import com.solvodex.sz.nfcpaperanys.ui.activity.MainActivity;
import com.solvodex.sz.nfcpaperanys.ui.activity.upd.MoreImageUpdateActivity;
import com.solvodex.sz.nfcpaperanys.view.cop.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The editor's jobs, run through its menus, dialogs and canvas as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DrawingMainActivityTest {
    private DrawingMainActivity ed;
    private CanvasView cv;

    @Before
    @After
    public void emptyTemplates() {
        LocalDataSource.Companion.getInstance().delete(TemplateBean.class);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A one-finger drag that wanders on the way, so freehand strokes have bends. */
    static void drag(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++) {
            // Move 2 drops 20 px below the straight line. drag(cv, 40, 40, 300, 200) passes (105,
            // 80), (170, 140), (235, 160) and (300, 200), each 1 ms after the last.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4 + (i == 2 ? 20 : 0), 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    static MaterialDialog md() {
        // The latest dialog Robolectric saw, cast to MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void positive() {
        md().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void click(int... ids) {
        for (int id : ids) {
            ed.findViewById(id).performClick();
            idle();
        }
    }

    /**
     * setup() takes the activity through create, start and resume; the idle after it lets posted
     * work run before the canvas is looked up.
     */
    private DrawingMainActivity open(Intent intent) {
        ed = Robolectric.buildActivity(DrawingMainActivity.class, intent).setup().get();
        idle();
        cv = ed.findViewById(R.id.drawingView);
        return ed;
    }

    private void newEditor() {
        open(new Intent(RuntimeEnvironment.getApplication(), DrawingMainActivity.class).putExtra("extra_typeId", 1));
    }

    private void typeInDialog(String s) {
        ((EditText) md().getCustomView().findViewById(R.id.text_input)).setText(s);
        positive();
    }

    private static Pel last() {
        return CanvasView.pelList.get(CanvasView.pelList.size() - 1);
    }

    private static int pixel(Pel p, float dx, float dy) {
        // Samples the saved bitmap at the centre of the pel's region plus dx and dy; the int casts
        // truncate.
        RectF b = new RectF(p.region.getBounds());
        return CanvasView.getSavedBitmap().getPixel((int) (b.centerX() + dx), (int) (b.centerY() + dy));
    }

    @Test
    public void plusButtonOpensEditorSizedForChosenPanel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.floatingActionButton).performClick();
        idle();
        // Index 1 of the panel list opens the editor with extra_typeId 2.
        md().setSelectedIndex(1);
        positive();
        Intent next = Waits.nextStarted(5000);
        assertEquals(2, next.getIntExtra("extra_typeId", 0));
        open(next);
        // 3.7" is 240 x 416 panel pixels; at density 3 dp2px divides by 1.8 for it.
        assertEquals(400, cv.getWidth());
        assertEquals(693, cv.getHeight());
        assertEquals(ed.getString(R.string.ble_mode_text_type_058q), ((TextView) ed.findViewById(R.id.tv_mode_type)).getText().toString());
    }

    @Test
    public void brushMenuToolsDrawTheirPels() {
        newEditor();
        // With no menu choice the brush draws freehand, and the bend in drag leaves more than
        // three points.
        drag(cv, 40, 40, 300, 200);
        Pel free = last();
        assertEquals(Pel.FREEHAND, free.type);
        assertTrue(free.pathPointFList.size() > 3);

        // Straight, dotted and the third width: the line keeps three points, dotted_line 1, a dash
        // effect and stroke width 10.
        click(R.id.ll_drawing_to_brush, R.id.iv_brush_straight, R.id.iv_brush_line_false, R.id.iv_brush_point3);
        drag(cv, 40, 400, 500, 450);
        Pel line = last();
        assertEquals(Pel.LINE, line.type);
        assertEquals(3, line.pathPointFList.size());
        assertEquals(1, line.dotted_line);
        assertTrue(line.paint.getPathEffect() instanceof DashPathEffect);
        assertEquals(10f, line.paint.getStrokeWidth(), 0);

        // Back to solid and the first width, then a red filled square: fill code 1 and a red
        // centre pixel.
        click(R.id.iv_brush_line_true, R.id.iv_brush_point1, R.id.iv_shape_square, R.id.iv_brush_red, R.id.iv_shape_filling_true);
        drag(cv, 600, 60, 900, 250);
        Pel rect = last();
        assertEquals(Pel.RECT, rect.type);
        assertEquals(1, rect.fillColor);
        assertEquals(Color.RED, pixel(rect, 0, 0));

        // The round shape with the white colour records fill code 2 and a white paint.
        click(R.id.iv_shape_round, R.id.iv_text_white);
        drag(cv, 600, 300, 900, 500);
        assertEquals(Pel.OVAL, last().type);
        assertEquals(2, last().fillColor);
        assertEquals(Color.WHITE, last().paint.getColor());

        // A reopened menu shows its default choices, and the brush takes them.
        click(R.id.iv_drawing_down, R.id.ll_drawing_to_brush, R.id.iv_drawing_down);
        drag(cv, 40, 600, 300, 700);
        assertEquals(Pel.FREEHAND, last().type);
        assertEquals(-1, last().fillColor);
        assertEquals(Color.BLACK, last().paint.getColor());
        // Five pels: freehand, line, rectangle, oval and the last freehand.
        assertEquals(5, CanvasView.pelList.size());
    }

    @Test
    public void textBarcodeAndQrDialogsInsertTheirPels() throws Exception {
        newEditor();
        click(R.id.ll_drawing_to_text);
        View dialog = md().getCustomView();
        // Vertical, red, font 3 and size A4 come back as fontSize 3, textSize 4, a 65 px paint
        // size, paintColor 1 and a typeface other than the default.
        for (int id : new int[]{R.id.iv_text_vertical, R.id.iv_text_red, R.id.text_size3, R.id.text_sizeA4}) {
            dialog.findViewById(id).performClick();
        }
        typeInDialog("Shelf 7");
        Pel text = last();
        assertEquals(Pel.TEXT, text.type);
        assertEquals("Shelf 7", text.text.getContent());
        assertTrue(text.text.isVertical());
        assertEquals(3, text.text.getFontSize());
        assertEquals(4, text.textSize);
        assertEquals(65f, text.paint.getTextSize(), 0);
        assertEquals(1, text.paintColor);
        assertNotSame(android.graphics.Typeface.DEFAULT, text.text.getTypeface());
        assertTrue(CanvasView.mChildTouch instanceof TransformTouch);

        click(R.id.ll_drawing_to_barcode, R.id.ll_barcode_to);
        typeInDialog("12345678");
        assertEquals(Pel.BARCODE, last().type);
        // decode reads back the pel's rendered picture, so this checks the drawn code, not only
        // the stored text.
        assertEquals("12345678", decode(last().picture.createContent()));
        click(R.id.ll_drawing_to_barcode, R.id.ll_qrcode_to);
        // An empty QR text adds nothing, so the list still holds only the text and the barcode.
        typeInDialog("");
        assertEquals(2, CanvasView.pelList.size());
        click(R.id.ll_drawing_to_barcode, R.id.ll_qrcode_to);
        typeInDialog("https://example.org/7");
        assertEquals(Pel.QRCODE, last().type);
        assertEquals("https://example.org/7", decode(last().picture.createContent()));
        Pel qr = last();
        assertEquals(cv.getWidth() / 2f, qr.centerPoint.x, 0);
        // A copy is drawn at full size, 10 pixels off, wherever the code was moved to.
        click(R.id.ll_drawing_update);
        drag(cv, qr.centerPoint.x, qr.centerPoint.y, 300, 300);
        click(R.id.btn_drawing_ai_copy);
        android.graphics.Rect r = last().region.getBounds();
        // The copy's bounds are shifted by the QR's translation before comparing, and they must
        // start 10 px right of the QR's own.
        r.offset((int) qr.transDx, (int) qr.transDy);
        assertEquals(qr.region.getBounds().left + 10 + (int) qr.transDx, r.left);
        // The rect cut from the saved bitmap must equal the code's picture pixel for pixel.
        assertTrue(Bitmap.createBitmap(CanvasView.getSavedBitmap(), r.left, r.top, r.width(), r.height()).sameAs(qr.picture.createContent()));

        // Cancelled choices are dropped; centring a text keeps its own font.
        click(R.id.ll_drawing_to_text);
        for (int id : new int[]{R.id.iv_text_vertical, R.id.iv_text_red, R.id.text_size8, R.id.text_sizeA5}) {
            md().getCustomView().findViewById(id).performClick();
        }
        // NEGATIVE dismisses the dialog without adding text, and the next text dialog must show
        // its defaults again.
        md().getActionButton(DialogAction.NEGATIVE).performClick();
        click(R.id.ll_drawing_to_text);
        typeInDialog("Tea");
        Pel tea = last();
        // The defaults are horizontal, colour 0, font 2 and size 2.
        assertEquals(List.of(false, 0, 2, 2), List.of(tea.text.isVertical(), tea.paintColor, tea.text.getFontSize(), tea.textSize));
        click(R.id.ll_drawing_to_text);
        md().getCustomView().findViewById(R.id.text_size7).performClick();
        typeInDialog("Hi");
        Pel hi = last();
        click(R.id.ll_drawing_update);
        // Moving Hi toward the right edge clears tea's centre for the tap that follows.
        drag(cv, hi.centerPoint.x, hi.centerPoint.y, cv.getWidth() - 60, hi.centerPoint.y);
        drag(cv, tea.centerPoint.x, tea.centerPoint.y, tea.centerPoint.x, tea.centerPoint.y);
        assertSame(tea, cv.getSelectedPel());
        // Centring tea must leave its font at 2, not the 7 chosen for Hi.
        click(R.id.btn_drawing_intermediate);
        assertEquals(2, tea.text.getFontSize());
    }

    private static String decode(Bitmap b) throws Exception {
        // RGBLuminanceSource takes packed ARGB ints, one per pixel, row by row. decode throws when
        // no code is found, which fails the test.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** Picks the photo at uri through the picker stand-in and confirms the crop dialog, cropped to its top left part. */
    private void pick(Uri uri, int entry) {
        click(R.id.ll_drawing_to_image, entry);
        // The next startActivityForResult intent is taken and answered with the photo URI as
        // RESULT_OK.
        Intent picker = shadowOf(ed).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(ed).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        CropImageView crop = md().getCustomView().findViewById(R.id.cropImageView);
        // Glide puts its own copy of the file into the crop view after the dialog shows.
        Waits.idleUntil(() -> crop.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) crop.getDrawable()).getBitmap() != DrawingMainActivity.bitmapEffect, 5000);
        // Where the picture sits in the crop view, as the image matrix places it; no padding is
        // added.
        RectF shown = new RectF(0, 0, crop.getDrawable().getIntrinsicWidth(), crop.getDrawable().getIntrinsicHeight());
        crop.getImageMatrix().mapRect(shown);
        // Dragging the bottom right corner to the centre leaves the frame on the top left quarter
        // of the picture.
        drag(crop, shown.right, shown.bottom, shown.centerX(), shown.centerY());
        positive();
    }

    @Test
    public void picturesArePickedCroppedAndPlaced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 2000 by 1400 red picture; the noise later covers its bottom right quarter, from (1000,
        // 700) to (2000, 1400).
        Bitmap src = Bitmap.createBitmap(2000, 1400, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        // A JPEG of about 1 MB: over the editor's 50 KB, so it is compressed first.
        Uri f = Gallery.photo(src, new android.graphics.Rect(1000, 700, 2000, 1400), Bitmap.CompressFormat.JPEG, 900);
        newEditor();
        pick(f, R.id.ll_add_img_to);
        Pel pic = last();
        assertEquals(Pel.PICTURE, pic.type);
        assertEquals(cv.getWidth() / 2f, pic.centerPoint.x, 0);
        // Only the red top left quarter was kept.
        Gallery.assertRed(pixel(pic, -20, -20));
        // The +20 point would land in the noise had the crop kept the whole picture, because that
        // picture's centre is the noise's corner.
        Gallery.assertRed(pixel(pic, 20, 20));

        // Sending twice leaves a moved picture where the canvas shows it.
        PointF at = new PointF(cv.getWidth() / 2f + 40, cv.getHeight() / 2f + 30);
        click(R.id.ll_drawing_update);
        // Select mode, then the picture is dragged 40 px right and 30 px down.
        drag(cv, cv.getWidth() / 2f, cv.getHeight() / 2f, at.x, at.y);
        Bitmap moved = CanvasView.getSavedBitmap().copy(Bitmap.Config.ARGB_8888, false);
        for (int i = 0; i < 2; i++) {
            click(R.id.btn_nfc_img_send);
            assertEquals(MoreImageUpdateActivity.class.getName(), Waits.nextStarted(5000).getComponent().getClassName());
        }
        // A tap at the moved spot must still select the picture, and the canvas must look as it
        // did before the sends.
        drag(cv, at.x, at.y, at.x, at.y);
        assertSame(pic, cv.getSelectedPel());
        assertTrue(CanvasView.getSavedBitmap().sameAs(moved));

        click(R.id.btn_drawing_full);
        // Full screen swaps the selected picture for a new pel that fills the canvas and is
        // centred on it.
        assertEquals(new android.graphics.Rect(0, 0, cv.getWidth(), cv.getHeight()), last().region.getBounds());
        assertEquals(new PointF(cv.getWidth() / 2f, cv.getHeight() / 2f), last().centerPoint);
        assertFalse(CanvasView.pelList.contains(pic));

        // A background is picked twice and the second replaces the first, so the list holds one
        // background at index 0 and the full-screen picture after it.
        pick(f, R.id.ll_img_bg_to);
        pick(f, R.id.ll_img_bg_to);
        assertTrue(CanvasView.pelList.get(0).isBg());
        assertFalse(CanvasView.pelList.get(1).isBg());
        assertEquals(2, CanvasView.pelList.size());
        assertEquals(new PointF(cv.getWidth() / 2f, cv.getHeight() / 2f), CanvasView.pelList.get(0).centerPoint);
        // A cancelled crop keeps the background there is.
        click(R.id.ll_drawing_to_image, R.id.ll_img_bg_to);
        // The picker result arrives, and then the crop dialog is dismissed with NEGATIVE.
        shadowOf(ed).receiveResult(shadowOf(ed).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(f));
        md().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(CanvasView.pelList.get(0).isBg());
    }

    @Test
    public void selectModeMovesCopiesCentresStraightensDeletesAndClears() {
        newEditor();
        click(R.id.ll_drawing_to_brush, R.id.iv_brush_straight);
        // Drawn right to left: straightening goes by the absolute differences.
        drag(cv, 500, 100, 100, 160);
        Pel line = last();
        // Square, unfilled and closing the menu come first; Delete with nothing selected only
        // shows a toast.
        click(R.id.iv_shape_square, R.id.iv_shape_filling_false, R.id.iv_drawing_down, R.id.ll_drawing_update, R.id.btn_drawing_ai_delete);
        assertEquals(ed.getString(R.string.Seleccione_ver_primero), toast());
        // A tap at (300, 130), the middle of the line, selects it.
        drag(cv, 300, 130, 300, 130);
        assertSame(line, cv.getSelectedPel());
        click(R.id.btn_normal_view);
        // Straightening sets the third point's y to 100, the y where the line started.
        assertEquals(100f, line.pathPointFList.get(2).y, 0);
        click(R.id.btn_drawing_full);
        assertEquals(ed.getString(R.string.Full_screen_support_for_images_only), toast());

        // A drag that starts on the line moves it by 50 and 300.
        drag(cv, 300, 100, 350, 400);
        assertEquals(50f, line.transDx, 0);
        assertEquals(300f, line.transDy, 0);
        click(R.id.btn_drawing_intermediate);
        // Centring returns both translations to 0.
        assertEquals(0f, line.transDx + line.transDy, 0);

        drag(cv, 300, 100, 300, 100);
        click(R.id.btn_drawing_ai_copy);
        Pel copy = last();
        assertNotSame(line, copy);
        RectF a = new RectF(), b = new RectF();
        line.path.computeBounds(a, true);
        copy.path.computeBounds(b, true);
        // The copy is offset 10 px right and 10 px down from the line.
        assertEquals(a.left + 10, b.left, 0);
        assertEquals(a.top + 10, b.top, 0);

        // The topmost pel under the finger is the one selected; straightened, it stays 10 px off.
        drag(cv, 300, 105, 300, 105);
        click(R.id.btn_normal_view);
        copy.path.computeBounds(b, true);
        assertEquals(a.top + 10, b.top, 0);
        click(R.id.btn_drawing_ai_delete);
        // Deleting the selected copy leaves only the line.
        assertEquals(List.of(line), CanvasView.pelList);
        // Switching to the curve drops the selection.
        drag(cv, 300, 100, 300, 100);
        click(R.id.ll_drawing_to_brush, R.id.iv_brush_curve_cr);
        assertNull(cv.getSelectedPel());
        // Back on the default menu, one tap on Select enters select mode again.
        click(R.id.iv_drawing_down, R.id.ll_drawing_update);
        assertEquals(View.VISIBLE, ed.findViewById(R.id.ll_control_operation).getVisibility());
        drag(cv, 300, 100, 300, 100);
        assertSame(line, cv.getSelectedPel());
        click(R.id.btn_drawing_empty);
        // Empty asks first, and confirming clears every pel.
        positive();
        assertTrue(CanvasView.pelList.isEmpty());
    }

    @Test
    public void templateSavesReopensAndUpdatesItsRow() {
        // MainActivity is built first so its template list is there to update after the save.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        newEditor();
        click(R.id.btn_device_manage);
        // Saving with nothing drawn only shows a toast.
        assertEquals(ed.getString(R.string.Nothing_is_added_to_the_template), toast());
        click(R.id.ll_drawing_to_brush, R.id.iv_shape_square, R.id.iv_brush_red, R.id.iv_shape_filling_true, R.id.iv_drawing_down);
        drag(cv, 600, 60, 900, 250);
        click(R.id.ll_drawing_to_text);
        // text_size10 is checked after reopening, as fontSize 10.
        md().getCustomView().findViewById(R.id.text_size10).performClick();
        typeInDialog("Shelf 7");
        click(R.id.btn_device_manage);
        Dialog name = ShadowDialog.getLatestDialog();
        // Confirming with an empty name adds no row.
        name.findViewById(R.id.btn_pos).performClick();
        assertEquals(ed.getString(R.string.input_Template_name), toast());
        assertTrue(LocalDataSource.Companion.getInstance().queryAll(TemplateBean.class).isEmpty());
        click(R.id.btn_device_manage);
        name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.ed_msg)).setText("Aisle A");
        name.findViewById(R.id.btn_pos).performClick();
        idle();
        // A named save finishes the editor and stores the name, the type "1" from extra_typeId 1
        // and a non-empty image.
        assertTrue(ed.isFinishing());
        // The snapshot is taken after finishing and is compared with the reopened editor's bitmap.
        Bitmap drawn = CanvasView.getSavedBitmap().copy(Bitmap.Config.ARGB_8888, false);
        TemplateBean row = LocalDataSource.Companion.getInstance().queryAll(TemplateBean.class).get(0);
        assertEquals("Aisle A", row.getTemplateName());
        assertEquals("1", row.getTemplateType());
        assertFalse(row.getTemplateImage().isEmpty());

        RecyclerView list = main.findViewById(R.id.recycler);
        // The row appears later, so the test polls for two children and then taps the second.
        Waits.idleUntil(() -> list.getChildCount() == 2, 5000);
        list.getChildAt(1).performClick();
        open(Waits.nextStarted(5000));
        assertTrue(CanvasView.getSavedBitmap().sameAs(drawn));
        Pel text = last();
        assertEquals(10, text.fontSize);
        click(R.id.ll_drawing_update);
        drag(cv, text.centerPoint.x, text.centerPoint.y, 200, 400);
        // Saving a reopened template updates its row: the same id, the new transDx in the XML and
        // a changed image.
        click(R.id.btn_device_manage);
        assertEquals(ed.getString(R.string.Template_update_successfully), toast());
        List<TemplateBean> rows = LocalDataSource.Companion.getInstance().queryAll(TemplateBean.class);
        assertEquals(1, rows.size());
        assertEquals(row.getTemplateId(), rows.get(0).getTemplateId());
        assertTrue(rows.get(0).getTemplateXmlString().contains("transDx=\"" + text.transDx + "\""));
        assertNotEquals(row.getTemplateImage(), rows.get(0).getTemplateImage());
    }
}
