/*
 * Shows and edits the signed-in user's profile: the account number, a nickname and a round avatar.
 * On creation it fills the rows from locally saved strings, then asks the server for the current
 * values and overwrites both the rows and the saved copies. Avatar changes start at the image
 * picker. The result comes back in onActivityResult, which compresses the image, uploads it and
 * reads the profile back. After each successful change it posts a ChangeUseEvent on RxBus, so
 * other listeners can refresh.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.solvodex.sz.nfcpaperanys.Constant.AVATAR_USER_INFO
import com.solvodex.sz.nfcpaperanys.Constant.REQUEST_CODE_CHOOSE
import com.solvodex.sz.nfcpaperanys.Constant.USER_NAME
import com.solvodex.sz.nfcpaperanys.Constant.USER_NAME_INFO
import com.solvodex.sz.nfcpaperanys.Constants
import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.getStringData
import com.solvodex.sz.nfcpaperanys.saveStringData
import com.solvodex.sz.nfcpaperanys.selectImage
import com.solvodex.sz.nfcpaperanys.model.event.ChangeUseEvent
import com.solvodex.sz.nfcpaperanys.network.ApiRepository
import com.solvodex.sz.nfcpaperanys.ui.activity.base.AppBaseActivity
import com.solvodex.sz.nfcpaperanys.ui.activity.general.ImagePreviewActivity
import com.solvodex.sz.nfcpaperanys.utils.GlideUtils
import com.solvodex.sz.nfcpaperanys.utils.RxBus
import com.solvodex.sz.nfcpaperanys.utils.ToastUtils
import com.solvodex.sz.nfcpaperanys.view.IosDialog
import com.zhihu.matisse.Matisse

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_user_setting.*

import top.zibin.luban.Luban

class UserSettingActivity : AppBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_setting)
        val personal = getString(R.string.personal_information)
        setToolbar(personal)
        rl_author.setOnClickListener {
            // Opens the picker with this activity; its result arrives in onActivityResult under
            // REQUEST_CODE_CHOOSE.
            selectImage(this, 1)
        }
        iv_author.setOnClickListener {
            // Previews whatever avatar address is saved at that moment, so it follows later
            // updates to AVATAR_USER_INFO.
            ImagePreviewActivity.start(
                this,
                getStringData(AVATAR_USER_INFO),
            )
        }
        item_nickname.setOnClickListener {
            // The dialog's edit field starts with the saved nickname and uses the
            // input_device_manage_name string as its hint.
            val iosAlertDialog = IosDialog(this).init()
                .setTitle(getString(R.string.device_name))
                .setEditTextContext(getStringData(USER_NAME_INFO), getString(R.string.input_device_manage_name))
                .setPositiveButton(getString(R.string.fixed), {}, object : IosDialog.EditOnClickListener {
                    override fun editContext(editText: EditText) {
                        // The progress dialog is closed in both the success and the error callback
                        // below.
                        showDialogProgress()
                        addDisposable(
                            ApiRepository.updUserInfo(editText.text.toString(), this@UserSettingActivity).subscribe({
                                // Saves the text typed in the field, not a value returned by the
                                // server.
                                saveStringData(USER_NAME_INFO, editText.text.toString())
                                ToastUtils.show(getString(R.string.success))
                                item_nickname.rightTextView!!.text = editText.text.toString()
                                dialogDismiss()
                                // Posted only after the server accepts the new name, never on
                                // failure.
                                RxBus.post(ChangeUseEvent())
                            })
                            {
                                ToastUtils.show(it.message)
                                dialogDismiss()
                            })
                    }
                })
                .setNegativeButton(getString(R.string.cancel)) {

                }
            iosAlertDialog.show()

        }

        // INVISIBLE hides the arrow but keeps its space, so the right-hand text stays aligned with
        // the other rows.
        item_account_number.getmIvRightIcon()!!.visibility = View.INVISIBLE
        item_account_number.rightTextView!!.text = getStringData(USER_NAME)
        // With no saved nickname, the row shows the set_username prompt in place of an empty
        // value.
        item_nickname.tvRightText!!.text =
            if (getStringData(USER_NAME_INFO).isEmpty()) getString(R.string.set_username) else getStringData(
                USER_NAME_INFO
            )
        // The nickname and avatar are kept by the server: they are read back on each visit.
        addDisposable(ApiRepository.getUserInfo(this).subscribe({ bean ->
            saveStringData(USER_NAME_INFO, bean.nickname)
            item_nickname.tvRightText!!.text = bean.nickname
            // An empty avatar is saved as "" rather than as Constants.URL alone; a relative path
            // such as "/a.png" is saved as Constants.URL + "/a.png".
            saveStringData(AVATAR_USER_INFO, if (bean.avatar.isEmpty()) "" else Constants.URL + bean.avatar)
            GlideUtils.cropCircleLoadImageView(this, getStringData(AVATAR_USER_INFO), iv_author)
        }) { ToastUtils.show(it.message) })

        // Draws the saved avatar at once, before the server reply; the success callback above
        // redraws it with the fresh address.
        GlideUtils.cropCircleLoadImageView(
            this,
            getStringData(AVATAR_USER_INFO),
            iv_author
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results for other request codes are ignored.
        if (requestCode == REQUEST_CODE_CHOOSE  && resultCode == Activity.RESULT_OK){
            showDialogProgress()
            // Only the first selected path is used below.
            val paths = Matisse.obtainPathResult(data)
            // Luban leaves images under 700 KB uncompressed; get() returns the resulting files in
            // order, so the first one matches the first path.
            var listFiles = Luban.with(this)
                .load(paths?.get(0))
                .ignoreBy(700)
                .get()
            addDisposable(
                ApiRepository.uploadAvatar(listFiles[0], this)
                    .subscribe({

                        // Points the preview at the local compressed file, because the server
                        // address is not known until getUserInfo returns.
                        iv_author.setOnClickListener {
                            ImagePreviewActivity.start(
                                this,
                                listFiles[0].path,
                            )
                        }
                        GlideUtils.cropCircleLoadImageView(
                            this,
                            listFiles[0].path,
                            iv_author
                        )
                        addDisposable(
                            ApiRepository.getUserInfo(this)
                                .subscribe({ bean ->
                                    dialogDismiss()
                                    // Stores Constants.URL joined to the returned avatar path, so
                                    // the address saved here has the same form as the one saved in
                                    // onCreate.
                                    saveStringData(AVATAR_USER_INFO, Constants.URL + bean.avatar)
                                    GlideUtils.cropCircleLoadImageView(
                                        this,
                                        Constants.URL + bean.avatar,
                                        iv_author
                                    )
                                    // Delays ChangeUseEvent by 200 ms and posts it on the main
                                    // thread, after the new avatar address has been saved.
                                    addDisposable(
                                        Observable.timer(200, TimeUnit.MILLISECONDS)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe {
                                                RxBus.post(ChangeUseEvent())
                                            }
                                    )
                                },{
                                    dialogDismiss()
                                    ToastUtils.show(it.message)
                                })
                        )

                    }) {
                        // An upload failure ends the chain here, and getUserInfo is not called.
                        dialogDismiss()
                        ToastUtils.show(it.message)
                    })
        }
    }

    private fun showButtonDialog() {
        val dialog = BottomSheetDialog(this)
        val view = View.inflate(this, R.layout.view_dialog_button, null)
        dialog.setContentView(view)
        // Making the sheet container transparent lets the inflated layout's own background show
        // through.
        dialog.window!!.findViewById<View>(R.id.design_bottom_sheet)
            .setBackgroundResource(android.R.color.transparent)
        dialog.show()
        // Each of the three buttons only closes the sheet.
        view.findViewById<AppCompatButton>(R.id.btn_take_a_photo).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<AppCompatButton>(R.id.btn_open_album).setOnClickListener {

            dialog.dismiss()
        }
        view.findViewById<AppCompatButton>(R.id.btn_cancel_dialog).setOnClickListener {


            dialog.dismiss()
        }
    }
}
