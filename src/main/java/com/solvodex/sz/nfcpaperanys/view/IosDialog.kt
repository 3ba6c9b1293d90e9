/*
 * A builder for a custom popup dialog. init() must run first: it inflates the layout, stores every
 * view and hides them all, and the other methods then use those views through `!!`. The chained
 * setters fill in text and listeners and set the show flags. show() then runs setLayout, which
 * uses those flags to decide which views become visible before the dialog appears.
 */
package com.solvodex.sz.nfcpaperanys.view

import android.app.Dialog
import android.content.Context
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.solvodex.sz.nfcpaperanys.R

class IosDialog(private val context: Context) {
    /**
     * Used only in init() to size the dialog box relative to the screen width.
     */
    private val display: Display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
    private var container: LinearLayout? = null
    private var titleTv: TextView? = null
    private var msgTv: TextView? = null
    private var edit_msg: EditText? = null
    private var negBtn: Button? = null
    private var posBtn: Button? = null
    private var img_line: View? = null
    private var dialog: Dialog? = null
    /**
     * These flags are set by the setters and read only by setLayout when show() runs, so setter
     * calls can come in any order.
     */
    private var showTitle = false
    private var showMsg = false
    private var showPosBtn = false
    private var showNegBtn = false

    /**
     * Starting with everything hidden means a view appears only if a setter flags it or setLayout
     * supplies a default for it.
     */
    fun init(): IosDialog {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.view_alertdialog, null)
        container = view.findViewById(R.id.container)
        titleTv = view.findViewById(R.id.txt_title)
        titleTv!!.visibility = View.GONE
        msgTv = view.findViewById(R.id.txt_msg)
        msgTv!!.visibility = View.GONE
        negBtn = view.findViewById(R.id.btn_neg)
        negBtn!!.visibility = View.GONE
        posBtn = view.findViewById(R.id.btn_pos)
        posBtn!!.visibility = View.GONE
        img_line = view.findViewById(R.id.img_line)
        edit_msg = view.findViewById(R.id.ed_msg)
        edit_msg!!.visibility = View.GONE
        img_line!!.visibility = View.GONE
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog!!.setContentView(view)
        // Fixes the width at 85% of the display width, truncated. For example, a 1080 px wide
        // display gives (1080 * 0.85).toInt() = 918 px. The height wraps the content.
        container!!.layoutParams = FrameLayout.LayoutParams(
                (display.width * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        return this
    }

    fun setTitle(title: String): IosDialog {
        showTitle = true
        // An empty title falls back to the R.string.prompt text, yet it still counts as a shown
        // title.
        if ("" == title) {
            titleTv!!.setText(R.string.prompt)
        } else {
            titleTv!!.text = title
        }
        return this
    }

    fun setMsg(msg: String): IosDialog {
        showMsg = true
        if ("" == msg) {
            msgTv!!.setText(R.string.prompt)
        } else {
            msgTv!!.text = msg
        }
        return this
    }

    /**
     * This does not touch showMsg, so if setMsg was also called, setLayout makes the message
     * visible again beside the input field.
     */
    fun setEditTextContext(text: String, hint: String): IosDialog {
        edit_msg!!.visibility = View.VISIBLE
        msgTv!!.visibility = View.GONE
        edit_msg!!.hint = hint
        edit_msg!!.setText(text)
        // Puts the cursor after the prefilled text.
        edit_msg!!.setSelection(text.length)
        return this
    }

    fun getEditContext(): EditText {
        return edit_msg!!
    }

    fun setCancelable(cancel: Boolean): IosDialog {
        dialog!!.setCancelable(cancel)
        return this
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener): IosDialog {
        showPosBtn = true
        if ("" == text) {
            posBtn!!.setText(R.string.fixed)
        } else {
            posBtn!!.text = text
        }
        // The caller's listener runs before dismiss(), so it still sees the dialog open.
        posBtn!!.setOnClickListener { v ->
            listener.onClick(v)
            dialog!!.dismiss()
        }
        return this
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener, edit: EditOnClickListener): IosDialog {
        showPosBtn = true
        if ("" == text) {
            posBtn!!.setText(R.string.fixed)
        } else {
            posBtn!!.text = text
        }
        // The order is the caller's listener, then the edit callback with the input field so the
        // typed text can be read, then dismiss().
        posBtn!!.setOnClickListener { v ->
            listener.onClick(v)
            edit.editContext(getEditContext())
            dialog!!.dismiss()
        }
        return this
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener): IosDialog {
        showNegBtn = true
        if ("" == text) {
            negBtn!!.setText(R.string.cancel)
        } else {
            negBtn!!.text = text
        }
        negBtn!!.setOnClickListener { v ->
            listener.onClick(v)
            dialog!!.dismiss()
        }
        return this
    }

    /**
     * Applies defaults as well as the flags. With neither title nor message, the title shows
     * R.string.prompt. With no buttons, a positive button labelled R.string.fixed appears that
     * only dismisses. The divider img_line shows only when both buttons are present.
     */
    private fun setLayout() {
        if (!showTitle && !showMsg) {
            titleTv!!.setText(R.string.prompt)
            titleTv!!.visibility = View.VISIBLE
        }
        if (showTitle) {
            titleTv!!.visibility = View.VISIBLE
        }
        if (showMsg) {
            msgTv!!.visibility = View.VISIBLE
        }
        if (!showPosBtn && !showNegBtn) {
            posBtn!!.setText(R.string.fixed)
            posBtn!!.visibility = View.VISIBLE
            posBtn!!.setOnClickListener { dialog!!.dismiss() }
        }
        if (showPosBtn && showNegBtn) {
            posBtn!!.visibility = View.VISIBLE
            negBtn!!.visibility = View.VISIBLE
            img_line!!.visibility = View.VISIBLE
        }
        if (showPosBtn && !showNegBtn) {
            posBtn!!.visibility = View.VISIBLE
        }
        if (!showPosBtn && showNegBtn) {
            negBtn!!.visibility = View.VISIBLE
        }
    }

    fun show() {
        setLayout()
        if (dialog != null) dialog!!.show()
    }

    /**
     * Implemented by callers of the three-argument setPositiveButton to receive the dialog's
     * EditText on confirm.
     */
    interface EditOnClickListener {
        fun editContext(editText: EditText)
    }
}
