/*
 * Wraps ViewPager so that swiping between pages works only while isSlide is true. With false, the
 * default, the pager neither intercepts nor consumes touches, which leaves them to its child
 * views.
 */
package com.solvodex.sz.nfcpaperanys.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager : ViewPager {
    var isSlide = false
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isSlide) {
            super.onTouchEvent(event)
        } else false
    }

    /**
     * Returning false lets child views keep the gesture instead of the pager taking it over as a
     * swipe.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (isSlide) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return if (isSlide)
            super.dispatchTouchEvent(event)
        else
            super.dispatchTouchEvent(event)
    }

    fun setPagingEnabled(enabled: Boolean) {
        isSlide = enabled
    }
}
