/*
 * Hosts LocalTemplateHomeFragment in fl_main and wires five buttons to other screens. Every button
 * only starts another activity. The activity keeps no state of its own.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity

import android.os.Bundle

import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.myStartActivity
import com.solvodex.sz.nfcpaperanys.ui.activity.base.AppBaseActivity
import com.solvodex.sz.nfcpaperanys.ui.activity.login.LoginActivity
import com.solvodex.sz.nfcpaperanys.ui.activity.login.UpdatePwdActivity
import com.solvodex.sz.nfcpaperanys.ui.activity.setting.ContactActivity
import com.solvodex.sz.nfcpaperanys.ui.activity.setting.FeedbackActivity
import com.solvodex.sz.nfcpaperanys.ui.activity.setting.UserSettingActivity
import com.solvodex.sz.nfcpaperanys.ui.freagment.LocalTemplateHomeFragment

import kotlinx.android.synthetic.main.activity_main.*

/**
 * The main screen: the local template home, and a row of entries to the screens that are not
 * reached from it.
 */
class MainActivity : AppBaseActivity() {

    // The layout has to be set before the fragment transaction and the synthetic button
    // references, since both look up views in it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // replace, not add, so whatever sits in fl_main is swapped for the single home
            // fragment.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_main, LocalTemplateHomeFragment())
                .commit()
        }
        // The first four buttons go through myStartActivity with the target class, while feedback
        // uses FeedbackActivity's own start method.
        btn_main_login.setOnClickListener { myStartActivity(this, LoginActivity::class.java) }
        btn_main_user.setOnClickListener { myStartActivity(this, UserSettingActivity::class.java) }
        btn_main_pwd.setOnClickListener { myStartActivity(this, UpdatePwdActivity::class.java) }
        btn_main_contact.setOnClickListener { myStartActivity(this, ContactActivity::class.java) }
        btn_main_feedback.setOnClickListener { FeedbackActivity.start(this) }
    }
}
