/*
 * Singleton click listener with an empty onClick, so clicks have no effect.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.upd

import android.view.View

object HintVoltageClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
