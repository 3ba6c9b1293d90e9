/*
 * The tint view is added once in the constructor and starts hidden. The flag shows or hides it,
 * and setStatusBarTintResource sets its background.
 */
package com.solvodex.sz.nfcpaperanys.utils

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Colours the area behind a translucent status bar (Android 4.4) with a view laid over the top of
 * the window.
 */
class SystemBarTintManager(activity: Activity) {
    private val tintView = View(activity)

    /**
     * The setter drives visibility, so the view shows only while this is true.
     */
    var isStatusBarTintEnabled = false
        set(value) {
            field = value
            tintView.visibility = if (value) View.VISIBLE else View.GONE
        }

    init {
        val res = activity.resources
        // If the platform dimen is missing, the view gets height 0 and shows nothing.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) res.getDimensionPixelSize(id) else 0
        // Pinned to the top of the decor view, which is a FrameLayout, so these layout params
        // apply.
        tintView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP)
        tintView.visibility = View.GONE
        (activity.window.decorView as ViewGroup).addView(tintView)
    }

    fun setStatusBarTintResource(res: Int) {
        tintView.setBackgroundResource(res)
    }
}
