/*
 * Click handler that builds a non-cancelable dialog previewing the activity's mNewBitmap, stores
 * it in activity.mDialog and shows it. It shares isstartSend, disposable, isoDep, algorithm and
 * isReadV with the activity. Cancel resets isstartSend, disposes pending work and closes the
 * IsoDep tag. The listener on the positive button builds a PicAlgorithm. After 50 ms on an IO
 * thread, it either updates the message and clears isReadV or shows a failure toast.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.upd

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView

import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.draw.ui.view.PicAlgorithm
import com.solvodex.sz.nfcpaperanys.draw.ui.view.activity.DrawingMainActivity
import com.solvodex.sz.nfcpaperanys.utils.ToastUtils

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.concurrent.TimeUnit

class ShowEffectDialogListener(private val activity: MoreImageUpdateActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val view = View.inflate(activity,R.layout.layout_image_effect_drawing,null)
        val ivDrawingEffect : ImageView= view.findViewById(R.id.iv_drawing_effect)
        // Set before the dialog exists; only the cancel button resets it to false.
        activity.isstartSend = true

        activity.mDialog = AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.Cell_phone_to_induction))
            .setView(view)
            .setCancelable(false)
            .setNegativeButton(activity.getString(R.string.cancel)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                activity.isstartSend = false
                if (activity.disposable != null) {
                    activity.disposable!!.dispose()
                }
                // Closing the tag ends the NFC connection; an IOException from close is only
                // printed.
                if (activity.isoDep != null) {
                    try {
                        activity.isoDep!!.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            .create()
        // The preview bitmap and message are applied each time the dialog is shown, so mNewBitmap
        // must be non-null by then.
        activity.mDialog!!.setOnShowListener {
            ivDrawingEffect.setImageBitmap(activity.mNewBitmap!!)
            activity.mDialog!!.setMessage(activity.getString(R.string.Cell_phone_to_induction))
        }
        if (activity.mDialog != null) activity.mDialog!!.show()

        activity.mDialog!!.getButton(
            DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            //发送图片
            activity.algorithm = PicAlgorithm(activity.mNewBitmap, DrawingMainActivity.sizeType)
            // The 50 ms timer moves the connection check off the click thread, and keeping the
            // handle lets cancel dispose it.
            activity.disposable = Observable.timer(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe {
                    if (activity.isoDep != null && activity.isoDep!!.isConnected) {
                        activity.runOnUiThread(Runnable {
                            // Dialog changes go through runOnUiThread because this callback runs
                            // on an IO scheduler thread.
                            activity.mDialog!!.setMessage(activity.getString(R.string.load_sending))
                        })
                        // isReadV is cleared only when the tag is connected.
                        activity.isReadV = false
                    } else {
                        activity.runOnUiThread(Runnable {
                            ToastUtils.show(activity.getString(R.string.Updating_failed))
                            })
                    }
                }
            activity.addDisposable(activity.disposable!!)
        }
    }
}
