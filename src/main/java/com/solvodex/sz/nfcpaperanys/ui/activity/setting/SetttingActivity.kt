package com.solvodex.sz.nfcpaperanys.ui.activity.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView

import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.myStartActivity
import com.solvodex.sz.nfcpaperanys.ui.activity.VoltageTestActivity
import com.solvodex.sz.nfcpaperanys.ui.activity.base.AppBaseActivity
import com.solvodex.sz.nfcpaperanys.utils.app.AppUtils
import com.solvodex.sz.nfcpaperanys.view.LSettingItemView

class SetttingActivity : AppBaseActivity() {

    var isClick = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setToolbar(getString(R.string.about))

        findViewById<AppCompatTextView>(R.id.tv_version).run {
            // Fixed text, not read from the installed package, so it must be edited with each
            // release.
            text = "V1.6.3.22070302"
        }

        checkAppUpdate()

        findViewById<LSettingItemView>(R.id.bt_Charging_efficiency_test).setOnClickListener {
            myStartActivity(this, VoltageTestActivity::class.java)

        }

        findViewById<LSettingItemView>(R.id.item_User_Agreement).setOnClickListener {
            // Only the language code "cn" selects the Chinese page; every other locale gets the
            // English one.
            val urlStr = if (AppUtils.getLocaleLanguage() == "cn") {
                "file:///android_asset/service_agreement_zh.html"
            } else {
                "file:///android_asset/service_agreement_en.html"
            }
            // Pages load from the app's assets folder, so no network is needed.
            HelpActivity.start(this, urlStr, getString(R.string.Service_Agreement))
        }

        findViewById<LSettingItemView>(R.id.privacy_Policy).setOnClickListener {
            val urlStr = if (AppUtils.getLocaleLanguage() == "cn") {
                "file:///android_asset/privacy_zh.html"
            } else {
                "file:///android_asset/privacy_en.html"
            }
            HelpActivity.start(this, urlStr, getString(R.string.Service_Agreement))
        }

    }

    fun checkAppUpdate() {
    }

    companion object {
        /**
         * Plain launch with no extras or transition, unlike FeedbackActivity.start.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SetttingActivity::class.java))
        }
    }
}
