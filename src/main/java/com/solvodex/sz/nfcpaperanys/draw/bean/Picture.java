/*
 * Holds one bitmap; createContent hands back that same instance on every call rather than making a
 * new one.
 */
package com.solvodex.sz.nfcpaperanys.draw.bean;

import android.graphics.Bitmap;

/**
 * A bitmap placed on the canvas: pictures, barcodes and QR codes.
 */
public class Picture {
    private final Bitmap content;

    public Picture(Bitmap content) {
        this.content = content;
    }

    public Bitmap createContent() {
        return content;
    }
}
