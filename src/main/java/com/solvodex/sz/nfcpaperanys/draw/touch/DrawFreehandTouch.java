/*
 * Freehand tool: the press gives one point and every move appends the finger position, so the path
 * is a polyline through all sampled points.
 */
package com.solvodex.sz.nfcpaperanys.draw.touch;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;

public class DrawFreehandTouch extends DrawTouch {
    public DrawFreehandTouch() {
        super(Pel.FREEHAND, 1);
    }

    @Override
    public void move(MotionEvent event) {
        if (curPel == null) return;
        curPel.pathPointFList.add(new PointF(curPoint.x, curPoint.y));
        curPel.buildPath();
    }
}
