/*
 * Collects a user name, an email and a password typed twice, and checks them locally. It then
 * submits a registration request while a blocking progress dialog is shown. The request is an Rx
 * stream from ApiRepository, and its subscription is handed to addDisposable. Success shows a
 * confirmation dialog whose button closes the screen, and failure shows the error message as a
 * toast. The agreement checkbox gates submitting by switching the submit button's enabled state
 * and background.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.login

import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.myStartActivity
import com.solvodex.sz.nfcpaperanys.network.ApiRepository
import com.solvodex.sz.nfcpaperanys.ui.activity.base.AppBaseActivity
import com.solvodex.sz.nfcpaperanys.utils.ToastUtils
import com.solvodex.sz.nfcpaperanys.utils.app.AppUtils
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity:AppBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        val titile = getString(R.string.email_register)
        setToolbar(titile)

        // 跳转用户协议页面
        btn_register_protocol.setOnClickListener {
            myStartActivity(this, ProtocolActivity::class.java)
        }

        // 注册邮箱
        btn_submit_register.setOnClickListener {
            // Mismatch is checked before emptiness, so two empty password fields pass this check
            // and are caught by the next one instead.
            if (ed_input_register_pwd.text.toString() != ed_input_register_pwd_to.text.toString()) {
                ToastUtils.show(getString(R.string.pwd_is_not_the_same))
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(ed_input_register_email.text.toString())
                || TextUtils.isEmpty(ed_input_register_pwd.text.toString())
                || TextUtils.isEmpty(ed_input_register_pwd_to.text.toString())
                || TextUtils.isEmpty(ed_input_register_user_name.text.toString())
            ){
                ToastUtils.show(getString(R.string.edit_is_null))
                return@setOnClickListener
            }

            // The user cannot cancel this progress dialog, so it stays up until the success or
            // error callback dismisses it.
            val dialog = MaterialDialog.Builder(this)
                .content(getString(R.string.loading_text))
                .cancelable(false)
                .progress(true, 0)
                .show()

            // The confirmation field is sent as the password, and by this point it equals the
            // first password field. The device locale language goes with the request.
            val disposable = ApiRepository.register(ed_input_register_user_name.text.toString(),
                ed_input_register_email.text.toString(),
                ed_input_register_pwd_to.text.toString(),
                AppUtils.getLocaleLanguage(),
                this)
                .subscribe({

                    dialog.dismiss()

                    MaterialDialog.Builder(this)
                        .content(getString(R.string.registered_ok))
                        .positiveText(getString(R.string.fixed))
                        .onPositive { _, _ ->
                            finish()
                        }.show()
                }, {
                    dialog.dismiss()
                    // An error with a null message only dismisses the dialog and shows no toast.
                    it.message?.let { it1 -> ToastUtils.show(it1) }
                })
            addDisposable(disposable)

        }

        // 跳转登陆页面
        btn_to_login.setOnClickListener {
            finish()
        }

        // 同意协议
        check_register_protocol.setOnCheckedChangeListener { compoundButton, isCheck ->
            btn_submit_register.isEnabled = isCheck
            // The background follows the checked state: the disabled drawable when unchecked, the
            // normal rounded drawable when checked.
            if (!isCheck) btn_submit_register.background = ContextCompat.getDrawable(this@RegisterActivity, R.drawable.btn_radius_enobled_false)
            else btn_submit_register.background = ContextCompat.getDrawable(this@RegisterActivity, R.drawable.btn_radius)
        }

    }

}
