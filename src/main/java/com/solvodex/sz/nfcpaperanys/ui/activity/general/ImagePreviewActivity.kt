/*
 * start puts the path under the extra_url key, and onCreate reads it back and hands it to Glide,
 * which accepts either form.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.general

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import com.bumptech.glide.Glide
import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.ui.activity.base.AppBaseActivity

import kotlinx.android.synthetic.main.activity_image_preview.*

/**
 * Shows one picture, from a URL or a local path, over the whole screen; a tap closes it.
 */
class ImagePreviewActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the status bar for this window only.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_image_preview)
        // The load runs asynchronously and is tied to this activity's lifecycle through
        // Glide.with(this). The view fills in when the load completes.
        Glide.with(this).load(intent.getStringExtra("extra_url")).into(iv_preview)
        iv_preview.setOnClickListener { finish() }
    }

    companion object {
        /**
         * This is the only writer of extra_url, so an Intent built elsewhere must use the same
         * key.
         */
        fun start(context: Context, url: String) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putExtra("extra_url", url)
            context.startActivity(intent)
        }
    }
}
