/*
 * Singleton click listener whose onClick is empty, so clicks do nothing.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.upd

import android.view.View

object HintBatteryClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
    }
}
