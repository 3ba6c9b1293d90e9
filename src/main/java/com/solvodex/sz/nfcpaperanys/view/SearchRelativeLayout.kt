/*
 * Shows a search bar that turns into a text input row when tapped, and turns back into the bar
 * when cancel is pressed. Tapping removes the bar's views and adds a newly inflated input row.
 * Each edit, IME search action and cancel is passed to the one TextChangedListener, so that
 * listener has to be set before the user taps. Cancel hides the keyboard, clears the children and
 * calls initView again, so the cycle can repeat.
 */
package com.solvodex.sz.nfcpaperanys.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.utils.SoftKeyboardUtils

class SearchRelativeLayout : RelativeLayout {


    /**
     * Gets all search text. The callbacks dereference it with !!, so it must be set before the
     * input row is used.
     */
    private var textChangedListener: TextChangedListener? = null



    constructor(context: Context) : super(context)

    /**
     * Only this constructor inflates the collapsed bar. The one-argument constructor leaves the
     * layout empty.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    fun initView() {
        // With this as the root, the header is attached as a child, and the returned view is this
        // layout itself.
        val view = View.inflate(context, R.layout.header_view_search, this)
        view.findViewById<RelativeLayout>(R.id.rl_search_view).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Clears the collapsed bar, so only the input row is shown.
                this@SearchRelativeLayout.removeAllViews()
                // Inflated without a parent so its listeners can be wired first. It is attached at
                // the end of the click handler.
                val inputView = View.inflate(this@SearchRelativeLayout.context,R.layout.header_view_search_input,null)
                val et = inputView.findViewById<OneKeyClearEditText>(R.id.ed_search_view_input)
                SoftKeyboardUtils.showKeybord(et,context)
                et.addTextChangedListener(object : TextWatcher{
                    override fun onTextChanged(s: CharSequence,
                                               start: Int,
                                               before: Int,
                                               count: Int) {
                        // Sends the whole current text on every keystroke, not just what changed.
                        textChangedListener!!.onTextChanged(s.toString())
                    }

                    override fun afterTextChanged(s: Editable) {
                    }

                    override fun beforeTextChanged(s: CharSequence,
                                                   start: Int,
                                                   count: Int,
                                                   after: Int) {
                    }
                })
                et.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        // The IME search action sends the current text again. Every action returns
                        // true, so none falls through to default handling.
                        when (actionId) {
                            EditorInfo.IME_ACTION_SEARCH -> {
                                textChangedListener!!.onTextChanged(v!!.text.toString())
                                return true
                            }
                        }
                        return true
                    }
                })
                val tv_cancel = inputView.findViewById<AppCompatTextView>(R.id.btn_cancel)
                tv_cancel.setOnClickListener(object:OnClickListener{
                    override fun onClick(v: View?) {
                        // An empty string tells the listener to clear the search before the bar
                        // comes back.
                        textChangedListener!!.onTextChanged("")
                        SoftKeyboardUtils.closeKeybord(et,context)
                        this@SearchRelativeLayout.removeAllViews()
                        // Rebuilds the bar and its click listener, so tapping opens the input
                        // again.
                        initView()
                    }
                })

                this@SearchRelativeLayout.addView(inputView)
            }
        })
    }


    fun setTextChangedListener(textChangedListener: TextChangedListener){
        this.textChangedListener = textChangedListener
    }
    interface TextChangedListener{
        fun onTextChanged(text:String)
    }
}
