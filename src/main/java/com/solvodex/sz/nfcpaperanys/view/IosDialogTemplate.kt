/*
 * Builds a dialog that lets the user pick one template type from a two-column grid, with an
 * optional title, message, text field and one or two buttons. init must run first, because it
 * inflates the layout and creates the dialog that every later setter reaches through non-null
 * assertions. The setters fill in text and listeners and raise show flags. show then passes those
 * flags through setLayout to decide what is visible. The chosen type id is kept in typeId and is
 * passed, with the text field's contents, to an EditOnClickListener when the positive button is
 * pressed.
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

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.model.bean.TemplateTypeBean
import com.solvodex.sz.nfcpaperanys.ui.adapter.SelectTemplateTypeAdapter

/**
 * The constructor only keeps the context and the default display; no view exists until init
 * inflates the layout.
 */
class IosDialogTemplate(context: Context) {
    /**
     * Changes only when a grid item is clicked, so if the user taps nothing the edit callback
     * receives 1.
     */
    private var typeId: Int = 1
    private var dialog: Dialog? = null
    private var titleTv: TextView? = null
    private var img_line: View? = null
    private var msgTv: TextView? = null
    private var negBtn: Button? = null
    private var posBtn: Button? = null
    private var edit_msg: EditText? = null
    /**
     * The four show flags are only raised by the setters and are read once per show call, inside
     * setLayout.
     */
    private var showTitle = false
    private var showMsg = false
    private var showPosBtn = false
    private var showNegBtn = false
    private val display: Display
    private var container: LinearLayout? = null
    private val context: Context

    init {
        val windowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        display = windowManager.defaultDisplay
        this.context = context
    }

    /**
     * Returns this so setters can be chained; calling any setter or show before this would fail on
     * a null view.
     */
    fun init(types: List<TemplateTypeBean>): IosDialogTemplate {
        val view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog_modelo, null)

        //获取自定义Dialog布局中的控件
        container = view.findViewById(R.id.container)

        titleTv = view.findViewById(R.id.txt_title)
        // Every optional view starts hidden, so only setLayout or setEditTextContext can reveal
        // it.
        titleTv!!.visibility = View.GONE

        msgTv = view.findViewById(R.id.txt_msg)
        msgTv!!.visibility = View.GONE

        negBtn = view.findViewById(R.id.btn_neg)
        negBtn!!.visibility = View.GONE

        posBtn = view.findViewById(R.id.btn_pos)
        posBtn!!.visibility = View.GONE

        img_line = view.findViewById(R.id.img_line)
        edit_msg = view.findViewById(R.id.ed_msg)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview_type)
        edit_msg!!.visibility = View.GONE
        img_line!!.visibility = View.GONE

        //定义Dialog布局和参数
        dialog = Dialog(context, R.style.AlertDialogStyle)
        dialog!!.setContentView(view)

        //调整dialog背景大小
        container!!.layoutParams = FrameLayout.LayoutParams(
            (display.width * 0.85).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val adapter = SelectTemplateTypeAdapter()
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        adapter.replaceData(types)
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The adapter's list is treated as TemplateTypeBean items, matching the list
                // handed to replaceData above.
                var data = adapter.data
                typeId = (data.get(position) as TemplateTypeBean).typeId
                // Clearing every flag before marking the tapped one keeps exactly one item
                // selected, for example a tap on position 3 unmarks positions 0 to 2.
                for (bean in data as MutableList<TemplateTypeBean>) {
                    bean.select = false
                }
                adapter.notifyDataSetChanged()
                var bean = data.get(position) as TemplateTypeBean
                bean.select = true
                // The tapped bean is passed as the payload, so only that row is redrawn with its
                // new selected state.
                adapter.notifyItemChanged(position, bean)
            }
        })
        return this
    }

    fun setTitle(title: String): IosDialogTemplate {
        showTitle = true
        // An empty title falls back to the prompt string resource, and setMsg does the same for an
        // empty message.
        if ("" == title) {
            titleTv!!.setText(R.string.prompt)
        } else {
            titleTv!!.setText(title)
        }
        return this
    }


    fun setMsg(msg: String): IosDialogTemplate {
        showMsg = true
        if ("" == msg) {
            msgTv!!.setText(R.string.prompt)
        } else {
            msgTv!!.setText(msg)
        }
        return this
    }

    fun setEditTextContext(text: String, hint: String): IosDialogTemplate {
        edit_msg!!.visibility = View.VISIBLE
        msgTv!!.visibility = View.GONE
        edit_msg!!.hint = hint
        edit_msg!!.setText(text)
        // Puts the cursor after the preset text so typing appends to it.
        edit_msg!!.setSelection(text.length)
        return this
    }

    fun getEditContext(): EditText {
        return edit_msg!!
    }

    fun setCancelable(cancel: Boolean): IosDialogTemplate {
        // Controls whether back-press or outside touch can close the dialog.
        dialog!!.setCancelable(cancel)
        return this
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener): IosDialogTemplate {
        showPosBtn = true
        if ("" == text) {
            posBtn!!.setText(R.string.fixed)
        } else {
            posBtn!!.setText(text)
        }
        // The caller's listener runs first, and the dialog is dismissed on every click after that.
        posBtn!!.setOnClickListener {
            listener.onClick(it)
            dialog!!.dismiss()
        }
        return this
    }


    /**
     * Gets the text field's current contents together with the type id chosen in the grid.
     */
    interface EditOnClickListener {
        fun editContext(text: String, typeId: Int)
    }


    fun setPositiveButton(
        text: String,
        listener: View.OnClickListener,
        edit: EditOnClickListener
    ): IosDialogTemplate {
        showPosBtn = true
        if ("" == text) {
            posBtn!!.setText(R.string.fixed)
        } else {
            posBtn!!.setText(text)
        }
        // Order on click: the plain listener, then the edit callback with the current text and
        // typeId, then dismiss.
        posBtn!!.setOnClickListener {
            listener.onClick(it)
            edit.editContext(getEditContext().text.toString(), typeId)
            dialog!!.dismiss()
        }

        return this
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener): IosDialogTemplate {
        showNegBtn = true
        if ("" == text) {
            negBtn!!.setText(R.string.cancel)
        } else {
            negBtn!!.setText(text)
        }
        negBtn!!.setOnClickListener {
            listener.onClick(it)
            dialog!!.dismiss()
        }
        return this
    }

    /**
     * Turns the show flags into visibility. With neither title nor message set, the prompt string
     * is shown as the title.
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
        // With no button configured, a default positive button is shown whose only action is to
        // dismiss.
        if (!showPosBtn && !showNegBtn) {
            posBtn!!.setText(R.string.fixed)
            posBtn!!.visibility = View.VISIBLE
            posBtn!!.setOnClickListener {
                dialog!!.dismiss()
            }
        }
        if (showPosBtn && showNegBtn) {
            posBtn!!.visibility = View.VISIBLE
            negBtn!!.visibility = View.VISIBLE
            // The divider line appears only when both buttons are shown.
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
        // The layout is resolved right before showing, so setters called after init but before
        // show still take effect.
        setLayout()
        dialog?.show()

    }


}
