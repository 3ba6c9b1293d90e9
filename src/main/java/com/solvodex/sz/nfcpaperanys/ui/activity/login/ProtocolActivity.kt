package com.solvodex.sz.nfcpaperanys.ui.activity.login

import android.os.Bundle

import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.ui.activity.base.AppBaseActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import kotlinx.android.synthetic.main.activity_protocol.*

class ProtocolActivity : AppBaseActivity() {

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol)
        // The left button and the left text both go back; any other action is ignored.
        titlebar.setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON || action == CommonTitleBar.ACTION_LEFT_TEXT) {
                onBackPressed()
            }
        }
    }

}
