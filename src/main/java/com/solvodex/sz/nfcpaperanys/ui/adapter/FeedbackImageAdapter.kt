/*
 * Shows feedback images in a list, loading each string item through GlideUtils into an ImageView.
 * Each image's height is set to one third of the screen width after six 10 dp gaps are subtracted.
 */
package com.solvodex.sz.nfcpaperanys.ui.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.utils.GlideUtils

class FeedbackImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_feedback_iamge, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: String) {
        val context = helper.itemView.context
        val screenContentWidth = getScreenContentWidth(context)
        // For example, a width of 1080 px with xdpi 480 gives a scale of 3 and 30 px gaps, so
        // (1080 - 180) / 3 = 300 px.
        val imageHeight = (screenContentWidth - dp2px(context, 10) * 6) / 3
        helper.getView<ImageView>(R.id.iv_feedback_image).layoutParams.height = imageHeight

        GlideUtils.loadImageView(context, item, helper.getView<ImageView>(R.id.iv_feedback_image))
    }

    companion object {

        fun getScreenContentWidth(context: Context): Int {
            return context.resources.displayMetrics.widthPixels
        }

        fun dp2px(context: Context, dps: Int): Int {
            val scale = getDensityDpiScale(context)
            return Math.round(dps * scale)
        }

        private fun getDensityDpiScale(context: Context): Float {
            // The scale is the horizontal physical dpi over the 160 baseline, not the display's
            // logical density.
            return context.resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT
        }
    }

}
