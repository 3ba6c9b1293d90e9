/*
 * Base of the drawing tools. Brush settings live in static fields shared by every tool instance,
 * and down copies them into each new pel, so setter calls affect only pels drawn afterwards.
 * Subclasses fix the pel type and the number of starting points and override down, move or up to
 * change how points follow the finger. commit hands the finished pel to CanvasView's shared list
 * and undo stack and repaints.
 */
package com.solvodex.sz.nfcpaperanys.draw.touch;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;
import com.solvodex.sz.nfcpaperanys.draw.step.DrawPelStep;
import com.solvodex.sz.nfcpaperanys.draw.ui.view.CanvasView;

/**
 * Drawing tools. The brush (colour, width, dash) is curPaint; fillColor is -1 for no fill, 0
 * black, 1 red, 2 white. A press starts a pel with `points` copies of the touch point; a drag
 * moves all but the first to the finger; lifting adds the pel and its DrawPelStep.
 */
public abstract class DrawTouch extends Touch {
    /**
     * One brush for all tools; down copies it into each pel, so later brush changes leave drawn
     * pels as they are.
     */
    private static final Paint curPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static int fillColor = -1;
    private static int pnWidth = 1;
    private static int dotted_line = 0;

    private final int type, points;

    protected DrawTouch(int type, int points) {
        this.type = type;
        this.points = points;
    }

    public static Paint getCurPaint() {
        return curPaint;
    }

    public static int getFillColor() {
        return fillColor;
    }

    public static void setFillColor(int fillColor) {
        DrawTouch.fillColor = fillColor;
    }

    public static void setPnWidth(int pnWidth) {
        DrawTouch.pnWidth = pnWidth;
    }

    public static void setDotted_line(int dotted_line) {
        DrawTouch.dotted_line = dotted_line;
    }

    @Override
    public void down(MotionEvent event) {
        super.down(event);
        Pel pel = new Pel();
        pel.type = type;
        pel.paint = new Paint(curPaint);
        pel.paint.setStyle(Paint.Style.STROKE);
        // Other shapes get -1 and are only stroked.
        pel.fillColor = type == Pel.RECT || type == Pel.OVAL || type == Pel.POLYGON ? fillColor : -1;
        pel.pnWidth = pnWidth;
        pel.dotted_line = dotted_line;
        for (int i = 0; i < points; i++) pel.pathPointFList.add(new PointF(curPoint.x, curPoint.y));
        curPel = pel;
    }

    @Override
    public void move(MotionEvent event) {
        if (curPel == null) return;
        // Point 0 stays at the press position; for a rectangle dragged from (10,10) to (60,40),
        // point 1 becomes (60,40).
        for (int i = 1; i < curPel.pathPointFList.size(); i++) curPel.pathPointFList.get(i).set(curPoint);
        curPel.buildPath();
    }

    @Override
    public void up() {
        commit();
    }

    /**
     * Adds the pel being drawn to the canvas, unless it has no size (a tap).
     */
    protected void commit() {
        Pel pel = curPel;
        // State is reset before the null check, so the next press starts a fresh gesture even when
        // nothing was being drawn.
        curPel = null;
        control = false;
        hasFinished = false;
        // The selection frame shown while drawing goes away with the pel.
        if (canvasView.getSelectedPel() == pel) canvasView.setSelectedPel(null);
        if (pel == null) return;
        RectF b = new RectF();
        pel.path.computeBounds(b, true);
        // A tap gives 0 by 0 bounds and is dropped; a flat horizontal line has height 0 but width
        // above 0 and is kept.
        if (b.width() > 0 || b.height() > 0) {
            pel.beginPoint = new PointF(b.left, b.top);
            pel.bottomRightPointF.set(b.right, b.bottom);
            pel.centerPoint = new PointF(b.centerX(), b.centerY());
            pel.region.setPath(pel.path, canvasView.getClipRegion());
            CanvasView.pelList.add(pel);
            // The step is built after the pel is added so it records the pel's index, and a new
            // drawing empties the redo history.
            CanvasView.undoStack.push(new DrawPelStep(pel));
            CanvasView.redoStack.clear();
        }
        canvasView.updateSavedBitmap();
    }
}
