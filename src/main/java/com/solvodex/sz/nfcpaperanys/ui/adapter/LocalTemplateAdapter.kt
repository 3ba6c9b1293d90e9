/*
 * Binds each TemplateBean to a row showing an "applies to" label, the template name, its creation
 * time and a preview image. The label comes from the apply_type string filled with the type name
 * from AppUtils.typeIdToTypeName. When a search keyword is set, only the name is redrawn, with its
 * first match in red. The keyword is read only during binding, so a caller must refresh the list
 * after changing it.
 */
package com.solvodex.sz.nfcpaperanys.ui.adapter

import android.text.Html
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.model.bean.TemplateBean
import com.solvodex.sz.nfcpaperanys.utils.app.AppUtils

class LocalTemplateAdapter : BaseQuickAdapter<TemplateBean, BaseViewHolder>(R.layout.item_draw_image_data, ArrayList()) {

    /**
     * A null or empty value means no highlighting; matching is case-sensitive.
     */
    private var searchKeyword :String? = null


    fun getSearchKeyword(): String? {
        return searchKeyword
    }

    fun setSearchKeyword(keyword: String?) {
        this.searchKeyword = keyword
    }

    override fun convert(helper: BaseViewHolder, item: TemplateBean) {
        helper.getView<TextView>(R.id.tv_be_applicable).text =
            String.format(mContext.getString(R.string.apply_type, AppUtils.typeIdToTypeName(item.templateType)))
        helper.getView<TextView>(R.id.tv_template_name).text = item.templateName
        helper.getView<TextView>(R.id.tv_create_time).text = item.templateCreateTime

        // The preview is decoded from the base64 field by AppUtils.base64ToBitmap each time the
        // row binds.
        helper.getView<ImageView>(R.id.iv_tv_template_image).setImageBitmap(AppUtils.base64ToBitmap(item.templateImage))

        searchKeyword?.let {
            if (it.isNotEmpty()) {
                setChangeTextView(item.templateName, it,  helper.getView<TextView>(R.id.tv_template_name))

            }
        }
    }

    /**
     * This splits the name around the first occurrence only and HTML-escapes each piece, so
     * characters like "<" in a name display literally. A null name or no match sets the plain
     * name.
     */
    private fun setChangeTextView(name: String?, changeStr: String, textView: TextView) {
        if (name == null || !name.contains(changeStr)) {
            textView.text = name
            return
        }
        val changePosition = name.indexOf(changeStr)
        val endPosition = changePosition + changeStr.length
        val start = name.substring(0, changePosition)
        val change = name.substring(changePosition, endPosition)
        val end = name.substring(endPosition)
        textView.text = Html.fromHtml(TextUtils.htmlEncode(start) + "<font color=#E73324>" + TextUtils.htmlEncode(change) + "</font>" + TextUtils.htmlEncode(end))
    }



}
