/*
 * Data model of one canvas item, shared by the drawing tools, the undo steps and CanvasView, which
 * draws it, hit-tests it and saves it to XML. Its outline comes from pathPointFList through
 * buildPath, which must run again whenever the points change. clone gives a copy that can be moved
 * or edited without touching the original.
 */
package com.solvodex.sz.nfcpaperanys.draw.bean;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * One item on the canvas. Paths are built from pathPointFList by type; text and pictures are drawn
 * from their points. Moves, scaling and rotation live in transDx/transDy, scale and angle, applied
 * about centerPoint when drawn.
 */
public class Pel extends BasePel implements Cloneable {
    /**
     * Codes 10 to 16 are path shapes, 20 is text and 30 to 32 are bitmap pels; DrawTouch gives a
     * fill colour only to RECT, OVAL and POLYGON.
     */
    public static final int FREEHAND = 10, BESSEL = 11, BROKEN_LINE = 12, POLYGON = 13, LINE = 14,
            RECT = 15, OVAL = 16, TEXT = 20, PICTURE = 30, BARCODE = 31, QRCODE = 32;

    public int type;
    public Region region = new Region();
    public Path path = new Path();
    public List<PointF> pathPointFList = new ArrayList<>();
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Picture picture;
    public Text text;
    // Background picture, kept at index 0 of the pel list.
    public boolean isBg;

    public Pel() {
        // Allocated here because commit and XML loading call set on it rather than replacing it.
        bottomRightPointF = new PointF();
    }

    public boolean isBg() {
        return isBg;
    }

    /**
     * Rebuilds path from pathPointFList: a rectangle or oval spanned by the first and last point,
     * a quadratic curve through the middle control point, or a polyline (closed for polygons).
     */
    public void buildPath() {
        path.reset();
        List<PointF> p = pathPointFList;
        if (p.isEmpty()) return;
        PointF a = p.get(0), z = p.get(p.size() - 1);
        // min and max order the corners, so a drag from (50,80) back to (10,20) still gives the
        // box (10,20,50,80).
        RectF box = new RectF(Math.min(a.x, z.x), Math.min(a.y, z.y), Math.max(a.x, z.x), Math.max(a.y, z.y));
        if (type == RECT) {
            path.addRect(box, Path.Direction.CW);
        } else if (type == OVAL) {
            path.addOval(box, Path.Direction.CW);
        } else if (type == BESSEL && p.size() == 3) {
            path.moveTo(a.x, a.y);
            path.quadTo(p.get(1).x, p.get(1).y, z.x, z.y);
        } else {
            path.moveTo(a.x, a.y);
            for (int i = 1; i < p.size(); i++) path.lineTo(p.get(i).x, p.get(i).y);
            if (type == POLYGON) path.close();
        }
    }

    @Override
    public Pel clone() {
        try {
            // super.clone copies fields by reference; the lines after it replace each mutable
            // object, while picture and text stay shared.
            Pel p = (Pel) super.clone();
            p.region = new Region(region);
            p.path = new Path(path);
            p.pathPointFList = new ArrayList<>();
            for (PointF f : pathPointFList) p.pathPointFList.add(copy(f));
            p.paint = new Paint(paint);
            p.leftTopPoint = copy(leftTopPoint);
            p.leftBottomPoint = copy(leftBottomPoint);
            p.rightBottomPoint = copy(rightBottomPoint);
            p.rightTopPoint = copy(rightTopPoint);
            p.bottomRightPointF = copy(bottomRightPointF);
            p.beginPoint = copy(beginPoint);
            p.centerPoint = copy(centerPoint);
            p.dragBtnRect = dragBtnRect == null ? null : new RectF(dragBtnRect);
            return p;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private static PointF copy(PointF f) {
        return f == null ? null : new PointF(f.x, f.y);
    }
}
