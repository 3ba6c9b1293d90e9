/*
 * Draws a divider under each RecyclerView child. getItemOffsets reserves a gap below every item,
 * and onDraw paints a rect into that gap between the list's left and right padding.
 */
package com.solvodex.sz.nfcpaperanys.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * A 1 dp light grey line under every row.
 */
class SimpleDividerDecoration(context: Context?) : RecyclerView.ItemDecoration() {

    /**
     * One density unit, never less than 1 px: density 3 gives 3 px. A null context falls back to
     * the system resources.
     */
    private val dividerHeight =
        maxOf(1f, (context?.resources ?: Resources.getSystem()).displayMetrics.density)
    private val paint = Paint().apply { color = Color.parseColor("#E5E5E5") }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = dividerHeight.toInt()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            // Each rect starts at the child's bottom, so it lies inside the gap reserved below
            // that child.
            val bottom = parent.getChildAt(i).bottom.toFloat()
            c.drawRect(left, bottom, right, bottom + dividerHeight, paint)
        }
    }
}
