/*
 * Rectangle tool: buildPath adds the box spanned by two points.
 */
package com.solvodex.sz.nfcpaperanys.draw.touch;

import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;

public class DrawRectTouch extends DrawTouch {
    public DrawRectTouch() {
        super(Pel.RECT, 2);
    }
}
