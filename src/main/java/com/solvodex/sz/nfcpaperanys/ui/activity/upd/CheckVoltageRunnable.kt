/*
 * Runs dialogDismiss on the activity, then, if mDialog exists, sets its message to the Charging
 * string on the UI thread.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.upd

import com.solvodex.sz.nfcpaperanys.R

class CheckVoltageRunnable(private val activity: MoreImageUpdateActivity) : Runnable{
    override fun run() {
        activity.dialogDismiss()
        if (activity.mDialog!=null){
            activity.runOnUiThread {
                activity.mDialog!!.setMessage(activity.getString(R.string.Charging))
            }
        }
    }
}
