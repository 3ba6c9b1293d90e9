/*
 * Straight line tool: DrawTouch's press, drag and commit with three points, which buildPath joins
 * as a polyline.
 */
package com.solvodex.sz.nfcpaperanys.draw.touch;

import com.solvodex.sz.nfcpaperanys.draw.bean.Pel;

/**
 * Points begin, end, end: straightening reads points 0 and 2 and resets 1 and 2.
 */
public class DrawLineTouch extends DrawTouch {
    public DrawLineTouch() {
        super(Pel.LINE, 3);
    }
}
