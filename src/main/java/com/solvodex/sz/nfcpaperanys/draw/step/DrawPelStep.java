/*
 * Undo history entry for one drawn pel, pushed by DrawTouch.commit; its two update methods insert
 * or remove the pel at the recorded index of CanvasView's shared list and then repaint the saved
 * bitmap.
 */
package com.solvodex.sz.nfcpaperanys.draw.step;

import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;
import com.solvodex.sz.nfcpaperanys.draw.ui.view.CanvasView;

/**
 * A pel drawn onto the canvas. Built while the pel is in the list, so location is its index there.
 */
public class DrawPelStep extends Step {
    protected int location;

    public DrawPelStep(Pel pel) {
        super(pel);
        // commit adds the pel first, so with three pels already present location is 3.
        location = CanvasView.getPelList().indexOf(pel);
    }

    @Override
    public void toUndoUpdate() {
        // Redo: the pel goes back at its drawing position.
        CanvasView.getPelList().add(location, curPel);
        canvasVi.updateSavedBitmap();
    }

    @Override
    public void toRedoUpdate() {
        // Undo: the pel is taken off the canvas.
        CanvasView.getPelList().remove(location);
        canvasVi.updateSavedBitmap();
    }

    @Override
    public void setToUndoPel(Pel p) {
        curPel = p;
    }
}
