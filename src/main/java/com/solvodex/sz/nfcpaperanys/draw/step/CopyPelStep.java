/*
 * Records a copied pel as an undo step, inheriting all behavior from DrawPelStep.
 */
package com.solvodex.sz.nfcpaperanys.draw.step;

import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;

public class CopyPelStep extends DrawPelStep{
    public CopyPelStep(Pel pel){
        super(pel);
    }
}
