/*
 * The first press starts a pel with two points; each later press appends a copy of the touch
 * point, and moves and lifts drag whichever point is last. Between presses the pel stays in curPel
 * and is drawn live.
 */
package com.solvodex.sz.nfcpaperanys.draw.touch;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;

/**
 * Polyline: each press adds a vertex that follows the finger; the line is added once hasFinished
 * is set.
 */
public class DrawBrokenLineTouch extends DrawTouch {
    public DrawBrokenLineTouch() {
        this(Pel.BROKEN_LINE);
    }

    protected DrawBrokenLineTouch(int type) {
        super(type, 2);
    }

    @Override
    public void down(MotionEvent event) {
        if (curPel == null) {
            super.down(event);
            canvasView.setSelectedPel(curPel);
        } else {
            curPel.pathPointFList.add(new PointF(curPoint.x, curPoint.y));
            curPel.buildPath();
        }
    }

    @Override
    public void move(MotionEvent event) {
        if (curPel == null) return;
        curPel.pathPointFList.get(curPel.pathPointFList.size() - 1).set(curPoint);
        curPel.buildPath();
    }

    @Override
    public void up() {
        // move ignores its event, so null is passed just to set the last vertex at the lift point.
        if (curPel != null) move(null);
        if (hasFinished) commit();
    }
}
