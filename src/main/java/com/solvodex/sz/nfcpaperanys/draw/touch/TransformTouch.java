/*
 * A press hit-tests pels from the end of the list, using the system touch slop as tolerance, and
 * stores the chosen pel's offset. A second finger stores the span, angle, scale and rotation
 * instead. Each move derives new values from those start values and the current fingers rather
 * than adding small steps, then repaints.
 */
package com.solvodex.sz.nfcpaperanys.draw.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;
import com.solvodex.sz.nfcpaperanys.draw.ui.view.CanvasView;

import java.util.List;

/**
 * Update mode: a press selects the topmost pel under the finger (the background picture is not
 * picked), one finger moves it, two fingers scale and rotate it.
 */
public class TransformTouch extends Touch {
    private final int slop;
    private Pel selectedPel;
    private float startDx, startDy, startScale, startAngle, startSpan, startRotation;

    public TransformTouch(Context context) {
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSelectedPel(Pel selectedPel) {
        this.selectedPel = selectedPel;
    }

    @Override
    public void down(MotionEvent event) {
        super.down(event);
        // Clearing startSpan puts a fresh gesture back into move mode.
        startSpan = 0;
        selectedPel = null;
        List<Pel> pels = CanvasView.getPelList();
        // Walking backwards finds the pel drawn last, which is on top.
        for (int i = pels.size() - 1; i >= 0 && selectedPel == null; i--) {
            Pel pel = pels.get(i);
            if (!pel.isBg && canvasView.contains(pel, curPoint.x, curPoint.y, slop)) selectedPel = pel;
        }
        canvasView.setSelectedPel(selectedPel);
        if (selectedPel != null) {
            startDx = selectedPel.transDx;
            startDy = selectedPel.transDy;
        }
    }

    @Override
    public void pointerDown(MotionEvent event) {
        if (selectedPel == null || event.getPointerCount() < 2) return;
        startSpan = span(event);
        startRotation = rotation(event);
        startScale = selectedPel.scale;
        startAngle = selectedPel.angle;
    }

    @Override
    public void move(MotionEvent event) {
        if (selectedPel == null) return;
        if (startSpan > 0) {
            // After a pinch, a lone remaining finger does not move the pel.
            if (event.getPointerCount() < 2) return;
            // A span growing from 100 to 150 at start scale 1 gives scale 1.5.
            selectedPel.scale = startScale * span(event) / startSpan;
            selectedPel.angle = startAngle + rotation(event) - startRotation;
        } else {
            // The finger's travel since the press is added to the start offset: 30 to the right
            // from transDx 10 gives 40.
            selectedPel.transDx = startDx + curPoint.x - beginPoint.x;
            selectedPel.transDy = startDy + curPoint.y - beginPoint.y;
        }
        canvasView.updateSavedBitmap();
    }

    private static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float rotation(MotionEvent e) {
        // Angle in degrees of the line from pointer 0 to pointer 1, from -180 to 180.
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
