/*
 * Adds a clear icon to an edit field. Every text change and focus change calls updateClearIcon,
 * which puts the icon into the right compound slot or takes it out. onTouchEvent then reads that
 * slot to decide whether a release there empties the field.
 */
package com.solvodex.sz.nfcpaperanys.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.solvodex.sz.nfcpaperanys.dp2px

/**
 * An EditText with a clear icon at its end, shown while it has focus and text; tapping the icon
 * empties the field.
 */
class OneKeyClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    // Null until init runs; the super constructor already calls the overrides below.
    private var clearIcon: Drawable? = null

    init {
        // setBounds is needed here because setCompoundDrawables draws each drawable with the
        // bounds it already has.
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)
            ?.apply { setBounds(0, 0, dp2px(20), dp2px(20)) }
        updateClearIcon()
    }

    private fun updateClearIcon() {
        val icon = clearIcon ?: return
        val d = compoundDrawables
        // Slots 0, 1 and 3 are passed back unchanged, so left, top and bottom drawables set
        // elsewhere stay in place.
        setCompoundDrawables(d[0], d[1], if (hasFocus() && !text.isNullOrEmpty()) icon else null, d[3])
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        updateClearIcon()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearIcon()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // totalPaddingRight includes the icon and its padding. In a 300 px wide field with 60 px
        // of it, a release at x 240 or more clears the text, and setText then hides the icon
        // through onTextChanged.
        if (event.action == MotionEvent.ACTION_UP && compoundDrawables[2] != null
            && event.x >= width - totalPaddingRight
        ) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
