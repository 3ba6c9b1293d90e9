/*
 * Drives a login screen that is gated by a license agreement. onCreate loads the saved agreement
 * flag into the checkbox and the submit button, and shows the license dialog when no agreement is
 * stored. The checkbox and the dialog's agree and disagree buttons each write that flag back and
 * enable or disable submission with a matching background. listener wires up navigation to
 * registration and password recovery, the password visibility toggle and the login request. A
 * successful login stores the tokens, uid and user name, waits 800 ms and uploads device
 * information, then start opens MainActivity whether or not that upload succeeded.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.login

import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.solvodex.sz.nfcpaperanys.Constant
import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.getSaveBoolean
import com.solvodex.sz.nfcpaperanys.model.event.ChangeUseEvent
import com.solvodex.sz.nfcpaperanys.myStartActivity
import com.solvodex.sz.nfcpaperanys.network.ApiRepository
import com.solvodex.sz.nfcpaperanys.saveBoolean
import com.solvodex.sz.nfcpaperanys.saveStringData
import com.solvodex.sz.nfcpaperanys.ui.activity.MainActivity
import com.solvodex.sz.nfcpaperanys.ui.activity.base.AppBaseActivity
import com.solvodex.sz.nfcpaperanys.ui.activity.setting.HelpActivity
import com.solvodex.sz.nfcpaperanys.utils.RxBus
import com.solvodex.sz.nfcpaperanys.utils.ToastUtils
import com.solvodex.sz.nfcpaperanys.utils.app.AppUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_login.*

import java.util.concurrent.TimeUnit

class LoginActivity : AppBaseActivity() {

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Places the cursor after any text already in the user name field.
        ed_input_user.setSelection(ed_input_user.text?.length!!)
        listener()
        tv_is_agree.setOnClickListener {

            showLicenseDialog()
        }
        // The stored flag sets the initial state; without a saved agreement the button stays
        // disabled and the dialog appears on every launch.
        if (getSaveBoolean(Constant.USER_LICENSE)) {
            check_is_agree.isChecked = true
            btn_submit_login.isEnabled = true
            btn_submit_login.setBackgroundResource(R.drawable.btn_radius)
        } else {
            check_is_agree.isChecked = false
            btn_submit_login.isEnabled = false
            btn_submit_login.setBackgroundResource(R.drawable.btn_radius_enobled_false)
            showLicenseDialog()
        }
        // Each toggle saves the choice at once, so the next launch starts in the same state.
        check_is_agree.setOnCheckedChangeListener { buttonView, isChecked ->
            btn_submit_login.isEnabled = isChecked
            saveBoolean(Constant.USER_LICENSE, isChecked)
            if (isChecked) {
                btn_submit_login.setBackgroundResource(R.drawable.btn_radius)
            } else {
                btn_submit_login.setBackgroundResource(R.drawable.btn_radius_enobled_false)
            }

        }
    }

    /**
     * Tapping outside does not close this dialog; agree and disagree both dismiss it before they
     * update the saved flag and the button.
     */
    private fun showLicenseDialog() {
        val view = View.inflate(this, R.layout.dialog_privacy_olicy_layout, null)

        val dialog = MaterialDialog.Builder(this)
                .customView(view, false)
                .canceledOnTouchOutside(false)
                .show()
        val tv_in_service_agreement = view.findViewById<TextView>(R.id.tv_in_service_agreement)

        val tv_in_service_policy = view.findViewById<TextView>(R.id.tv_in_service_policy)

        val disagree = view.findViewById<TextView>(R.id.disagree)
        val agree = view.findViewById<TextView>(R.id.agree)

        tv_in_service_agreement.setOnClickListener {
            // A Chinese locale ("cn") gets the Chinese page; every other locale falls back to
            // English.
            HelpActivity.start(this, if (AppUtils.getLocaleLanguage() == "cn") "file:///android_asset/service_agreement_zh.html" else "file:///android_asset/service_agreement_en.html", getString(R.string.Service_Agreement))
        }
        tv_in_service_policy.setOnClickListener {
            HelpActivity.start(this, if (AppUtils.getLocaleLanguage() == "cn") "file:///android_asset/privacy_zh.html" else "file:///android_asset/privacy_en.html", getString(R.string.privacy_policy))
        }
        disagree.setOnClickListener {
            dialog.dismiss()
            // If the box was checked, setting isChecked to false also fires the checkbox listener
            // from onCreate, which saves the same false value again.
            saveBoolean(Constant.USER_LICENSE, false)
            btn_submit_login.isEnabled = false
            check_is_agree.isChecked = false
            btn_submit_login.setBackgroundResource(R.drawable.btn_radius_enobled_false)

        }
        agree.setOnClickListener {
            dialog.dismiss()
            saveBoolean(Constant.USER_LICENSE, true)
            btn_submit_login.isEnabled = true
            check_is_agree.isChecked = true
            btn_submit_login.setBackgroundResource(R.drawable.btn_radius)
        }
    }

    fun listener() {

        btn_facebook.setOnClickListener {
        }
        btn_instagram.setOnClickListener {
        }
        btn_register.setOnClickListener {
            myStartActivity(this, RegisterActivity::class.java)
        }
        btn_twitter.setOnClickListener {
        }
        btn_retrieve_password.setOnClickListener {
            myStartActivity(this, EmailRegisterActivity::class.java)
        }
        // A checked toggle means the password is shown in clear text; unchecked masks it again.
        iv_pwd_visible.setOnCheckedChangeListener { buttonView, isChecked ->
            ed_input_pwd.setSelection(ed_input_pwd.text?.length!!)
            if (isChecked) {
                ed_input_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                ed_input_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Keep the cursor at the end after switching the transformation
            val text = ed_input_pwd.text
            if (text is Spannable) {
                Selection.setSelection(text, text.length)
            }
        }


        btn_submit_login.setOnClickListener {
            // Both fields must be non-empty; whitespace-only text counts as filled because
            // TextUtils.isEmpty only checks for null or zero length.
            if (!TextUtils.isEmpty(ed_input_user.text) && !TextUtils.isEmpty(ed_input_pwd.text)) {
                showDialogProgress()
                this.addDisposable(
                        ApiRepository.login(ed_input_user.text.toString(), ed_input_pwd.text.toString(), this)
                                .subscribe({ loginRequest ->
                                    saveStringData(Constant.TOKEN, loginRequest.token)
                                    // Both tokens and the uid come from the login response, while
                                    // the user name is taken from the input field.
                                    saveStringData(Constant.REFRESH_TOKEN, loginRequest.refresh_token)
                                    saveStringData(Constant.UID, loginRequest.uid)
                                    saveStringData(Constant.USER_NAME, ed_input_user.text.toString())
                                    // The 800 ms timer runs on the io scheduler and delivers on
                                    // the main thread, and only then does the device upload start;
                                    // the progress dialog stays open through both.
                                    this.addDisposable(Observable.timer(800L, TimeUnit.MILLISECONDS)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe {
                                                // start runs on success and on failure of the
                                                // upload, so a failed upload shows its message but
                                                // still finishes the login.
                                                this.addDisposable(
                                                                ApiRepository.uploadUserDeviceMsg( this)
                                                                .subscribe(
                                                                        { start() },
                                                                        { start()
                                                                            it.message?.let { ToastUtils.show(it) } }))

                                            })
                                }, {
                                    // When login fails, the progress dialog closes and the error
                                    // message, if any, is toasted; no credentials are saved.
                                    dialogDismiss()
                                    it.message?.let { ToastUtils.show(it) }
                                }))
            } else {
                // Reached when either field is empty, and no request is sent.
                ToastUtils.show(getString(R.string.edit_is_null))
            }
        }

    }

    /**
     * Closes the progress dialog, opens MainActivity and finishes this screen, then posts
     * ChangeUseEvent over RxBus so that subscribers can react to the newly signed-in user.
     */
    fun start() {
        dialogDismiss()
        myStartActivity(this, MainActivity::class.java)
        finish()
        RxBus.post(ChangeUseEvent())
    }
}
