/*
 * Undo step for a deleted pel, working on the shared list from CanvasView.getPelList().
 */
package com.solvodex.sz.nfcpaperanys.draw.step;

import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;
import com.solvodex.sz.nfcpaperanys.draw.ui.view.CanvasView;

public class DeletePelStep extends DrawPelStep{
    public DeletePelStep(Pel pel ){
        super(pel);
    }

    /**
     * Removes the entry at location, then refreshes the saved bitmap so the canvas matches the
     * list.
     */
    @Override
    public void toUndoUpdate() {
        CanvasView.getPelList().remove(location);
        canvasVi.updateSavedBitmap();
    }

    @Override
    public void toRedoUpdate() {
        // Inserts curPel back at location, which restores its drawing order.
        CanvasView.getPelList().add(location, curPel);
        canvasVi.updateSavedBitmap();
    }
}
