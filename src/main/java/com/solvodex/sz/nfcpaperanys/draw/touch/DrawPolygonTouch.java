/*
 * A lift within 20 pixels of beginPoint, the polygon's first press, closes and commits it; any
 * other lift behaves as in the broken-line tool.
 */
package com.solvodex.sz.nfcpaperanys.draw.touch;

import android.graphics.PointF;

import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;

import java.util.List;

/**
 * Polygon: vertices as for the broken line; a vertex dropped back on the first point closes it.
 */
public class DrawPolygonTouch extends DrawBrokenLineTouch {
    public DrawPolygonTouch() {
        super(Pel.POLYGON);
    }

    @Override
    public void up() {
        if (curPel == null || PointF.length(curPoint.x - beginPoint.x, curPoint.y - beginPoint.y) >= 20) {
            super.up();
            return;
        }
        List<PointF> points = curPel.pathPointFList;
        // The last vertex lies on the start point, so it is removed, but never below two points.
        if (points.size() > 2) points.remove(points.size() - 1);
        curPel.buildPath();
        commit();
    }
}
