/*
 * Drives CanvasView inside a DrawingMainActivity opened with extra_typeId 3, and reads its static
 * pelList, undoStack and saved bitmap directly. openEditor resets the static DrawTouch fill and
 * dotted settings before each test, because statics outlive the previous test. Drags and dialog
 * clicks come from DrawingMainActivityTest's helpers, and two builds the two-finger events that a
 * pinch needs.
 */
package com.solvodex.sz.nfcpaperanys.draw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.solvodex.sz.nfcpaperanys.R;
import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;
import com.solvodex.sz.nfcpaperanys.draw.bean.Picture;
import com.solvodex.sz.nfcpaperanys.draw.step.DrawPelStep;
import com.solvodex.sz.nfcpaperanys.draw.touch.DrawLineTouch;
import com.solvodex.sz.nfcpaperanys.draw.touch.DrawOvalTouch;
import com.solvodex.sz.nfcpaperanys.draw.touch.DrawRectTouch;
import com.solvodex.sz.nfcpaperanys.draw.touch.DrawTouch;
import com.solvodex.sz.nfcpaperanys.draw.touch.TransformTouch;
import com.solvodex.sz.nfcpaperanys.draw.ui.view.CanvasView;
import com.solvodex.sz.nfcpaperanys.draw.ui.view.activity.DrawingMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static com.solvodex.sz.nfcpaperanys.draw.DrawingMainActivityTest.drag;
import static com.solvodex.sz.nfcpaperanys.draw.DrawingMainActivityTest.idle;
import static com.solvodex.sz.nfcpaperanys.draw.DrawingMainActivityTest.md;
import static com.solvodex.sz.nfcpaperanys.draw.DrawingMainActivityTest.positive;
import static org.junit.Assert.*;

