/*
 * Oval tool: buildPath fits an oval in the box of the two points a drag sets.
 */
package com.solvodex.sz.nfcpaperanys.draw.touch;

import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;

public class DrawOvalTouch extends DrawTouch {
    public DrawOvalTouch() {
        super(Pel.OVAL, 2);
    }
}
