/*
 * Shows template types as selectable chips, styling each one from its own isSelect flag. The
 * adapter keeps no selection state of its own, so a caller must update the flags on the items and
 * refresh for the look to change.
 */
package com.solvodex.sz.nfcpaperanys.ui.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.model.bean.TemplateTypeBean

class SelectTemplateTypeAdapter : BaseQuickAdapter<TemplateTypeBean, BaseViewHolder>(R.layout.item_template_type_select, ArrayList()) {


    override fun convert(helper: BaseViewHolder, item: TemplateTypeBean) {
        val typeName = helper.getView<TextView>(R.id.tv_type_name)
        typeName.text = item.name
        // Both branches set the text color and the background, because a recycled row would
        // otherwise keep the previous item's style.
        if (item.isSelect) {
            typeName.setTextColor(
                ContextCompat.getColor(
                    helper.itemView.context,
                    R.color.white
                )
            )
            typeName.setBackgroundResource(R.drawable.btn_radius)
        } else {
            typeName.setBackgroundResource(R.drawable.div_green_bg)
            typeName.setTextColor(
                ContextCompat.getColor(
                    helper.itemView.context,
                    R.color.black_sub
                )
            )

        }
    }
}
