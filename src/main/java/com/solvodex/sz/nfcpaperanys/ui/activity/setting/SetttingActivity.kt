/*
 * Runs the about screen, which shows a fixed version label and asks the server for an app upgrade
 * as soon as it is created. Rows open the voltage test or a bundled HTML agreement or privacy page
 * in HelpActivity, picking Chinese or English by locale. The upgrade result is compared part by
 * part with the installed versionName. A newer version brings up a dialog that starts
 * UpdateIntentService with the app name, file name and download URL.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView

import com.afollestad.materialdialogs.MaterialDialog
import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.myStartActivity
import com.solvodex.sz.nfcpaperanys.network.ApiRepository
import com.solvodex.sz.nfcpaperanys.services.UpdateIntentService
import com.solvodex.sz.nfcpaperanys.ui.activity.VoltageTestActivity
import com.solvodex.sz.nfcpaperanys.ui.activity.base.AppBaseActivity
import com.solvodex.sz.nfcpaperanys.utils.ToastUtils
import com.solvodex.sz.nfcpaperanys.utils.app.AppUtils
import com.solvodex.sz.nfcpaperanys.view.LSettingItemView

class SetttingActivity : AppBaseActivity() {

    var isClick = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setToolbar(getString(R.string.about))

        findViewById<AppCompatTextView>(R.id.tv_version).run {
            // The label is a literal string and is not read from the package, so it does not have
            // to match the versionName used in the update check.
            text = "V1.6.3.22070302"
        }

        checkAppUpdate()

        findViewById<LSettingItemView>(R.id.bt_Charging_efficiency_test).setOnClickListener {
            myStartActivity(this, VoltageTestActivity::class.java)

        }

        findViewById<LSettingItemView>(R.id.item_User_Agreement).setOnClickListener {
            // Only the locale code "cn" selects the Chinese page, and every other language gets
            // the English one.
            val urlStr = if (AppUtils.getLocaleLanguage() == "cn") {
                "file:///android_asset/service_agreement_zh.html"
            } else {
                "file:///android_asset/service_agreement_en.html"
            }
            HelpActivity.start(this, urlStr, getString(R.string.Service_Agreement))
        }

        findViewById<LSettingItemView>(R.id.privacy_Policy).setOnClickListener {
            val urlStr = if (AppUtils.getLocaleLanguage() == "cn") {
                "file:///android_asset/privacy_zh.html"
            } else {
                "file:///android_asset/privacy_en.html"
            }
            HelpActivity.start(this, urlStr, getString(R.string.privacy_policy))
        }

    }

    fun checkAppUpdate() {
        // The subscription is registered through addDisposable, and an error only shows its
        // message as a toast.
        addDisposable(ApiRepository.appUpgrade(this).subscribe({ update ->
            // Offered only when the server's version is newer than this build's.
            if (compareVersion(update.version, packageManager.getPackageInfo(packageName, 0).versionName) > 0) {
                MaterialDialog.Builder(this).title(R.string.prompt)
                    .content(getString(R.string.new_version_found, update.version))
                    .positiveText(R.string.update_now).negativeText(R.string.cancel)
                    .onPositive { _, _ ->
                        startService(Intent(this, UpdateIntentService::class.java).setAction(UpdateIntentService.ACTION_UPDATE)
                            .putExtra("appName", update.appName).putExtra("name", update.name).putExtra("downUrl", update.downUrl))
                    }.show()
            }
        }) { ToastUtils.show(it.message) })
    }

    /**
     * Compares dotted versions segment by segment as integers and returns the sign of the first
     * difference. For "1.6.10" against "1.6.3", 10 beats 3, so the result is positive. Missing
     * segments count as 0, so "1.6" equals "1.6.0". A segment that does not parse, such as "3b",
     * also counts as 0.
     */
    private fun compareVersion(a: String, b: String): Int {
        val x = a.split(".").map { it.toIntOrNull() ?: 0 }
        val y = b.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (d != 0) return d
        }
        return 0
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SetttingActivity::class.java))
        }
    }
}
