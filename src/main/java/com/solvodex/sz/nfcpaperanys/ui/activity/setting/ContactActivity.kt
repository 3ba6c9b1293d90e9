/*
 * Shows the contact screen by inflating its layout and setting the toolbar title through the base
 * class's setToolbar helper.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.setting

import android.os.Bundle

import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.ui.activity.base.AppBaseActivity

class ContactActivity : AppBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        val toolbarTitle = getString(R.string.contact_us)
        setToolbar(toolbarTitle)
    }
}
