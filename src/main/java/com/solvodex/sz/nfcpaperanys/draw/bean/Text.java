/*
 * Immutable value for a pel's text: every field is final and set only in the constructor, so
 * changing the text means building a new Text. CanvasView reads it to measure and draw the text
 * and writes its fields to XML.
 */
package com.solvodex.sz.nfcpaperanys.draw.bean;

import android.graphics.Typeface;

/**
 * Text content of a pel. textSize is the 1 to 5 size choice, fontSize the 1 to 10 font choice
 * (the index of the font asset), typeface the font loaded for it.
 */
public class Text {
    private final String content;
    private final boolean vertical;
    /**
     * CanvasView scales the font by 0.5 plus 0.25 times this value, so 4 gives 1.5.
     */
    private final float textSize;
    private final int fontSize;
    private final Typeface typeface;

    public Text(String content, boolean vertical, float textSize, int fontSize, Typeface typeface) {
        this.content = content;
        this.vertical = vertical;
        this.textSize = textSize;
        this.fontSize = fontSize;
        this.typeface = typeface;
    }

    public String getContent() {
        return content;
    }

    public boolean isVertical() {
        return vertical;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getFontSize() {
        return fontSize;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
