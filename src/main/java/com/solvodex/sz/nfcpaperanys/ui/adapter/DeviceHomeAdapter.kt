/*
 * Binds each DeviceBean to a device row showing its name, an "EPD ID:" label built from the MAC by
 * AppUtils.eslIdMacStr, and an online or offline state. convert first writes plain text, then, if
 * a search keyword is set, rewrites the name and ID with the first match shown in red. The keyword
 * is read only while a row binds, so a caller that changes it must refresh the list before visible
 * rows update.
 */
package com.solvodex.sz.nfcpaperanys.ui.adapter

import android.text.Html
import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.model.bean.DeviceBean
import com.solvodex.sz.nfcpaperanys.utils.app.AppUtils

class DeviceHomeAdapter : BaseQuickAdapter<DeviceBean, BaseViewHolder>(R.layout.item_device_msg, ArrayList()) {

    /**
     * A null or empty value turns highlighting off; matching is case-sensitive.
     */
    private var searchKeyword :String? = null


    fun getSearchKeyword(): String? {
        return searchKeyword
    }

    fun setSearchKeyword(keyword: String?) {
        this.searchKeyword = keyword
    }


    override fun convert(helper: BaseViewHolder, item: DeviceBean) {

        helper.getView<TextView>(R.id.tv_device_name).text = item.deviceName
        helper.getView<TextView>(R.id.tv_epd_id).text = "EPD ID:" + AppUtils.eslIdMacStr(item.mac)

        if (item.isOnline) {
            helper.getView<TextView>(R.id.tv_onile_state).text = mContext.getString(R.string.ble_state_online)
            helper.getView<TextView>(R.id.tv_onile_state).setTextColor(ContextCompat.getColor(mContext, R.color.green))
            // The signal value is appended straight after the localized label, with no separator
            // added here.
            helper.getView<TextView>(R.id.tv_signal).text = mContext.getString(R.string.Signal_strength) + item.signal
        } else {
            helper.getView<TextView>(R.id.tv_onile_state).text = mContext.getString(R.string.ble_state_Offline)
            // The signal text is cleared because a recycled row could otherwise keep an online
            // device's reading.
            helper.getView<TextView>(R.id.tv_signal).text = ""
            helper.getView<TextView>(R.id.tv_onile_state).setTextColor(ContextCompat.getColor(mContext, R.color.gray))
        }

        // Runs after the plain text is set, so it replaces that text in any row where the keyword
        // is non-empty.
        searchKeyword?.let {
            if (it.isNotEmpty()) {
                setChangeTextView(item.deviceName, it,  helper.getView<TextView>(R.id.tv_device_name))
            }
        }

        searchKeyword?.let {
            if (it.isNotEmpty()) {
                setChangeTextView("EPD ID:" + AppUtils.eslIdMacStr(item.mac), it,  helper.getView<TextView>(R.id.tv_epd_id))
            }
        }
    }


    /**
     * Only the first match is split out. For example, name "Shelf A1" and keyword "A1" give start
     * "Shelf ", change "A1" and end "". Each part is HTML-escaped so markup characters in names
     * show as text. A null name or a miss falls back to plain text.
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
