/*
 * Builds a horizontal settings row entirely in code. init reads android:text from the layout
 * attributes into the left label, then adds the label, the value text and a drawn arrow icon in
 * that order, so they sit left to right. Callers reach the value text through rightTextView or
 * tvRightText, which return the same view, and reach the icon through getmIvRightIcon.
 */
package com.solvodex.sz.nfcpaperanys.view

import android.content.Context
import android.graphics.Path
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.PathShape
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.dp2px

/**
 * A settings row: a label on the left (android:text in the layout), a value text on the right and
 * an arrow. Its children are built here, so it needs no layout file.
 */
class LSettingItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val leftTextView = TextView(context)
    val rightTextView = TextView(context)
    private val ivRightIcon = ImageView(context)

    val tvRightText: TextView
        get() = rightTextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = dp2px(50)
        setPadding(dp2px(16), 0, dp2px(16), 0)
        isClickable = true

        // Only android:text is requested, so index 0 of the typed array is that attribute; a
        // layout without it leaves the label empty, and the array is recycled once read.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        leftTextView.text = a.getText(0)
        a.recycle()
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        leftTextView.setTextColor(ContextCompat.getColor(context, R.color.text_color))
        // Width 0 with weight 1 gives the label all the space left over, which pushes the value
        // text and the arrow to the right edge.
        addView(leftTextView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        rightTextView.setTextColor(ContextCompat.getColor(context, R.color.gray))
        addView(rightTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        // A plain grey triangle pointing right stands for the arrow.
        val arrow = Path().apply { moveTo(0f, 0f); lineTo(1f, 0.5f); lineTo(0f, 1f); close() }
        // PathShape scales the 1 by 1 triangle to the drawable's bounds, and the intrinsic sizes
        // make the WRAP_CONTENT ImageView take dp2px(8) by dp2px(12).
        ivRightIcon.setImageDrawable(ShapeDrawable(PathShape(arrow, 1f, 1f)).apply {
            paint.color = ContextCompat.getColor(context, R.color.gray)
            intrinsicWidth = dp2px(8)
            intrinsicHeight = dp2px(12)
        })
        addView(ivRightIcon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            leftMargin = dp2px(8)
        })
    }

    fun getmIvRightIcon(): ImageView = ivRightIcon
}
