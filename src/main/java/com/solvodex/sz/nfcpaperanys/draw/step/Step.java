package com.solvodex.sz.nfcpaperanys.draw.step;

import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;
import com.solvodex.sz.nfcpaperanys.draw.ui.view.CanvasView;
import com.solvodex.sz.nfcpaperanys.draw.ui.view.activity.DrawingMainActivity;

public abstract class Step {
  protected Pel curPel;
  /**
   * Set once when Step is first loaded, so every step shares the canvas view present at that
   * moment.
   */
  protected static CanvasView canvasVi = DrawingMainActivity.getCanvasView();

    public Step(Pel pel){
        curPel = pel;
    }
    public abstract void toUndoUpdate(); // redo的回蛹更新gui
    public abstract void toRedoUpdate();//undo的回蛹更新gui
    public abstract void setToUndoPel( Pel p);

}
