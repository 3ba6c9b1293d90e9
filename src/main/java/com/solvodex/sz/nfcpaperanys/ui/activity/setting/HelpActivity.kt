/*
 * start stores the URL and title as extras. onCreate reads them back to fill the title bar and the
 * WebView.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient

import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.ui.activity.base.AppBaseActivity

import kotlinx.android.synthetic.main.activity_help.*

/**
 * Shows one page, such as the agreement pages under file:///android_asset/, under a title bar.
 */
class HelpActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        // A missing extra becomes an empty title rather than null.
        setToolbar(intent.getStringExtra("extra_title") ?: "")
        // Links inside the page open here rather than in a browser.
        web_help.webViewClient = WebViewClient()
        // A missing URL is passed on as an empty string.
        web_help.loadUrl(intent.getStringExtra("extra_url") ?: "")
    }

    companion object {
        /**
         * Both keys are written only here, so a caller that builds its own Intent has to use the
         * same two keys.
         */
        fun start(context: Context, url: String, title: String) {
            val intent = Intent(context, HelpActivity::class.java)
            intent.putExtra("extra_url", url)
            intent.putExtra("extra_title", title)
            context.startActivity(intent)
        }
    }
}
