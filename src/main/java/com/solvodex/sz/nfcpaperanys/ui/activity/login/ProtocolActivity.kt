package com.solvodex.sz.nfcpaperanys.ui.activity.login

import android.os.Bundle

import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.ui.activity.base.AppBaseActivity

import kotlinx.android.synthetic.main.activity_protocol.*

class ProtocolActivity : AppBaseActivity() {

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol)
        // Title bar actions 1 and 2 both go back; any other action is ignored.
        titlebar.setListener { v, action, extra ->
            if (action == 2 || action == 1) {
                onBackPressed()
            }
        }
    }

}
