/*
 * Base activity that applies the stored "language" preference to its context, wires a title bar
 * back button, tints the status bar, shows one shared MaterialDialog for loading or plain
 * messages, and gathers Rx subscriptions to be disposed in onDestroy. The dialog field is shared
 * by every show method. The progress variants reuse an open dialog and only replace its text,
 * while showDialog always replaces it. Dialog work goes through runOnUiThread, so these methods
 * can be called from any thread.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.base

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.solvodex.sz.nfcpaperanys.App
import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.ui.activity.MainActivity
import com.solvodex.sz.nfcpaperanys.utils.SystemBarTintManager
import com.solvodex.sz.nfcpaperanys.utils.language.LanguageUtil
import com.solvodex.sz.nfcpaperanys.utils.language.SpUtil
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class AppBaseActivity : AppCompatActivity() {

    /**
     * Holds the single dialog on screen; null means none, so the next show call builds a new one.
     */
    private var dialog: MaterialDialog? = null
    /**
     * Created lazily by getCompositeDisposable or addDisposable.
     */
    private var mCompositeDisposable: CompositeDisposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * The stored value is read through App.instance because this activity has no base context
     * until super.attachBaseContext returns; the wrapped context decides which locale resources
     * load in.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            LanguageUtil.attachBaseContext(
                newBase,
                SpUtil.getInstance(App.instance)
                    .getString("language")
            )
        )

    }

    /**
     * Below API 24 the app-wide locale is changed at once; on newer versions only the saved value
     * changes, and it takes effect through attachBaseContext when MainActivity starts. CLEAR_TASK
     * removes every existing activity, so none stays in the old language.
     */
    fun changeLanguage(language: String?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageUtil.changeAppLanguage(App.instance, language)
        }
        SpUtil.getInstance(this@AppBaseActivity).putString("language", language)
        val intent = Intent(this@AppBaseActivity, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    fun setToolbar(title: String) {
        // Layouts without a titlebar view are skipped silently; only the left button or left text
        // triggers back.
        if (findViewById<View>(R.id.titlebar) != null) {

            findViewById<CommonTitleBar>(R.id.titlebar).setCenterText(title)

            findViewById<CommonTitleBar>(R.id.titlebar).setListener { v, action, extra ->
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON || action == CommonTitleBar.ACTION_LEFT_TEXT) {
                    onBackPressed()

                }
            }
        }
    }

    /**
     * color is a resource id. API 19–20 uses translucent status plus a tint view, API 21+ lays
     * content behind the bar and sets the color directly, and below 19 nothing changes.
     */
    protected fun setStatusBarColor(@ColorRes color: Int) {
        //	沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setTranslucentStatus(true)

            val tintManager = SystemBarTintManager(this)
            tintManager.isStatusBarTintEnabled = true
            tintManager.setStatusBarTintResource(color)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT

            window.statusBarColor = resources.getColor(color)
        }

    }

    fun showDialogProgress() {
        runOnUiThread {
            // If any dialog is already open, including a plain one from showDialog, only its text
            // is swapped to the loading string.
            if (dialog == null) {
                dialog = MaterialDialog.Builder(this@AppBaseActivity)
                    .content(getString(R.string.loading_text))
                    .cancelable(true)
                    .progress(true, 0)
                    .dismissListener { _ ->
                        if (title.contains("Updating failed!"))
                            dialogDismiss()

                    }
                    .show()


            } else {
                dialog!!.setContent(getString(R.string.loading_text))
            }
        }
    }

    fun showDialog(title: String) {
        runOnUiThread {
            // Already on the UI thread here, so runOnUiThread in dialogDismiss runs at once and
            // the old dialog is cleared before the new one is assigned.
            dialogDismiss()
            dialog = MaterialDialog.Builder(this@AppBaseActivity)
                .content(title)
                .cancelable(true)
                .dismissListener { _ ->
                    if (title.contains("Updating failed!"))
                        dialogDismiss()

                }
                .show()
        }
    }

    fun showDialogProgress(title: String) {
        runOnUiThread {
            if (dialog == null) {
                dialog = MaterialDialog.Builder(this@AppBaseActivity)
                    .content(title)
                    .cancelable(true)
                    .progress(true, 0)
                    .dismissListener { _ ->
                        if (title.contains("Updating failed!"))
                            dialogDismiss()

                    }
                    .show()


            } else {
                dialog!!.setContent(title)
            }
        }
    }

    fun dialogDismiss() {
        if (dialog != null) {
            runOnUiThread {
                // Nulling the field lets the next show call build a fresh dialog.
                dialog!!.dismiss()
                dialog!!.cancel()
                dialog = null
            }
        }
    }

    /**
     * 设置状态栏透明,兼容4.4以上版本
     */
    @TargetApi(19)
    private fun setTranslucentStatus(on: Boolean) {
        val win = window
        val winParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        if (on) {
            // OR sets and AND with the inverse clears only the translucent-status bit, keeping all
            // other window flags; reassigning attributes applies it.
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }

    /**
     * Returns the same container that addDisposable fills, creating it on first use.
     */
    fun getCompositeDisposable(): CompositeDisposable {
        if (mCompositeDisposable == null)
            mCompositeDisposable = CompositeDisposable()
        return mCompositeDisposable!!
    }

    fun addDisposable(disposable: Disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable!!.add(disposable)
    }


    override fun onDestroy() {
        if (mCompositeDisposable != null) {
            // The field is not nulled, so any disposable added after this is disposed at once by
            // the already-disposed container.
            mCompositeDisposable!!.dispose()
        }

        super.onDestroy()
    }
}