/** The canvas's XML round trip and the pels its touch tools make. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CanvasViewTest {
    private DrawingMainActivity ed;
    private CanvasView cv;

    @Before
    public void openEditor() {
        ed = Robolectric.buildActivity(DrawingMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrawingMainActivity.class).putExtra("extra_typeId", 3)).setup().get();
        cv = ed.findViewById(R.id.drawingView);
        DrawTouch.setFillColor(-1);
        DrawTouch.setDotted_line(0);
    }

    private static Pel last() {
        return CanvasView.pelList.get(CanvasView.pelList.size() - 1);
    }

    @Test
    public void xmlRoundTripRedrawsEveryPelAsSaved() throws Exception {
        // A background picture pel spanning the canvas makes the round trip carry a picture and
        // its isBg flag.
        Bitmap bg = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bg.eraseColor(Color.RED);
        Pel back = new Pel();
        back.type = Pel.PICTURE;
        back.isBg = true;
        back.picture = new Picture(bg);
        back.region.set(0, 0, cv.getWidth(), cv.getHeight());
        back.beginPoint = new PointF(0, 0);
        back.centerPoint = new PointF(cv.getWidth(), cv.getHeight());
        CanvasView.pelList.add(back);

        cv.setmChildTouch(new DrawOvalTouch());
        DrawTouch.setFillColor(2);
        DrawTouch.setDotted_line(1);
        DrawTouch.getCurPaint().setPathEffect(new DashPathEffect(new float[]{30, 30}, 1));
        // Fill 2, dotted 1 and a dash effect are set before the drag so that the oval records
        // them, and the XML must keep them.
        drag(cv, 40, 30, 200, 120);
        Pel oval = last();
        oval.transDx = 30;
        oval.scale = 1.5f;
        oval.angle = 30;
        // A copy moves its path and points, as the copy button does.
        Pel copy = oval.clone();
        // The drag starts at x 40, so the copy's path bounds start at 50; the reloaded copy is
        // checked against that value.
        copy.path.offset(10, 10);
        for (PointF f : copy.pathPointFList) f.offset(10, 10);
        CanvasView.pelList.add(copy);

        ed.findViewById(R.id.ll_drawing_to_text).performClick();
        idle();
        View dialog = md().getCustomView();
        dialog.findViewById(R.id.iv_text_vertical).performClick();
        // Size 7, then a text holding <, &, > and a quote, which the XML has to escape and
        // restore.
        dialog.findViewById(R.id.text_size7).performClick();
        ((EditText) dialog.findViewById(R.id.text_input)).setText("A<&>\"7");
        positive();
        cv.updateSavedBitmap();
        Bitmap drawn = CanvasView.getSavedBitmap().copy(Bitmap.Config.ARGB_8888, false);

        String xml = cv.saveFileDataXml("t.xml");
        // The returned XML must equal the file written to Constant.SAVE_PATH, read as UTF-8.
        assertEquals(xml, new String(Files.readAllBytes(new File(Constant.SAVE_PATH, "t.xml").toPath()), "UTF-8"));
        // Clearing and redrawing first means the later sameAs can pass only if loading puts every
        // pel back.
        CanvasView.pelList.clear();
        cv.updateSavedBitmap();
        cv.loadFileDatXml(xml);

        assertTrue(CanvasView.getSavedBitmap().sameAs(drawn));
        // Four pels: the background, the oval, its copy and the text, in the order they were
        // added.
        assertEquals(4, CanvasView.pelList.size());
        assertTrue(CanvasView.pelList.get(0).isBg());
        Pel copied = CanvasView.pelList.get(2), text = last();
        RectF b = new RectF();
        copied.path.computeBounds(b, true);
        assertEquals(50f, b.left, 0.5f);
        assertEquals(1, copied.dotted_line);
        assertEquals(2, copied.fillColor);
        assertEquals("A<&>\"7", text.text.getContent());
        assertTrue(text.text.isVertical());
        assertEquals(7, text.text.getFontSize());
    }

    private static MotionEvent two(int action, float x0, float y0, float x1, float y1) {
        // Pointer ids 0 and 1. The remaining obtain arguments give no meta state, buttons, device,
        // edge flags, source or flags, and precision 1.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchToolsAddSizedPelsAndTransformPicksAndPinches() {
        cv.setmChildTouch(new DrawRectTouch());
        // A drag that ends where it began adds no pel and no undo step.
        drag(cv, 100, 100, 100, 100);
        assertTrue(CanvasView.pelList.isEmpty());
        assertTrue(CanvasView.undoStack.isEmpty());

        DrawTouch.setFillColor(0);
        cv.setmChildTouch(new DrawLineTouch());
        drag(cv, 20, 20, 200, 20);
        // The fill 0 chosen above does not reach a line, which keeps -1.
        assertEquals(-1, last().fillColor);
        cv.setmChildTouch(new DrawRectTouch());
        drag(cv, 100, 100, 300, 200);
        Pel rect = last();
        assertEquals(0, rect.fillColor);
        // The rect runs from (100, 100) to (300, 200), so its centre is (200, 150), where fill 0
        // draws black.
        assertEquals(new PointF(200, 150), rect.centerPoint);
        assertEquals(Color.BLACK, CanvasView.getSavedBitmap().getPixel(200, 150));
        assertTrue(CanvasView.undoStack.peek() instanceof DrawPelStep);
        // One DrawPelStep each for the line and the rectangle.
        assertEquals(2, CanvasView.undoStack.size());

        // The background picture is never picked.
        Pel back = rect.clone();
        back.isBg = true;
        CanvasView.pelList.add(back);
        cv.setmChildTouch(new TransformTouch(ed));
        long t = SystemClock.uptimeMillis();
        cv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 150, 0));
        assertSame(rect, cv.getSelectedPel());
        // The second finger goes down at (300, 150), 100 px right of the first; the pointer index
        // goes into the action's upper bits.
        cv.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 150, 300, 150));
        // Moving it to (200, 350) makes the span 200 px, so scale is 200 / 100 = 2. It also turns
        // the finger-to-finger line from pointing right to pointing down, 90 degrees. The first
        // finger stayed put, so there is no translation.
        cv.dispatchTouchEvent(two(MotionEvent.ACTION_MOVE, 200, 150, 200, 350));
        assertEquals(2f, rect.scale, 0.001f);
        assertEquals(90f, rect.angle, 0.001f);
        assertEquals(0f, rect.transDx, 0);
    }
}
