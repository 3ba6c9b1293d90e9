/*
 * Shows or hides the soft keyboard for one EditText through InputMethodManager.
 */
package com.solvodex.sz.nfcpaperanys.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object SoftKeyboardUtils {

    @JvmStatic
    fun showKeybord(editText: EditText, context: Context) {
        // The field takes focus first, since showSoftInput acts on the focused view.
        editText.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Uses the field's window token, so it has effect only while the field is attached. The 0
     * means no flags.
     */
    @JvmStatic
    fun closeKeybord(editText: EditText, context: Context) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
