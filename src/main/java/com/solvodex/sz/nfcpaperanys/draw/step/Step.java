package com.solvodex.sz.nfcpaperanys.draw.step;

import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;
import com.solvodex.sz.nfcpaperanys.draw.ui.view.CanvasView;
import com.solvodex.sz.nfcpaperanys.draw.ui.view.activity.DrawingMainActivity;

public abstract class Step {
  protected Pel curPel;
  /**
   * Shared by every step, and taken again by each new one, so undo and redo refresh the canvas
   * view of the editor now open, also after it was recreated.
   */
  protected static CanvasView canvasVi = DrawingMainActivity.getCanvasView();

    public Step(Pel pel){
        curPel = pel;
        canvasVi = DrawingMainActivity.getCanvasView();
    }
    public abstract void toUndoUpdate(); // redo的回蛹更新gui
    public abstract void toRedoUpdate();//undo的回蛹更新gui
    public abstract void setToUndoPel( Pel p);

}
