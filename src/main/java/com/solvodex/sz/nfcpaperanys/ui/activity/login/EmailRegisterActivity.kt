/*
 * Lets the user recover a password by email: a verification code is requested for the typed
 * address, then the address, code and new password are submitted together. The code button runs a
 * 60-second countdown, and a listener restyles the button at start, on each tick and at stop. The
 * countdown is stopped on every exit path: opening the protocol screen, submitting, going back to
 * login and destroying the activity. Both network calls show a progress dialog first, are
 * registered through addDisposable, and dismiss the dialog in both their success and error
 * handlers.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.login

import android.os.Bundle
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.myStartActivity
import com.solvodex.sz.nfcpaperanys.network.ApiRepository
import com.solvodex.sz.nfcpaperanys.ui.activity.base.AppBaseActivity
import com.solvodex.sz.nfcpaperanys.utils.ToastUtils
import com.solvodex.sz.nfcpaperanys.view.VerificationCodeButton
import kotlinx.android.synthetic.main.fragment_email_register.*

class EmailRegisterActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_email_register)
        val toolbarTitle = getString(R.string.retrieve_password_text)
        setToolbar(toolbarTitle)

        btn_submit_sms_code.setOnClickListener {
            // Only emptiness is checked, so a whitespace-only or malformed address is still sent
            // to the server.
            if (ed_input_register_phone.text.toString().isEmpty()) {
                ToastUtils.show(getString(R.string.please_input_your_email))
            } else {
                showDialogProgress()
                addDisposable(
                    ApiRepository.getNewPwdCode(
                        ed_input_register_phone.text.toString(),
                        this@EmailRegisterActivity
                    )
                        .subscribe({
                            dialogDismiss()
                            // The countdown starts only after the server accepts the request, so a
                            // failed request leaves the button free to retry at once.
                            btn_submit_sms_code.start(this@EmailRegisterActivity, 60)
                            // The notice cannot be cancelled by tapping outside; only the positive
                            // button closes it, and its handler does nothing more.
                            MaterialDialog.Builder(this@EmailRegisterActivity)
                                .content(getString(R.string.Verification_code_sent))
                                .cancelable(false)
                                .positiveText(getString(R.string.fixed))
                                .onPositive { _, _ ->

                                }.show()
                        }, {
                            dialogDismiss()
                            // Errors with a null message show no toast at all.
                            it.message?.let { it1 -> ToastUtils.show(it1) }
                        })
                )
            }
        }
        btn_submit_sms_code.setOnCountDownListener(object :
            VerificationCodeButton.Countdown {
            // Before counting starts, the button gets the sent label, the gray background and gray
            // text, and the callback returns true.
            override fun beforeStart(): Boolean {
                btn_submit_sms_code.setText(R.string.sms_code_send)
                btn_submit_sms_code.background = ContextCompat.getDrawable(
                    this@EmailRegisterActivity,
                    R.drawable.div_sms_code_bg_gray
                )
                btn_submit_sms_code.setTextColor(
                    ContextCompat.getColor(
                        this@EmailRegisterActivity,
                        R.color.gray
                    )
                )
                return true
            }

            override fun timeCountdown(time: Int) {
                // Each tick writes the remaining time into the repeat_time_sms_miao format string,
                // so a time of 42 fills its placeholder with 42.
                btn_submit_sms_code.text = String.format(
                    getString(R.string.repeat_time_sms_miao),
                    time
                )
            }

            override fun stop() {
                // When counting ends, the original label, the normal background and the primary
                // text colour are restored.
                btn_submit_sms_code.setText(R.string.send_sms_register)
                btn_submit_sms_code.background =
                    ContextCompat.getDrawable(this@EmailRegisterActivity, R.drawable.div_sms_code_bg)
                btn_submit_sms_code.setTextColor(
                    ContextCompat.getColor(
                        this@EmailRegisterActivity,
                        R.color.colorPrimary
                    )
                )
            }

        })

        btn_register_protocol.setOnClickListener {
            btn_submit_sms_code.stopCountDown()
            myStartActivity(this@EmailRegisterActivity, ProtocolActivity::class.java)
        }

        btn_submit_register.setOnClickListener {
            // All three fields must be non-empty. The address and code are not checked against
            // each other here.
            if (ed_input_register_phone.text.toString().isEmpty() || ed_input_register_sms_code.text.toString()
                    .isEmpty() || ed_input_register_pwd_to.text.toString().isEmpty()
            ) {
                ToastUtils.show(getString(R.string.edit_is_null))
            } else {
                showDialogProgress()
                // The countdown is stopped as soon as submission begins, so it is not running even
                // if the request then fails.
                btn_submit_sms_code.stopCountDown()
                addDisposable(
                    ApiRepository.foundback(
                        ed_input_register_phone.text.toString(),
                        ed_input_register_sms_code.text.toString(),
                        ed_input_register_pwd_to.text.toString(),
                        this@EmailRegisterActivity
                    )
                        .subscribe({
                            dialogDismiss()
                            ToastUtils.show(getString(R.string.Successfully_retrieved_the_password))
                            // On success the activity closes and returns to the previous screen.
                            finish()
                        }, {
                            dialogDismiss()
                            // Unlike the code-request handler, this passes the message through
                            // even when it is null.
                            ToastUtils.show(it.message)
                        }
                        )
                )
            }
        }

        btn_to_login.setOnClickListener {
            btn_submit_sms_code.stopCountDown()
            finish()
        }

        // The button's enabled state and its background both follow the checkbox; its starting
        // state comes from the layout.
        check_register_protocol.setOnCheckedChangeListener { buttonView, isChecked ->
            btn_submit_register.isEnabled = isChecked
            if (!isChecked) {
                btn_submit_register.background = ContextCompat.getDrawable(
                    this@EmailRegisterActivity,
                    R.drawable.btn_radius_enobled_false
                )
            } else {
                btn_submit_register.background =
                    ContextCompat.getDrawable(this@EmailRegisterActivity, R.drawable.btn_radius)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any countdown still running when the activity is destroyed.
        btn_submit_sms_code.stopCountDown()
    }
}
