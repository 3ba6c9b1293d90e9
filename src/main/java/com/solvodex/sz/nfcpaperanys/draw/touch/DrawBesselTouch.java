/*
 * The pel starts with three equal points; the first drag moves points 1 and 2 with the finger, and
 * the second drag moves only point 1, which buildPath uses as the quadratic control point.
 */
package com.solvodex.sz.nfcpaperanys.draw.touch;

import android.view.MotionEvent;

import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;

/**
 * Curve in two drags: the first sets the end points, the second (control true) pulls the middle
 * control point, and lifting then adds the curve.
 */
public class DrawBesselTouch extends DrawTouch {
    public DrawBesselTouch() {
        super(Pel.BESSEL, 3);
    }

    @Override
    public void down(MotionEvent event) {
        // A second press must not start a new pel, which would drop the end points already set.
        if (control) return;
        super.down(event);
        canvasView.setSelectedPel(curPel);
    }

    @Override
    public void move(MotionEvent event) {
        if (curPel == null) return;
        if (!control) {
            super.move(event);
            return;
        }
        curPel.pathPointFList.get(1).set(curPoint);
        curPel.buildPath();
    }

    @Override
    public void up() {
        if (control) commit();
        else control = true;
    }
}
