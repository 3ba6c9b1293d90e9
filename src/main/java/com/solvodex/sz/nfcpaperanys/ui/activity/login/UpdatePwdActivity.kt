/*
 * Lets a logged-in user change the password, then logs them out and returns to the login screen.
 * After both fields are checked as non-empty, a progress dialog is shown and
 * ApiRepository.changePwd is subscribed. On success, the stored token, refresh token and profile
 * values are overwritten with empty strings. An 800 ms timer then dismisses the dialog, finishes
 * the tracked activities and opens LoginActivity. Failure dismisses the dialog and toasts the
 * error message.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.login

import android.os.Bundle
import android.text.TextUtils
import com.solvodex.sz.nfcpaperanys.Constant
import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.myStartActivity
import com.solvodex.sz.nfcpaperanys.network.ApiRepository
import com.solvodex.sz.nfcpaperanys.saveStringData
import com.solvodex.sz.nfcpaperanys.ui.activity.base.AppBaseActivity
import com.solvodex.sz.nfcpaperanys.utils.ActivityManager
import com.solvodex.sz.nfcpaperanys.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_update_pwd.*
import java.util.concurrent.TimeUnit

/***
 *
 * Description：  修改密码页面
 *
 */
class UpdatePwdActivity:AppBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_pwd)
        val titile = getString(R.string.item_pwd_update)
        setToolbar(titile)



        btn_submit_retrieve.setOnClickListener {
            // Only emptiness is checked here, and the two fields are not compared with each other
            // before being sent.
            if (TextUtils.isEmpty(ed_input_retrieve_pwd.text.toString())
                || TextUtils.isEmpty(ed_input_retrieve_pwd_to.text.toString())
            ){
                ToastUtils.show(getString(R.string.edit_is_null))
                return@setOnClickListener
            }

            showDialogProgress()
            val disposable = ApiRepository.changePwd(ed_input_retrieve_pwd.text.toString(), ed_input_retrieve_pwd_to.text.toString(), this)
                .subscribe({
                    // 清空token
                    saveStringData(Constant.TOKEN, "")
                    // 清空个人信息
                    saveStringData(Constant.AVATAR_USER_INFO, "")
                    saveStringData(Constant.USER_NAME, "")
                    saveStringData(Constant.UID, "")
                    saveStringData(Constant.REFRESH_TOKEN, "")
                    saveStringData(Constant.USER_NAME_INFO, "")

                    //退出登录 先 dismiss dialog  跳转login
                    val disposable = Observable.timer(800, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            dialogDismiss()
                            ToastUtils.show(getString(R.string.item_pwd_update_success))
                            // This is called before myStartActivity, so the login screen is
                            // started only after the other screens have been asked to finish.
                            ActivityManager.getInstance().finishAllActivity()

                            myStartActivity(this, LoginActivity::class.java)
                        }
                    addDisposable(disposable)

                },{
                    dialogDismiss()
                    it.message?.let { it1 -> ToastUtils.show(it1) }
                })
            addDisposable(disposable)
        }
    }
}
