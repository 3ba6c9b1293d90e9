/*
 * Base of every canvas tool. Handlers do nothing by default, so a tool overrides only the phases
 * it needs. Subclasses call super.down so that beginPoint keeps the press position, copied by
 * value while curPoint moves on.
 */
package com.solvodex.sz.nfcpaperanys.draw.touch;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;
import com.solvodex.sz.nfcpaperanys.draw.ui.view.CanvasView;

/**
 * A canvas tool. CanvasView sets curPoint from each event, then calls down, pointerDown, move or
 * up. control and hasFinished end the curve and broken-line tools' multi-step gestures.
 */
public abstract class Touch {
    public boolean control, hasFinished;
    public PointF beginPoint = new PointF(), curPoint = new PointF();
    // The pel being drawn, shown live until it is added to the pel list.
    public Pel curPel;
    public CanvasView canvasView;

    public void down(MotionEvent event) {
        beginPoint.set(curPoint);
    }

    public void pointerDown(MotionEvent event) {
    }

    public void move(MotionEvent event) {
    }

    public void up() {
    }
}
